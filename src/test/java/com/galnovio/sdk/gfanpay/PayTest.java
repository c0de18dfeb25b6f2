/*
 * Tests Gfan.pay end to end after a login. The SDK asks the SdkTest server for the user's credits
 * and opens either the consume screen, when credits cover the price, or the charge screen, which
 * offers two pay methods and a top-up. PayTask and WechatPayPlugin here expose static setters that
 * choose whether they answer paid, and unpaid() resets both after each test so one test's answer
 * cannot leak into the next. Results reach the listener and collect in results, while credits()
 * sums the balances the pay screens count, so tests can check what was spent.
 */
package com.galnovio.sdk.gfanpay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.galnovio.sdk.Gfan;
import com.galnovio.sdk.SdkTest;
import com.ipaynow.wechatpay.plugin.api.WechatPayPlugin;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Gfan.pay after a login: credits query, then the consume screen or the charge screen with Alipay and WeChat. */
public class PayTest extends SdkTest {

    private static final String APPKEY = "1234567890"; // the manifest's gfan_pay_appkey
    private final List<GfanPayResult> results = new ArrayList<GfanPayResult>();
    /**
     * Counts pay calls so each gets a distinct order id: order1, order2 and so on.
     */
    private int orders;

    @After
    public void unpaid() {
        PayTask.setAnswerPaid(false);
        WechatPayPlugin.setAnswerPaid(false);
    }

    /** Gfan.pay and the screen it opens once the credits are known. */
    private <T extends Activity> T pay(int price, Class<T> screen) throws Exception {
        return pay(price, screen, results::add);
    }

    private <T extends Activity> T pay(int price, Class<T> screen, GfanPay.Listener listener) throws Exception {
        // The pre-increment makes the first order order1.
        Gfan.pay(game, "order" + ++orders, price, "金币", "一袋金币", "tag1", listener);
        // The screen starts only after the credits query answers, so this waits for a started
        // activity.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        return open(game, screen);
    }

    /** The charge screen once the rebate and the pay methods have arrived. */
    private ChargeActivity charge(int price) throws Exception {
        final ChargeActivity charge = pay(price, ChargeActivity.class);
        // The screen is ready once both method rows are bound and the final price text is filled.
        waitFor(() -> methods(charge).getChildCount() == 2 && text(charge, "lastChargeText").length() > 0);
        return charge;
    }

    private static RecyclerView methods(Activity charge) {
        return view(charge, "payMethodRecycler");
    }

    /** Taps a pay method and waits until the pay server has answered the order. */
    private static void choose(ChargeActivity charge, int method) throws Exception {
        methods(charge).getChildAt(method).performClick();
        // Choosing a method shows a dialog while the order is sent; its dismissal marks the
        // server's answer.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    private int credits() {
        // Usable credits are the general ("0"), activity ("-1") and this game's appkey balances;
        // balances under other keys are not counted.
        return server.credits("player1", "0") + server.credits("player1", "-1") + server.credits("player1", APPKEY);
    }

    @Test
    public void chargeUnpaidStaysThenBackIsUserBreak() throws Exception {
        logIn("player1", "secret1");
        server.setRebate(0.8);
        ChargeActivity charge = charge(95);
        // With no credits, the price of 95 becomes a 100-credit charge: ￥10 at face value and ￥8.0
        // after the 0.8 rebate (10 × 0.8).
        assertEquals("100机锋券", text(charge, "chargeGfanTicketText"));
        assertEquals("￥8.0", text(charge, "lastChargeText"));
        assertEquals("￥10", text(charge, "originChargeText"));
        assertEquals("全场8折", text(charge, "rebateRateText"));
        assertEquals(View.VISIBLE, view(charge, "rebateLayout").getVisibility());
        // The rebate period is shown as two month-day dates.
        assertTrue(text(charge, "rebateDateText").matches("\\d\\d月\\d\\d日－\\d\\d月\\d\\d日"));
        assertNotNull(((ImageView) view(methods(charge).getChildAt(1), "iconImg")).getDrawable());
        for (int method = 0; method < 2; method++) { // Alipay, WeChat: both stand-ins answer "user cancelled"
            choose(charge, method);
            assertFalse(charge.isFinishing());
            assertTrue(results.isEmpty());
        }
        // Neither cancelled payment shows a toast or reports a result.
        assertNull(ShadowToast.getTextOfLatestToast());
        // Only leaving the screen reports UserBreak, carrying the order id and the tag passed to
        // pay.
        charge.onBackPressed();
        assertEquals(1, results.size());
        assertEquals(GfanPayResult.StatusCode.UserBreak, results.get(0).getStatusCode());
        assertEquals("order1", results.get(0).getOrderBean().getOrderId());
        assertEquals("tag1", results.get(0).getTag());
        // Nothing was charged, so no credits exist.
        assertEquals(0, credits());
    }

    @Test
    public void consumeWithCreditsGivesSuccessAndSpendsThem() throws Exception {
        logIn("player1", "secret1");
        server.giveCredits("player1", "0", 60);
        server.giveCredits("player1", APPKEY, 50);
        ConsumeActivity consume = pay(100, ConsumeActivity.class);
        assertEquals("付款帐号：player1", text(consume, "userText"));
        // 60 general credits plus 50 for this game make 110 usable.
        assertEquals("账户余额：110机锋券", text(consume, "usableTicketText"));
        assertEquals("所购内容：金币", text(consume, "productNameText"));
        assertEquals("支付数额：100", text(consume, "payTicketText"));
        view(consume, "confirmPayBtn").performClick();
        waitFor(() -> !results.isEmpty());
        assertEquals(GfanPayResult.StatusCode.Success, results.get(0).getStatusCode());
        assertEquals("order1", results.get(0).getOrderBean().getOrderId());
        assertEquals("tag1", results.get(0).getTag());
        assertTrue(consume.isFinishing());
        // 110 − 100 leaves 10.
        assertEquals(10, credits());
    }

