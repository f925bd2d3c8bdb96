/*
 * Holds one order's evaluation: its state (-1 cannot evaluate, 0 not yet, 1 done), the score, the
 * text, and the okami user's id, nickname and avatar. No constructor or setter assigns these
 * fields, so they keep 0 or null unless filled by reflection.
 */
package com.dorvafen.www.dorvafen.ucenter.orders;

public class OrderEvaluateData {

    private int evaluate_status; //评价状态 -1无法评价 0未评价 1已评价
    private int score;//评价的分数
    private int okami_user_id; //评论者的id
    private String content; //评论的内容
    private String okami_nickname; //被评论人的用户名
    private String okami_avatar; //被评论人的头像

    public int getEvaluate_status() {
        return evaluate_status;
    }

    public int getScore() {
        return score;
    }

    public int getOkami_user_id() {
        return okami_user_id;
    }

    public String getContent() {
        return content;
    }

    public String getOkami_nickname() {
        return okami_nickname;
    }

    public String getOkami_avatar() {
        return okami_avatar;
    }
}
