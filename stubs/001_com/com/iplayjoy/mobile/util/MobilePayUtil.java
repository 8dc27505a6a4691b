/*
 * Stand-in for the pay utility (a billing SDK, not rebuilt): opens the MM purchase screen for the
 * order, and hands the billing answer to the Lua callback kept in CallbackFunctionColl, on the
 * runtime's thread.
 */
package com.iplayjoy.mobile.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.belsavo.kungfuquest.CallbackFunctionColl;
import com.naef.jnlua.LuaState;

import mm.purchasesdk.iapservice.BillingLayoutActivity;

public class MobilePayUtil {
	private final Activity activity;
	private final String appId, appKey, payCode;
	private final PayInfoEntity info;

	public MobilePayUtil(Activity activity, String appId, String appKey, String payCode, PayInfoEntity info) {
		this.activity = activity;
		this.appId = appId;
		this.appKey = appKey;
		this.payCode = payCode;
		this.info = info;
	}

	public void init_mobile() {
		Intent intent = new Intent(activity, BillingLayoutActivity.class);
		intent.putExtra("appid", appId);
		intent.putExtra("appkey", appKey);
		intent.putExtra("paycode", payCode);
		intent.putExtra("item", info.item_Id);
		intent.putExtra("money", info.pay_money);
		intent.putExtra("currency", info.pay_virtual_currency);
		intent.putExtra("listener", new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				final CallbackFunctionColl coll = CallbackFunctionColl.getInstance();
				final LuaState L = coll.retrieveLuaState();
				final String result = msg.getData().getString("result");
				new CoronaRuntimeTaskDispatcher(L).send(new CoronaRuntimeTask() {
					@Override
					public void executeUsing(CoronaRuntime runtime) {
						L.rawGet(LuaState.REGISTRYINDEX, coll.retrieveKey());
						L.unref(LuaState.REGISTRYINDEX, coll.retrieveKey());
						L.pushString(result);
						L.call(1, 0);
					}
				});
			}
		}));
		activity.startActivity(intent);
	}
}
