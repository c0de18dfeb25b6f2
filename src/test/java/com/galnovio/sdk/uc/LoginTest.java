/*
 * Tests LoginActivity through UcTest's helpers: loginScreen opens the screen, typeAndLogin fills
 * the fields and submits, and each reported login adds one LoginResult to results, so counting
 * results tells how many logins were reported. A successful login is saved in the username
 * history, so a later loginScreen in the same test starts with that account filled in and logs it
 * in automatically unless a touch stops it. The cases cover typed, automatic and visitor logins,
 * refusals, the history popup and the real-name form after login.
 */
package com.galnovio.sdk.uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.galnovio.sdk.floatview.floatbutton.FloatButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

public class LoginTest extends UcTest {

    @Test
    public void accountLogsIn() throws Exception {
        StubServer.User u = server.addUser("player1", "secret1");
        LoginActivity login = loginScreen();
        typeAndLogin(login, "player1", "secret1");
        waitFor(() -> results.size() == 1);
        LoginResult r = results.get(0);
        assertEquals(LoginResult.LoginType.Common, r.getLoginType());
        // The uid arrives as the string form of the server's numeric uid, with the server's token
        // alongside.
        assertEquals(String.valueOf(u.uid), r.getUid());
        assertEquals("player1", r.getName());
        assertEquals(u.token, r.getToken());
        assertTrue(login.isFinishing());
        // A float button exists once a login succeeds.
        assertNotNull(FloatButton.getFloatButton());
    }

    @Test
    public void loginCalledAgainReportsOnce() throws Exception {
        server.addUser("player1", "secret1");
        loginScreen(); // left without a login
        // Two opened screens and one login: results must hold one entry, not one per screen.
        typeAndLogin(loginScreen(), "player1", "secret1");
        waitFor(() -> !results.isEmpty());
        assertEquals(1, results.size());
    }

    @Test
    public void refusalsLogNobodyIn() throws Exception {
        server.addUser("player1", "secret1");
        LoginActivity login = loginScreen();
        EditText name = view(login, "et_name"), psd = view(login, "et_psd");
        // Empty fields show an error on the field; a wrong password and an unknown user are
        // answered by the server as toasts, and none of these reports a result or closes the
        // screen.
        typeAndLogin(login, "", "secret1");
        assertEquals("用户名不能为空", name.getError().toString());
        typeAndLogin(login, "player1", "");
        assertEquals("密码不能为空", psd.getError().toString());

        typeAndLogin(login, "player1", "wrong11");
        waitFor(() -> "用户密码错误".equals(ShadowToast.getTextOfLatestToast()));
        typeAndLogin(login, "nobody", "secret1");
        waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(results.isEmpty());
        assertFalse(login.isFinishing());
    }

    @Test
    public void historyPickAndDelete() throws Exception {
        server.addUser("player1", "secret1");
        typeAndLogin(loginScreen(), "player1", "secret1");
        waitFor(() -> results.size() == 1);

        LoginActivity login = loginScreen();
        // a touch stops the auto login of the saved account
        login.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        EditText name = view(login, "et_name"), psd = view(login, "et_psd");
        // Both fields are cleared so that the pick visibly refills the name and the saved
        // password.
        name.setText("");
        psd.setText("");
        view(login, "iv_history").performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        ListView list = view(pop.getContentView(), "pop_listView");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("player1", ((UserBean) list.getAdapter().getItem(0)).getName());
        list.performItemClick(null, 0, 0);
        assertEquals("player1", name.getText().toString());
        assertEquals("secret1", psd.getText().toString());
        assertFalse(pop.isShowing());

        view(login, "iv_history").performClick();
        pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        list = view(pop.getContentView(), "pop_listView");
        // Deleting needs the row's delete icon and then the confirm dialog's positive button; the
        // entry then leaves both the list and the saved history preferences, and the popup closes.
        view(list.getAdapter().getView(0, null, list), "pop_deleteIV").performClick();
        view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "btn_positive").performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(pop.isShowing());
        assertTrue(login.getSharedPreferences(LoginActivity.SP_USERNAMEHISTORY, Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void nextLoginIsAutomatic() throws Exception {
        server.addUser("player1", "secret1");
        typeAndLogin(loginScreen(), "player1", "secret1");
        waitFor(() -> results.size() == 1);

        LoginActivity login = loginScreen();
        // No touch this time: the saved name is filled in and a second result arrives without any
        // tap, with the same token.
        assertEquals("player1", ((EditText) view(login, "et_name")).getText().toString());
        waitFor(() -> results.size() == 2);
        assertEquals("player1", results.get(1).getName());
        assertEquals(server.user("player1").token, results.get(1).getToken());
        assertTrue(login.isFinishing());
    }

    @Test
    public void visitorLogsInQuick() throws Exception {
        LoginActivity login = loginScreen();
        view(login, "tv_visitor").performClick();
        waitFor(() -> results.size() == 1);
        LoginResult r = results.get(0);
        assertEquals(LoginResult.LoginType.Quick, r.getLoginType());
        assertEquals(String.valueOf(server.user(r.getName()).uid), r.getUid());

        // the visitor account exists now (214) and logs in again; no auto login for a visitor
        login = loginScreen();
        // The name field stays empty, so the visitor button is tapped again and returns the same
        // uid, still as a Quick login.
        assertEquals("", ((EditText) view(login, "et_name")).getText().toString());
        view(login, "tv_visitor").performClick();
        waitFor(() -> results.size() == 2);
        assertEquals(r.getUid(), results.get(1).getUid());
        assertEquals(LoginResult.LoginType.Quick, results.get(1).getLoginType());
    }

    @Test
    public void unverifiedUserGetsRealNameForm() throws Exception {
        server.addUser("player1", "secret1");
        // With this auth status the login still reports its result and then starts AutonymActivity
        // from the login screen.
        server.setAuthStatus("player1", 2);
        LoginActivity login = loginScreen();
        typeAndLogin(login, "player1", "secret1");
        waitFor(() -> results.size() == 1 && shadowOf(login).peekNextStartedActivity() != null);
        AutonymActivity form = open(login, AutonymActivity.class);
        assertFalse(view(form, "tv_negative").isShown()); // status 2: the form must be sent

        EditText name = view(form, "et_name"), id = view(form, "et_id");
        name.setText("Tom");
        id.setText("110101199001011234");
        view(form, "tv_positive").performClick();
        // A Latin name fails the name rule and a 14-digit number fails the ID rule, each as a
        // field error; only valid values send the form.
        assertEquals("姓名为2~15位中文字符！", name.getError().toString());
        name.setText("张三");
        id.setText("11010119900101");
        view(form, "tv_positive").performClick();
        assertEquals("请输入有效的身份证号!", id.getError().toString());

        id.setText("110101199001011234");
        view(form, "tv_positive").performClick();
        waitFor(() -> form.isFinishing());
        assertEquals("信息提交成功！", ShadowToast.getTextOfLatestToast());
        // Success finishes the form, shows a toast and changes the user's status on the server.
        assertEquals(1, server.user("player1").authStatus);
    }
}
