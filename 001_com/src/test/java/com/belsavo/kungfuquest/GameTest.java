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
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.db.OauthHelper;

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
	public void startEngine() {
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
		lua("got = {} function keep(result) got[#got + 1] = result end");
	}

	/** Runs a chunk, lets the main looper run, and returns what the callbacks got. */
	private String lua(String chunk) {
		L.load(chunk, "=test");
		L.call(0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		L.load("return table.concat(got, ',')", "=got");
		L.call(0, 1);
		String got = L.toString(-1);
		L.pop(1);
		return got;
	}

	@Test
	public void startRegistersUmengAndAnalyticsFollowTheEngine() {
		assertEquals("function,function", lua("got = {type(UMENG.sharePost), type(UMENG.mobilePay)}"));
		assertTrue(UMGameAgent.isInSession());
		engine.pause();
		assertFalse(UMGameAgent.isInSession());
		engine.resume();
		assertTrue(UMGameAgent.isInSession());
	}

	@Test
	public void sharePostAuthorisesThenSharesOnEachPlatform() {
		assertEquals("sina,tencent,wechat,sina", lua("UMENG.sharePost('sina', keep) UMENG.sharePost('tencent', keep)"
				+ " UMENG.sharePost('wechat', keep) UMENG.sharePost('sina', keep)"));
		assertTrue(OauthHelper.isAuthenticated(app, SHARE_MEDIA.SINA));
	}

	@Test
	public void sharePostWithoutCallbackOrKnownPlatformSharesNothingAndOtherCodesFail() {
		assertEquals("", lua("UMENG.sharePost('sina', 'no function') UMENG.sharePost('myspace', keep)"));
		assertFalse(OauthHelper.isAuthenticated(app, SHARE_MEDIA.SINA));

		SharePostFunction share = new SharePostFunction();
		L.register("T", new NamedJavaFunction[] { share });
		L.pop(1);
		lua("T.sharePost('myspace', keep)");
		share.share_Action(SHARE_MEDIA.SINA); // not authorised: answered 401
		assertEquals("fail", lua(""));
	}

	@Test
	public void mobilePayOpensThePurchaseScreenAndTheUnpaidAnswerReachesLua() {
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PurchaseService.class),
				Robolectric.setupService(PurchaseService.class).onBind(null));
		lua("UMENG.mobilePay('30000818048302', keep)");
		Intent purchase = shadowOf(engine.get()).getNextStartedActivity();
		assertEquals(BillingLayoutActivity.class.getName(), purchase.getComponent().getClassName());
		assertEquals(4.0, purchase.getDoubleExtra("money", 0), 0);
		assertEquals(12000.0, purchase.getDoubleExtra("currency", 0), 0);
		Robolectric.buildActivity(BillingLayoutActivity.class, purchase).setup();
		assertEquals("unpaid", lua(""));

		lua("UMENG.mobilePay('30000818048399', keep)");
		assertNull(shadowOf(engine.get()).getNextStartedActivity());
	}

	@Test
	public void pluginLibraryKeepsItsListenerUntilExitAndShares() {
		assertEquals("function,function,tencent", lua("local lib = require 'plugin.library'"
				+ " got = {type(lib.init), type(lib.show)} lib.init(keep) lib.show('tencent', keep)"));
		L.rawGet(LuaState.REGISTRYINDEX, 1);
		assertEquals(LuaType.FUNCTION, L.type(-1));
		engine.pause().stop().destroy();
		L.rawGet(LuaState.REGISTRYINDEX, 1);
		assertEquals(LuaType.NIL, L.type(-1));
	}
}
