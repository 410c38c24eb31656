/*
 * Plain mutable holder for a message, a data string and an integer state, which stays 0 until set.
 * toString prints all three, quoting message and data, so a null shows as 'null'.
 */
package com.xm.gorilla.common;

public class ResultObject {

    private String message;
    private String data;
    private int state;

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    @Override
    public String toString() {
        return "ResultObject{" +
                "message='" + message + '\'' +
                ", data='" + data + '\'' +
                ", state=" + state +
                '}';
    }
}
