// TEMP placeholder (compile only): owned by another area; the lead drops this commit.
package com.youth.banner.listener;
public interface OnBannerListener { void OnBannerClick(int position); }
