/*
 * Read-only order-detail model whose field names match the JSON keys that OrderDetailActivity maps
 * with Gson. No setter or constructor assigns any field, so a key missing from the response leaves
 * 0 for numbers and null for strings.
 */
package com.dorvafen.www.dorvafen.ucenter.orders;

/**
 * 订单祥情model
 */
public class OrderInfoData {

    private int order_id;//订单ID
    /**
     * OrderDetailActivity acts only on 2, which starts the countdown, and 10, which shows the
     * appeal section.
     */
    private int status; //订单状态 1待评论 2待开始 10投诉中 11申请退款 12退款成功
    private int okami_user_id;//陪玩ID
    /**
     * OrderDetailActivity shows discount_amount and the coupon row only when this is 1.
     */
    private int discount_status;//优惠券状态 0未使用 1已使用
    /**
     * In seconds; OrderDetailActivity multiplies it by 1000 for its CountDownTimer.
     */
    private int cancel_count_down;//剩余可取消倒计时（秒，仅显示为[待开始]状态有效）
    private String status_text; //订单状态文案
    private String status_describe; //订单状态描述
    /**
     * Not read by OrderDetailActivity.
     */
    private String appeal_popup_text; //投诉提示文案
    private String appeal_qqgroup_text; //反馈Q群文案
    private String appeal_qqgroup; //反馈Q群群号
    private String okami_nickname; //陪玩昵称
    private String okami_avatar; //陪玩头像
    private String skill_name; //陪玩项目
    /**
     * All of the amount fields are strings that OrderDetailActivity passes to setText unchanged.
     */
    private String price; //价格（单位）
    private String duration; //时长
    private String discount_amount; //优惠券抵扣（0为未使用）
    private String actual_amount; //实际支付金额
    private String order_sn; //订单号
    private String order_time; //支付时间

    public int getOrder_id() {
        return order_id;
    }

    public int getStatus() {
        return status;
    }

    public int getOkami_user_id() {
        return okami_user_id;
    }

    public int getDiscount_status() {
        return discount_status;
    }

    public int getCancel_count_down() {
        return cancel_count_down;
    }

    public String getStatus_text() {
        return status_text;
    }

    public String getStatus_describe() {
        return status_describe;
    }

    public String getAppeal_popup_text() {
        return appeal_popup_text;
    }

    public String getAppeal_qqgroup_text() {
        return appeal_qqgroup_text;
    }

    public String getAppeal_qqgroup() {
        return appeal_qqgroup;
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

    public String getPrice() {
        return price;
    }

    public String getDuration() {
        return duration;
    }

    public String getDiscount_amount() {
        return discount_amount;
    }

    public String getActual_amount() {
        return actual_amount;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public String getOrder_time() {
        return order_time;
    }

}
