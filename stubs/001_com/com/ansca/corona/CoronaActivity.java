/*
 * Stand-in for the Corona engine (a whole engine, not rebuilt): the engine's Activity. Its
 * lifecycle drives the runtime listeners, called on the runtime's thread; it renders nothing.
 */
package com.ansca.corona;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

public class CoronaActivity extends Activity {
	private CoronaRuntime runtime;
	private boolean suspended;

	private void dispatch(final int event) {
		runtime.run(new Runnable() {
			@Override
			public void run() {
				for (CoronaRuntimeListener l : new ArrayList<CoronaRuntimeListener>(CoronaEnvironment.listeners)) {
					switch (event) {
					case 0: l.onLoaded(runtime); break;
					case 1: l.onStarted(runtime); break;
					case 2: l.onSuspended(runtime); break;
					case 3: l.onResumed(runtime); break;
					default: l.onExiting(runtime);
					}
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CoronaEnvironment.activity = this;
		runtime = new CoronaRuntime();
		dispatch(0);
		dispatch(1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (suspended) {
			suspended = false;
			dispatch(3);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		suspended = true;
		dispatch(2);
	}

	@Override
	protected void onDestroy() {
		dispatch(4);
		runtime.exit();
		CoronaEnvironment.activity = null;
		super.onDestroy();
	}
}
