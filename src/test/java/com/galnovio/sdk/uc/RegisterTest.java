/*
 * Robolectric tests of registration and password retrieval, both reached from the login screen and
 * run against the server object the tests control. registerScreen opens the register screen and
 * must run before comeBack, because it sets login and registerIntent. comeBack then hands the
 * register screen's result to the login screen, which logs the new account in and adds one
 * LoginResult to results. The refusal tests check each toast, and then check that the server
 * gained no account and kept the old password.
 */
package com.galnovio.sdk.uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.galnovio.sdk.util.Constant;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends UcTest {

    /**
     * Set by registerScreen or by the retrieval tests; comeBack delivers the register result to
     * this screen.
     */
    private LoginActivity login;
    /**
     * Kept so comeBack can pass the same intent to receiveResult, which uses it to find the
     * request the result answers.
     */
    private Intent registerIntent;

    /** Taps register on the login screen and opens the register screen. */
    private RegisterActivity registerScreen() {
        login = loginScreen();
        view(login, "tv_register").performClick();
        // peekNextStartedActivity leaves the start in Robolectric's queue, so the open call that
        // follows still sees it.
        registerIntent = shadowOf(login).peekNextStartedActivity();
        return open(login, RegisterActivity.class);
    }

    /** The view of the register screen's tab. */
    private static View tab(RegisterActivity register, Class<? extends Fragment> type) {
        // Searches every attached fragment; registerRefusals switches from the common tab to the
        // phone tab without tapping anything, so both tabs are attached at once.
        for (Fragment f : register.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        // Fails the test at once rather than returning null, so a missing tab shows up here and
        // not as a later NullPointerException.
        throw new AssertionError(type + " not shown");
    }

    private static void type(View tab, String id, String text) {
        ((EditText) view(tab, id)).setText(text);
    }

    /** Hands the register screen's result back to the login screen, as Android does when it closes. */
    private void comeBack(RegisterActivity register) {
        // Robolectric does not pass a finished activity's result back by itself, so the screen
        // must already be finishing with its result set.
        assertTrue(register.isFinishing());
        // Calls the login screen's onActivityResult with the result code and data that the
        // register screen set.
        shadowOf(login).receiveResult(registerIntent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
    }

    @Test
    public void phoneTabRegistersAndLogsIn() throws Exception {
        RegisterActivity register = registerScreen();
        View tab = tab(register, RegistPhoneFragment.class);
        type(tab, "et_phonenumer", "13800000001");
        view(tab, "verifycodeBtn").performClick();
        // The code must exist on the server and the button must be disabled before the code is
        // typed; lastVerifyCode stays null until the server has handled the request.
        waitFor(() -> server.lastVerifyCode("13800000001") != null && !view(tab, "verifycodeBtn").isEnabled());
        // The code is read straight from the server, standing in for the SMS a user would get.
        type(tab, "et_verifycode", server.lastVerifyCode("13800000001"));
        type(tab, "et_password", "secret1");
        type(tab, "et_password2", "secret1");
        view(tab, "registBtn").performClick();
        waitFor(register::isFinishing);
        assertEquals(Constant.RESULT_CODE_REGIST_PHONE, shadowOf(register).getResultCode());

        comeBack(register);
        // The login screen answers the returned result by logging the new account in, which gives
        // exactly one LoginResult.
        waitFor(() -> results.size() == 1);
        assertEquals("13800000001", results.get(0).getName());
        // The uid comes back as a string, so the server's numeric uid 10001 is compared as
        // "10001".
        assertEquals(String.valueOf(server.user("13800000001").uid), results.get(0).getUid());
    }

    @Test
    public void commonTabRegistersAndLogsIn() throws Exception {
        RegisterActivity register = registerScreen();
        View tab = tab(register, RegistCommonFragment.class);
        type(tab, "et_username", "player2");
        type(tab, "et_password", "secret2");
        type(tab, "et_password2", "secret2");
        view(tab, "registBtn").performClick();
        waitFor(register::isFinishing);
        assertEquals(Constant.RESULT_CODE_REGIST_COMMON, shadowOf(register).getResultCode());

        comeBack(register);
        waitFor(() -> results.size() == 1);
        assertEquals("player2", results.get(0).getName());
        assertEquals(String.valueOf(server.user("player2").uid), results.get(0).getUid());
    }

    @Test
    public void registerRefusals() throws Exception {
        // player2 exists beforehand, so the second attempt below runs into the name-taken refusal.
        server.addUser("player2", "secret2");
        RegisterActivity register = registerScreen();
        View tab = tab(register, RegistCommonFragment.class);
        type(tab, "et_username", "player3");
        type(tab, "et_password", "secret3");
        type(tab, "et_password2", "secret4");
        view(tab, "registBtn").performClick();
        // The screen catches a password mismatch before sending any request, so the toast can be
        // checked without waiting.
        assertEquals("两次填写的密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        // Only the confirm field is cleared, which is why later steps retype just et_password2.
        assertEquals("", ((EditText) view(tab, "et_password2")).getText().toString());

        type(tab, "et_username", "player2");
        type(tab, "et_password2", "secret3");
        view(tab, "registBtn").performClick();
        // This refusal comes from the server, so the test waits for the toast instead of asserting
        // at once.
        waitFor(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));

        View phone = tab(register, RegistPhoneFragment.class);
        type(phone, "et_phonenumer", "13800000001");
        type(phone, "et_verifycode", "123456");
        type(phone, "et_password", "secret1");
        type(phone, "et_password2", "secret2");
        view(phone, "registBtn").performClick();
        assertEquals("两次填写的密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        type(phone, "et_password2", "secret1");
        view(phone, "registBtn").performClick(); // no code was sent to this mobile
        // The server turns down the code, and the screen shows it as a code error.
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());
        // Neither tab's refusals created an account, whether under the mobile or under player3.
        assertNull(server.user("13800000001"));
        assertNull(server.user("player3"));
    }

    @Test
    public void passwordRetrievalSetsNewPassword() throws Exception {
        // Retrieval looks the account up by its bound mobile, so the mobile must be set first.
        server.addUser("player1", "secret1").mobile = "13800000001";
        login = loginScreen();
        view(login, "tv_forget_psd").performClick();
        PsdRetrievalActivity retrieval = open(login, PsdRetrievalActivity.class);
        ((EditText) view(retrieval, "et_phonenumer")).setText("13800000001");
        view(retrieval, "verifycodeBtn").performClick();
        waitFor(() -> server.lastVerifyCode("13800000001") != null && !view(retrieval, "verifycodeBtn").isEnabled());
        ((EditText) view(retrieval, "et_verifycode")).setText(server.lastVerifyCode("13800000001"));
        ((EditText) view(retrieval, "et_password")).setText("newpass1");
        ((EditText) view(retrieval, "et_password2")).setText("newpass1");
        view(retrieval, "registBtn").performClick();
        waitFor(retrieval::isFinishing);
        assertEquals("密码更改成功", ShadowToast.getTextOfLatestToast());

        // Logging in with the new password shows the server stored it; the same login screen still
        // feeds results.
        typeAndLogin(login, "player1", "newpass1");
        waitFor(() -> results.size() == 1);
        assertEquals("player1", results.get(0).getName());
    }

    @Test
    public void passwordRetrievalRefusals() throws Exception {
        server.addUser("player1", "secret1").mobile = "13800000001";
        login = loginScreen();
        view(login, "tv_forget_psd").performClick();
        PsdRetrievalActivity retrieval = open(login, PsdRetrievalActivity.class);
        EditText mobile = view(retrieval, "et_phonenumer");
        mobile.setText("13800000002");
        view(retrieval, "verifycodeBtn").performClick(); // no account has this mobile
        // The server refuses a number with no account, and the toast carries its error code.
        waitFor(() -> "验证码获取失败,错误码：211".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.lastVerifyCode("13800000002"));

        mobile.setText("13800000001");
        view(retrieval, "verifycodeBtn").performClick();
        waitFor(() -> server.lastVerifyCode("13800000001") != null);
        ((EditText) view(retrieval, "et_verifycode")).setText("x" + server.lastVerifyCode("13800000001"));
        ((EditText) view(retrieval, "et_password")).setText("newpass1");
        ((EditText) view(retrieval, "et_password2")).setText("newpass2");
        // The screen checks for a password mismatch before it sends anything, even though the
        // typed code is also wrong.
        view(retrieval, "registBtn").performClick();
        assertEquals("两次填写的密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        ((EditText) view(retrieval, "et_password2")).setText("newpass1");
        view(retrieval, "registBtn").performClick();
        // With the passwords now matching, the request reaches the server, which rejects the code
        // because of the x prefix.
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(retrieval.isFinishing());
        // After both refusals, the account still has its first password.
        assertEquals("secret1", server.user("player1").password);
    }
}
