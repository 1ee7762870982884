/*
 * Adds a list of RoutelineEntity to CommonResult; the setter keeps the given list itself, and the
 * list is null until set.
 */
package com.cy.haosj.bean;

import java.util.List;

public class RoutelineResult extends CommonResult {
	private List<RoutelineEntity> routelines;

	public List<RoutelineEntity> getRoutelines() {
		return routelines;
	}

	public void setRoutelines(List<RoutelineEntity> routelines) {
		this.routelines = routelines;
	}
}
