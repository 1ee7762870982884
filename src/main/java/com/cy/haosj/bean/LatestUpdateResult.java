/*
 * Carries one UpdatePackInfo on top of CommonResult; the field stays null until setUpdatePackInfo
 * is called.
 */
package com.cy.haosj.bean;

/**
 * 获取最新版本信息
 */

public class LatestUpdateResult extends CommonResult {

    private UpdatePackInfo updatePackInfo;//最新的版本更新信息包

    public UpdatePackInfo getUpdatePackInfo() {
        return updatePackInfo;
    }

    public void setUpdatePackInfo(UpdatePackInfo updatePackInfo) {
        this.updatePackInfo = updatePackInfo;
    }
}
