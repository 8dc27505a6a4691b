/*
 * Connects BillingLayoutActivity to a bound Android service. On connect, it builds a reply
 * messenger backed by BillingMessageHandler and an outgoing messenger that wraps the service
 * binder, then marks the activity bound and has it send its order. On disconnect, it clears the
 * outgoing messenger and the bound flag.
 */
package mm.purchasesdk.iapservice;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

final class BillingServiceConnection implements ServiceConnection {
	/**
	 * The activity whose messenger fields and bound flag this callback writes directly.
	 */
	final BillingLayoutActivity billingActivity;

	BillingServiceConnection(BillingLayoutActivity billingActivity) {
		this.billingActivity = billingActivity;
	}

	// サービス接続時の処理
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		this.billingActivity.mMessengerFS = null;
		this.billingActivity.mReplyMessenger = new Messenger(new BillingMessageHandler(
				this.billingActivity));
		// mBound turns true only after both messengers exist, and sendOrder runs last, so it
		// sees a complete connection.
		this.billingActivity.mMessengerFS = new Messenger(service);
		this.billingActivity.mBound = true;
		BillingLayoutActivity.sendOrder(this.billingActivity);
	}

	// サービス切断時の処理
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// The reply messenger is kept; only the outgoing side and the flag are reset.
		this.billingActivity.mMessengerFS = null;
		this.billingActivity.mBound = false;
	}
}
