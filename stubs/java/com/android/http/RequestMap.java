// Stand-in for the com.android.http upload helper (not served by any registry): the fields of a
// multipart form, kept in the order they were put; a File becomes a file part.
package com.android.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestMap {

	private final Map<String, Object> fields = new LinkedHashMap<String, Object>();

	public void put(String key, String value) {
		fields.put(key, value);
	}

	public void put(String key, File file) {
		fields.put(key, file);
	}

	Map<String, Object> getFields() {
		return fields;
	}
}
