/*
 * Maps goods state codes to display names; only the departed state, code 30, exists.
 */
package com.cy.haosj.constants;

/**
 * 货源状态类型
 */
public enum GoodsStateType {
	/** 已发车 */
	DEPATURED(30, "已发车");

	private int type;
	private String name;

	private GoodsStateType(int type, String name) {
		this.type = type;
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}
}
