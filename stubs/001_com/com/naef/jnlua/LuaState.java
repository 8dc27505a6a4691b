/*
 * Stand-in for JNLua's LuaState (not served by a registry). It keeps JNLua's stack API and hands
 * the Lua work on to LuaJ, so real Lua runs. Each call of a Java function from Lua gets a stack of
 * its own holding its arguments at 1..n.
 */
package com.naef.jnlua;

import java.util.ArrayList;
import java.util.List;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

public class LuaState {
	/** Pseudo-index of the registry table. */
	public static final int REGISTRYINDEX = -10000;

	private final Globals globals = JsePlatform.standardGlobals();
	private final LuaTable registry = new LuaTable();
	private List<LuaValue> stack = new ArrayList<LuaValue>();

	private LuaValue get(int index) {
		int i = index > 0 ? index - 1 : stack.size() + index;
		return i >= 0 && i < stack.size() ? stack.get(i) : LuaValue.NIL;
	}

	private LuaValue table(int index) {
		return index == REGISTRYINDEX ? registry : get(index);
	}

	/** Compiles a chunk and pushes it as a function. */
	public void load(String chunk, String chunkName) {
		stack.add(globals.load(chunk, chunkName));
	}

	/** Calls the function below the nargs arguments on top; pushes nresults results (all if negative). */
	public void call(int nargs, int nresults) {
		int base = stack.size() - nargs - 1;
		LuaValue function = stack.get(base);
		List<LuaValue> frame = stack.subList(base, stack.size());
		Varargs args = LuaValue.varargsOf(frame.subList(1, frame.size()).toArray(new LuaValue[0]));
		frame.clear();
		// A Lua error escapes here as LuaJ's LuaError, not as one of JNLua's own exception
		// classes.
		Varargs results = function.invoke(args);
		int n = nresults < 0 ? results.narg() : nresults;
		for (int i = 1; i <= n; i++) {
			stack.add(results.arg(i));
		}
	}

	public void pushJavaFunction(final JavaFunction function) {
		stack.add(new VarArgFunction() {
			@Override
			public Varargs invoke(Varargs args) {
				List<LuaValue> caller = stack;
				stack = new ArrayList<LuaValue>();
				for (int i = 1; i <= args.narg(); i++) {
					stack.add(args.arg(i));
				}
				try {
					int n = function.invoke(LuaState.this);
					return LuaValue.varargsOf(stack.subList(stack.size() - n, stack.size()).toArray(new LuaValue[0]));
				} finally {
					stack = caller;
				}
			}
		});
	}

	/** Sets the global table moduleName to the functions and leaves it on the stack. */
	public void register(String moduleName, NamedJavaFunction[] functions) {
		LuaTable module = new LuaTable();
		for (NamedJavaFunction function : functions) {
			pushJavaFunction(function);
			module.set(function.getName(), stack.remove(stack.size() - 1));
		}
		globals.set(moduleName, module);
		stack.add(module);
	}

	public void pop(int count) {
		stack.subList(stack.size() - count, stack.size()).clear();
	}

	public void pushValue(int index) {
		stack.add(get(index));
	}

	public void pushString(String s) {
		stack.add(LuaValue.valueOf(s));
	}

	public LuaType type(int index) {
		return LuaType.valueOf(get(index).typename().toUpperCase());
	}

	public void getField(int index, String key) {
		stack.add(get(index).get(key));
	}

	public String toString(int index) {
		LuaValue value = get(index);
		return value.isstring() ? value.tojstring() : null;
	}

	public String checkString(int index) {
		if (!get(index).isstring()) {
			checkType(index, LuaType.STRING);
		}
		return get(index).tojstring();
	}

	public void checkType(int index, LuaType type) {
		if (type(index) != type) {
			// LuaJ's LuaError is thrown here, where JNLua throws its own exception type.
			throw new LuaError("bad argument #" + index + " (" + type.name().toLowerCase()
					+ " expected, got " + get(index).typename() + ")");
		}
	}

	/** Pops the top value into the table at index under a free integer key, and returns the key. */
	public int ref(int index) {
		LuaValue value = stack.remove(stack.size() - 1);
		LuaValue t = table(index);
		int key = 1;
		while (!t.rawget(key).isnil()) {
			key++;
		}
		t.rawset(key, value);
		return key;
	}

	public void rawGet(int index, int key) {
		stack.add(table(index).rawget(key));
	}

	public void unref(int index, int reference) {
		if (reference > 0) {
			table(index).rawset(reference, LuaValue.NIL);
		}
	}
}
