/*
 * Drives ExampleGame end to end under Robolectric against a local StubServer. The server starts
 * first and its address goes into the system property that VolleyControl reads on every post, so
 * all SDK requests reach it. The test then clicks each game button in turn, builds the SDK
 * activity that click started with open, fills in or presses its views found by resource name, and
 * pumps the main looper with waitFor until the game's log shows that step's listener line. The
 * server is stopped in finally, even when a step fails.
 */
package com.galnovio.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.galnovio.sdk.floatview.floatbutton.FloatButton;
import com.galnovio.sdk.gfanpay.ChargeActivity;
import com.galnovio.sdk.init.SplashActivity;
import com.galnovio.sdk.network.VolleyControl;
import com.galnovio.sdk.uc.LoginActivity;
import com.galnovio.sdk.util.BaseUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import server.StubServer;

/**
 * Starts the example game under Robolectric with the stand-in server, and plays the part of its user: taps each
 * button, and on the SDK's screens types a user's name and password, leaves the charge screen, taps exit.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {

    private ExampleGame game;

    @Test
    public void run() throws Exception {
        StubServer server = new StubServer();
        // Must be set before the first click, because each post reads the property at that moment.
        System.setProperty(VolleyControl.SERVER_PROPERTY, server.start());
        server.setDeviceChannel("example-channel");
        // The name and password typed on the login screen later match this user.
        server.addUser("player1", "secret123");
        // setup runs create, start and resume, so the button fields are filled before any click.
        game = Robolectric.buildActivity(ExampleGame.class).setup().get();
        try {
            game.init.performClick();
            // The type passed here is used to build whatever intent was started next; open does
            // not check that they match.
            open(SplashActivity.class);
            waitFor("init: ");

            game.login.performClick();
            Activity login = open(LoginActivity.class);
            ((TextView) view(login, "et_name")).setText("player1");
            ((TextView) view(login, "et_psd")).setText("secret123");
            // The login button is pressed only after both fields hold text.
            view(login, "tv_login").performClick();
            waitFor("login: ");

            game.showFloat.performClick();
            // Reads the singleton directly; visibility is printed after show and again after hide.
            System.out.println("[user] float button shown: " + FloatButton.getFloatButton().isShown());
            game.hideFloat.performClick();
            System.out.println("[user] float button shown: " + FloatButton.getFloatButton().isShown());

            game.pay.performClick();
            Activity charge = open(ChargeActivity.class);
            System.out.println("[user] charge screen, no credits: leaves it with back");
            // Leaving the charge screen with back is what makes the pay listener report.
            charge.onBackPressed();
            waitFor("pay: ");

            game.logout.performClick();
            waitFor("logout: ");

            game.exit.performClick();
            // The exit click shows a dialog; the newest dialog is taken as the exit prompt and its
            // tv_exit view is pressed.
            Dialog dialog = ShadowDialog.getLatestDialog();
            view(dialog.getWindow().getDecorView(), "tv_exit").performClick();
            waitFor("exit: ");
        } finally {
            server.stop();
        }
    }

    /** Opens the SDK screen the game started, as Android would, and lets it run. */
    private Activity open(Class<? extends Activity> type) throws Exception {
        // Unlike waitFor this loop has no deadline: it keeps idling until the game starts an
        // activity.
        Intent intent = shadowOf(game).getNextStartedActivity();
        while (intent == null) {
            idle();
            intent = shadowOf(game).getNextStartedActivity();
        }
        // Building with the started intent hands its extras to the SDK screen, as a real launch
        // would.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static android.view.View view(Activity activity, String id) {
        // Ids are looked up by name at runtime through BaseUtils rather than through a generated R
        // class.
        return activity.findViewById(BaseUtils.get_R_id(activity, id));
    }

    private static android.view.View view(android.view.View root, String id) {
        return root.findViewById(BaseUtils.get_R_id(root.getContext(), id));
    }

    /** Runs the main looper (replies, the SDK's delays) until the game has reported a line starting with prefix. */
    private void waitFor(String prefix) throws Exception {
        // Gives each step 20 seconds of wall time. The check is whether the prefix appears
        // anywhere in the whole log; each step waits for a different prefix, so earlier lines do
        // not satisfy it.
        long deadline = System.currentTimeMillis() + 20000;
        while (!game.log.getText().toString().contains(prefix)) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("no report '" + prefix + "'");
            }
            idle();
        }
    }

    private static void idle() throws InterruptedException {
        // Advances the main looper's clock by 100 ms, running every task that falls due, then
        // sleeps 10 ms of real time so replies from worker threads can be queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(10);
    }
}
