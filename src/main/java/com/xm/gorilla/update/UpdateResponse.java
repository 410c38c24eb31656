/*
 * Holds the result of an update check as a mutable bean: a status code, message and success flag
 * wrap a VersionInfo payload that carries a release's label, notes, download URL and version
 * identifiers. Values enter only through setters and leave through getters, with no validation or
 * derived state.
 */
package com.xm.gorilla.update;

public class UpdateResponse {
	
	private String code ;
	
	/**
	 * Stays null until setData is called, so readers of version details must check it first.
	 */
	private VersionInfo data ;
	
	private String msg ;
	
	private boolean success ;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public VersionInfo getData() {
		return data;
	}

	public void setData(VersionInfo data) {
		this.data = data;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public static class VersionInfo {
	
		private String appLabel ;
		
		private String info ;
		
		private String url ;
		
		private long versionId ;
		
		/**
		 * An int, while versionId is a long; the two are stored independently and nothing here
		 * keeps them consistent.
		 */
		private int versioncode ;
		
		private String versionname ;

		public String getAppLabel() {
			return appLabel;
		}

		public void setAppLabel(String appLabel) {
			this.appLabel = appLabel;
		}

		public String getInfo() {
			return info;
		}

		public void setInfo(String info) {
			this.info = info;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public long getVersionId() {
			return versionId;
		}

		public void setVersionId(long versionId) {
			this.versionId = versionId;
		}

		public int getVersioncode() {
			return versioncode;
		}

		public void setVersioncode(int versioncode) {
			this.versioncode = versioncode;
		}

		public String getVersionname() {
			return versionname;
		}

		public void setVersionname(String versionname) {
			this.versionname = versionname;
		}
		
		
	}
	
}
