/*
 * Mutable holder for a reply made of a success flag, a string code, an untyped message and an int
 * payload, read and written through plain getters and setters with no checks.
 */
package com.xm.gorilla.music.response;

public class IntDataResponse {

    private boolean success;
    private String code;
    private Object msg;
    private int data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Object getMsg() {
        return msg;
    }

    public void setMsg(Object msg) {
        this.msg = msg;
    }

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }
}
