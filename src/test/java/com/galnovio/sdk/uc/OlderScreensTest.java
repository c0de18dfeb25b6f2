/*
 * Tests the older user centre screens, each started by an explicit Intent as a game would start
 * it, after logIn has put a user in place. logIn runs Gfan.init, sends the login_token request
 * itself and saves the returned user and password where the SDK keeps the current user, which is
 * the state every screen here reads. The personal centre's rows depend on the user's mobile and
 * rename fields on the server; row taps a row and opens the screen it started, and back returns a
 * finished screen's result to the centre so it refreshes.
 */
package com.galnovio.sdk.uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovio.sdk.Gfan;
import com.galnovio.sdk.SdkTest;
import com.galnovio.sdk.gfanpay.ConsumeControl;
import com.galnovio.sdk.gfanpay.OrderBean;
import com.galnovio.sdk.network.uc.UCNetRequest;
import com.galnovio.sdk.util.KVUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** The older user centre, opened by an Intent as a game does: personal centre and the screens its rows open. */
public class OlderScreensTest extends SdkTest {

    /** The game has run Gfan.init, and the user has logged in: saved as the SDK saves it on login. */
    public static void logIn(Activity game, String name, String psd) throws Exception {
        // A null listener is enough, since only init's setup is needed.
        Gfan.init(game, null);
        shadowOf(game).getNextStartedActivity(); // the splash screen
        final UserBean[] user = new UserBean[1];
        // The request goes straight to the server rather than through LoginActivity, and its
        // listener parses the response object into a UserBean.
        new UCNetRequest().action("login_token").paramKVs("username", name, "password", psd)
                .listener((req, resp) -> {
                    user[0] = new UserBean();
                    user[0].parseJSON(resp.respJSON.getJSONObject("response"));
                }).build().start();
        waitFor(() -> user[0] != null);
        // Saved only after the response has arrived; the screens below read this user and password
        // as the current login.
        KVUtil.saveCurrentUserInfo(game, user[0], psd);
    }

    private static <T extends Activity> T start(Class<T> type) {
        // The Intent names the SDK's package and the activity class, and setup() takes the
        // activity through create, start and resume.
        return Robolectric.buildActivity(type, new Intent().setClassName("com.galnovio.sdk", type.getName())).setup().get();
    }

    private static String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    private static void type(Activity a, String id, String text) {
        ((EditText) view(a, id)).setText(text);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void waitToast(String text) throws Exception {
        waitFor(() -> text.equals(toast()));
    }

    private PersonalCenterActivity centre() throws Exception {
        PersonalCenterActivity pc = start(PersonalCenterActivity.class);
        // The centre counts as loaded once its list shows fewer than six rows; every row set
        // expected here has four or five.
        waitFor(() -> ((ListView) view(pc, "user_listView")).getAdapter().getCount() < 6);
        return pc;
    }

    /** The row names, comma-separated. */
    private static String rows(PersonalCenterActivity pc) {
        ListView list = view(pc, "user_listView");
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A comma goes before every name but the first, so five rows give four commas.
            names.append(i > 0 ? "," : "").append(((FeatureBean) list.getAdapter().getItem(i)).getFeatureName());
        }
        return names.toString();
    }

    private static <T extends Activity> T row(PersonalCenterActivity pc, int i, Class<T> type) {
        ListView list = view(pc, "user_listView");
        // The clicked view comes from the adapter, and the position is passed as both position and
        // id.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        return open(pc, type);
    }

