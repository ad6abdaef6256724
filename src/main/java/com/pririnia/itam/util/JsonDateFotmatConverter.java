/*
 * Plugs into json-lib as a value processor so that Date values, whether array elements or object
 * properties, are written as text in one fixed pattern; every other value passes through
 * unchanged.
 */
package com.pririnia.itam.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;

/** Writes dates into json-lib JSON as "yyyy-MM-dd HH:mm:ss" text. */
public class JsonDateFotmatConverter implements JsonValueProcessor {

	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

	public Object processArrayValue(Object value, JsonConfig jsonConfig) {
		return format(value);
	}

	public Object processObjectValue(String key, Object value, JsonConfig jsonConfig) {
		return format(value);
	}

	private Object format(Object value) {
		return value instanceof Date ? new SimpleDateFormat(FORMAT).format((Date) value) : value;
	}
}
