// TEMP placeholder (compile only): owned by another area; the lead drops this commit.
package com.dorvafen.www.dorvafen.myutils.soundrecorder;
public class RecordingItem { public void setFilePath(String p) { } public void setLength(int l) { } public void setType(int t) { } }
