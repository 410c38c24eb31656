package com.test;

/**
 * Hook of the home screen's test button (the button has no listener attached); it runs nothing.
 */
public class TestHelper {

    public static void test() {
    }
}
