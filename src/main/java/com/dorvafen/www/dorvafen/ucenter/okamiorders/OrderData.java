package com.dorvafen.www.dorvafen.ucenter.okamiorders;

/**
 * One row of the companion's order lists, filled by Gson from order_lists, so the field names are
 * the JSON keys.
 */
public class OrderData {
    private int order_id; //订单ID
    private int status; //订单状态 2待接单 8进行中 5待完成 1已完成 10投诉中 11退款中 12退款完成
    private String nickname; //下单用户昵称
    private String avatar; //下单用户头像
    private String skill_name; //陪玩项目
    private String status_text; //订单状态文案
    private String actual_amount; //实际支付金额
    private String duration_text; //时长
    private String order_time; //下单时间

    public int getOrder_id() {
        return order_id;
    }

    public int getStatus() {
        return status;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSkill_name() {
        return skill_name;
    }

    public String getStatus_text() {
        return status_text;
    }

    public String getActual_amount() {
        return actual_amount;
    }

    public String getDuration_text() {
        return duration_text;
    }

    public String getOrder_time() {
        return order_time;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatus_text(String status_text) {
        this.status_text = status_text;
    }
}
