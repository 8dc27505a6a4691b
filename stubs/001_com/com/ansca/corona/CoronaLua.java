/* Stand-in for the Corona engine (a whole engine, not rebuilt): Lua helpers for plug-ins. */
package com.ansca.corona;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;

public class CoronaLua {
	/** A function, or a table with a function under the event name. */
	public static boolean isListener(LuaState L, int index, String eventName) {
		if (L.type(index) == LuaType.FUNCTION) {
			return true;
		}
		if (L.type(index) != LuaType.TABLE) {
			return false;
		}
		L.getField(index, eventName);
		boolean listener = L.type(-1) == LuaType.FUNCTION;
		L.pop(1);
		return listener;
	}

	public static int newRef(LuaState L, int index) {
		L.pushValue(index);
		return L.ref(LuaState.REGISTRYINDEX);
	}

	public static void deleteRef(LuaState L, int ref) {
		L.unref(LuaState.REGISTRYINDEX, ref);
	}
}
