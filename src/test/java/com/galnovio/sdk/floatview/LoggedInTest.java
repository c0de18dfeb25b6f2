/*
 * Gives float-panel tests a shared way to open the panel: tap the float button, take the panel
 * bound to that button, and return only after its menu list shows more than one row.
 */
package com.galnovio.sdk.floatview;

import android.widget.ListView;

import com.galnovio.sdk.Gfan;
import com.galnovio.sdk.SdkTest;
import com.galnovio.sdk.floatview.floatbutton.FloatButton;
import com.galnovio.sdk.floatview.floatpanel.FloatPanel;


/** A game whose user has logged in (SdkTest.logIn): the float panel. */
public abstract class LoggedInTest extends SdkTest {

    /** Taps the float button and returns the panel once its menu has come. */
    protected FloatPanel openPanel() throws Exception {
        FloatButton.getFloatButton().performClick();
        FloatPanel panel = FloatPanel.getInstance(FloatButton.getFloatButton());
        final ListView menu = view(panel, "listview");
        waitFor(() -> menu.getChildCount() > 1);
        return panel;
    }
}
