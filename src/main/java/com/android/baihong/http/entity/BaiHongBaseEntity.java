/*
 * Base for requests whose body is built as one string. Subclasses set url from SERVER_URL, put
 * their fields into params, and embed formatParams() as the param value of a form-style body.
 */
package com.android.baihong.http.entity;

import com.elrazo.app.entity.BaseStringEntity;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaiHongBaseEntity extends BaseStringEntity {
	public static final String SERVER_URL = "https://www.shop.example";
	/**
	 * Filled in getStringBody; put on an existing key replaces its value and keeps its first
	 * position, so calling getStringBody again does not duplicate keys.
	 */
	protected LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
	
	/**
	 * Writes a flat JSON object of string values in insertion order: memberId 7 gives
	 * {"memberId":"7"}, and an empty map gives {}. A null value is written as the quoted text
	 * "null".
	 */
	protected String formatParams() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		int index = 0;
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (index != 0) {
				sb.append(",");
			}
			sb.append("\"" + escapeJson(entry.getKey()) + "\":");
			sb.append("\"" + escapeJson(entry.getValue()) + "\"");
			index++;
		}
		sb.append("}");
		return sb.toString();
	}

	// Escapes backslashes and quotes so a value cannot break out of its JSON string
	static String escapeJson(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled before quotes are escaped, so the added escapes are not doubled
		// again: a"b becomes a\"b.
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}
}
