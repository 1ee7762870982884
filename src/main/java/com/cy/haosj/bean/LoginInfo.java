/*
 * Pairs the session id with the driver's current search, which CommonConstants.getActivityClass
 * can map to a screen.
 */
package com.cy.haosj.bean;

/**
 * 登录成功后的信息
 */
public class LoginInfo {

	private String sessionId;//会话id, 之后的请求都要带上
	private SearchGoodsInfo goodsInfo;//司机当前的找货信息, 没有时为null

	public String getSessionId() {
		return sessionId;
	}
	public SearchGoodsInfo getGoodsInfo() {
		return goodsInfo;
	}
}
