/*
 * Holds one voucher from the voucher_lists array. Gson fills it by matching field names to JSON
 * keys, so renaming a field breaks that mapping. SubmitOrderActivity shows text in the coupon
 * field, prices with type and calc_number, and sends voucher_id as user_voucher_id.
 */
package com.dorvafen.www.dorvafen.quick;

public class UsableCouponData {

    private int voucher_id;
    /**
     * Types 1 and 3 subtract calc_number from the total, and type 2 multiplies the total by
     * calc_number / 10, so a calc_number of 8 charges 80% of the total.
     */
    private int type;
    private float calc_number;
    private String name;
    private String remarks;

    private String expiry_time;

    private String text_a;
    private String text_b;
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getVoucher_id() {
        return voucher_id;
    }

    public int getType() {
        return type;
    }

    public float getCalc_number() {
        return calc_number;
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

    public void setVoucher_id(int voucher_id) {
        this.voucher_id = voucher_id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCalc_number(float calc_number) {
        this.calc_number = calc_number;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setExpiry_time(String expiry_time) {
        this.expiry_time = expiry_time;
    }

    public void setText_a(String text_a) {
        this.text_a = text_a;
    }

    public void setText_b(String text_b) {
        this.text_b = text_b;
    }
}
