/*
 * Adds one page of TransHistoryInfo records, as returned by AppInfo.transHistory, to the common
 * result.
 */
package com.cy.haosj.bean;

import java.util.List;

/**
 * 运输记录的一页查询结果
 */
public class HistoryResult extends CommonResult {

	private List<TransHistoryInfo> historyList;

	public List<TransHistoryInfo> getHistoryList() {
		return historyList;
	}
}
