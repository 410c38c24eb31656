/*
 * Gives callers a static test() hook whose body is empty, so calling it has no effect.
 */
package com.test;

/**
 * The first commit lacks this class. Nothing in it tells what the home screen's test hook does (its
 * button has no listener attached), so only the form its caller needs stands here.
 */
public class TestHelper {

    public static void test() {
    }
}
