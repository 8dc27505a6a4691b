/* Stand-in for the MM billing SDK (a billing service, not rebuilt): every order is answered unpaid. */
package mm.purchasesdk.iapservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/** The purchase screen: binds the billing service, sends it the order, hands the answer back. */
public class BillingLayoutActivity extends Activity {
	Messenger mMessengerFS;
	Messenger mReplyMessenger;
	boolean mBound;
	private BillingServiceConnection connection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		connection = new BillingServiceConnection(this);
		bindService(new Intent(this, PurchaseService.class), connection, Context.BIND_AUTO_CREATE);
	}

	/** Sends the order of this screen's intent to the bound service. */
	static void sendOrder(BillingLayoutActivity activity) {
		Message order = Message.obtain(null, PurchaseService.MSG_ORDER);
		order.setData(activity.getIntent().getExtras());
		order.replyTo = activity.mReplyMessenger;
		try {
			activity.mMessengerFS.send(order);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	void onResult(Bundle result) {
		Messenger listener = getIntent().getParcelableExtra("listener");
		Message answer = Message.obtain();
		answer.setData(result);
		try {
			listener.send(answer);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		if (mBound) {
			unbindService(connection);
			mBound = false;
		}
		super.onDestroy();
	}
}
