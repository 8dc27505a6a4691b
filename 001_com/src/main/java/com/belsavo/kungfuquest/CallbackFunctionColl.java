/*
 * Holds one Lua state and one registry reference key in a lazily created process-wide singleton,
 * so that MobilePayFunction can leave its purchase callback where other code can fetch it. Each
 * store overwrites the previous value, and the key starts at zero.
 */
package com.belsavo.kungfuquest;

import com.naef.jnlua.LuaState;

public class CallbackFunctionColl {

	private int luaFunctionReferenceKey = 0;
	private LuaState luaState = null;
	
	
	private CallbackFunctionColl(){}

	public void storeLuaState(LuaState L)
	{
		luaState = L;
	}
	
	public void storeKey(int key){
		luaFunctionReferenceKey = key;
	}
	
	public int retrieveKey(){
		return luaFunctionReferenceKey;
	}
	
	public LuaState retrieveLuaState()
	{
		return luaState;
	}
	
	
	/**
	 * Double-checked locking: volatile makes a fully built instance visible to other threads, and
	 * the lock ensures only one instance is created.
	 */
	private static volatile CallbackFunctionColl instance = null;
	    public static CallbackFunctionColl getInstance() {
	        if (instance == null) {
	            synchronized (CallbackFunctionColl.class) {
	                if (instance == null) {
	                    instance = new CallbackFunctionColl();
	                }
	            }
	        }
	        return instance;
	    }
	
	
}
