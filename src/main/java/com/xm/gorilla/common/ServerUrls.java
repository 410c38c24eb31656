/*
 * Supplies the two fixed base URLs that other code builds request URLs from.
 */
package com.xm.gorilla.common;

public class ServerUrls {

    public static String getHost() {
        return "http://appserver.example";
    }

    public static String getMusicHost() {
        return "http://music.appserver.example/music";
    }
}
