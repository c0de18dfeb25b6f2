/*
 * Exercises the float button after a login: its visibility under Gfan calls and while an SDK
 * screen is in front, and the panel it opens with its menu items and red dots. It also covers
 * dragging the button onto the bottom hide zone, with the hide dialog and its don't-show-again
 * box. drag simulates the gesture with raw MotionEvents, and redDot renders the button to a bitmap
 * to see whether a circle was drawn.
 */
package com.galnovio.sdk.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovio.sdk.Gfan;
import com.galnovio.sdk.floatview.floatbutton.FloatButton;
import com.galnovio.sdk.floatview.floatpanel.FloatPanel;
import com.galnovio.sdk.floatview.floatpanel.panel.ExtendWebView;
import com.galnovio.sdk.floatview.floatpanel.panel.uc.UCView;
import com.galnovio.sdk.kit.GfanWebView;
import com.galnovio.sdk.uc.LoginActivity;
import com.galnovio.sdk.util.BaseUtils;
import com.galnovio.sdk.util.KVUtil;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class FloatButtonTest extends LoggedInTest {

    @Test
    public void showsAndHidesWithGfanCallsAndSdkScreens() throws Exception {
        logIn("player1", "secret1");
        FloatButton button = FloatButton.getFloatButton();
        assertEquals(View.VISIBLE, button.getVisibility());
        // hideFloatView and showFloatView switch the same button instance between GONE and
        // VISIBLE.
        Gfan.hideFloatView(game);
        assertEquals(View.GONE, button.getVisibility());
        Gfan.showFloatView(game);
        assertEquals(View.VISIBLE, button.getVisibility());

        final boolean[] done = { false };
        Gfan.login(game, result -> done[0] = true);
        ActivityController<LoginActivity> screen = openController(game, LoginActivity.class);
        // The button hides while the login screen is resumed and shows again when that screen
        // pauses.
        assertEquals(View.GONE, button.getVisibility());
        screen.pause();
        assertEquals(View.VISIBLE, button.getVisibility());
        screen.resume();
        assertEquals(View.GONE, button.getVisibility());
        screen.get().onBackPressed(); // stops the auto login: the saved account is filled in
        view(screen.get(), "tv_login").performClick();
        // The test ends only after the login listener fires, so no login is left pending for the
        // next test.
        waitFor(() -> done[0]);
    }

    @Test
    public void tapOpensPanelWithServerMenuAndRedDots() throws Exception {
        logIn("player1", "secret1");
        FloatButton button = FloatButton.getFloatButton();
        FloatPanel panel = openPanel();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, button.getVisibility());
        ListView menu = view(panel, "listview");
        // Child 0 is the logo row, so the menu items start at position 1.
        assertEquals(4, menu.getChildCount()); // logo + the stand-in's three items
        FrameLayout content = view(panel, "framelayout");
        // UCView is shown before any menu item is chosen.
        assertTrue(content.getChildAt(0) instanceof UCView);
        // two unread notices: item 2 has the red dot
        assertEquals(View.GONE, view(menu.getChildAt(1), "iv_red_icon").getVisibility());
        assertEquals(View.VISIBLE, view(menu.getChildAt(2), "iv_red_icon").getVisibility());

        // Position and id are both 1, which selects the first item from the server.
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        ExtendWebView page = (ExtendWebView) content.getChildAt(0);
        assertEquals("礼包中心", ((TextView) view(page, "tv_title")).getText().toString());
        GfanWebView web = view(page, "webview");
        String token = KVUtil.getCurrentUserToken(game);
        assertTrue(shadowOf(web.getWebView()).getLastLoadedUrl(),
                shadowOf(web.getWebView()).getLastLoadedUrl().startsWith(server.url() + "/content/menu/1?token=" + token));
        // The button keeps its dot while any menu item is still unread.
        assertTrue(redDot(button)); // item 2 still unread

        menu.performItemClick(menu.getChildAt(2), 2, 2);
        // Opening item 2 marks it read, which clears both its row dot and the button's dot.
        assertEquals(View.GONE, view(menu.getChildAt(2), "iv_red_icon").getVisibility());
        assertFalse(redDot(button));

        // Back on the panel's root hides the panel and brings the button back; a tap on the button
        // then reopens the panel.
        view(panel, "rootlayout").dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)); // closes
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    @Test
    public void dropOnHideZoneAsksAndDontShowAgainIsKept() throws Exception {
        logIn("player1", "secret1");
        FloatButton button = FloatButton.getFloatButton();

        Dialog before = ShadowDialog.getLatestDialog();
        // getLatestDialog still returns the earlier dialog, so the drop elsewhere created none.
        assertEquals(before, drag(button, false)); // a drop elsewhere: no question
        assertEquals(View.VISIBLE, button.getVisibility());

        Dialog ask = drag(button, true);
        assertTrue(ask.isShowing());
        ask.findViewById(id("hide_tv_cancel")).performClick();
        assertFalse(ask.isShowing());
        assertEquals(View.VISIBLE, button.getVisibility());

        // Without the box ticked, hiding lasts only until the next showFloatView.
        drag(button, true).findViewById(id("hide_tv_hide")).performClick(); // hide, box not ticked
        assertEquals(View.GONE, button.getVisibility());
        Gfan.showFloatView(game);
        assertEquals(View.VISIBLE, button.getVisibility());

        ask = drag(button, true);
        ((CheckBox) ask.findViewById(id("hide_check_box"))).setChecked(true);
        ask.findViewById(id("hide_tv_hide")).performClick();
        assertFalse(ask.isShowing());
        assertEquals(View.GONE, button.getVisibility());
        Gfan.showFloatView(game);
        assertEquals(View.GONE, button.getVisibility());
    }

    /**
     * Resolves a view id by name for views inside dialogs.
     */
    private int id(String name) {
        return BaseUtils.get_R_id(game, name);
    }

    /** Drags the button to the hide zone at the bottom centre (or to the screen's middle) and drops it. */
    private Dialog drag(FloatButton button, boolean toHideZone) {
        DisplayMetrics dm = game.getResources().getDisplayMetrics();
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) button.getLayoutParams();
        long t = SystemClock.uptimeMillis();
        // the button's top left goes to the bottom centre, or to the middle of the screen
        float toX = dm.widthPixels / 2f - at.width / 2f, toY = toHideZone ? dm.heightPixels - at.height : dm.heightPixels / 2f;
        // DOWN at the button's current window position, then MOVE and UP at the target 50 and 100
        // ms later, together form one drag-and-drop gesture.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, toY, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, toY, 0));
        // Returns whatever dialog is latest, which is the earlier one when the drop showed none.
        return ShadowDialog.getLatestDialog();
    }

    /** Whether the button draws its red dot. */
    private static boolean redDot(FloatButton button) {
        // The 100×100 bitmap only gives the canvas something to draw on; Robolectric's canvas
        // shadow records the draw calls.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        button.draw(canvas);
        // Any circle drawn counts as the red dot.
        return shadowOf(canvas).hasDrawnCircle();
    }
}
