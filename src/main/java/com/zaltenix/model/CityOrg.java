/*
 * Describes one city offered for violation lookups: its province, city name, the code sent with
 * queries, and how many engine and frame number digits it asks for. Only getters exist and
 * toString shows the city.
 */
package com.zaltenix.model;

import java.io.Serializable;

/**
 * 违章查询城市; engineno/frameno: 0 不需要, 4/6 后几位, 100 完整号码
 */
public class CityOrg implements Serializable {
	private static final long serialVersionUID = 1L;

	private String province;
	private String city;
	private String pinyin;//查询时传的城市代码
	private int engineno;
	private int frameno;

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getPinyin() {
		return pinyin;
	}

	public int getEngineno() {
		return engineno;
	}

	public int getFrameno() {
		return frameno;
	}

	@Override
	public String toString() {
		return city;
	}
}
