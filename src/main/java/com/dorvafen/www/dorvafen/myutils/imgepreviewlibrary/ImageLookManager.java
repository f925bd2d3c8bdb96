// TEMP placeholder (compile only): owned by another area; the lead drops this commit.
package com.dorvafen.www.dorvafen.myutils.imgepreviewlibrary;
public class ImageLookManager { public static void imageListLook(int p, java.util.ArrayList<String> urls, android.content.Context c) { } }
