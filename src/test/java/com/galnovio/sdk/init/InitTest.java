/*
 * Tests Gfan.init against the stub server: the splash stores the device's channel tag and checks
 * the notice data, then either starts AfficheActivity or calls the listener's onComplete.
 * initUntilSplashEnd runs that sequence up to the splash's end and returns the notice screen if
 * one was started, and close dismisses it, checks onComplete ran exactly once and resets the count
 * so init can run again in the same test. With the Status package type the splash opens
 * InviteActivity first, and completion waits for its result.
 */
package com.galnovio.sdk.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.galnovio.sdk.Gfan;
import com.galnovio.sdk.SdkTest;
import com.galnovio.sdk.init.affiche.AfficheActivity;
import com.galnovio.sdk.kit.GfanWebView;
import com.galnovio.sdk.util.IOUtil;
import com.galnovio.sdk.util.PathUtil;
import com.galnovio.sdk.util.StatisticUtil;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Gfan.init: splash with the channel tag, the cached notice page, then onComplete. */
public class InitTest extends SdkTest {

    /**
     * A one-element array lets the anonymous listener count onComplete calls.
     */
    private final int[] completed = new int[1];

    private final InitControl.Listener listener = new InitControl.Listener() {
        @Override
        public void onComplete() {
            completed[0]++;
        }
    };

    /** Runs Gfan.init up to the splash's end; returns the notice page shown then, or null. */
    private AfficheActivity initUntilSplashEnd(final String page) throws Exception {
        Gfan.init(game, listener);
        final SplashActivity splash = open(game, SplashActivity.class);
        // Waits for the stored channel, the answered notice request and, when a page is given,
        // that page in the notice cache file; null skips the cache check for runs where the cached
        // copy must stay as it was.
        waitFor(() -> "ch1".equals(StatisticUtil.getChannel(splash)) && answered("affiche")
                && (page == null || IOUtil.readFile(PathUtil.AFFICHE_CONTENT).contains(page)));
        idleFor(3000);
        assertTrue(splash.isFinishing());
        // No started activity means no notice screen, and the splash then completes on its own.
        return shadowOf(game).peekNextStartedActivity() == null ? null : open(game, AfficheActivity.class);
    }

    private void statusPackage() {
        // Must run before Gfan.init so the splash sees the Status type and asks for an invite
        // code.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData.putString("gfan_package_type", "Status");
    }

    private static boolean shows(AfficheActivity affiche, String page) {
        WebView web = ((GfanWebView) view(affiche, "webview1")).getWebView();
        // Checks the HTML handed to loadDataWithBaseURL, so it shows the cached page was displayed
        // rather than a URL loaded.
        return shadowOf(web).getLastLoadDataWithBaseURL().data.contains(page);
    }

    private void close(AfficheActivity affiche) {
        view(affiche, "tv_cancel").performClick();
        assertTrue(affiche.isFinishing());
        // Time is advanced before counting so that a late second onComplete would be caught.
        idleFor(3000);
        assertEquals(1, completed[0]);
        completed[0] = 0;
    }

    @Test
    public void initShowsSplashStoresChannelThenNoticeThenCompletes() throws Exception {
        server.setDeviceChannel("ch1");
        server.setAffiche(7, 100, "<p>notice one</p>");
        AfficheActivity affiche = initUntilSplashEnd("<p>notice one</p>");
        assertEquals("ch1", StatisticUtil.getChannel(game));
        // onComplete waits while the notice is open.
        assertEquals(0, completed[0]);
        assertTrue(shows(affiche, "<p>notice one</p>"));
        // the cached page fails to load: the live page is loaded instead
        WebView web = ((GfanWebView) view(affiche, "webview1")).getWebView();
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", "about:blank");
        // The live address carries the notice id 7 given to setAffiche.
        assertEquals(server.url() + "/content/affiche?id=7", shadowOf(web).getLastLoadedUrl());
        close(affiche);
    }

