/*
 * Plain holder for one pricing option: two ints, price and rebate, a tips string and a first_pay
 * flag, each with its own getter and setter.
 */
package com.zenroro.club.sv.bean.pay;

public class PayRebate {

    private int price;
    private int rebate;
    private String tips;
    /**
     * Reads false until set; its getter keeps the underscore name as isFirst_pay, and the two ints
     * default to 0.
     */
    private boolean first_pay;

    public int getPrice() {
        return price;
    }

    public int getRebate() {
        return rebate;
    }

    public String getTips() {
        return tips;
    }

    public boolean isFirst_pay() {
        return first_pay;
    }

    public void setFirst_pay(boolean first_pay) {
        this.first_pay = first_pay;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setRebate(int rebate) {
        this.rebate = rebate;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

}
