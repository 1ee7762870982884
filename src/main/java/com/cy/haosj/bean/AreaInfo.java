/*
 * Holds one county-level area from the bundled geography data; toString returns the name so list
 * adapters show it directly, and Serializable lets it go into a Bundle.
 */
package com.cy.haosj.bean;

import java.io.Serializable;

/**
 * 区县信息
 */
public class AreaInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private int code;//行政区划代码
	private String name;
	private int city;//所属城市代码

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCity() {
		return city;
	}

	public void setCity(int city) {
		this.city = city;
	}

	@Override
	public String toString() {
		return name;
	}
}
