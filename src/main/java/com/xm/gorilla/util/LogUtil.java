package com.xm.gorilla.util;

/**
 * Another name of Logger, under which many files call it (debug/d, error/e, info/i, warn/w, log).
 */
public class LogUtil extends Logger {
}
