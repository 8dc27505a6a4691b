/* Stand-in for the Corona engine (a whole engine, not rebuilt): work to run on the runtime's thread. */
package com.ansca.corona;

public interface CoronaRuntimeTask {
	void executeUsing(CoronaRuntime runtime);
}
