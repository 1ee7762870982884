/*
 * Root of the province, city and area tree that CommonConstants.initCitiesData parses from
 * cities.json; cities holds the CityInfo children, and toString gives the name for ProvinceAdapter
 * rows.
 */
package com.cy.haosj.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 省份信息
 */
public class ProvinceInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private int code;//行政区划代码
	private String name;
	private List<CityInfo> cities;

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

	public List<CityInfo> getCities() {
		return cities;
	}

	public void setCities(List<CityInfo> cities) {
		this.cities = cities;
	}

	@Override
	public String toString() {
		return name;
	}
}
