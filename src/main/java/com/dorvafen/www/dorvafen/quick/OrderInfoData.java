/*
 * Holds the data for one order: the other user's id, nickname and avatar, the skill name, the
 * price with its unit, a balance, and a list of Duration entries, each with a number and a name.
 * Every field is private and read through plain getters. All fields except price_unit also have
 * setters.
 */
package com.dorvafen.www.dorvafen.quick;

import java.util.List;

public class OrderInfoData {
    private int okami_user_id;
    /**
     * price is a float, while balance is kept as a String.
     */
    private float price;
    private String okami_user_nickname;
    private String okami_user_avatar;
    private String skill_name;
    private String price_unit;
    private String balance;
    private List<Duration> duration_lists;

    /**
     * price_unit has no setter in this class.
     */
    public String getPrice_unit() {
        return price_unit;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    /**
     * Non-static inner class: creating a Duration needs an enclosing OrderInfoData instance.
     */
    class Duration{
        private int duration;
        private String name;

        public int getDuration() {
            return duration;
        }

        public String getName() {
            return name;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public int getOkami_user_id() {
        return okami_user_id;
    }

    public float getPrice() {
        return price;
    }

    public String getOkami_user_nickname() {
        return okami_user_nickname;
    }

    public String getOkami_user_avatar() {
        return okami_user_avatar;
    }

    public String getSkill_name() {
        return skill_name;

    }


    public List<Duration> getDuration_lists() {
        return duration_lists;
    }

    public void setOkami_user_id(int okami_user_id) {
        this.okami_user_id = okami_user_id;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setOkami_user_nickname(String okami_user_nickname) {
        this.okami_user_nickname = okami_user_nickname;
    }

    public void setOkami_user_avatar(String okami_user_avatar) {
        this.okami_user_avatar = okami_user_avatar;
    }

    public void setSkill_name(String skill_name) {
        this.skill_name = skill_name;
    }

    public void setDuration_lists(List<Duration> duration_lists) {
        this.duration_lists = duration_lists;
    }


}