    @Test
    public void withoutNoticeCompletesOnceAtSplashEnd() throws Exception {
        server.setDeviceChannel("ch1");
        assertNull(initUntilSplashEnd(null));
        // Ten more seconds show that onComplete is not called again later.
        idleFor(10000);
        assertEquals(1, completed[0]);
    }

    @Test
    public void offlineChannelLookupStillEndsSplashAndCompletes() throws Exception {
        // With the server down the channel lookup fails, but the splash still ends, completes once
        // and stores no channel.
        server.stop();
        Gfan.init(game, listener);
        SplashActivity splash = open(game, SplashActivity.class);
        waitFor(() -> answered("get_channel_tag_by_device"));
        idleFor(3000);
        assertTrue(splash.isFinishing());
        assertEquals(1, completed[0]);
        assertNull(StatisticUtil.getChannel(game));
    }

    @Test
    public void newNoticeVersionReplacesCachedPageSameVersionKeepsIt() throws Exception {
        server.setDeviceChannel("ch1");
        server.setAffiche(7, 100, "<p>old</p>");
        close(initUntilSplashEnd("<p>old</p>"));

        // same id and time: the cached page is shown, not fetched again
        server.setAffiche(7, 100, "<p>changed, same version</p>");
        AfficheActivity affiche = initUntilSplashEnd(null);
        assertTrue(shows(affiche, "<p>old</p>"));
        close(affiche);

        // A later time value for the same id counts as a new version, so the new page is fetched,
        // cached and shown.
        server.setAffiche(7, 200, "<p>new</p>");
        affiche = initUntilSplashEnd("<p>new</p>");
        assertTrue(shows(affiche, "<p>new</p>"));
        close(affiche);
    }

    @Test
    public void statusPackageSkippedOfflineEndsInviteAndSplash() throws Exception {
        statusPackage();
        server.stop();
        Gfan.init(game, listener);
        SplashActivity splash = open(game, SplashActivity.class);
        final Activity invite = open(splash, InviteActivity.class);
        view(invite, "skipBtn").performClick();
        waitFor(invite::isFinishing);
        assertNull(StatisticUtil.getChannel(invite));
        // onComplete runs only once the invite screen's result reaches the splash.
        shadowOf(splash).receiveResult(invite.getIntent(), Activity.RESULT_CANCELED, null);
        assertEquals(1, completed[0]);
    }

    @Test
    public void statusPackageAsksInviteCodeAgainOnReturnRefusesWrongStoresRight() throws Exception {
        statusPackage();
        server.setDeviceChannel("device");
        server.addChannelKey("KEY42", "ch42");
        Gfan.init(game, listener);
        SplashActivity splash = open(game, SplashActivity.class);
        ActivityController<InviteActivity> screen = openController(splash, InviteActivity.class);
        screen.pause().stop().restart().start().resume(); // the user leaves and comes back
        final Activity invite = screen.get();
        // After leaving and returning, the invite screen is still shown.
        assertEquals(View.VISIBLE, invite.getWindow().getDecorView().getVisibility());

        EditText code = view(invite, "inviteEdit");
        code.setText("WRONG");
        view(invite, "okBtn").performClick();
        // An unknown code gives a toast, keeps the screen open and stores no channel.
        waitFor(() -> "邀请码无效，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(invite.isFinishing());
        assertNull(StatisticUtil.getChannel(invite));

        code.setText("KEY42");
        view(invite, "okBtn").performClick();
        waitFor(invite::isFinishing);
        // A known key stores the channel the server maps it to.
        assertEquals("ch42", StatisticUtil.getChannel(invite));

        shadowOf(splash).receiveResult(invite.getIntent(), Activity.RESULT_CANCELED, null);
        // Even a cancelled result finishes the splash and completes once.
        assertTrue(splash.isFinishing());
        assertEquals(1, completed[0]);
    }
}
