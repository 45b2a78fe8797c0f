/*
 * Envelope of each server reply, filled by Gson: a code of 0 means success to
 * ProductCaptureActivity, message explains other codes, and data holds the payload.
 */
package com.sm.cust.sj.net;

public class NetworkResponse<T> {

    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "NetworkResponse{code=" + code + ", message=" + message + ", data=" + data + "}";
    }
}