    /** Hands the finished screen's result back to the personal centre, as Android does. */
    private static void back(PersonalCenterActivity pc, Activity screen) {
        assertTrue(screen.isFinishing());
        // The screen's own intent, result code and data are delivered to the centre, as
        // onActivityResult would receive them.
        shadowOf(pc).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void personalCentreListsRowsAndEachOpensItsScreen() throws Exception {
        server.addUser("alice01", "secret1");
        logIn(game, "alice01", "secret1");
        PersonalCenterActivity pc = centre();
        assertEquals("alice01", text(pc, "user_name"));
        assertEquals("温馨提示：手机号是找回密码的唯一途径，请尽快绑定。", text(pc, "user_mobile"));
        assertEquals("修改密码,绑定手机号,我的机锋券,消费记录,存卡箱", rows(pc));
        Class<?>[] screens = { ChangePsdActivity.class, BindPhoneNumActivity.class, MyGfanTicket.class,
                RecordsOfConsumptionActivity.class };
        // Rows 0 to 3 are tapped in turn, and each must start the screen at the same index in
        // screens.
        for (int i = 0; i < screens.length; i++) {
            row(pc, i, screens[i].asSubclass(Activity.class));
        }
        WebView box = view(row(pc, 4, CardsBoxActivity.class), "wv_cards_list"); // the box page gets the player's token
        assertEquals(CardsBoxActivity.VALUE_URL_CARD_BOX + "?token=" + KVUtil.getCurrentUserToken(pc), shadowOf(box).getLastLoadedUrl());
    }

    @Test
    public void personalCentreRowsFollowTheUserType() throws Exception {
        StubServer.User bob = server.addUser("bob0001", "secret1");
        // A mobile on record shows the number and turns the bind row into an unbind row.
        bob.mobile = "13800000001";
        logIn(game, "bob0001", "secret1");
        PersonalCenterActivity pc = centre();
        assertEquals("手机号：13800000001", text(pc, "user_mobile"));
        assertEquals("修改密码,解绑手机号,我的机锋券,消费记录,存卡箱", rows(pc));

        bob.rename = 1; // a phone-registered name may be changed: no bind nor unbind row
        pc = centre();
        assertEquals("修改密码,我的机锋券,消费记录,存卡箱", rows(pc));

        bob.mobile = ""; // a visitor: shown as such, and every row asks to complete the account first
        pc = centre();
        assertEquals("机锋网友", text(pc, "user_name"));
        // Rows 0 and 3 both open ModfiyActivity instead of their own screens.
        row(pc, 0, ModfiyActivity.class);
        row(pc, 3, ModfiyActivity.class);
    }

    @Test
    public void renameInThePersonalCentre() throws Exception {
        StubServer.User bob = server.addUser("13800000001", "secret1");
        bob.mobile = "13800000001";
        bob.rename = 1;
        server.addUser("taken01", "secret1");
        logIn(game, "13800000001", "secret1");
        PersonalCenterActivity pc = centre();
        view(pc, "user_edit").performClick();
        EditText name = view(pc, "user_name_edit");
        assertEquals(View.VISIBLE, name.getVisibility());
        name.setText(" ");
        // Pressing back with the editor open submits the new name; a blank name is refused on the
        // field before any dialog.
        pc.onBackPressed();
        assertEquals("用户名不能为空", name.getError().toString());
        name.setText("taken01");
        pc.onBackPressed();
        // A taken name is confirmed in the dialog and then refused by the server, with its error
        // code in the toast.
        view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "btn_positive").performClick();
        waitToast("更改名称失败，错误码214");
        name.setText("erin001");
        pc.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定修改用户名：erin001", ((TextView) view(dialog.getWindow().getDecorView(), "tv_dialog_message")).getText().toString());
        view(dialog.getWindow().getDecorView(), "btn_positive").performClick();
        // Success updates the label, closes the dialog and changes both the server's name and the
        // saved current name.
        waitFor(() -> text(pc, "user_name").equals("erin001"));
        assertFalse(dialog.isShowing());
        assertEquals("erin001", bob.username);
        assertEquals("erin001", KVUtil.getCurrentUserName(pc));
        assertEquals("修改密码,解绑手机号,我的机锋券,消费记录,存卡箱", rows(pc)); // a chosen name now
    }

    @Test
    public void changePassword() throws Exception {
        server.addUser("alice01", "secret1");
        logIn(game, "alice01", "secret1");
        PersonalCenterActivity pc = centre();
        ChangePsdActivity cp = row(pc, 0, ChangePsdActivity.class);
        type(cp, "et_old_psd", "secret1");
        type(cp, "et_new_psd", "secret2");
        type(cp, "et_new_psd_again", "secret2");
        view(cp, "tv_positive").performClick();
        waitFor(cp::isFinishing);
        assertEquals("secret2", server.user("alice01").password);
        back(pc, cp);
        // The saved password is read after back, once the centre has received the screen's result.
        assertEquals("secret2", KVUtil.getCurrentUserPsd(pc));
    }

