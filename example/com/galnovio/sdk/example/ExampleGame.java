/*
 * Builds a vertical column of buttons at runtime, each wired to one static SDK call, with a
 * TextView below them. Every listener the SDK calls back turns its result into one text line and
 * passes it to report, which prints the line and appends it to that TextView. The fields are
 * package-visible, so code in the same package can click the buttons and read the log. Only the
 * exit listener does more than report: it finishes the activity when the exit succeeds.
 */
package com.galnovio.sdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovio.sdk.Gfan;
import com.galnovio.sdk.exit.ExitControl;
import com.galnovio.sdk.gfanpay.GfanPay;
import com.galnovio.sdk.gfanpay.GfanPayResult;
import com.galnovio.sdk.init.InitControl;
import com.galnovio.sdk.uc.LoginControl;
import com.galnovio.sdk.uc.LoginResult;
import com.galnovio.sdk.uc.logout.LogoutControl;

/**
 * An example game: a button for each public call of Gfan, and a line for what each listener reports.
 */
public class ExampleGame extends Activity {

    /**
     * Written only through report; a driver in the same package polls its text to see which
     * listener has run.
     */
    TextView log;
    Button init, login, showFloat, hideFloat, pay, exit, logout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        init = button(layout, "init", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener only reports; init takes no other input than this activity.
                Gfan.init(ExampleGame.this, new InitControl.Listener() {
                    @Override
                    public void onComplete() {
                        report("init: onComplete");
                    }
                });
            }
        });
        login = button(layout, "login", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Gfan.login(ExampleGame.this, new LoginControl.Listener() {
                    @Override
                    public void onComplete(LoginResult result) {
                        // Fields are joined as they come, so a null name or token shows as "null"
                        // rather than failing.
                        report("login: " + result.getLoginType() + " uid=" + result.getUid() + " name="
                                + result.getName() + " token=" + result.getToken());
                    }
                });
            }
        });
        showFloat = button(layout, "show float button", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Gfan.showFloatView(ExampleGame.this);
            }
        });
        hideFloat = button(layout, "hide float button", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Gfan.hideFloatView(ExampleGame.this);
            }
        });
        pay = button(layout, "pay 50", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order id is made from the clock in milliseconds, e.g. "order-123456", so
                // repeated clicks send different ids; the amount is a fixed 50.
                Gfan.pay(ExampleGame.this, "order-" + System.currentTimeMillis(), 50, "gold", "50 gold", null,
                        new GfanPay.Listener() {
                            @Override
                            public void onComplete(GfanPayResult result) {
                                // Prints the status code and the order id read back from the
                                // result's order bean.
                                report("pay: " + result.getStatusCode() + " order="
                                        + result.getOrderBean().getOrderId());
                            }
                        });
            }
        });
        logout = button(layout, "logout", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Gfan.logout(ExampleGame.this, new LogoutControl.Listener() {
                    @Override
                    public void logout(boolean result) {
                        report("logout: " + result);
                    }
                });
            }
        });
        exit = button(layout, "exit", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Gfan.exit(ExampleGame.this, new ExitControl.Listener() {
                    @Override
                    public void exit(boolean success) {
                        report("exit: " + success);
                        // On false the game keeps running and only the report line appears.
                        if (success) {
                            finish();
                        }
                    }
                });
            }
        });
        // Added after all buttons, so it sits at the bottom; every report call happens after a
        // click, which is after onCreate has set this field.
        log = new TextView(this);
        layout.addView(log);
        setContentView(layout);
    }

    /**
     * Buttons are appended in call order, so the on-screen order matches the order in onCreate.
     */
    private Button button(LinearLayout layout, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        layout.addView(button);
        return button;
    }

    /**
     * Each line goes both to standard output with a "[game]" prefix and to the on-screen log
     * followed by a newline.
     */
    void report(String line) {
        System.out.println("[game] " + line);
        log.append(line + "\n");
    }
}
