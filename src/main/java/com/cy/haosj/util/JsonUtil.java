/*
 * Converts between JSON text and objects through one shared Gson instance, matching JSON keys to
 * Java field names.
 */
package com.cy.haosj.util;

import com.google.gson.Gson;

/**
 * JSON与对象的转换, 字段名即Java字段名
 */
public class JsonUtil {

	private static final Gson gson = new Gson();

	public static <T> T fromJson(String json, Class<T> type) {
		return gson.fromJson(json, type);
	}

	public static String toJson(Object obj) {
		return gson.toJson(obj);
	}
}
