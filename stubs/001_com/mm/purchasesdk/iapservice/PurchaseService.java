/* Stand-in for the MM billing SDK (a billing service, not rebuilt): every order is answered unpaid. */
package mm.purchasesdk.iapservice;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/** The billing service that the purchase screen binds; it answers each order to its replyTo. */
public class PurchaseService extends Service {
	static final int MSG_ORDER = 1, MSG_RESULT = 2;

	private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message order) {
			Message reply = Message.obtain(null, MSG_RESULT);
			Bundle data = new Bundle();
			data.putString("paycode", order.getData().getString("paycode"));
			data.putString("result", "unpaid");
			reply.setData(data);
			try {
				order.replyTo.send(reply);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	});

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}
}
