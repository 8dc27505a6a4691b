/*
 * Stand-in for the Corona engine (a whole engine, not rebuilt): the runtime holds the Lua state.
 * Its require "plugin.X" creates the class plugin.X.LuaLoader and invokes it with the name at 1.
 * Lua runs on the runtime's own thread, as on the engine's render thread, not on the UI thread.
 */
package com.ansca.corona;

import android.os.Handler;
import android.os.HandlerThread;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;

public class CoronaRuntime {
	static final Map<LuaState, CoronaRuntime> running = new ConcurrentHashMap<LuaState, CoronaRuntime>();
	private final LuaState luaState = new LuaState();
	final Handler thread;

	CoronaRuntime() {
		HandlerThread t = new HandlerThread("CoronaRuntime");
		t.start();
		thread = new Handler(t.getLooper());
		running.put(luaState, this);
		luaState.load("table.insert(package.searchers, 2, ...)", "=corona");
		luaState.pushJavaFunction(new JavaFunction() {
			@Override
			public int invoke(LuaState L) {
				String name = L.checkString(1);
				try {
					L.pushJavaFunction((JavaFunction) Class.forName(name + ".LuaLoader").getDeclaredConstructor().newInstance());
				} catch (ReflectiveOperationException e) {
					L.pushString("\n\tno plugin class '" + name + ".LuaLoader'");
				}
				return 1;
			}
		});
		luaState.call(1, 0);
	}

	/** Runs the work on the runtime's thread and waits for it. */
	void run(Runnable work) {
		FutureTask<Void> task = new FutureTask<Void>(work, null);
		thread.post(task);
		try {
			task.get();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	void exit() {
		running.remove(luaState);
		thread.getLooper().quitSafely();
	}

	public LuaState getLuaState() {
		return luaState;
	}
}
