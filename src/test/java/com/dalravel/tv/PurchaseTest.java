/*
 * Drives the purchase screens under Robolectric against StubServer: the user centre, the buy list,
 * the QR payment dialog and the activation-code dialog. Robolectric only records an activity
 * start, so each step takes the intent the previous screen started and builds that screen with
 * open, letting one screen's click lead into the next. Answers arrive asynchronously, so the tests
 * poll with SportTest.waitFor before asserting. StubServer keeps its billing state in a JVM-wide
 * System property, which the @After method resets so every test begins unpaid.
 */
package com.dalravel.tv;

import static com.dalravel.tv.SportTest.text;
import static com.dalravel.tv.SportTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalravel.stub.StubServer;
import com.dalravel.tv.ui.ActCodeDialog;
import com.dalravel.tv.ui.BuyListDialog;
import com.dalravel.tv.ui.QRCodeDialog;
import com.dalravel.tv.ui.UserCenterActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	@Before
	public void server() {
		StubServer.start();
	}

	@After
	public void unpaid() {
		// The paid flag is a System property that outlives the test, so without this reset a later
		// test in the same JVM would see a paid user.
		StubServer.setPaid(false);
	}

	/**
	 * Builds the screen from a recorded intent and runs setup, which takes it through create,
	 * start and resume. A null intent, as in the user-centre tests, gives the activity a default
	 * one.
	 */
	static <T extends Activity> T open(Class<T> screen, Intent sent) {
		return Robolectric.buildActivity(screen, sent).setup().get();
	}

	@Test
	public void userCentreListsOptionsShowsThePaymentQrCodeAndAnActivationCodeIsRefused() throws Exception {
		// The MAC comes from Robolectric's WifiManager with its colons stripped. The same value
		// appears as the user name and, prefixed "mac:", as the imei in the payment QR code.
		String mac = ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()
				.getMacAddress().replace(":", "");
		UserCenterActivity user = open(UserCenterActivity.class, null);
		TextView status = user.findViewById(R.id.fb_jilu);
		TextView buy = user.findViewById(R.id.buy);
		// buy is filled only once the pay-status answer has arrived, so an empty text means the
		// screen has not heard back yet.
		waitFor(() -> buy.length() > 0);
		assertEquals(mac + " 未订购 订购", ((TextView) user.findViewById(R.id.userName)).getText() + " " + status.getText() + " " + buy.getText());

		user.findViewById(R.id.tab0_iv0).performClick();
		BuyListDialog list = open(BuyListDialog.class, shadowOf(user).getNextStartedActivity());
		ListView options = list.findViewById(R.id.listview);
		// The three rows come from the "pay" list in the server's data file. The count is the
		// signal that the load has finished.
		waitFor(() -> options.getCount() == 3);
		View month = options.getAdapter().getView(0, null, options);
		assertEquals("VIP会员 1个月 30元 40元 7.5折", text(month, R.id.name) + " " + text(month, R.id.pirce) + " " + text(month, R.id.old_pirce) + " " + text(month, R.id.sale_off));
		View code = options.getAdapter().getView(2, null, options);
		// text returns null for a hidden view, so "null null null" asserts that the
		// activation-code row hides its price, old price and discount fields rather than showing
		// them empty.
		assertEquals("激活码开通 null null null", text(code, R.id.name) + " " + text(code, R.id.pirce) + " " + text(code, R.id.old_pirce) + " " + text(code, R.id.sale_off));

		shadowOf(options).performItemClick(0);
		Intent[] sent = new Intent[1];
		// The one-element array lets the lambda store the intent it finds, since a lambda may only
		// capture effectively final locals. The start happens only after the payment URL comes
		// back.
		waitFor(() -> (sent[0] = shadowOf(list).getNextStartedActivity()) != null);
		QRCodeDialog qr = open(QRCodeDialog.class, sent[0]);
		assertEquals("VIP会员 1个月,价值30元", ((TextView) qr.findViewById(R.id.info)).getText().toString());
		Bitmap b = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qrcode)).getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		// Reads every pixel of the shown bitmap and decodes it with ZXing, so the check is on what
		// the QR image actually encodes.
		String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
		// StubServer echoes otype and imei into the payment URL. otype=1 is the first row clicked
		// above, and the imei is "mac:" plus the stripped MAC.
		assertEquals("https://api.paysite.example/pay/qr?otype=1&imei=mac:" + mac, decoded);

		shadowOf(options).performItemClick(2);
		ActCodeDialog act = open(ActCodeDialog.class, shadowOf(list).getNextStartedActivity());
		((EditText) act.findViewById(R.id.edit)).setText("ABCD-1234");
		act.findViewById(R.id.confirm).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// StubServer's sn_act always refuses with this message, and the dialog must stay open so
		// the user can try another code.
		assertEquals("激活码无效或已被使用", ShadowToast.getTextOfLatestToast());
		assertFalse(act.isFinishing());

		// "paid" on the QR screen broadcasts "refresh": the buy list closes and the user centre asks again
		qr.findViewById(R.id.confirm).performClick();
		// All three conditions are polled together because the list finishing and the user
		// centre's repeated status query complete separately.
		waitFor(() -> list.isFinishing() && status.getVisibility() == View.GONE && buy.length() > 0);
		assertTrue(list.isFinishing());
		assertEquals("未订购 订购", status.getText() + " " + buy.getText());
	}

	@Test
	public void aPaidUserCentreShowsTheDaysLeftAndOpensNoBuyList() throws Exception {
		// This must be set before the screen opens, because the first pay-status answer decides
		// what is shown. The paid answer carries indate "30", which shows up as the days left.
		StubServer.setPaid(true);
		UserCenterActivity user = open(UserCenterActivity.class, null);
		TextView buy = user.findViewById(R.id.buy);
		waitFor(() -> buy.length() > 0);
		assertEquals("已订购VIP会员　剩余使用天数：30 已订购", text(user.getWindow().getDecorView(), R.id.fb_jilu) + " " + buy.getText());
		user.findViewById(R.id.tab0_iv0).performClick();
		// For a paid user, the buy tab starts nothing at all.
		assertNull(shadowOf(user).getNextStartedActivity());
	}

	@Test
	public void closedPurchaseScreensLeaveNoRefreshReceiver() throws Exception {
		// This user centre is created and at once destroyed, so any refresh receiver it registered
		// must be gone again.
		Robolectric.buildActivity(UserCenterActivity.class).setup().destroy();
		ActivityController<BuyListDialog> list = Robolectric.buildActivity(BuyListDialog.class).setup();
		ListView options = list.get().findViewById(R.id.listview);
		// The test waits for the options to load before destroying the list, so that a receiver
		// registered after loading is also covered by the check below.
		waitFor(() -> options.getCount() == 3);
		list.destroy();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("refresh")).isEmpty());
	}
}
