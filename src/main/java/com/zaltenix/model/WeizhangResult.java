/*
 * Wraps a violation query response: an error code, its message and the list of records, with
 * getters only.
 */
package com.zaltenix.model;

import java.util.List;

/**
 * 违章查询结果; error为0表示成功, 否则msg为错误信息
 */
public class WeizhangResult {
	private int error;
	private String msg;
	private List<WeizhangInfo> data;

	public int getError() {
		return error;
	}

	public String getMsg() {
		return msg;
	}

	public List<WeizhangInfo> getData() {
		return data;
	}
}
