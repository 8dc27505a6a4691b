/*
 * Stand-in for the Corona engine (a whole engine, not rebuilt): the runtime holds the Lua state.
 * Its require "plugin.X" creates the class plugin.X.LuaLoader and invokes it with the name at 1.
 */
package com.ansca.corona;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

public class CoronaRuntime {
	private final LuaState luaState = new LuaState();

	CoronaRuntime() {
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

	public LuaState getLuaState() {
		return luaState;
	}
}
