/*
 * Maps integer reference codes to constants, with WRONG as the fallback.
 */
package com.xm.gorilla.enums;

public enum AudioReferEnum {
	WRONG(-1),
	TING89_REFER(1),
	PING_SHU(2),
	CY_REFER(9999);
	private Integer type;	
	AudioReferEnum(Integer type) {
		this.type = type;
	}
	public Integer getType() {
		return type;
	}
	/**
	 * Codes are distinct, so at most one matches; null or unknown codes yield WRONG.
	 */
	public static AudioReferEnum getReferByType(Integer type) {
		AudioReferEnum result  = WRONG;
		for (AudioReferEnum e:values()) {
			if (e.getType().equals(type)) {
				result = e;
			}
		}
		return result;
	}
}
