/*
 * Stand-in for PictureSelector's PictureSelectionModel: the options of one pick, chained from
 * openGallery(...) to forResult(requestCode), which opens the system's picker for a result.
 * PictureSelector.obtainMultipleResult applies the options (count, crop, compression) to what
 * the picker returns.
 */
package com.luck.picture.lib;

import android.content.Intent;

import com.luck.picture.lib.config.PictureConfig;

public class PictureSelectionModel {
    private final PictureSelector selector;
    final int mimeType;
    int selectionMode = PictureConfig.MULTIPLE;
    int maxSelectNum = 9;
    int minSelectNum;
    int imageSpanCount = 4;
    boolean compress;
    int compressQuality = 90;
    boolean enableCrop;
    int aspectRatioX;
    int aspectRatioY;
    String imageFormat;

    PictureSelectionModel(PictureSelector selector, int mimeType) {
        this.selector = selector;
        this.mimeType = mimeType;
    }

    public PictureSelectionModel selectionMode(int mode) {
        selectionMode = mode;
        return this;
    }

    public PictureSelectionModel maxSelectNum(int max) {
        maxSelectNum = max;
        return this;
    }

    public PictureSelectionModel minSelectNum(int min) {
        minSelectNum = min;
        return this;
    }

    public PictureSelectionModel imageSpanCount(int count) {
        imageSpanCount = count;
        return this;
    }

    public PictureSelectionModel compress(boolean compress) {
        this.compress = compress;
        return this;
    }

    public PictureSelectionModel cropCompressQuality(int quality) {
        compressQuality = quality;
        return this;
    }

    public PictureSelectionModel enableCrop(boolean enable) {
        enableCrop = enable;
        return this;
    }

    public PictureSelectionModel withAspectRatio(int x, int y) {
        aspectRatioX = x;
        aspectRatioY = y;
        return this;
    }

    public PictureSelectionModel imageFormat(String format) {
        imageFormat = format;
        return this;
    }

    /** Opens the system picker (several files allowed in MULTIPLE mode); the options stay for the result. */
    public void forResult(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeType == PictureConfig.TYPE_VIDEO ? "video/*"
                : mimeType == PictureConfig.TYPE_AUDIO ? "audio/*"
                : mimeType == PictureConfig.TYPE_ALL ? "*/*" : "image/*");
        if (selectionMode == PictureConfig.MULTIPLE && maxSelectNum > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        PictureSelector.lastPick = this;
        selector.startForResult(intent, requestCode);
    }
}
