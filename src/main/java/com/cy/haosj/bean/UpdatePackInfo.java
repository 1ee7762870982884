/*
 * Describes the newest release, kept in CommonConstants.updateInfo; versionCode is compared with
 * the installed code, which AppInfo.getPackageInfo provides.
 */
package com.cy.haosj.bean;

/**
 * 最新版本的更新包信息
 */
public class UpdatePackInfo {

	private int versionCode;//版本号, 大于当前安装的版本号时可以更新
	private String versionName;//版本名称
	private boolean important;//是否必须更新(登录时提示)
	private String downloadUrl;//安装包的下载地址
	private String updateContent;//更新内容

	public int getVersionCode() {
		return versionCode;
	}
	public String getVersionName() {
		return versionName;
	}
	public boolean isImportant() {
		return important;
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public String getUpdateContent() {
		return updateContent;
	}
}
