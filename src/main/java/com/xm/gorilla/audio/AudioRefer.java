/*
 * Serializable holder for an audio URL, a refer string and a start progress, filled by AudioSite's
 * URL lookup and handed to the downloader in DownloadService.
 */
package com.xm.gorilla.audio;

import java.io.Serializable;

public class AudioRefer implements Serializable {

	private String url;
	
	private String refer;
	
	private int startProgress;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getRefer() {
		return refer;
	}

	public void setRefer(String refer) {
		this.refer = refer;
	}

	public int getStartProgress() {
		return startProgress;
	}

	public void setStartProgress(int startProgress) {
		this.startProgress = startProgress;
	}
	
}
