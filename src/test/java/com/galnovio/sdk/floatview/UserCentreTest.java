/*
 * Exercises the user centre inside the float panel. The panel's frame holds the centre as its
 * first child, and each row opens a page view added on top while the centre is hidden. openCentre
 * logs in and edits the server's user record before the panel opens, so the centre renders that
 * mobile and rename flag. shown() flattens the mobile line and the row names into one pipe-joined
 * string for tests to compare. Each flow checks input errors, server refusals and success, then
 * that the centre comes back and that local KVUtil storage matches the server.
 */
package com.galnovio.sdk.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovio.sdk.floatview.floatpanel.panel.PanelView;
import com.galnovio.sdk.floatview.floatpanel.panel.uc.BindMobileView;
import com.galnovio.sdk.floatview.floatpanel.panel.uc.ChangePsdView;
import com.galnovio.sdk.floatview.floatpanel.panel.uc.ModifyView;
import com.galnovio.sdk.floatview.floatpanel.panel.uc.UCView;
import com.galnovio.sdk.floatview.floatpanel.panel.uc.UcWebView;
import com.galnovio.sdk.floatview.floatpanel.panel.uc.UnBindMobileView;
import com.galnovio.sdk.kit.GfanWebView;
import com.galnovio.sdk.util.BaseUtils;
import com.galnovio.sdk.util.KVUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

public class UserCentreTest extends LoggedInTest {

    /**
     * Shown on the mobile line whenever no mobile is bound; once one is bound, the line shows the
     * number instead.
     */
    private static final String BIND_HINT = "温馨提示：手机号是找回密码的唯一途径，请尽快绑定。";

    private UCView centre;
    private FrameLayout content;

    /** Logs in, opens the panel and waits for the user centre to show the stand-in's user. */
    private StubServer.User openCentre(String name, String mobile, int rename) throws Exception {
        StubServer.User user = logIn(name, "secret1");
        // These fields change the server's record after login but before the panel opens, so the
        // centre's fetch reflects them.
        user.mobile = mobile;
        user.rename = rename;
        content = view(openPanel(), "framelayout");
        // The centre is the frame's first child; the pages that rows open are added after it.
        centre = (UCView) content.getChildAt(0);
        final ListView rows = view(centre, "user_listView");
        waitFor(() -> rows.getChildCount() > 0);
        return user;
    }

    /** The row names and the mobile line, as the centre shows them. */
    private String shown() {
        ListView list = view(centre, "user_listView");
        StringBuilder sb = new StringBuilder(text(centre, "user_mobile"));
        // Row names are read from the laid-out child views, so only rows the ListView has actually
        // created are counted.
        for (int i = 0; i < list.getChildCount(); i++) sb.append('|').append(text(list.getChildAt(i), "feature_name"));
        return sb.toString();
    }

    private <T extends PanelView> T openRow(int row, Class<T> type) {
        ListView list = view(centre, "user_listView");
        // Clicking a row must hide the centre, and the page it opened is the frame's last child.
        list.performItemClick(list.getChildAt(row), row, row);
        assertEquals(View.GONE, centre.getVisibility());
        return type.cast(content.getChildAt(content.getChildCount() - 1));
    }

    private static String text(View root, String id) {
        return ((TextView) view(root, id)).getText().toString();
    }

    private static void type(View root, String id, String text) {
        ((EditText) view(root, id)).setText(text);
    }

    private static void awaitToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until the child panel has gone and the centre is back showing {@code expected}. */
    private void awaitCentre(PanelView child, String expected) throws Exception {
        // Polls on both visibility and content, because the centre reappears and refreshes its
        // rows from the server asynchronously.
        waitFor(() -> centre.getVisibility() == View.VISIBLE && expected.equals(shown()));
        assertEquals(View.GONE, child.getVisibility());
    }

