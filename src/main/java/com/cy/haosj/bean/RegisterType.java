/*
 * Names the three review states; getType gives the integer stored in DriverInfo.registerType.
 */
package com.cy.haosj.bean;

/**
 * 司机注册信息的审核状态
 */
public enum RegisterType {
	/** 已注册, 审核中 */
	PC_REGISTERED(1),

	/** 审核通过 */
	PC_AUDITED(2),

	/** 审核不通过 */
	PC_NOT_PASSED(3);

	private int type;

	RegisterType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
