/*
 * Carries the fields every reply shares; a reply without success reads as false, the boolean
 * default.
 */
package com.cy.haosj.bean;

/**
 * 服务器返回结果的公共部分, 其他结果对象都继承它
 */
public class CommonResult {

	private boolean success;//是否成功
	private int errorCode;//错误代码, -1:未登录或登录已过期
	private String errorMessage;//给用户看的错误信息

	public boolean isSuccess() {
		return success;
	}
	public int getErrorCode() {
		return errorCode;
	}
	public String getErrorMessage() {
		return errorMessage;
	}
}
