package com.belsavo.kungfuquest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.LuaState;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import mm.purchasesdk.iapservice.BillingLayoutActivity;
import mm.purchasesdk.iapservice.PurchaseService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The game app's start: Android (Robolectric) creates CoronaApplication from the manifest and the
 * engine activity; the game's Lua, as its main.lua would, calls the app's functions. Prints what
 * each Lua callback receives. Run by the README's start command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
	/**
	 * Set by the runtime listener's onLoaded during the engine activity's setup; null before that.
	 */
	private LuaState L;

	/** Runs the chunk on the runtime's thread, as the engine runs Lua, then lets the callbacks come back. */
	private void lua(String chunk) throws Exception {
		System.out.println("lua> " + chunk.trim());
		onRuntime(() -> {
			L.load(chunk, "=main");
			L.call(0, 0);
		});
		// Runs what the Lua call posted to the main thread; the empty runtime task then waits
		// until anything those callbacks sent back to Lua has run.
		shadowOf(Looper.getMainLooper()).idle();
		onRuntime(() -> {});
	}

	private void onRuntime(Runnable work) throws Exception {
		FutureTask<Void> task = new FutureTask<Void>(work, null);
		// send only queues the work; get waits at most 10 s and throws if the work failed or never
		// ran.
		new CoronaRuntimeTaskDispatcher(L).send(runtime -> task.run());
		task.get(10, TimeUnit.SECONDS);
	}

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("application: " + app.getClass().getName());
		// Added before the activity is built, because onLoaded fires during setup.
		CoronaEnvironment.addRuntimeListener(new CoronaRuntimeListener() {
			public void onLoaded(CoronaRuntime runtime) {
				L = runtime.getLuaState();
			}
			public void onStarted(CoronaRuntime runtime) {}
			public void onSuspended(CoronaRuntime runtime) {}
			public void onResumed(CoronaRuntime runtime) {}
			public void onExiting(CoronaRuntime runtime) {}
		});
		ActivityController<CoronaActivity> engine = Robolectric.buildActivity(CoronaActivity.class).setup();
		// Android would bind the purchase screen to the billing service declared in the manifest.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PurchaseService.class),
				Robolectric.setupService(PurchaseService.class).onBind(null));

		lua("function report(name) return function(result) print(name .. ' callback: ' .. tostring(result)) end end\n"
				+ "print('UMENG.sharePost', type(UMENG.sharePost), 'UMENG.mobilePay', type(UMENG.mobilePay))");
		lua("UMENG.sharePost('sina', report('sharePost sina'))");
		lua("UMENG.sharePost('tencent', report('sharePost tencent'))");
		lua("UMENG.sharePost('wechat', report('sharePost wechat'))");
		lua("UMENG.mobilePay('30000818048301', report('mobilePay 30000818048301'))");
		// A known pay code makes the engine activity start the purchase screen; this reads that
		// started intent.
		Intent purchase = shadowOf(engine.get()).getNextStartedActivity();
		System.out.println("purchase screen: " + purchase.getComponent().getClassName() + " money "
				+ purchase.getDoubleExtra("money", 0) + " currency " + purchase.getDoubleExtra("currency", 0));
		// Building the screen with that intent connects it to the bound service; its answer
		// reaches Lua once the main looper idles and the runtime queue drains.
		Robolectric.buildActivity(BillingLayoutActivity.class, purchase).setup();
		shadowOf(Looper.getMainLooper()).idle();
		onRuntime(() -> {});
		lua("UMENG.mobilePay('12345', report('mobilePay 12345'))");
		// Prints null when mobilePay started no screen for this code.
		System.out.println("screen opened for 12345: " + shadowOf(engine.get()).getNextStartedActivity());
		lua("local library = require 'plugin.library'\n"
				+ "library.init(function(event) print('listener', event.name) end)\n"
				+ "library.show('tencent', report('plugin.library show tencent'))");
		// After the full lifecycle to destroy, the environment no longer holds the engine
		// activity.
		engine.pause().resume().pause().stop().destroy();
		System.out.println("engine activity gone: " + (CoronaEnvironment.getCoronaActivity() == null));
	}
}
