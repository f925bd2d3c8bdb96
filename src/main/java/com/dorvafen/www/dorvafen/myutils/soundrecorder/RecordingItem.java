package com.dorvafen.www.dorvafen.myutils.soundrecorder;

/**
 * A voice recording: its file path or URL, its length in milliseconds, and where it is
 * (1 on the network, 2 a local file).
 */
public class RecordingItem {
    private String filePath;
    private int length;
    private int type;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