    @Test
    public void showsUserAndRows() throws Exception {
        openCentre("player1", "", 0);
        assertEquals("player1", text(centre, "user_name"));
        // With no mobile bound, the hint leads and the second row offers binding.
        assertEquals(BIND_HINT + "|修改密码|绑定手机号|我的机锋券|消费记录|存卡箱", shown());

        UcWebView tickets = openRow(2, UcWebView.class);
        assertEquals("我的机锋券", text(tickets, "tv_title"));
        String url = shadowOf(((GfanWebView) view(tickets, "webview")).getWebView()).getLastLoadedUrl();
        // The ticket page gets the current user's token as a query parameter.
        assertTrue(url, url.startsWith("https://api.paycenter.example/sdk/pay/h5/my_ticket?token=" + KVUtil.getCurrentUserToken(game)));
        view(tickets, "iv_back").performClick();
        assertEquals(View.GONE, tickets.getVisibility());
        assertEquals(View.VISIBLE, centre.getVisibility());
    }

    @Test
    public void renameRefusesEmptyAndTakenNames() throws Exception {
        server.addUser("taken1", "secret1");
        StubServer.User user = openCentre("13800000001", "13800000001", 1); // phone account: its name may change
        // A bound mobile replaces the hint with the number and drops the bind row, leaving four
        // rows.
        assertEquals("手机号：13800000001|修改密码|我的机锋券|消费记录|存卡箱", shown());
        View edit = view(centre, "user_edit");
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();
        EditText name = view(centre, "user_name_edit");
        assertEquals("13800000001", name.getText().toString());

        // Kept to prove that a blank name shows a field error and opens no confirm dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        name.setText("  ");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Whitespace-only input counts as empty.
        assertEquals("用户名不能为空", name.getError().toString());
        assertEquals(before, ShadowDialog.getLatestDialog());

        name.setText("taken1");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定修改用户名：taken1", ((TextView) ask.findViewById(id("tv_dialog_message"))).getText().toString());
        ask.findViewById(id("btn_positive")).performClick();
        // A taken name gets the server's error code in a toast, and the confirm dialog stays open
        // for another try.
        awaitToast("更改名称失败，错误码214");
        assertTrue(ask.isShowing());

        name.setText("newname1");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(id("btn_positive")).performClick();
        // Two waits: one for the server record and the closed dialog, then one for the centre's
        // refreshed name and hidden edit control.
        waitFor(() -> "newname1".equals(user.username) && !confirm.isShowing());
        waitFor(() -> "newname1".equals(text(centre, "user_name")) && view(centre, "user_edit").getVisibility() != View.VISIBLE);
        assertEquals(View.GONE, name.getVisibility());
        // The new name is also stored locally as the current user's name.
        assertEquals("newname1", KVUtil.getCurrentUserName(game));
    }

    @Test
    public void changePasswordRefusesWrongOldShortAndDifferentNew() throws Exception {
        StubServer.User user = openCentre("player1", "", 0);
        // Row 0 opens the password page.
        ChangePsdView page = openRow(0, ChangePsdView.class);

        type(page, "et_old_psd", "secret1");
        type(page, "et_new_psd", "short");
        view(page, "tv_positive").performClick();
        // A five-character new password is refused on the spot with a field error.
        assertEquals("您输入的密码不可用，请重新输入", ((EditText) view(page, "et_new_psd")).getError().toString());

        type(page, "et_new_psd", "newsecret");
        type(page, "et_new_psd_again", "newsecreX");
        view(page, "tv_positive").performClick();
        // A mismatch is reported by toast and clears the repeat field.
        assertEquals("两次填写的密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(page, "et_new_psd_again"));

        type(page, "et_old_psd", "wrong11");
        type(page, "et_new_psd_again", "newsecret");
        view(page, "tv_positive").performClick();
        awaitToast("密码错误");
        // A wrong old password leaves the server record unchanged.
        assertEquals("secret1", user.password);

        type(page, "et_old_psd", "secret1");
        view(page, "tv_positive").performClick();
        awaitToast("修改密码成功");
        assertEquals("newsecret", user.password);
        awaitCentre(page, BIND_HINT + "|修改密码|绑定手机号|我的机锋券|消费记录|存卡箱");
        // On success, the locally stored password follows the new one.
        assertEquals("newsecret", KVUtil.getCurrentUserPsd(game));
        // No log message may contain either the old or the new password.
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            assertFalse(log.msg, log.msg.contains("secret1") || log.msg.contains("newsecret"));
        }
    }

