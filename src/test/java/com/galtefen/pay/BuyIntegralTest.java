/*
 * Follows point purchases from the price screens through the payment screen to the success and
 * history screens. A static boolean named paid on PayTask, set by reflection, decides whether
 * PayDemoActivity treats the payment as done. Being static, it is shared across tests, which is
 * why unpaid resets it to false after each one. The price rows pass the price as text in the LJN
 * extra, and the success and score screens read that extra to show the price and the points
 * bought.
 */
package com.galtefen.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.galtefen.Ui;
import com.galtefen.activity.BuyIntegralActivity;
import com.galtefen.activity.MyScoreActivity;
import com.galtefen.activity.PayHistoryActivity;
import com.galtefen.activity.PaySuccessActivity;
import com.galtefen.hy88.LJNBuyIntegralActivity;
import com.galtefen.hy88.R;
import com.galtefen.hy88.alipay.PayDemoActivity;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BuyIntegralTest {

	@After
	public void unpaid() throws Exception {
		setPaid(false);
	}

	/**
	 * Writes the static field by reflection, hence the null instance. getDeclaredField throws
	 * NoSuchFieldException if PayTask has no field named paid.
	 */
	private static void setPaid(boolean paid) throws Exception {
		Field f = PayTask.class.getDeclaredField("paid");
		f.setAccessible(true);
		f.setBoolean(null, paid);
	}

	/** Picks a row, taps Alipay and returns the intent that opens the payment screen. */
	private static Intent choose(Activity a, int row) {
		// The row is selected before R.id.al is tapped, and the intent carries the price of the
		// row selected last.
		a.findViewById(row).performClick();
		a.findViewById(R.id.al).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(PayDemoActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	/**
	 * Checks the price and the points shown, then taps 完成. The history screen that starts must
	 * only set up without failing.
	 */
	private static void showsPurchase(Activity a, String price, String points) {
		assertEquals(price, ((TextView) a.findViewById(R.id.pay_money)).getText().toString());
		assertEquals(points, ((TextView) a.findViewById(R.id.goumai_jf)).getText().toString());
		TextView done = (TextView) a.findViewById(R.id.go_register);
		assertEquals("完成", done.getText().toString());
		done.performClick();
		Intent history = shadowOf(a).getNextStartedActivity();
		assertEquals(PayHistoryActivity.class.getName(), history.getComponent().getClassName());
		Robolectric.buildActivity(PayHistoryActivity.class, history).setup();
	}

	@Test
	public void eachPriceGoesToPaymentWhichReportsUnpaid() throws Exception {
		Activity buy = Robolectric.buildActivity(BuyIntegralActivity.class).setup().get();
		// The three rows send 50, 100 and 500.
		assertEquals("50", choose(buy, R.id.re).getStringExtra("LJN"));
		assertEquals("100", choose(buy, R.id.re2).getStringExtra("LJN"));
		Intent pay = choose(buy, R.id.re3);
		assertEquals("500", pay.getStringExtra("LJN"));
		Activity demo = Robolectric.buildActivity(PayDemoActivity.class, pay).setup().get();
		// With paid false, the payment screen shows 支付未完成 and starts nothing else.
		Ui.until(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(demo).getNextStartedActivity());
	}

	@Test
	public void twinScreenGoesToPayment() {
		Activity buy = Robolectric.buildActivity(LJNBuyIntegralActivity.class).setup().get();
		assertEquals("50", choose(buy, R.id.re).getStringExtra("LJN"));
	}

	@Test
	public void paidAnswerShowsSuccessThenHistory() throws Exception {
		setPaid(true);
		// Builds the payment screen from a hand-made intent carrying 100, as the row for 100 would
		// send.
		Intent pay = new Intent().putExtra("LJN", "100");
		Activity demo = Robolectric.buildActivity(PayDemoActivity.class, pay).setup().get();
		// On a paid answer the screen finishes itself after starting PaySuccessActivity.
		Ui.until(() -> demo.isFinishing());
		Intent success = shadowOf(demo).getNextStartedActivity();
		assertEquals(PaySuccessActivity.class.getName(), success.getComponent().getClassName());
		// 100 shows 3000积分, which is 30 points per unit. In myScoreShowsPurchaseThenHistory, 50
		// shows 1200积分, which is 24 per unit, so the points are not one fixed multiple of the
		// price.
		showsPurchase(Robolectric.buildActivity(PaySuccessActivity.class, success).setup().get(), "100", "3000积分");
	}

	@Test
	public void myScoreShowsPurchaseThenHistory() {
		Intent in = new Intent().putExtra("LJN", "50");
		showsPurchase(Robolectric.buildActivity(MyScoreActivity.class, in).setup().get(), "50", "1200积分");
	}
}