    @Test
    public void consumeRefusedStaysThenBackIsUserBreak() throws Exception {
        logIn("player1", "secret1");
        server.giveCredits("player1", "0", 100);
        ConsumeActivity consume = pay(100, ConsumeActivity.class);
        // A change of −1 leaves 99, below the price of 100, between opening the screen and
        // confirming.
        server.giveCredits("player1", "0", -1); // spent elsewhere meanwhile: the pay server refuses
        view(consume, "confirmPayBtn").performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("网络异常，请重试！", ShadowToast.getTextOfLatestToast());
        assertFalse(consume.isFinishing());
        assertTrue(results.isEmpty());
        // The refused consume spent nothing, so 99 remain.
        assertEquals(99, credits());
        consume.onBackPressed();
        assertEquals(GfanPayResult.StatusCode.UserBreak, results.get(0).getStatusCode());
    }

    @Test
    public void consumeCloseIconIsUserBreakOnceAndTheNextPayHasItsOwnResult() throws Exception {
        logIn("player1", "secret1");
        server.giveCredits("player1", "0", 100);
        ConsumeActivity consume = pay(100, ConsumeActivity.class);
        view(consume, "iv_cancel").performClick();
        // The close icon finishes the screen at once and reports UserBreak exactly once.
        assertTrue(consume.isFinishing());
        assertEquals(1, results.size());
        assertEquals(GfanPayResult.StatusCode.UserBreak, results.get(0).getStatusCode());
        assertEquals("order1", results.get(0).getOrderBean().getOrderId());
        assertEquals(100, credits());

        List<GfanPayResult> next = new ArrayList<GfanPayResult>();
        // The second pay's result goes only to its own listener; the first list stays at one
        // entry.
        pay(100, ConsumeActivity.class, next::add).onBackPressed();
        assertEquals(1, next.size());
        assertEquals("order2", next.get(0).getOrderBean().getOrderId());
        assertEquals(1, results.size());
    }

    @Test
    public void chargePaidThroughEachMethodEndsInSuccess() throws Exception {
        logIn("player1", "secret1");
        server.setRebate(0.8);
        server.setPaid(true);
        PayTask.setAnswerPaid(true); // only the Alipay stand-in answers paid
        ChargeActivity charge = charge(95);
        choose(charge, 0);
        waitFor(() -> !results.isEmpty());
        assertEquals(GfanPayResult.StatusCode.Success, results.get(0).getStatusCode());
        assertTrue(charge.isFinishing());
        assertEquals(100 - 95, credits()); // charged 100, spent 95

        PayTask.setAnswerPaid(false);
        WechatPayPlugin.setAnswerPaid(true); // now only the WeChat stand-in
        charge = charge(95);
        assertEquals("90机锋券", text(charge, "chargeGfanTicketText")); // the 5 left count
        choose(charge, 1);
        waitFor(() -> results.size() == 2);
        assertEquals(GfanPayResult.StatusCode.Success, results.get(1).getStatusCode());
        // 90 charged plus the 5 held makes 95 spent, leaving 0.
        assertEquals(0, credits());
    }

    @Test
    public void billingPaidButOrderUnpaidSaysSoAndStays() throws Exception {
        logIn("player1", "secret1");
        PayTask.setAnswerPaid(true); // the pay server's order query still answers unpaid
        ChargeActivity charge = charge(95);
        choose(charge, 0);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The pay method answered paid but the order query did not confirm it, so an error toast
        // shows and no result or credit follows.
        assertEquals("支付失败，请重试！错误码：0", ShadowToast.getTextOfLatestToast());
        assertFalse(charge.isFinishing());
        assertTrue(results.isEmpty());
        assertEquals(0, credits());
    }

    @Test
    public void usableCreditsAreGeneralActivityAndOwnGame() throws Exception {
        logIn("player1", "secret1");
        server.giveCredits("player1", "0", 30);
        server.giveCredits("player1", "-1", 5);
        server.giveCredits("player1", "other-game", 50);
        ChargeActivity charge = charge(95);
        // Only the 30 general and 5 activity credits count; the 50 for another game do not.
        assertEquals("可用机锋券：35（通用券：30；活动券：5）", text(charge, "gfanTicketText"));
        // 95 − 35 = 60 to charge, which is ￥6.0 at face value with no rebate.
        assertEquals("60机锋券", text(charge, "chargeGfanTicketText"));
        assertEquals("￥6.0", text(charge, "lastChargeText"));
        assertEquals(View.GONE, view(charge, "rebateLayout").getVisibility()); // no rebate
        view(charge, "iv_cancel").performClick();
        assertEquals(GfanPayResult.StatusCode.UserBreak, results.get(0).getStatusCode());
    }

    @Test
    public void payBeforeLoginShowsNetworkErrorAndTakesNoLaterResult() throws Exception {
        Gfan.init(game, null);
        // Drains the activity that init started, so the later null check sees only what pay
        // starts.
        shadowOf(game).getNextStartedActivity(); // the splash screen
        Gfan.pay(game, "order1", 10, "金币", "一袋金币", null, results::add);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // Without a login the credits query fails, so pay toasts a network error and opens no
        // screen.
        assertEquals("网络异常，请重试！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());

        logIn("player1", "secret1");
        List<GfanPayResult> next = new ArrayList<GfanPayResult>();
        pay(100, ChargeActivity.class, next::add).onBackPressed();
        assertEquals(1, next.size());
        // The failed first pay never delivers a result, even after a later pay completes.
        assertTrue(results.isEmpty());
    }
}
