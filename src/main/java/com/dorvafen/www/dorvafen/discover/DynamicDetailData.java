/*
 * Holds one post's detail with fields named after the JSON keys: the author's id, gender and age,
 * a nested grade with its colour, relation and like flags, like and comment counts, avatar,
 * nickname, text, publish time and image list. Every field has a getter, but setLikes is the only
 * setter. So after construction, the like count is the only value the class's methods can change.
 */
package com.dorvafen.www.dorvafen.discover;

import java.util.ArrayList;

public class DynamicDetailData {

    private int user_id;
    private int gender;
    private int age;

    /**
     * Nested grade object; both the grade and its colour are kept as strings, just as received.
     */
    class UserGrade{
        private String grade;
        private String color;

        public String getGrade() {
            return grade;
        }

        public String getColor() {
            return color;
        }
    }

    private UserGrade user_grade;


    private int me_status;
    private int follow_status;
    private int like_status;
    private int likes;
    private int comments;
    private String avatar;
    private String nickname;
    private String content;
    private String publish_time;

    private ArrayList<String> images_lists;

    public UserGrade getUser_grade() {
        return user_grade;
    }

    public ArrayList<String> getImages_lists() {
        return images_lists;
    }

    public int getUser_id() {
        return user_id;
    }

    public int getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }

    public int getMe_status() {
        return me_status;
    }

    public int getFollow_status() {
        return follow_status;
    }

    public int getLike_status() {
        return like_status;
    }

    public int getLikes() {
        return likes;
    }

    public int getComments() {
        return comments;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public String getPublish_time() {
        return publish_time;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }
}
