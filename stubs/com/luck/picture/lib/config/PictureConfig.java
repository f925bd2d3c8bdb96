/*
 * Stand-in for PictureSelector's PictureConfig: the constants the app passes (selection modes,
 * media types, the usual request code) and the extra that carries a picked selection.
 */
package com.luck.picture.lib.config;

public final class PictureConfig {
    public static final int TYPE_ALL = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_AUDIO = 3;

    public static final int SINGLE = 1;
    public static final int MULTIPLE = 2;

    public static final int CHOOSE_REQUEST = 188;

    /** A result intent may carry the picked rows under this extra (an ArrayList of LocalMedia). */
    public static final String EXTRA_RESULT_SELECTION = "extra_result_media";

    private PictureConfig() {
    }
}
