/*
 * Holds one coupon row read from a voucher_lists entry. Gson fills each field from the JSON key of
 * the same name, and fields without a matching key stay null.
 */
package com.dorvafen.www.dorvafen.ucenter.packet;

public class CouponUsedItem {
    private String name;
    private String remarks;
    private String expiry_time;
    private String text_a;
    private String text_b;

    public CouponUsedItem() {
    }

    public String getName() {
        return name;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getExpiry_time() {
        return expiry_time;
    }

    public String getText_a() {
        return text_a;
    }


    public String getText_b() {
        return text_b;
    }

}
