/*
 * Prepares each test with a fresh EventBus, a running StubServer that the SDK reaches through a
 * system property, and a built game Activity; afterwards it tears down the server and the float
 * button. Subclasses drive the SDK through logIn. They use waitFor, idleFor and answered to let
 * network replies and delayed main-thread work finish. They use open, openController and view to
 * reach the screens the SDK starts.
 */
package com.galnovio.sdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.galnovio.sdk.floatview.floatbutton.FloatButton;
import com.galnovio.sdk.network.VolleyControl;
import com.galnovio.sdk.uc.LoginActivity;
import com.galnovio.sdk.uc.LoginResult;
import com.galnovio.sdk.util.BaseUtils;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import server.StubServer;

/**
 * Base of the tests: the stand-in server on 127.0.0.1 (every request sent there through gfan.server), a game
 * Activity, and helpers that idle the main looper while replies arrive and open the screens the SDK starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {

    /**
     * A new server is started for every test and stopped in stopServer.
     */
    protected StubServer server;
    /**
     * Built through setup, so it is already created, started and resumed when a test runs.
     */
    protected Activity game;

    /** The game's own Activity: the SDK needs nothing from it but being an Activity. */
    public static class GameActivity extends Activity {
    }

    @Before
    public void startServer() throws Exception {
        // a fresh EventBus: screens left open by an earlier test (e.g. a refused login) keep their controls registered
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // Nulling the static instance makes the next EventBus.getDefault build a new bus.
        bus.set(null, null);
        server = new StubServer();
        server.start();
        // Set before the game Activity is built and before any SDK call, so every request in this
        // test goes to this test's server.
        System.setProperty(VolleyControl.SERVER_PROPERTY, server.url());
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        if (FloatButton.getFloatButton() != null) {
            // getFloatButton is static, so a button left here would still be returned in the next
            // test.
            FloatButton.getFloatButton().destory();
        }
        server.stop();
        // Cleared so that a later test does not send requests to this stopped server.
        System.clearProperty(VolleyControl.SERVER_PROPERTY);
    }

    /**
     * The game's part before most tests: a stand-in account, Gfan.init (its splash left aside), then Gfan.login
     * through the login screen; returns once the game's listener has the result.
     */
    protected StubServer.User logIn(String name, String psd) throws Exception {
        StubServer.User user = server.addUser(name, psd);
        Gfan.init(game, null);
        // Consumes the splash intent so that open below finds the LoginActivity intent next.
        shadowOf(game).getNextStartedActivity(); // the splash screen
        final List<LoginResult> results = new ArrayList<LoginResult>();
        // The listener only collects results; the waitFor below ends as soon as one arrives.
        Gfan.login(game, results::add);
        LoginActivity login = open(game, LoginActivity.class);
        ((EditText) view(login, "et_name")).setText(name);
        ((EditText) view(login, "et_psd")).setText(psd);
        view(login, "tv_login").performClick();
        // On return, the login request has been answered and its result delivered on the main
        // looper.
        waitFor(() -> !results.isEmpty());
        return user;
    }

    /** Idles the main looper until the condition holds (10 s at most). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The budget is 10 s. The condition is checked before each idle, so a condition that is
        // already true costs only the final idle.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Runs main-thread work that is already due, such as Volley deliveries posted from its
            // network threads.
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep lets background threads make progress between idles.
            Thread.sleep(5);
        }
        // One more idle runs any work posted by whatever made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the SDK has handled this test's reply to its request of the action (none in Volley's in-flight set). */
    protected boolean answered(String action) throws Exception {
        // Reads VolleyControl's queue and Volley's in-flight set through reflection.
        Field queue = VolleyControl.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        current.setAccessible(true);
        Set<?> requests = (Set<?>) current.get(queue.get(VolleyControl.getInstance(game)));
        // Volley locks this same set while adding and finishing requests, so iterating under the
        // lock avoids a ConcurrentModificationException.
        synchronized (requests) {
            for (Object r : requests) {
                // A request counts only if both its tag is the action and its URL targets this
                // test's server.
                if (action.equals(((Request<?>) r).getTag()) && ((Request<?>) r).getUrl().startsWith(server.url())) {
                    return false;
                }
            }
        }
        // The result is also true when no such request was ever queued, so call this only after
        // the SDK has sent the request.
        return true;
    }

    /** Lets the main looper's clock run on, for the SDK's delays and countdowns. */
    protected static void idleFor(long millis) {
        // Advances the main looper's clock, running every task delayed by up to millis.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Opens the screen that {@code from} started last, as Android would. */
    protected static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        // The started class must be exactly type; on failure, the message shows the class actually
        // started.
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
        // setup takes the new Activity through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the screen that {@code from} started for a result, and returns its controller. */
    protected static <T extends Activity> ActivityController<T> openController(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        // Unlike open, there is no class check, and the controller is returned so that a test can
        // pause and resume the screen.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** A view of the SDK's layouts, found by its name as the SDK's code finds it. */
    @SuppressWarnings("unchecked")
    protected static <V extends View> V view(Activity activity, String id) {
        // The cast is unchecked, so a wrong V fails with ClassCastException at the caller's
        // assignment.
        return (V) activity.findViewById(BaseUtils.get_R_id(activity, id));
    }

    @SuppressWarnings("unchecked")
    protected static <V extends View> V view(View root, String id) {
        // Resolves the id through the root's Context, for views in dialogs and panels outside an
        // Activity's own layout.
        return (V) root.findViewById(BaseUtils.get_R_id(root.getContext(), id));
    }
}
