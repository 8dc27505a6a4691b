/* Stand-in for JNLua (not served by a registry): a Java function with the name it is registered under. */
package com.naef.jnlua;

public interface NamedJavaFunction extends JavaFunction {
	String getName();
}
