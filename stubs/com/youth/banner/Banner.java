// TEMP placeholder (compile only): owned by another area; the lead drops this commit.
package com.youth.banner;
import android.content.Context; import android.util.AttributeSet;
public class Banner extends android.widget.FrameLayout { public Banner(Context c, AttributeSet a) { super(c, a); }
 public Banner setBannerStyle(int s) { return this; } public Banner setImageLoader(com.youth.banner.loader.ImageLoader l) { return this; } public Banner setBannerAnimation(Class<?> t) { return this; }
 public Banner setDelayTime(int d) { return this; } public Banner isAutoPlay(boolean a) { return this; } public Banner setIndicatorGravity(int g) { return this; }
 public Banner setOnBannerListener(com.youth.banner.listener.OnBannerListener l) { return this; } public Banner setImages(java.util.List<?> i) { return this; } public Banner start() { return this; } }
