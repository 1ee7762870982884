/*
 * Keeps one traffic violation record as plain strings, so points and fine stay exactly as received
 * rather than parsed numbers. Only getters are provided and the type is Serializable.
 */
package com.zaltenix.model;

import java.io.Serializable;

/**
 * 一条违章记录
 */
public class WeizhangInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String time;//违章时间
	private String score;//扣分
	private String price;//罚款(元)
	private String address;//违章地点
	private String content;//违章内容

	public String getTime() {
		return time;
	}

	public String getScore() {
		return score;
	}

	public String getPrice() {
		return price;
	}

	public String getAddress() {
		return address;
	}

	public String getContent() {
		return content;
	}
}