    @Test
    public void bindMobileWithServerCodeThenUnbind() throws Exception {
        StubServer.User user = openCentre("player1", "", 0);
        BindMobileView bind = openRow(1, BindMobileView.class);
        type(bind, "et_phone_num", "1380000");
        view(bind, "tv_get_code").performClick();
        assertEquals("请输入有效的手机号", ShadowToast.getTextOfLatestToast());
        type(bind, "et_phone_num", "13800000002");
        view(bind, "tv_get_code").performClick();
        // The code is taken from the server's record for that number once the request has reached
        // it.
        waitFor(() -> server.lastVerifyCode("13800000002") != null);
        String code = server.lastVerifyCode("13800000002");

        // Types a code that always differs from the real one: 000001 if the real code is 000000,
        // otherwise 000000.
        type(bind, "et_code", code.equals("000000") ? "000001" : "000000");
        view(bind, "tv_positive").performClick();
        awaitToast("验证码错误");
        assertEquals("", user.mobile);

        type(bind, "et_code", code);
        view(bind, "tv_positive").performClick();
        awaitToast("绑定手机号成功");
        assertEquals("13800000002", user.mobile);
        // With a mobile bound, row 1 becomes the unbind row.
        awaitCentre(bind, "手机号：13800000002|修改密码|解绑手机号|我的机锋券|消费记录|存卡箱");

        UnBindMobileView unbind = openRow(1, UnBindMobileView.class);
        type(unbind, "et_phone_num", "13800000002");
        view(unbind, "tv_get_code").performClick();
        // Unbinding needs a fresh code, so this waits for one that differs from the bind code.
        waitFor(() -> !code.equals(server.lastVerifyCode("13800000002")));
        type(unbind, "et_code", server.lastVerifyCode("13800000002"));
        view(unbind, "tv_positive").performClick();
        awaitToast("解绑手机号成功");
        assertEquals("", user.mobile);
        awaitCentre(unbind, BIND_HINT + "|修改密码|绑定手机号|我的机锋券|消费记录|存卡箱");
    }

    @Test
    public void modifyAccountOfServerNamedUser() throws Exception {
        server.addUser("taken1", "secret1");
        StubServer.User user = openCentre("gf0123456789", "", 1); // visitor: server-given name, no mobile
        // A server-given visitor name is displayed as a fixed nickname rather than the raw name.
        assertEquals("机锋网友", text(centre, "user_name"));
        ModifyView page = openRow(3, ModifyView.class); // every row leads here

        type(page, "et_username", "short");
        view(page, "registBtn").performClick();
        // Five characters is too short for an account name.
        assertEquals("您输入的账户不可用，请重新输入", ((EditText) view(page, "et_username")).getError().toString());

        type(page, "et_username", "taken1");
        type(page, "et_password", "newsecret");
        type(page, "et_password2", "newsecret");
        view(page, "registBtn").performClick();
        // A taken name is reported even though no phone number or code has been entered yet.
        awaitToast("用户名已经存在");

        type(page, "et_username", "mygamer1");
        type(page, "et_phonenumer", "13800000003");
        view(page, "verifycodeBtn").performClick();
        waitFor(() -> server.lastVerifyCode("13800000003") != null);
        type(page, "et_verifycode", server.lastVerifyCode("13800000003"));
        // One submit sets name, password and mobile together; the password fields still hold what
        // was typed earlier.
        view(page, "registBtn").performClick();
        awaitToast("完善个人信息成功");
        assertEquals("mygamer1", user.username);
        assertEquals("newsecret", user.password);
        assertEquals("13800000003", user.mobile);
        awaitCentre(page, "手机号：13800000003|修改密码|解绑手机号|我的机锋券|消费记录|存卡箱");
        assertEquals("mygamer1", text(centre, "user_name"));
        assertEquals("mygamer1", KVUtil.getCurrentUserName(game));
    }

    /**
     * Resolves a view id by name, used to find the message and button inside the confirm dialog.
     */
    private int id(String name) {
        return BaseUtils.get_R_id(game, name);
    }
}
