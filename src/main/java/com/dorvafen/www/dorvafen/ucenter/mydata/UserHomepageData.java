/*
 * Holds the profile response that Gson builds in UserHomepageActivity.setInfo, with field names
 * that match the JSON keys. Getters expose the values to the activity. setFans is the only setter,
 * so the follow handlers can change the shown count in place. The nested classes carry the skill
 * rows, a receipt status and the user grade.
 */
package com.dorvafen.www.dorvafen.ucenter.mydata;

import java.util.ArrayList;

public class UserHomepageData {
    private int user_id;
    private int gender;
    /**
     * The activity treats 2 as showing follow and chat controls and 1 as allowing the publish
     * prompt.
     */
    private int me_status;
    private int fans;//fans num
    private int follow_status;//是否关注
    private String per_sign;
    private String constellation;
    private int age;
    /**
     * Image paths handed to the banner, which loads each one through Glide.
     */
    private ArrayList<String> focus;//轮播图
    private ArrayList<OkamiSkillLists> okami_skill_lists;//Ta的技能
    /**
     * Selects whether dynamic_text with its time, dynamic_images_lists or the empty-state text is
     * shown.
     */
    private int dynamic_status;//动态状态
    private String dynamic_text;//信息动态
    /**
     * Kept as a string and shown exactly as the server sends it.
     */
    private String dynamic_text_publish_time;
    private ArrayList<String> dynamic_images_lists;//图片动态
    private int okami_status;
    private ReceiptStatusGroup receipt_status_group;
    private UserGrade user_grade;

    /**
     * Account id passed to SessionHelper.startP2PSession when the chat button is tapped.
     */
    private String yunxin_accid;//网易云信

    private String nickname;


    public ArrayList<OkamiSkillLists> getOkami_skill_lists() {
        return okami_skill_lists;
    }

    public int getUser_id() {
        return user_id;
    }

    public int getGender() {
        return gender;
    }

    public int getMe_status() {
        return me_status;
    }

    public int getFollow_status() {
        return follow_status;
    }

    public int getDynamic_status() {
        return dynamic_status;
    }

    public int getFans() {
        return fans;
    }

    /**
     * Called with getFans() plus or minus one after a follow change succeeds.
     */
    public void setFans(int fans) {
        this.fans = fans;
    }

    public int getAge() {
        return age;
    }

    public int getOkami_status() {
        return okami_status;
    }

    public String getYunxin_accid() {
        return yunxin_accid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPer_sign() {
        return per_sign;
    }

    public String getConstellation() {
        return constellation;
    }

    public String getDynamic_text() {
        return dynamic_text;
    }

    public String getDynamic_text_publish_time() {
        return dynamic_text_publish_time;
    }

    public UserGrade getUser_grade() {
        return user_grade;
    }

    public ArrayList<String> getFocus() {
        return focus;
    }

    public ArrayList<String> getDynamic_images_lists() {
        return dynamic_images_lists;
    }

    /**
     * One row of the skill list passed to SettingMySkillAdapter; price, unit and type stay strings
     * exactly as received.
     */
    class OkamiSkillLists {
        private int okami_skill_id;
        private int receipts;
        private String skill_name;
        private String skill_icon;
        private String price;
        private String price_unit;
        private String price_type;
        private String skill_grade;

        public int getOkami_skill_id() {
            return okami_skill_id;
        }

        public int getReceipts() {
            return receipts;
        }

        public String getSkill_name() {
            return skill_name;
        }

        public String getSkill_icon() {
            return skill_icon;
        }

        public String getPrice() {
            return price;
        }

        public String getPrice_unit() {
            return price_unit;
        }

        public String getPrice_type() {
            return price_type;
        }

        public String getSkill_grade() {
            return skill_grade;
        }
    }

    /**
     * Pairs a numeric status with display text and a color string.
     */
    class ReceiptStatusGroup {
        private int status;
        private String text;
        private String color;

        public String getColor() {
            return color;
        }

        public int getStatus() {
            return status;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * Grade text with its color string.
     */
    class UserGrade {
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
