// Stand-in for the NetworkBench APM agent (not served by any registry): the wrapper only measures
// in the real agent, so here it starts the task directly.
package com.networkbench.agent.impl.instrumentation;

import android.os.AsyncTask;

public class NBSAsyncTaskInstrumentation {

	private NBSAsyncTaskInstrumentation() {
	}

	@SafeVarargs
	public static <Params, Progress, Result> AsyncTask<Params, Progress, Result> execute(
			AsyncTask<Params, Progress, Result> task, Params... params) {
		return task.execute(params);
	}
}
