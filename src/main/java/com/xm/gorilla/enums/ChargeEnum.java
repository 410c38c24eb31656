/*
 * Charge kinds, each with a one-letter code and a short Chinese label.
 */
package com.xm.gorilla.enums;

public enum ChargeEnum {
	WRONG("W","错误"),
	FREE("F","免费"),
	CHARGE("C","收费"),
	VIP("V","会员");
	private String type;
	private String brief;
	ChargeEnum(String type, String brief) {
		this.type = type;
		this.brief = brief;
	}
	public String getType() {
		return type;
	}
	public String getBrief() {
		return brief;
	}
	/**
	 * Returns the first constant whose code equals the argument. Null or unknown codes, and "W"
	 * itself, give WRONG.
	 */
	public static ChargeEnum getEnumByType(String type) {
		ChargeEnum result  = WRONG;
		for (ChargeEnum e:values()) {
			if (e.getType().equals(type)) {
				result = e;
				break;
			}
		}
		return result;
	}
}
