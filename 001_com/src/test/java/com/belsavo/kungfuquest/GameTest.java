package com.belsavo.kungfuquest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.db.OauthHelper;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import mm.purchasesdk.iapservice.BillingLayoutActivity;
import mm.purchasesdk.iapservice.PurchaseService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private LuaState L;
	private ActivityController<CoronaActivity> engine;

	@Before
	public void startEngine() throws Exception {
		// Registered before the activity is built so onLoaded sets L during setup.
		CoronaEnvironment.addRuntimeListener(new CoronaRuntimeListener() {
			public void onLoaded(CoronaRuntime runtime) {
				L = runtime.getLuaState();
			}
			public void onStarted(CoronaRuntime runtime) {}
			public void onSuspended(CoronaRuntime runtime) {}
			public void onResumed(CoronaRuntime runtime) {}
			public void onExiting(CoronaRuntime runtime) {}
		});
		engine = Robolectric.buildActivity(CoronaActivity.class).setup();
		// Every callback result is appended to got; lua() returns them joined by commas, or ""
		// when none came.
		lua("got = {} function keep(result) got[#got + 1] = result end");
	}

	/** Runs the work on the runtime's thread, as the engine runs Lua, and waits for it. */
	private String onRuntime(Callable<String> work) throws Exception {
		FutureTask<String> task = new FutureTask<String>(work);
		// send only queues the work; get waits at most 10 s and rethrows a failure of the work.
		new CoronaRuntimeTaskDispatcher(L).send(runtime -> task.run());
		return task.get(10, TimeUnit.SECONDS);
	}

	/** Runs a chunk, lets the main looper run, and returns what the callbacks got. */
	private String lua(String chunk) throws Exception {
		onRuntime(() -> {
			L.load(chunk, "=test");
			L.call(0, 0);
			return null;
		});
		// Between two runtime tasks: the idle runs main-thread work, and the second task runs
		// after the callbacks those queued back to the runtime.
		shadowOf(Looper.getMainLooper()).idle();
		return onRuntime(() -> {
			L.load("return table.concat(got, ',')", "=got");
			// One result is left on the stack, read, then popped so the stack is as before.
			L.call(0, 1);
			String got = L.toString(-1);
			L.pop(1);
			return got;
		});
	}

	@Test
	public void startRegistersUmengAndAnalyticsFollowTheEngine() throws Exception {
		assertEquals("function,function", lua("got = {type(UMENG.sharePost), type(UMENG.mobilePay)}"));
		assertTrue(UMGameAgent.isInSession());
		engine.pause();
		assertFalse(UMGameAgent.isInSession());
		engine.resume();
		assertTrue(UMGameAgent.isInSession());
	}

	@Test
	public void sharePostAuthorisesThenSharesOnEachPlatform() throws Exception {
		lua("UMENG.sharePost('sina', keep)");
		lua("UMENG.sharePost('tencent', keep)");
		lua("UMENG.sharePost('wechat', keep)");
		// Each call hands its platform to the callback, in call order.
		assertEquals("sina,tencent,wechat,sina", lua("UMENG.sharePost('sina', keep)"));
		assertTrue(OauthHelper.isAuthenticated(app, SHARE_MEDIA.SINA));
	}

	@Test
	public void sharePostWithoutCallbackOrKnownPlatformSharesNothingAndOtherCodesFail() throws Exception {
		// A non-function callback and an unknown platform both add nothing to got.
		assertEquals("", lua("UMENG.sharePost('sina', 'no function') UMENG.sharePost('myspace', keep)"));
		assertFalse(OauthHelper.isAuthenticated(app, SHARE_MEDIA.SINA));

		SharePostFunction share = new SharePostFunction();
		onRuntime(() -> {
			// register leaves the table on the stack, hence the pop.
			L.register("T", new NamedJavaFunction[] { share });
			L.pop(1);
			L.load("T.sharePost('myspace', keep)", "=test");
			L.call(0, 0);
			return null;
		});
		share.share_Action(SHARE_MEDIA.SINA); // not authorised: answered 401 on the UI thread
		// The empty chunk only drains the queues and reads got.
		assertEquals("fail", lua(""));
	}

	@Test
	public void shareCallbacksRunOnTheRuntimeThreadNotTheListeners() throws Exception {
		// The thread's name is taken inside a runtime task, so it is the runtime thread.
		String runtime = onRuntime(() -> {
			L.register("T", new NamedJavaFunction[] { new NamedJavaFunction() {
				public String getName() {
					return "thread";
				}
				public int invoke(LuaState L) {
					L.pushString(Thread.currentThread().getName());
					return 1;
				}
			} });
			L.pop(1);
			return Thread.currentThread().getName();
		});
		String callback = "function() keep(T.thread()) end";
		lua("UMENG.sharePost('sina', " + callback + ")");
		// Both the sharePost and the plugin's show callbacks ran on that same thread.
		assertEquals(runtime + "," + runtime, lua("require('plugin.library').show('tencent', " + callback + ")"));
	}

	@Test
	public void mobilePayOpensThePurchaseScreenAndTheUnpaidAnswerReachesLua() throws Exception {
		// Lets bindService to the billing service connect, as the manifest's service would.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PurchaseService.class),
				Robolectric.setupService(PurchaseService.class).onBind(null));
		lua("UMENG.mobilePay('30000818048302', keep)");
		Intent purchase = shadowOf(engine.get()).getNextStartedActivity();
		assertEquals(BillingLayoutActivity.class.getName(), purchase.getComponent().getClassName());
		// The intent for this code carries money 4.0 and currency 12000.0.
		assertEquals(4.0, purchase.getDoubleExtra("money", 0), 0);
		assertEquals(12000.0, purchase.getDoubleExtra("currency", 0), 0);
		Robolectric.buildActivity(BillingLayoutActivity.class, purchase).setup();
		// Nothing was paid, so the service answers "unpaid" and that reaches keep.
		assertEquals("unpaid", lua(""));

		lua("UMENG.mobilePay('30000818048399', keep)");
		// This code opens no purchase screen.
		assertNull(shadowOf(engine.get()).getNextStartedActivity());
	}

	@Test
	public void pluginLibraryKeepsItsListenerUntilExitAndShares() throws Exception {
		assertEquals("function,function,tencent", lua("local lib = require 'plugin.library'"
				+ " got = {type(lib.init), type(lib.show)} lib.init(keep) lib.show('tencent', keep)"));
		// Registry slot 1 holds the listener given to init; after destroy it is nil.
		L.rawGet(LuaState.REGISTRYINDEX, 1);
		assertEquals(LuaType.FUNCTION, L.type(-1));
		engine.pause().stop().destroy();
		L.rawGet(LuaState.REGISTRYINDEX, 1);
		assertEquals(LuaType.NIL, L.type(-1));
	}
}
