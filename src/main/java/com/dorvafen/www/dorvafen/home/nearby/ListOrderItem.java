/*
 * Holds the data for one nearby order card: an image resource id and four display strings, set
 * once in the constructor and read through getters, with no setters.
 */
package com.dorvafen.www.dorvafen.home.nearby;

public class ListOrderItem {
    private int photo;
    private String name;
    private String orderNum;
    private String prize;
    private String distance;

    public ListOrderItem(int photo, String name, String orderNum, String prize,String distance) {
        this.photo = photo;
        this.name = name;
        this.orderNum = orderNum;
        this.prize = prize;
        this.distance = distance;
    }

    public String getPrize() {
        return prize;
    }

    public int getPhoto() {
        return photo;
    }

    public String getName() {
        return name;
    }

    public String getOrderNum() {
        return orderNum;
    }
    public String getDistance(){return distance;}
}
