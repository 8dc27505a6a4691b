/* Stand-in for JNLua (not served by a registry): a Java function callable from Lua. */
package com.naef.jnlua;

public interface JavaFunction {
	/** Arguments are at stack indices 1..n; returns how many values on top of the stack go back. */
	int invoke(LuaState L);
}
