/* Stand-in for JNLua (not served by a registry): the Lua value types. */
package com.naef.jnlua;

public enum LuaType {
	NIL, BOOLEAN, LIGHTUSERDATA, NUMBER, STRING, TABLE, FUNCTION, USERDATA, THREAD
}
