// Stand-in for the NetworkBench APM agent (not served by any registry): the wrapper only measures
// in the real agent, so here it calls BitmapFactory directly.
package com.networkbench.agent.impl.instrumentation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class NBSBitmapFactoryInstrumentation {

	private NBSBitmapFactoryInstrumentation() {
	}

	public static Bitmap decodeFile(String pathName) {
		return BitmapFactory.decodeFile(pathName);
	}
}
