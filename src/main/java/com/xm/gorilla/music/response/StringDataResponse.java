/*
 * Mutable holder for a reply with a success flag, a string code, an untyped message and a string
 * payload, exposed through plain getters and setters that store values unchanged.
 */
package com.xm.gorilla.music.response;

public class StringDataResponse {
    private boolean success;
    private String code;
    private Object msg;
    private String data;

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

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
