/*
 * Stand-in for the Corona engine (a whole engine, not rebuilt): sends tasks to the thread of the
 * runtime that owns a Lua state. Once that runtime has exited, tasks are dropped.
 */
package com.ansca.corona;

import com.naef.jnlua.LuaState;

public class CoronaRuntimeTaskDispatcher {
	private final CoronaRuntime runtime;

	public CoronaRuntimeTaskDispatcher(LuaState luaState) {
		runtime = CoronaRuntime.running.get(luaState);
	}

	public void send(final CoronaRuntimeTask task) {
		if (runtime != null) {
			runtime.thread.post(new Runnable() {
				@Override
				public void run() {
					task.executeUsing(runtime);
				}
			});
		}
	}
}
