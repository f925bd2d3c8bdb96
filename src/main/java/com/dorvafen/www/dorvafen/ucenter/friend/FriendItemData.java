/*
 * Holds one user row from the follow and fans list responses. Gson fills the private fields by
 * names that match the JSON keys, and both list fragments read them through the getters. UserGrade
 * is the nested grade object, giving the grade text and a colour string for its badge.
 */
package com.dorvafen.www.dorvafen.ucenter.friend;

class FriendItemData {

    private int user_id;
    private String nickname;
    private String avatar;
    private int gender;
    private String per_sign;
    private int age;
    private UserGrade user_grade;
    private int follow_status;

    public int getFollow_status() {
        return follow_status;
    }

    public int getid() {
        return user_id;
    }

    public String getnickname() {
        return nickname;
    }

    public String getavatar() {
        return avatar;
    }

    public int getgender() {
        return gender;
    }

    public String getpersign() {
        return per_sign;
    }

    public int getage() {
        return age;
    }

    public UserGrade usergrade() {
        return user_grade;
    }

    class UserGrade {

        private String grade;
        private String color;

        public String getgrade() {
            return grade;
        }

        public String getcolor() {
            return color;
        }
    }
}
