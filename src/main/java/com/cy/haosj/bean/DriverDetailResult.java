/*
 * Adds the driver's record to the common result.
 */
package com.cy.haosj.bean;

/**
 * 司机详细信息的查询结果
 */
public class DriverDetailResult extends CommonResult {

	private DriverInfo driverInfo;

	public DriverInfo getDriverInfo() {
		return driverInfo;
	}
}
