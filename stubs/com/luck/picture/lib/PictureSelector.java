/*
 * Stand-in for PictureSelector (com.luck.picture.lib, 2.x API): picks pictures through the
 * system's picker (ACTION_GET_CONTENT) and turns its answer into LocalMedia rows, each copied into
 * the app's cache (cropped and compressed to JPEG when the pick asked for it); previews pictures
 * full screen in a dialog, and hands videos and audio to the system's viewer.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PictureSelector {
    /** The options of the last pick opened, applied to its result. */
    static PictureSelectionModel lastPick;
    private static Context appContext;

    private final Activity activity;
    private final Fragment fragment;
    private int themeStyle = android.R.style.Theme_Black_NoTitleBar_Fullscreen;

    private PictureSelector(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        appContext = activity.getApplicationContext();
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity, null);
    }

    public static PictureSelector create(Fragment fragment) {
        return new PictureSelector(fragment.getActivity(), fragment);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(this, mimeType);
    }

    public PictureSelector themeStyle(int styleId) {
        themeStyle = styleId;
        return this;
    }

    void startForResult(Intent intent, int requestCode) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * The picked rows of a result: the library's own extra if present, else the picker's data Uri
     * or ClipData, each file copied into the cache (at most the pick's maxSelectNum).
     */
    @SuppressWarnings("unchecked")
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        if (data == null) {
            return result;
        }
        if (data.hasExtra(PictureConfig.EXTRA_RESULT_SELECTION)) {
            return (List<LocalMedia>) data.getSerializableExtra(PictureConfig.EXTRA_RESULT_SELECTION);
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        PictureSelectionModel pick = lastPick;
        int max = pick == null ? uris.size()
                : pick.selectionMode == PictureConfig.SINGLE ? 1 : Math.max(1, pick.maxSelectNum);
        for (int i = 0; i < uris.size() && result.size() < max; i++) {
            LocalMedia media = copyToCache(uris.get(i), result.size());
            if (media != null) {
                if (pick != null) {
                    cropAndCompress(media, pick);
                }
                result.add(media);
            }
        }
        return result;
    }

    private static LocalMedia copyToCache(Uri uri, int index) {
        String type = appContext.getContentResolver().getType(uri);
        if (type == null) {
            type = "image/jpeg";
        }
        String extension = type.contains("/") ? type.substring(type.indexOf('/') + 1) : "jpg";
        try (InputStream in = appContext.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            File file = File.createTempFile("picture_", "." + extension, appContext.getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            LocalMedia media = new LocalMedia(file.getAbsolutePath(), type);
            media.setNum(index + 1);
            return media;
        } catch (IOException e) {
            return null;
        }
    }

    /** Crops to the asked aspect ratio (cutPath) and writes a compressed JPEG (compressPath). */
    private static void cropAndCompress(LocalMedia media, PictureSelectionModel pick) {
        boolean crop = pick.enableCrop && pick.aspectRatioX > 0 && pick.aspectRatioY > 0;
        if (!crop && !pick.compress) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(media.getPath());
        if (bitmap == null) {
            if (pick.compress) {
                media.setCompressPath(media.getPath());
            }
            return;
        }
        try {
            if (crop) {
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                int cw = Math.min(w, h * pick.aspectRatioX / pick.aspectRatioY);
                int ch = Math.min(h, w * pick.aspectRatioY / pick.aspectRatioX);
                bitmap = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, Math.max(1, cw), Math.max(1, ch));
                media.setCutPath(writeJpeg(bitmap, "crop_", 100));
            }
            if (pick.compress) {
                media.setCompressPath(writeJpeg(bitmap, "compress_", pick.compressQuality));
                media.setCompressed(true);
            }
        } catch (IOException e) {
            if (pick.compress) {
                media.setCompressPath(media.getPath());
            }
        }
    }

    private static String writeJpeg(Bitmap bitmap, String prefix, int quality) throws IOException {
        File file = File.createTempFile(prefix, ".jpg", appContext.getCacheDir());
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return file.getAbsolutePath();
    }

    /** Shows the pictures full screen, swipeable, starting at position; a tap closes. */
    public void externalPicturePreview(int position, List<LocalMedia> medias) {
        final List<String> paths = new ArrayList<>();
        for (LocalMedia media : medias) {
            paths.add(media.isCompressed() && media.getCompressPath() != null ? media.getCompressPath() : media.getPath());
        }
        final Dialog dialog = new Dialog(activity, themeStyle);
        ViewPager pager = new ViewPager(activity);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                Glide.with(container.getContext()).load(paths.get(position)).into(image);
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(position);
        dialog.setContentView(pager);
        dialog.show();
    }

    public void openExternalPreview(int position, List<LocalMedia> medias) {
        externalPicturePreview(position, medias);
    }

    public void externalPictureVideo(String path) {
        view(path, "video/*");
    }

    public void externalPictureAudio(String path) {
        view(path, "audio/*");
    }

    /** Hands the file to the system's player. */
    private void view(String path, String type) {
        Uri uri = path.contains("://") ? Uri.parse(path) : Uri.fromFile(new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no player on the device: nothing to show
        }
    }
}
