/*
 * Holds one visit record as Gson fills it from the JSON array. The field names are the JSON keys,
 * and the getters only rename them for the adapters.
 */
package com.dorvafen.www.dorvafen.ucenter.friend;

/*访问列表成员*/
class VistItemData {
    private int user_id;
    private String nickname;
    private String avatar;
    private String per_sign;//签名
    /**
     * A key missing from the JSON leaves its field at the Java default, 0 or null.
     */
    private int gender; //1 男
    private int age;//年龄
    private int visits;//访问次数

    private String last_visit_time;//最近访问时间

    /**
     * Nested object holding the grade text and its color string, and null when the key is absent.
     */
    private UserGrade user_grade;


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

    public String getLast_visit_time() {
        return last_visit_time;
    }

    public int getage() {
        return age;
    }

    public int getVisits() {
        return visits;
    }

    //用户等级
    public UserGrade usergrade() {
        return user_grade;
    }

    class UserGrade {
        private String color;
        private String grade;

        public String getgrade() {
            return grade;
        }

        public String getcolor() {
            return color;
        }
    }
}
