package com.galnovio.sdk.floatview;

import android.widget.EditText;
import android.widget.ListView;

import com.galnovio.sdk.Gfan;
import com.galnovio.sdk.SdkTest;
import com.galnovio.sdk.floatview.floatbutton.FloatButton;
import com.galnovio.sdk.floatview.floatpanel.FloatPanel;
import com.galnovio.sdk.init.SplashActivity;
import com.galnovio.sdk.uc.LoginActivity;

import server.StubServer;

/** A game that has run Gfan.init and logged a stand-in user in through the login screen. */
public abstract class LoggedInTest extends SdkTest {

    /** Adds the account, then init (splash) and login as the game runs them; returns the stand-in's user. */
    protected StubServer.User login(String name, String psd) throws Exception {
        StubServer.User user = server.addUser(name, psd);
        final boolean[] ready = { false };
        Gfan.init(game, () -> ready[0] = true);
        open(game, SplashActivity.class);
        waitFor(() -> {
            idleFor(500);
            return ready[0];
        });
        Gfan.login(game, null);
        LoginActivity login = open(game, LoginActivity.class);
        ((EditText) view(login, "et_name")).setText(name);
        ((EditText) view(login, "et_psd")).setText(psd);
        view(login, "tv_login").performClick();
        waitFor(() -> FloatButton.getFloatButton() != null);
        return user;
    }

    /** Taps the float button and returns the panel once its menu has come. */
    protected FloatPanel openPanel() throws Exception {
        FloatButton.getFloatButton().performClick();
        FloatPanel panel = FloatPanel.getInstance(FloatButton.getFloatButton());
        final ListView menu = view(panel, "listview");
        waitFor(() -> menu.getChildCount() > 1);
        return panel;
    }
}
