// Stand-in for the NetworkBench APM agent (not served by any registry): the wrappers only measure
// in the real agent, so here they call Gson directly.
package com.networkbench.agent.impl.instrumentation;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class NBSGsonInstrumentation {

	private NBSGsonInstrumentation() {
	}

	public static <T> T fromJson(Gson gson, String json, Type typeOfT) {
		return gson.fromJson(json, typeOfT);
	}

	public static <T> T fromJson(Gson gson, String json, Class<T> classOfT) {
		return gson.fromJson(json, classOfT);
	}
}
