/*
 * Holds a vehicle (plate) type's display name and the code sent with a query, both fixed at
 * construction; toString returns the name so a list can show it.
 */
package com.zaltenix.model;

import java.io.Serializable;

/**
 * 车辆(号牌)类型: 名称与查询时传的代码
 */
public class CarType implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String value;

	public CarType(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return name;
	}
}
