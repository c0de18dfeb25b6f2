/*
 * Logs in through logIn before each test and waits for the float button and the is_realName_auth
 * reply. It then checks the three ways out of the exit dialog and what a logout removes. results
 * collects every listener report, and reported drains it, so each assertion sees only the reports
 * made since the previous check.
 */
package com.galnovio.sdk.exit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.galnovio.sdk.Gfan;
import com.galnovio.sdk.SdkTest;
import com.galnovio.sdk.floatview.floatbutton.FloatButton;
import com.galnovio.sdk.uc.LoginActivity;
import com.galnovio.sdk.uc.logout.LogoutControl;
import com.galnovio.sdk.util.IOUtil;
import com.galnovio.sdk.util.KVUtil;
import com.galnovio.sdk.util.PathUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Gfan.exit and Gfan.logout, after a login through the login screen with the float button shown. */
public class ExitLogoutTest extends SdkTest {

    /**
     * Shared by the exit and logout listeners, and emptied by reported.
     */
    private final List<Boolean> results = new ArrayList<Boolean>();

    @Before
    public void initAndLogin() throws Exception {
        logIn("player1", "secret1");
        waitFor(() -> FloatButton.getFloatButton() != null && FloatButton.getFloatButton().getVisibility() == View.VISIBLE);
        // Waiting for this reply keeps it from arriving in the middle of a test.
        waitFor(() -> answered("is_realName_auth"));
    }

    private Dialog exit() {
        Gfan.exit(game, new ExitControl.Listener() {
            @Override
            public void exit(boolean success) {
                results.add(success);
            }
        });
        // The dialog must already be showing when Gfan.exit returns.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Reports given since the last check, once the looper has run. */
    private List<Boolean> reported() {
        // One second of clock time lets delayed reports arrive before the copy is taken.
        idleFor(1000);
        // The list is copied before clearing because the returned list must survive the clear.
        List<Boolean> r = new ArrayList<Boolean>(results);
        results.clear();
        return r;
    }

    @Test
    public void exitDialogStayOrExit() throws Exception {
        // the first exit asks the stand-in for the picture and its link; back keeps the game
        exit().onBackPressed();
        // Back dismisses the dialog with false, which keeps the game running.
        assertEquals(List.of(false), reported());
        // The first exit's request must finish before the second exit, or its reply could arrive
        // while the next dialog is loading.
        waitFor(() -> answered("exit_game"));

        final Dialog dialog = exit();
        final ImageView pic = view(dialog.getWindow().getDecorView(), "gfan_exit_pic");
        // Each round advances the clock 200 ms before looking, so a batched picture delivery is
        // always reached.
        waitFor(() -> {
            idleFor(200); // Picasso hands on loaded pictures in batches, 200 ms apart
            return pic.getDrawable() != null;
        });
        // Tapping the picture starts an ACTION_VIEW intent for the link given in the reply.
        pic.performClick();
        Intent link = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(server.url() + "/content/exit", link.getDataString());

        // Cancel closes the dialog and reports false, leaving both the game and the float button
        // alive.
        view(dialog.getWindow().getDecorView(), "iv_cancel").performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of(false), reported());
        assertFalse(game.isFinishing());
        assertNotNull(FloatButton.getFloatButton());

        Dialog last = exit();
        // Only tv_exit reports true, and it also removes the float button.
        view(last.getWindow().getDecorView(), "tv_exit").performClick();
        assertFalse(last.isShowing());
        assertEquals(List.of(true), reported());
        assertNull(FloatButton.getFloatButton());
    }

    @Test
    public void logoutClearsUserAndFloatButtonNoAutoLoginAfter() throws Exception {
        // Written first so that the assertion below can show that logout clears it.
        IOUtil.writeFile(PathUtil.AFFICHE_CONTENT, "<p>cached</p>"); // the notice page Gfan.init cached
        Gfan.logout(game, new LogoutControl.Listener() {
            @Override
            public void logout(boolean result) {
                results.add(result);
            }
        });
        assertEquals(List.of(true), reported());
        assertNull(FloatButton.getFloatButton());
        assertNull(KVUtil.getCurrentUserName(game));
        // readFile gives "" for both a deleted file and an emptied one, so either outcome passes.
        assertEquals("", IOUtil.readFile(PathUtil.AFFICHE_CONTENT));

        // The listener is null because only the opened screen is checked.
        Gfan.login(game, null);
        LoginActivity login = open(game, LoginActivity.class);
        // An empty name field on a screen that stays open shows that no saved account was used to
        // log in again.
        assertEquals("", ((EditText) view(login, "et_name")).getText().toString());
        assertFalse(login.isFinishing());
    }
}
