/*
 * Covers the VIP purchase pages: which plan is selected or enabled, the first-day offer, and
 * prices fetched from a local price server with defaults kept on error. It also checks the
 * broadcast, toast, result and stored VIP state that follow an unpaid or a paid purchase.
 * Purchases on the newer page go through describe, which plays the purchase description screen and
 * feeds its result back to the page. Payments fail unless the shared pay config was told to
 * succeed the next one.
 */
package com.daldetix.birthday;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.android.hms.agent.alipay.base.AliPayCommonConfig;
import com.huawei.android.hms.agent.pay.activity.PurchaseDescriptionActivity;
import com.huawei.android.hms.agent.pay.activity.ThisVipActivity;
import com.huawei.android.hms.agent.pay.activity.ThisVipActivityOld;
import com.huawei.android.hms.agent.pay.server.PriceServer;
import com.huawei.android.hms.agent.pay.vip.VipUtilsNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VipPaymentTest {

    @Test
    public void opensAsNonVipWithSeasonSelectedAndTheNewUserOfferOnItsFirstDay() {
        Activity page = Robolectric.buildActivity(ThisVipActivity.class).setup().get();
        // With no server running, the page still shows its built-in season price and keeps the
        // year plan enabled for a non-VIP user.
        assertTrue(page.findViewById(R.id.rl_vip_season).isSelected());
        assertFalse(page.findViewById(R.id.rl_vip_month).isSelected());
        assertTrue(page.findViewById(R.id.rl_vip_year).isEnabled());
        assertEquals("￥6.99/每季", text(page, R.id.tv_season));
        assertEquals(View.VISIBLE, page.findViewById(R.id.pay_temp).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.rl_huodong).getVisibility());

        // Tapping the offer view sends type 1 to the description screen, while the month plan in
        // the next test sends type 0.
        Intent sent = describe(page, R.id.pay_temp);
        assertEquals(1, sent.getIntExtra("type", 0));

        // the day after the first start the offer is gone
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE)
                .edit().putString("installDate", "2020-01-01 00").commit();
        // An installDate in the past, stored in the "config" preferences, hides the first-day
        // offer and shows rl_huodong instead.
        page = Robolectric.buildActivity(ThisVipActivity.class).setup().get();
        assertEquals(View.GONE, page.findViewById(R.id.pay_temp).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_huodong).getVisibility());
    }

    @Test
    public void pricesComeFromThePriceServerOrTheErrorStateKeepsTheDefaults() throws Exception {
        Activity page = Robolectric.buildActivity(ThisVipActivity.class).setup().get();
        // No price server is listening here, so loading ends in the error layout and the default
        // season price stays.
        awaitPrices(page);
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_error).getVisibility());
        assertEquals("￥6.99/每季", text(page, R.id.tv_season));

        // The server answers with 3.5, 8.5 and 25.0, which appear in Java's double formatting,
        // hence 25.0 rather than 25.
        page = openWithPrices(ThisVipActivity.class);
        assertEquals(View.GONE, page.findViewById(R.id.layout_error).getVisibility());
        assertEquals("￥3.5/每月", text(page, R.id.tv_month_));
        assertEquals("￥8.5/每季", text(page, R.id.tv_season));
        assertEquals("￥25.0/每年", text(page, R.id.tv_year));
    }

    @Test
    public void anUnpaidPurchaseBroadcastsFalseAndLeavesTheUserNonVip() {
        Activity page = Robolectric.buildActivity(ThisVipActivity.class).setup().get();
        // Tapping a plan selects it and moves the selection off the season plan before the
        // description screen opens.
        Intent sent = describe(page, R.id.rl_vip_month);
        assertEquals(0, sent.getIntExtra("type", 0));
        assertTrue(page.findViewById(R.id.rl_vip_month).isSelected());
        assertFalse(page.findViewById(R.id.rl_vip_season).isSelected());

        // Without succeedNextPayment the payment fails: the broadcast carries pay false, the page
        // stays open and VIP state stays 0.
        assertPayBroadcast(false);
        assertEquals("支付失败：未支付", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        assertEquals(0, VipUtilsNew.getVipState());
    }

    @Test
    public void aPaidPurchaseMakesAVipWhosePageShowsThePlanLocked() throws Exception {
        // Priming success before the page is built makes the year purchase pay, finish the page
        // with RESULT_OK, and store state 1 and duration 4.
        AliPayCommonConfig.sharedCommonConfig.succeedNextPayment();
        Activity page = Robolectric.buildActivity(ThisVipActivity.class).setup().get();
        describe(page, R.id.rl_vip_year);

        assertPayBroadcast(true);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
        assertEquals(1, VipUtilsNew.getVipState());
        assertEquals(4, VipUtilsNew.getVipDuration());

        // Reopened as a VIP, the page locks every plan, keeps the bought one selected, hides the
        // offer and marks that plan's price as bought.
        page = openWithPrices(ThisVipActivity.class);
        assertTrue(page.findViewById(R.id.rl_vip_year).isSelected());
        assertFalse(page.findViewById(R.id.rl_vip_season).isSelected());
        assertFalse(page.findViewById(R.id.rl_vip_month).isEnabled());
        assertFalse(page.findViewById(R.id.rl_vip_year).isEnabled());
        assertEquals(View.GONE, page.findViewById(R.id.pay_temp).getVisibility());
        assertEquals("￥25.0/每年(已购买)", text(page, R.id.tv_year));
    }

    @Test
    public void theOldPagePaysOnTheTapAndMarksTheBoughtPlan() throws Exception {
        // The old page starts on the season button; in the error state after loading, the month
        // tile stays disabled.
        Activity page = Robolectric.buildActivity(ThisVipActivityOld.class).setup().get();
        assertTrue(page.findViewById(R.id.bt_season).isSelected());
        awaitPrices(page);
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_error).getVisibility());
        assertFalse(page.findViewById(R.id.fl_month_layout).isEnabled());

        page = openWithPrices(ThisVipActivityOld.class);
        assertEquals("￥3.5/每月", text(page, R.id.tv_month_));
        // On this page one tap on a tile pays at once, with no description screen; the first tap
        // fails, and the second, primed, succeeds.
        page.findViewById(R.id.fl_month_layout).performClick();
        assertPayBroadcast(false);
        assertEquals(0, VipUtilsNew.getVipState());

        AliPayCommonConfig.sharedCommonConfig.succeedNextPayment();
        page.findViewById(R.id.fl_month_layout).performClick();
        assertPayBroadcast(true);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(1, VipUtilsNew.getVipState());

        // A page built after the purchase marks the month plan as bought and disables the other
        // tiles.
        page = Robolectric.buildActivity(ThisVipActivityOld.class).setup().get();
        assertEquals("已购买", text(page, R.id.tv_buy_m));
        assertTrue(page.findViewById(R.id.bt_month).isSelected());
        assertFalse(page.findViewById(R.id.fl_year_layout).isEnabled());
    }

    /** Taps a view of the page, confirms on the purchase description it opens and brings the answer back. */
    private static Intent describe(Activity page, int viewId) {
        page.findViewById(viewId).performClick();
        // The description screen must be started for a result with request code 100; its intent is
        // reused to build that screen so it sees the same extras.
        ShadowActivity.IntentForResult sent = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(PurchaseDescriptionActivity.class.getName(), sent.intent.getComponent().getClassName());
        assertEquals(100, sent.requestCode);
        Activity description = Robolectric.buildActivity(PurchaseDescriptionActivity.class, sent.intent).setup().get();
        ((ViewGroup) description.findViewById(R.id.tv_description).getParent()).getChildAt(1).performClick();
        assertTrue(description.isFinishing());
        shadowOf(page).receiveResult(sent.intent, shadowOf(description).getResultCode(), null);
        return sent.intent;
    }

    /** Opens the page while the price server runs, and waits for its prices. */
    private static Activity openWithPrices(Class<? extends Activity> pageClass) throws Exception {
        // The server listens on the port from the app's price URL resource, so the page's request
        // reaches it. Closing in finally frees the port even when waiting fails, and by then the
        // page has already read its prices.
        Uri url = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.vip_price_url));
        PriceServer server = new PriceServer(url.getPort(), 3.5, 8.5, 25.0);
        try {
            Activity page = Robolectric.buildActivity(pageClass).setup().get();
            awaitPrices(page);
            return page;
        } finally {
            server.close();
        }
    }

    /** Volley answers on its own threads and delivers through the main looper. */
    private static void awaitPrices(Activity page) throws InterruptedException {
        View loading = page.findViewById(R.id.layout_loading);
        // Up to 400 rounds of a 25 ms sleep and a looper idle, about ten seconds, until the
        // loading layout leaves VISIBLE; it must end GONE.
        for (int i = 0; i < 400 && loading.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, loading.getVisibility());
    }

    private static void assertPayBroadcast(boolean paid) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the latest broadcast counts; an empty list throws here.
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.huawei.android.hms.agent.pay.activity.ThisVipActivity", last.getAction());
        // The default is the opposite of the expected value, so a broadcast without the pay extra
        // fails either way.
        assertEquals(paid, last.getBooleanExtra("pay", !paid));
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
