/*
 * Holds four strings, title, detailCount, detailTime and detail, set by the constructor and read
 * through getters; nothing here parses or formats them.
 */
package com.dorvafen.www.dorvafen.ucenter.packet;

public class IncomeDetail {
    private String title;
    private String detailCount;
    private String detailTime;
    private String detail;

    public IncomeDetail(String title, String detailCount, String detailTime, String detail) {
        this.title = title;
        this.detailCount = detailCount;
        this.detailTime = detailTime;
        this.detail = detail;
    }

    public String getTitle() {
        return title;
    }

    public String getDetailCount() {
        return detailCount;
    }

    public String getDetailTime() {
        return detailTime;
    }

    public String getDetail() {
        return detail;
    }


}
