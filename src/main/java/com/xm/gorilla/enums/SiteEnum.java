/*
 * Sites with a numeric id and display title, with WRONG as the fallback.
 */
package com.xm.gorilla.enums;

public enum SiteEnum {
	WRONG(-1,"错误"),
	TING89(1,"幻听");
	private Integer siteId;
	private String title;
	public Integer getSiteId() {
		return siteId;
	}
	public String getTitle() {
		return title;
	}
	SiteEnum(Integer siteId, String title) {
		this.siteId = siteId;
		this.title = title;
	}
	/**
	 * Linear scan by id. An unmatched or null id, as well as -1, gives WRONG.
	 */
	public static SiteEnum getEnumBySiteId(Integer siteId){
		SiteEnum result = WRONG;
		for (SiteEnum e:values()) {
			if (e.getSiteId().equals(siteId)) {
				result = e;
			}
		}
		return result;
	}
}
