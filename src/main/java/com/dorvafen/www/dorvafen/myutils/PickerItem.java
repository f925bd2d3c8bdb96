package com.dorvafen.www.dorvafen.myutils;

/**
 * One choice of a WheelView: an id and the text shown (also read by Gson from {"id", "text"}).
 */
public class PickerItem {
    private int id;
    private String text;

    public PickerItem(int id, String text) {
        this.id = id;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }
}
