/*
 * Registers the game's native Lua functions and links UMeng game analytics to the Corona runtime's
 * lifecycle. onCreate installs a runtime listener. When the runtime loads, the listener adds
 * sharePost and mobilePay to a Lua table named UMENG and initialises the analytics agent. Suspend
 * and resume are passed on to that agent as pause and resume.
 */
package com.belsavo.kungfuquest;

import android.app.Application;
import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.umeng.analytics.game.UMGameAgent;

public class CoronaApplication extends Application {
    @Override
    public void onCreate() {
        // Add a Corona runtime listener.
        CoronaEnvironment.addRuntimeListener(new CoronaRuntimeEventHandler());
    }

    
    private class CoronaRuntimeEventHandler implements CoronaRuntimeListener {
        @Override
        public void onLoaded(CoronaRuntime runtime) {
            // This method is called when the Corona runtime was loaded by the CoronaActivity.
            
            LuaState L = runtime.getLuaState();
            // Each function is exposed under its getName value, so Lua calls UMENG.sharePost and
            // UMENG.mobilePay.
            NamedJavaFunction[] luaFunctions = new NamedJavaFunction[]{
            	new SharePostFunction(),
            	new MobilePayFunction()
            };
			
            
            L.register("UMENG", luaFunctions);
			// register leaves the UMENG table on the Lua stack, so it is popped to return the
			// stack to its earlier depth.
			L.pop(1);
			
			CoronaActivity activity= CoronaEnvironment.getCoronaActivity();
	   		 UMGameAgent.init(activity);
	         Log.d("Corona", "Initialized mobile billing");
			
        }
        
        @Override
        public void onStarted(CoronaRuntime runtime) {
        }

        @Override
        public void onSuspended(CoronaRuntime runtime) {
        	
        	CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        	UMGameAgent.onPause(activity);
        	Log.d("Corona", "On Suspended");
        }

        @Override
        public void onResumed(CoronaRuntime runtime) {
        	
        	CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        	UMGameAgent.onResume(activity);
            Log.d("Corona", "On Resumed");
        }

        @Override
        public void onExiting(CoronaRuntime runtime) {

        }
    }
}
