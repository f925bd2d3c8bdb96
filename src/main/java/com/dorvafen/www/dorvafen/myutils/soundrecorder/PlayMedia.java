// TEMP placeholder (compile only): owned by another area; the lead drops this commit.
package com.dorvafen.www.dorvafen.myutils.soundrecorder;
import android.content.Context; import android.util.AttributeSet;
public class PlayMedia extends android.widget.LinearLayout { public PlayMedia(Context c, AttributeSet a) { super(c, a); } public void onPlay() { } public void onDestroy() { } public void setRecordingItem(RecordingItem i) { } }
