package mm.purchasesdk.iapservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingServiceConnectionTest {
	@Test
	public void connectSendsTheOrderAndDisconnectClearsTheServiceMessenger() {
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric binds this component to the service's binder, so the screen's bindService
		// connects.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PurchaseService.class),
				Robolectric.setupService(PurchaseService.class).onBind(null));
		final Bundle[] answer = new Bundle[1];
		// The order: a pay code, and a Messenger on the main looper that keeps the answer's data.
		Intent order = new Intent().putExtra("paycode", "P1").putExtra("listener",
				new Messenger(new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						answer[0] = msg.getData();
					}
				}));
		// Only create runs; the idle then delivers the connection and the service's reply.
		BillingLayoutActivity screen = Robolectric.buildActivity(BillingLayoutActivity.class, order).create().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.mBound);
		assertNotNull(screen.mMessengerFS);
		assertNotNull(screen.mReplyMessenger);
		// The reply echoes the pay code with result "unpaid".
		assertEquals("P1", answer[0].getString("paycode"));
		assertEquals("unpaid", answer[0].getString("result"));

		// A disconnect clears the service messenger and the bound flag.
		new BillingServiceConnection(screen).onServiceDisconnected(null);
		assertNull(screen.mMessengerFS);
		assertFalse(screen.mBound);
	}
}
