package com.xm.gorilla.util;

public class ErrorInfo {
    
    private int errorCode = 0;
    private String message = "";

    /**
     * 初始化错误信息对象,自动通过异常生成错误信息
     * @param e 异常对象成员
     * @see   Exception
     */
    public ErrorInfo(Exception e) {
        // Every exception maps to the same code, 20999; only message tells the causes apart.
        this.errorCode = 20999;
        message = e.toString();
    }
}
