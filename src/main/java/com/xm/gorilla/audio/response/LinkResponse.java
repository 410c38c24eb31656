/*
 * Holds the reply that resolves a chapter or episode to something playable: status fields and a
 * LinkInfo with the url, a referer and its type. A missing data object leaves getData() null.
 */
package com.xm.gorilla.audio.response;

/**
 * Music host reply to a chapter or episode link: the playable url, its referer and the referer type.
 */
public class LinkResponse {

    private boolean success;
    private String code;
    private Object msg;
    private LinkInfo data;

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

    public LinkInfo getData() {
        return data;
    }

    public void setData(LinkInfo data) {
        this.data = data;
    }

    public static class LinkInfo {

        /**
         * An Integer, not an int, so a reply without a type leaves it null rather than 0; unboxing
         * it without a check throws NullPointerException.
         */
        private Integer type;
        private String refer;
        private String url;

        public Integer getType() {
            return type;
        }

        public void setType(Integer type) {
            this.type = type;
        }

        public String getRefer() {
            return refer;
        }

        public void setRefer(String refer) {
            this.refer = refer;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
