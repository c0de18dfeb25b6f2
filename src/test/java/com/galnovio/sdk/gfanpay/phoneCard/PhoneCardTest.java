/*
 * Drives the phone-card charge screen through its control: open adds an observer and calls pay(),
 * the helpers work the spinners, fields and charge button, and result() hands the finished
 * screen's code and intent to the control so the observer records one Boolean in results. Each
 * test runs open, then charges or waits for the screen to finish, then result, then checks
 * results.
 */
package com.galnovio.sdk.gfanpay.phoneCard;

import com.galnovio.sdk.uc.OlderScreensTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.galnovio.sdk.SdkTest;
import com.galnovio.sdk.gfanpay.OrderBean;
import com.galnovio.sdk.network.VolleyControl;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The phone-card charge screen, as PhoneCardControl starts it: card types from the server, then a charge. */
public class PhoneCardTest extends SdkTest {

    /**
     * One entry per result the control reports, in the order they arrive.
     */
    private final List<Boolean> results = new ArrayList<Boolean>();

    private PhoneCardActivity open(PhoneCardControl control) throws Exception {
        control.addObserver((o, r) -> {
            try {
                // The result's class is not named here, so its public isSuccess field is read by
                // reflection; a missing field fails the test as an AssertionError.
                results.add(r.getClass().getField("isSuccess").getBoolean(r));
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        control.pay();
        // pay() comes first, since the activity opened here is the one it started.
        return open(game, PhoneCardActivity.class);
    }

    /** Picks a card type and price, types the card and taps the charge button. */
    private static void charge(PhoneCardActivity p, int type, int price, String num, String psd) {
        ((Spinner) view(p, "cardType")).setSelection(type);
        // Each selection is settled on the main looper before the next step, with the type set
        // before the price.
        shadowOf(p.getMainLooper()).idle();
        ((Spinner) view(p, "cardPrice")).setSelection(price);
        shadowOf(p.getMainLooper()).idle();
        EditText psdEdit = view(p, "cardPsdEdit");
        ((EditText) view(p, "cardNumEdit")).setText(num);
        psdEdit.setText(psd);
        // The charge button is found as the last child of the password field's parent, so a change
        // to that layout breaks this helper.
        ViewGroup form = (ViewGroup) psdEdit.getParent();
        form.getChildAt(form.getChildCount() - 1).performClick(); // 确认充值 (android:onClick="charge")
    }

    /** Hands the screen's result to the control, as the pay screen that started it does. */
    private void result(PhoneCardControl control, PhoneCardActivity p) {
        control.onResult(100, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
    }

    @Test
    public void cardTypesLoadAndAnUnpaidChargeFails() throws Exception {
        server.addUser("alice01", "secret1");
        OlderScreensTest.logIn(game, "alice01", "secret1");
        PhoneCardControl control = new PhoneCardControl(game, new OrderBean());
        PhoneCardActivity p = open(control);
        Spinner types = view(p, "cardType");
        waitFor(() -> types.getAdapter().getCount() == 3);
        assertEquals("中国联通一卡充", types.getAdapter().getItem(1));

        charge(p, 1, 0, "", "");
        assertEquals("请输入正确的卡号和密码", ShadowToast.getTextOfLatestToast());
        // A well-formed card while the server is not yet paying gives a failure toast, keeps the
        // screen open and adds no credits.
        charge(p, 1, 0, "123456789012345", "1234567890123456789");
        assertEquals("输入卡号(15位)", ((EditText) view(p, "cardNumEdit")).getHint().toString());
        waitFor(() -> "充值失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(p.isFinishing());
        assertEquals(0, server.credits("alice01", "0"));

        server.setPaid(true);
        // With payment accepted, the same card at price index 1 finishes the screen.
        charge(p, 1, 1, "123456789012345", "1234567890123456789");
        waitFor(p::isFinishing);
        assertEquals(300, server.credits("alice01", "0")); // 30 yuan
        result(control, p);
        assertEquals(List.of(true), results);
    }

    @Test
    public void cardConfigFailureEndsTheScreenAsFailed() throws Exception {
        server.addUser("alice01", "secret1");
        OlderScreensTest.logIn(game, "alice01", "secret1");
        System.setProperty(VolleyControl.SERVER_PROPERTY, "http://127.0.0.1:1"); // the pay server can't be reached
        PhoneCardControl control = new PhoneCardControl(game, new OrderBean());
        PhoneCardActivity p = open(control);
        // The card types cannot load, so the screen finishes on its own and the control reports
        // one failure.
        waitFor(p::isFinishing);
        result(control, p);
        assertEquals(List.of(false), results);
    }
}
