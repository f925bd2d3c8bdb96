/*
 * Wraps each path or URL as an image/jpeg LocalMedia and opens PictureSelector's preview at the
 * given index.
 */
package com.dorvafen.www.dorvafen.myutils.imgepreviewlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows pictures (URLs or paths) full screen, swipeable, starting at the tapped one; a tap closes.
 */
public class ImageLookManager {

    public static void imageListLook(int position, List<String> urls, Context context) {
        List<LocalMedia> medias = new ArrayList<>();
        for (String url : urls) {
            medias.add(new LocalMedia(url, "image/jpeg"));
        }
        // PictureSelector needs an Activity, so wrapper contexts are unwrapped through
        // getBaseContext; if none leads to an Activity, the cast below throws ClassCastException.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        PictureSelector.create((Activity) context).externalPicturePreview(position, medias);
    }
}
