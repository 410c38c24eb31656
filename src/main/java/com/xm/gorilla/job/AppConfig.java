/*
 * Serializable bean for the server's user config, holding a statistic flag and an audio refer
 * string; ConfigUpdater caches it and reads it back as an object.
 */
package com.xm.gorilla.job;

import java.io.Serializable;

public class AppConfig  implements Serializable {

    private static final long serialVersionUID = 1L;

    private Boolean statistic;
    private String audioRefer;

    public Boolean getStatistic() {
        return statistic;
    }

    public void setStatistic(Boolean statistic) {
        this.statistic = statistic;
    }

    public String getAudioRefer() {
        return audioRefer;
    }

    public void setAudioRefer(String audioRefer) {
        this.audioRefer = audioRefer;
    }
}
