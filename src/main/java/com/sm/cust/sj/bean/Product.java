/*
 * A product's uid and brand; the current product's uid keys each saved record.
 */
package com.sm.cust.sj.bean;

public class Product {

    private String uid;
    private String brand;

    public String getUid() {
        return uid;
    }

    public String getBrand() {
        return brand;
    }
}