    @Test
    public void changePasswordRefusals() throws Exception {
        server.addUser("alice01", "secret1");
        logIn(game, "alice01", "secret1");
        // Started without the centre, since only the screen's own checks are tested.
        ChangePsdActivity cp = start(ChangePsdActivity.class);
        type(cp, "et_old_psd", "secret1");
        type(cp, "et_new_psd", "12345");
        view(cp, "tv_positive").performClick();
        // A five-character new password is refused on the field.
        assertEquals("您输入的密码不可用，请重新输入", ((EditText) view(cp, "et_new_psd")).getError().toString());
        type(cp, "et_new_psd", "secret2");
        type(cp, "et_new_psd_again", "secret3");
        view(cp, "tv_positive").performClick();
        // Different new passwords give a toast and clear the repeat field.
        assertEquals("两次填写的密码不一致，请重新输入", toast());
        assertEquals("", text(cp, "et_new_psd_again"));

        type(cp, "et_old_psd", "wrong11");
        type(cp, "et_new_psd_again", "secret2");
        view(cp, "tv_positive").performClick();
        // A wrong old password is refused by the server as a toast.
        waitToast("密码错误");
        type(cp, "et_old_psd", "secret1");
        type(cp, "et_new_psd", "secret2secret2secret2");
        type(cp, "et_new_psd_again", "secret2secret2secret2");
        view(cp, "tv_positive").performClick();
        // A 21-character new password is refused with its own toast; after every refusal the
        // screen stays open and the server keeps secret1.
        waitToast("新密码不合法");
        assertFalse(cp.isFinishing());
        assertEquals("secret1", server.user("alice01").password);
    }

    @Test
    public void bindPhone() throws Exception {
        server.addUser("alice01", "secret1");
        server.addUser("carol01", "secret1").mobile = "13800000009";
        logIn(game, "alice01", "secret1");
        PersonalCenterActivity pc = centre();
        BindPhoneNumActivity bind = row(pc, 1, BindPhoneNumActivity.class);
        type(bind, "et_phone_num", "1380000");
        view(bind, "tv_get_code").performClick();
        // A seven-digit number gets a toast at once.
        assertEquals("请输入有效的手机号", toast());
        type(bind, "et_phone_num", "13800000009"); // carol's
        view(bind, "tv_get_code").performClick();
        // A number already bound to another user makes the code request fail, with the server's
        // error code in the toast.
        waitToast("验证码获取失败,错误码：253");

        type(bind, "et_phone_num", "13800000001");
        view(bind, "tv_get_code").performClick();
        waitFor(() -> !view(bind, "tv_get_code").isEnabled());
        // A sent code disables the button, which shows a 60-second countdown.
        assertEquals("60s重新获取", text(bind, "tv_get_code"));
        // Types a code sure to differ from the issued one: 111111 if the issued code is 000000,
        // otherwise 000000, so the wrong-code toast always follows.
        type(bind, "et_code", "000000".equals(server.lastVerifyCode("13800000001")) ? "111111" : "000000");
        view(bind, "tv_positive").performClick();
        waitToast("验证码错误");
        type(bind, "et_code", server.lastVerifyCode("13800000001"));
        view(bind, "tv_positive").performClick();
        waitFor(bind::isFinishing);
        assertEquals("13800000001", server.user("alice01").mobile);
        back(pc, bind);
        // After back the centre shows the bound number and offers unbinding.
        waitFor(() -> text(pc, "user_mobile").equals("手机号：13800000001"));
        assertEquals("修改密码,解绑手机号,我的机锋券,消费记录,存卡箱", rows(pc));
    }

    @Test
    public void unbindPhone() throws Exception {
        server.addUser("bob0001", "secret1").mobile = "13800000001";
        logIn(game, "bob0001", "secret1");
        PersonalCenterActivity pc = centre();
        UnBindPhoneActivity unbind = row(pc, 1, UnBindPhoneActivity.class);
        type(unbind, "et_phone_num", "13800000001");
        view(unbind, "tv_get_code").performClick();
        // Both conditions together mean the code was issued and the request finished before the
        // screen is submitted.
        waitFor(() -> server.lastVerifyCode("13800000001") != null && !view(unbind, "tv_get_code").isEnabled());
        view(unbind, "tv_positive").performClick();
        // Submitting with no code gives a field error.
        assertEquals("请输入验证码", ((EditText) view(unbind, "et_code")).getError().toString());
        type(unbind, "et_code", server.lastVerifyCode("13800000001"));
        view(unbind, "tv_positive").performClick();
        waitFor(unbind::isFinishing);
        assertEquals("", server.user("bob0001").mobile);
        back(pc, unbind);
        // After unbinding, the bind row is back in second place.
        waitFor(() -> rows(pc).startsWith("修改密码,绑定手机号,"));
    }

