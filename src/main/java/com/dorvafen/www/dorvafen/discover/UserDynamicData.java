/*
 * Data holder for one post and its author: ids, profile fields, text, counts, like state, image
 * URLs and a nested grade with its display color. Only likes and like_status have setters, so a
 * caller can update the like count and state in place while every other field keeps the value it
 * was first given.
 */
package com.dorvafen.www.dorvafen.discover;

import java.util.ArrayList;

public class UserDynamicData {

    private int user_id;
    private int dynamic_id;
    private String nickname;
    private String avatar;
    private int gender;
    private int age;
    private UserGrade user_grade;
    private String content;
    private String publish_time;
    private int likes;
    private int comments;
    private int like_status;
    /**
     * Image URLs of the post, and null if they were never set.
     */
    private ArrayList<String> images_lists;

    public int getUser_id() {
        return user_id;
    }

    public int getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }

    public int getDynamic_id() {
        return dynamic_id;
    }

    public int getLikes() {
        return likes;
    }

    public int getComments() {
        return comments;
    }

    public int getLike_status(){
        return like_status;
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

    public UserGrade getUser_grade(){
        return user_grade;
    }

    public ArrayList<String> getImages_lists(){
        return images_lists;
    }

    public void setLike_status(int like_status) {
        this.like_status = like_status;
    }

    public void setLikes(int likes){
        this.likes=likes;
    }



    /**
     * Non-static inner class holding the grade label and its color string, and exposing them only
     * through getters.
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
}
