/*
 * A user's id and mobile, read through getters; the class itself never sets them.
 */
package com.sm.cust.sj.bean;

public class User {

    private Long id;
    private String mobile;

    public Long getId() {
        return id;
    }

    public String getMobile() {
        return mobile;
    }
}
