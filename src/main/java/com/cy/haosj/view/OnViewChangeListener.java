/*
 * Single-method callback that receives an int level when the selection changes.
 */
package com.cy.haosj.view;

public interface OnViewChangeListener {

	/**
	 * 当选择改变时候，切换界面
	 */
	public void OnViewChange(int level);
}
