package com.xm.gorilla.novel;

    /**
     * 刷新章节标记
     */
    public class RefreshEvent {
}
