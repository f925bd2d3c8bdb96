// TEMP placeholder (compile only): owned by another area; the lead drops this commit.
package com.youth.banner.loader;
public abstract class ImageLoader { public abstract void displayImage(android.content.Context c, Object path, android.widget.ImageView v); }
