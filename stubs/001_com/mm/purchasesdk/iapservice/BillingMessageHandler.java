/* Stand-in for the MM billing SDK (a billing service, not rebuilt): every order is answered unpaid. */
package mm.purchasesdk.iapservice;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Takes the billing service's answer for the purchase screen. */
class BillingMessageHandler extends Handler {
	private final BillingLayoutActivity billingActivity;

	BillingMessageHandler(BillingLayoutActivity billingActivity) {
		super(Looper.getMainLooper());
		this.billingActivity = billingActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == PurchaseService.MSG_RESULT) {
			billingActivity.onResult(msg.getData());
		}
	}
}
