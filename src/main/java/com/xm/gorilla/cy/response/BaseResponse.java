/*
 * Binds the user config reply as a success flag plus an AppConfig; data stays null when absent,
 * and success reads false.
 */
package com.xm.gorilla.cy.response;

import com.xm.gorilla.job.AppConfig;

/**
 * Answer of the user config request: {"success":..,"data":{"audioRefer":..,"statistic":..}}.
 */
public class BaseResponse {
    private boolean success;
    private AppConfig data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public AppConfig getData() {
        return data;
    }

    public void setData(AppConfig data) {
        this.data = data;
    }
}
