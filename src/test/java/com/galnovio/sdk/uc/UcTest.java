/*
 * Base class for the login screen tests. Before each test it initialises the SDK on the shared
 * game activity and drops the splash screen start from the queue. loginScreen then calls
 * Gfan.login with results::add, so every LoginResult is collected in order for the tests to wait
 * on.
 */
package com.galnovio.sdk.uc;

import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.galnovio.sdk.Gfan;
import com.galnovio.sdk.SdkTest;

import org.junit.Before;

import java.util.ArrayList;
import java.util.List;

/** The game's part for the login screen tests: init first, then Gfan.login with a listener that keeps the results. */
public abstract class UcTest extends SdkTest {

    /**
     * JUnit makes a new instance for each test, so each test starts with an empty list and counts
     * only its own logins.
     */
    protected final List<LoginResult> results = new ArrayList<LoginResult>();

    @Before
    public void init() {
        Gfan.init(game, null);
        shadowOf(game).getNextStartedActivity(); // the splash screen, not needed here
    }

    /** Gfan.login and the login screen it opens. */
    protected LoginActivity loginScreen() {
        Gfan.login(game, results::add);
        return open(game, LoginActivity.class);
    }

    /** Types name and password on the login screen and taps login. */
    protected static void typeAndLogin(LoginActivity login, String name, String psd) {
        ((EditText) view(login, "et_name")).setText(name);
        ((EditText) view(login, "et_psd")).setText(psd);
        view(login, "tv_login").performClick();
    }

    protected static String text(TextView v) {
        return v.getText().toString();
    }
}