    @Test
    public void modifyVisitorAccount() throws Exception {
        server.addUser("gf1234", "pw1234").rename = 1;
        server.addUser("taken01", "secret1");
        logIn(game, "gf1234", "pw1234");
        PersonalCenterActivity pc = centre();
        // For this account row 0 opens ModfiyActivity, where a new name and password are set.
        ModfiyActivity mod = row(pc, 0, ModfiyActivity.class);
        type(mod, "et_username", "dave");
        type(mod, "et_password", "secret9");
        type(mod, "et_password2", "secret9");
        view(mod, "registBtn").performClick();
        // A four-letter name is refused on the field.
        assertEquals("您输入的账户不可用，请重新输入", ((EditText) view(mod, "et_username")).getError().toString());
        type(mod, "et_username", "taken01");
        view(mod, "registBtn").performClick();
        // An existing name is refused by the server.
        waitToast("用户名已经存在");
        type(mod, "et_username", "dave001");
        type(mod, "et_phonenumer", "13800000002");
        view(mod, "verifycodeBtn").performClick();
        waitFor(() -> server.lastVerifyCode("13800000002") != null);
        // The code the server issued for the new number is typed back in.
        type(mod, "et_verifycode", server.lastVerifyCode("13800000002"));
        view(mod, "registBtn").performClick();
        waitFor(mod::isFinishing);
        StubServer.User u = server.user("dave001");
        assertEquals("secret9", u.password);
        assertEquals("13800000002", u.mobile);
        // Success saves the new name and password as the current login; after back the centre
        // shows the new name.
        assertEquals("dave001", KVUtil.getCurrentUserName(mod));
        assertEquals("secret9", KVUtil.getCurrentUserPsd(mod));
        back(pc, mod);
        waitFor(() -> text(pc, "user_name").equals("dave001"));
    }

    @Test
    public void ticketsShowTheUsersCredits() throws Exception {
        server.addUser("alice01", "secret1");
        server.giveCredits("alice01", "0", 30);
        server.giveCredits("alice01", "-1", 5);
        // Each key fills its own field: "0" shows in tv_universal_ticket, "-1" in
        // tv_activity_ticket and the game's appkey in tv_vectored_ticket, which is why the values
        // 30, 5 and 7 differ.
        server.giveCredits("alice01", KVUtil.getAppkey(game), 7);
        logIn(game, "alice01", "secret1");
        MyGfanTicket t = start(MyGfanTicket.class);
        // The wait is on one field, and the other two are read straight after.
        waitFor(() -> text(t, "tv_vectored_ticket").equals("7"));
        assertEquals("30", text(t, "tv_universal_ticket"));
        assertEquals("5", text(t, "tv_activity_ticket"));
    }

    @Test
    public void recordsShowTheUsersConsumption() throws Exception {
        server.addUser("alice01", "secret1");
        logIn(game, "alice01", "secret1");
        start(RecordsOfConsumptionActivity.class);
        // With no records the screen shows a toast.
        waitToast("暂无消费记录");

        // The 20 credits cover both purchases, 6 now and 4 later.
        server.giveCredits("alice01", "0", 20);
        consume("o1", 6, "金币");
        RecordsOfConsumptionActivity r = start(RecordsOfConsumptionActivity.class);
        RecyclerView list = view(r, "rv_records_consumption");
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getItemCount()); // one record: an object, not an array
        // A holder is created and bound by hand to read one row without laying the list out.
        RecyclerView.ViewHolder h = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(h, 0);
        assertEquals("金币", ((TextView) view(h.itemView, "tv_records_game_name")).getText().toString());
        assertEquals("6", ((TextView) view(h.itemView, "tv_records_count")).getText().toString());
        // The row shows the product, the amount and the description that consume built by putting
        // 买 before the product name.
        assertEquals("买金币", ((TextView) view(h.itemView, "tv_records_content")).getText().toString());

        consume("o2", 4, "钻石");
        // A new screen is started so the records are fetched again after the second purchase.
        RecyclerView list2 = view(start(RecordsOfConsumptionActivity.class), "rv_records_consumption");
        waitFor(() -> list2.getAdapter() != null);
        assertEquals(2, list2.getAdapter().getItemCount());
    }

    /** A purchase paid with credits, through the SDK's consume call. */
    private void consume(String order, int money, String product) throws Exception {
        // Fills an order with the id, credit amount, product and a description made from the
        // product, runs ConsumeControl and fails the test unless its callback reports success.
        OrderBean bean = new OrderBean();
        bean.setOrderId(order);
        bean.setPayGfanTicket(money);
        bean.setProductName(product);
        bean.setProductDesc("买" + product);
        // A boxed Boolean stays null until the callback runs, which is what the wait checks.
        final Boolean[] ok = new Boolean[1];
        new ConsumeControl(game, bean, success -> ok[0] = success).consume();
        waitFor(() -> ok[0] != null);
        assertTrue(ok[0]);
    }
}
