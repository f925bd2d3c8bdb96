package com.dorvafen.www.dorvafen.ucenter.orders;

/**
 * One row of the buyer's order lists, filled by Gson from order_lists, so the field names are the
 * JSON keys.
 */
public class OrderData {
    private int order_id; //订单ID
    private int status; //订单状态 1待评论 2待开始 8进行中 5待完成 10投诉中 11退款中 12退款完成
    private int evaluate_status; //评价状态 -1无法评价 0未评价 1已评价
    private String okami_nickname; //陪玩昵称
    private String okami_avatar; //陪玩头像
    private String skill_name; //陪玩项目
    private String status_text; //订单状态文案
    private String actual_amount; //实际支付金额
    private String duration_text; //时长

    public int getOrder_id() {
        return order_id;
    }

    public int getStatus() {
        return status;
    }

    public int getEvaluate_status() {
        return evaluate_status;
    }

    public String getOkami_nickname() {
        return okami_nickname;
    }

    public String getOkami_avatar() {
        return okami_avatar;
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

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatus_text(String status_text) {
        this.status_text = status_text;
    }

    public void setEvaluate_status(int evaluate_status) {
        this.evaluate_status = evaluate_status;
    }
}
