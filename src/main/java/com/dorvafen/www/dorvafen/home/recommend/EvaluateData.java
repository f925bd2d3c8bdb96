package com.dorvafen.www.dorvafen.home.recommend;

/**
 * One review of an offer, from evaluate_lists. Gson fills the fields by name, so each must match its
 * JSON key.
 */
public class EvaluateData {
    private int user_id;
    private int score;
    private String avatar;
    private String nickname;
    private String content;
    private String evaluate_time;

    public int getUser_id() {
        return user_id;
    }

    public int getScore() {
        return score;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public String getContent() {
        return content;
    }

    public String getEvaluate_time() {
        return evaluate_time;
    }
}
