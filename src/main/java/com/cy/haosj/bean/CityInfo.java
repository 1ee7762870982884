/*
 * Describes one city in the province tree: its code, parent province, areas and an optional Baidu
 * city code. CommonConstants.initCitiesData maps each non-null baiduCode to code, getCityInfo
 * finds a city by code, and toString gives the name for CityAdapter rows.
 */
package com.cy.haosj.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 城市信息
 */
public class CityInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private int code;//行政区划代码
	private String name;
	private int province;//所属省份代码
	private String provinceName;
	private String baiduCode;//百度定位的城市代码
	private List<AreaInfo> areas;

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

	public int getProvince() {
		return province;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public String getBaiduCode() {
		return baiduCode;
	}

	public List<AreaInfo> getAreas() {
		return areas;
	}

	@Override
	public String toString() {
		return name;
	}
}
