/*
 * Extends CommonResult with a single SearchGoodsInfo, the search record the server returns after a
 * cancel request; it stays null until the setter is called.
 */
package com.cy.haosj.bean;

/**
 * 取消找货请求返回的结果包装对象
 */
public class CancelSearchGoodsResult extends CommonResult {

    private SearchGoodsInfo goodsInfo;//刚刚更新的找货信息

    public SearchGoodsInfo getGoodsInfo() {
        return goodsInfo;
    }

    public void setGoodsInfo(SearchGoodsInfo goodsInfo) {
        this.goodsInfo = goodsInfo;
    }
}
