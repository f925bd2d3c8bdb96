/*
 * Holds the fields of one skill offer: the ids, the price with its unit and type, profile details,
 * an audio clip with its duration, status codes, a user grade, a receipt status group and a list
 * of focus strings. It has only getters, with no setters or constructor, so its private fields can
 * be set only from inside the class or by reflection. The snake_case field names therefore have to
 * match the keys of whatever data is mapped onto them.
 */
package com.dorvafen.www.dorvafen.home.recommend;

import java.util.ArrayList;

public class OkamiSkillHpData {
    private int okami_skill_id;
    private int gender;
    private int me_status;
    private int follow_status;
    private int audio_duration;
    private int age;
    private int okami_user_id;
    private int evaluates;

    private String price;
    private String nickname;
    private String avatar;
    private String skill_grade;
    private String skill_name;
    private String receipts_text;
    private String praise;
    private String price_unit;
    private String price_type;
    private String audio;
    private String tags;
    private String remarks;
    private String yunxin_accid;

    /**
     * A nested object holding an int status with the color and text to show for it. It is null
     * when the source has no such entry.
     */
    private ReceiptStatusGroup receipt_status_group;
    private UserGrade user_grade;
    /**
     * A list of strings that can be null when the source has no entry for it.
     */
    private ArrayList<String> focus;

    public int getOkami_skill_id() {
        return okami_skill_id;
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

    public int getAudio_duration() {
        return audio_duration;
    }

    public String getPrice() {
        return price;
    }

    public int getAge() {
        return age;
    }

    public int getOkami_user_id() {
        return okami_user_id;
    }

    public int getEvaluates() {
        return evaluates;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSkill_grade() {
        return skill_grade;
    }

    public String getSkill_name() {
        return skill_name;
    }

    public String getReceipts_text() {
        return receipts_text;
    }

    public String getPraise() {
        return praise;
    }

    public String getPrice_unit() {
        return price_unit;
    }

    public String getPrice_type() {
        return price_type;
    }

    public String getAudio() {
        return audio;
    }

    public String getTags() {
        return tags;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getYunxin_accid() {
        return yunxin_accid;
    }

    public UserGrade getUser_grade() {
        return user_grade;
    }

    public ReceiptStatusGroup getReceipt_status_group() {
        return receipt_status_group;
    }

    public ArrayList<String> getFocus() {
        return focus;
    }

    /**
     * A grade string paired with a color string, both read-only through getters.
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
    /**
     * Pairs an int status with display color and text, so a caller can show the text in that color
     * without mapping the code itself.
     */
    class ReceiptStatusGroup{
        private int status;
        private String color;
        private String text;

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
}
