/*
 * Reads a push payload's code, target mobile and expiry; only isMessageTimeout has logic.
 */
package com.cy.haosj.bean;

import com.cy.haosj.util.DateTimeUtil;

import java.util.Date;

/**
 * 推送消息, 以JSON放在推送的自定义消息里
 */
public class PushMessage {

	private int code;//消息代码: 10 上传位置, 20 待报价, 30 待装货, 35/36/40 回到找货, 37 运输中
	private String mobile;//接收消息的司机手机号
	private String expireTime;//过期时间 yyyy-MM-dd HH:mm:ss, 为空时不过期

	public int getCode() {
		return code;
	}
	public String getMobile() {
		return mobile;
	}
	/** 过期时间已过(消息晚到了)时为true */
	public boolean isMessageTimeout() {
		// A null expireTime or a null parse result counts as not expired; otherwise the message is
		// late once expiry lies before now.
		Date expire = expireTime == null ? null : DateTimeUtil.parseYMDHMS(expireTime);
		return expire != null && expire.before(new Date());
	}
}
