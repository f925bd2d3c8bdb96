/*
 * Value object for one row: an int imgId and seven strings. All are set once by the constructor
 * and read through getters, with no setters. The constructor takes them in the order imgId, id,
 * gameName, state, prize, orderTime, serviceTime, pay, which is not the field order, so callers
 * must follow the parameter list.
 */
package com.dorvafen.www.dorvafen.ucenter.packet;

public class CouponWorkableItem {
    private String prize;
    private String id;
    private int imgId;
    private String gameName;
    private String orderTime;
    private String state;
    private String serviceTime;
    private String pay;

    public CouponWorkableItem(int imgId, String id, String gameName,String state,String prize, String orderTime, String serviceTime, String pay) {
        this.imgId = imgId;
        this.id = id;
        this.gameName = gameName;
        this.prize = prize;
        this.orderTime = orderTime;
        this.state = state;
        this.serviceTime = serviceTime;
        this.pay = pay;
    }

    public int getImgId() {
        return imgId;
    }

    public String getId() {
        return id;
    }

    public String getGameName() {
        return gameName;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public String getPay() {
        return pay;
    }

    public String getPrize() {
        return prize;
    }

    public String getServiceTime() {
        return serviceTime;
    }

    public String getState() {
        return state;
    }
}
