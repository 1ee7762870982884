/*
 * Adds a list of LatestGoodsInfo and an int quota to CommonResult; the quota defaults to 0 when
 * unset.
 */
package com.cy.haosj.bean;

import java.util.List;

public class LatestGoodsResult extends CommonResult {

    /**
     * Null until set, and the setter stores the caller's list itself, so later changes to that
     * list show through the getter.
     */
    private List<LatestGoodsInfo> goodsList;
    private int limit;//找货的最大配额

    public void setGoodsList(List<LatestGoodsInfo> goodsList) {
        this.goodsList = goodsList;
    }

    public List<LatestGoodsInfo> getGoodsList() {
        return goodsList;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
