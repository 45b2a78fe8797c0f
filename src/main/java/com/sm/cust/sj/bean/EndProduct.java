/*
 * The record a product's content is saved as. ProductCaptureActivity builds and posts one, and
 * ProductProcessActivity receives one as the Serializable "data" extra and reads its type, file
 * and remark. The constructor stores each argument as given, so a null remark or password stays
 * null.
 */
package com.sm.cust.sj.bean;

import java.io.Serializable;

/**
 * The content stored for a product: its type, the comma-separated file keys, the URL-encoded
 * remark and the md5 of the password, if any.
 */
public class EndProduct implements Serializable {

    private String uid;
    private String type;
    private String file;
    private String remark;
    private String password;

    public EndProduct(String uid, String type, String file, String remark, String password) {
        this.uid = uid;
        this.type = type;
        this.file = file;
        this.remark = remark;
        this.password = password;
    }

    public String getType() {
        return type;
    }

    public String getFile() {
        return file;
    }

    public String getRemark() {
        return remark;
    }
}
