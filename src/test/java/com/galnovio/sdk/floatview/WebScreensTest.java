/*
 * Tests the gift-centre and card-box screens, whose WebViews expose a JavaScript interface named
 * android. Bridge methods are looked up by name on that object through reflection and invoked the
 * way the page script would call them. Robolectric's shadow WebView records the last URL loaded,
 * which is how loads, token injection and javascript: calls are observed. Login through the bridge
 * is checked against the SdkTest server and local KVUtil storage, and the page-finished and
 * URL-override callbacks are driven directly on the WebViewClient.
 */
package com.galnovio.sdk.floatview;

import com.galnovio.sdk.uc.OlderScreensTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.galnovio.sdk.Gfan;
import com.galnovio.sdk.SdkTest;
import com.galnovio.sdk.uc.CardsBoxActivity;
import com.galnovio.sdk.uc.LoginActivity;
import com.galnovio.sdk.util.KVUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/** Gift centre and card box: their pages, and the JS bridge "android" their pages call to log in. */
public class WebScreensTest extends SdkTest {

    /** What the page's script does: android.androidLogin(name, psd). */
    private static void bridgeLogin(WebView web, String name, String psd) throws Exception {
        // The bridge's class is not named here, so its method is found by name and signature.
        Object bridge = shadowOf(web).getJavascriptInterface("android");
        Method m = bridge.getClass().getMethod("androidLogin", String.class, String.class);
        // setAccessible lets the call succeed even when the bridge class itself is not public.
        m.setAccessible(true);
        m.invoke(bridge, name, psd);
    }

    private static void waitToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void giftCentreLoadsItsPageAndTheBridgeLogsIn() throws Exception {
        server.addUser("alice01", "secret1");
        Gfan.init(game, null);
        Intent intent = new Intent(game, GiftCenterActivity.class).putExtra(GiftCenterActivity.KEY_GAME_PACKAGE_NAME, "com.example.game");
        GiftCenterActivity g = Robolectric.buildActivity(GiftCenterActivity.class, intent).setup().get();
        WebView web = view(g, "wv_gift_list");
        // The list URL is the fixed gift prefix with the game package appended.
        assertEquals(GiftCenterActivity.INTENT_GIFT_URL + "com.example.game", shadowOf(web).getLastLoadedUrl());

        bridgeLogin(web, "alice01", "wrong11");
        waitToast("用户密码错误");
        bridgeLogin(web, "nobody1", "secret1");
        waitToast("用户不存在");
        // Failed bridge logins toast the reason, keep the screen open and store no token.
        assertFalse(g.isFinishing());
        assertEquals("", KVUtil.getCurrentUserToken(g));

        bridgeLogin(web, "alice01", "secret1");
        // A successful login finishes the screen, and the token, id, name and password are then
        // all stored locally.
        waitFor(g::isFinishing);
        assertEquals(server.user("alice01").token, KVUtil.getCurrentUserToken(g));
        assertEquals(server.user("alice01").uid, KVUtil.getCurrentUserID(g));
        assertEquals("alice01", KVUtil.getCurrentUserName(g));
        assertEquals("secret1", KVUtil.getCurrentUserPsd(g));
        assertTrue(g.getSharedPreferences(LoginActivity.SP_USERNAMEHISTORY, Context.MODE_PRIVATE).contains("alice01")); // offered by the login screen
    }

    @Test
    public void giftCentreDetailLinkOpensTheDetailPage() throws Exception {
        server.addUser("alice01", "secret1");
        OlderScreensTest.logIn(game, "alice01", "secret1");
        Intent intent = new Intent(game, GiftCenterActivity.class).putExtra(GiftCenterActivity.KEY_GAME_PACKAGE_NAME, "com.example.game");
        GiftCenterActivity list = Robolectric.buildActivity(GiftCenterActivity.class, intent).setup().get();
        // The game is already logged in, so the detail page should receive this user's token.
        Object bridge = shadowOf((WebView) view(list, "wv_gift_list")).getJavascriptInterface("android");
        Method jump = bridge.getClass().getMethod("androidJumpGiftDetail", String.class, String.class, String.class, String.class,
                String.class, String.class);
        jump.setAccessible(true);
        String detailUrl = "https://cards.example/market/detail?pid=7"; // what the list page hands over for a gift
        jump.invoke(bridge, detailUrl, "7", "Gift", "com.example.game", "Gift 7", "http://cards.example/7.png");
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        // The jump starts a second gift-centre activity, which loads the URL that was handed over.
        WebView web = view(open(list, GiftCenterActivity.class), "wv_gift_list");
        assertEquals(detailUrl, shadowOf(web).getLastLoadedUrl());
        // When a gift-host https page finishes loading, the client calls jslogin with the current
        // token.
        shadowOf(web).getWebViewClient().onPageFinished(web, detailUrl);
        assertEquals("javascript:jslogin(\"" + server.user("alice01").token + "\")", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void onlyTheGiftHostsHttpsPagesGetTheTokenAndOtherLinksOpenInTheBrowser() throws Exception {
        server.addUser("alice01", "secret1");
        OlderScreensTest.logIn(game, "alice01", "secret1");
        String token = server.user("alice01").token;
        // No package extra here; only the client's URL handling is under test.
        GiftCenterActivity gift = Robolectric.buildActivity(GiftCenterActivity.class, new Intent(game, GiftCenterActivity.class)).setup().get();
        WebView web = view(gift, "wv_gift_list");
        // Neither a foreign https host nor the gift host over plain http gets the token when it
        // finishes loading.
        for (String page : new String[] {"https://other.example/market/indexs", "http://cards.example/market/indexs"}) {
            shadowOf(web).getWebViewClient().onPageFinished(web, page);
            assertFalse(shadowOf(web).getLastLoadedUrl().contains(token));
        }
        // A foreign link is consumed (true) and handed to the system as an ACTION_VIEW intent.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://other.example/news"));
        Intent browser = shadowOf(gift).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://other.example/news", browser.getDataString());
        // A gift-host link is not overridden, so the WebView loads it itself.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://cards.example/market/detail?pid=8"));
        assertEquals("https://cards.example/market/detail?pid=8", shadowOf(web).getLastLoadedUrl());

        // The card box loads a foreign URL as given but injects no login script for it.
        Intent other = new Intent(game, CardsBoxActivity.class).putExtra(CardsBoxActivity.KEY_INTENT_URL, "https://other.example/box");
        WebView box = view(Robolectric.buildActivity(CardsBoxActivity.class, other).setup().get(), "wv_cards_list");
        assertEquals("https://other.example/box", shadowOf(box).getLastLoadedUrl());
        shadowOf(box).getWebViewClient().onPageFinished(box, "https://other.example/box");
        assertEquals("https://other.example/box", shadowOf(box).getLastLoadedUrl());
    }

    /** The page's script calls the bridge on a thread of its own: the bridge touches the WebView on the main thread. */
    @Test
    public void bridgeLoadsMoreAndJumpsOnTheMainThread() throws Exception {
        Intent box = new Intent(game, CardsBoxActivity.class).putExtra(CardsBoxActivity.KEY_INTENT_URL, CardsBoxActivity.VALUE_URL_CARD_BOX);
        // Both screens share the bridge behaviour, so each call is checked on each WebView.
        WebView[] webs = {view(Robolectric.buildActivity(GiftCenterActivity.class, new Intent(game, GiftCenterActivity.class)).setup().get(), "wv_gift_list"),
                view(Robolectric.buildActivity(CardsBoxActivity.class, box).setup().get(), "wv_cards_list")};
        for (WebView web : webs) {
            Object bridge = shadowOf(web).getJavascriptInterface("android");
            // Each call pairs with the expected load at the same index in loads.
            String[][] calls = {{"loadMoreDate", "gift"}, {"androidJumpUrl", "https://cards.example/market/detail?pid=9"}};
            String[] loads = {"javascript:getMoreData('gift')", "https://cards.example/market/detail?pid=9"};
            for (int i = 0; i < calls.length; i++) {
                // Remembered so the check below can show that the call changed nothing
                // synchronously.
                String before = shadowOf(web).getLastLoadedUrl();
                Method m = bridge.getClass().getMethod(calls[i][0], String.class);
                m.setAccessible(true);
                String arg = calls[i][1];
                // A separate thread stands for the script's thread; reflection failures are
                // rethrown unchecked because the lambda cannot throw them.
                Thread script = new Thread(() -> {
                    try {
                        m.invoke(bridge, arg);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                });
                script.start();
                // join makes sure the call has returned before checking that it only queued its
                // work.
                script.join();
                assertEquals(before, shadowOf(web).getLastLoadedUrl()); // not from the script's thread
                // Idling the main looper runs what the bridge posted, and only after that is the
                // new URL loaded.
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(loads[i], shadowOf(web).getLastLoadedUrl());
            }
        }
    }

    @Test
    public void cardsBoxLoadsTheUsersBoxAndTheBridgeLogsIn() throws Exception {
        server.addUser("alice01", "secret1");
        server.addUser("bob0001", "secret2");
        OlderScreensTest.logIn(game, "alice01", "secret1");
        String token = server.user("alice01").token;
        Intent intent = new Intent(game, CardsBoxActivity.class).putExtra(CardsBoxActivity.KEY_INTENT_URL, CardsBoxActivity.VALUE_URL_CARD_BOX);
        Activity box = Robolectric.buildActivity(CardsBoxActivity.class, intent).setup().get();
        WebView web = view(box, "wv_cards_list");
        // The box URL carries the logged-in user's token as a query parameter.
        assertEquals(CardsBoxActivity.VALUE_URL_CARD_BOX + "?token=" + token, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl()); // the page has loaded
        assertEquals("javascript:jslogin(\"" + token + "\")", shadowOf(web).getLastLoadedUrl());
        // A finished page also hides the loading spinner.
        assertEquals(View.GONE, view(box, "pb_webview_loading").getVisibility());
        view(box, "tv_card_tab2").performClick();
        // The second tab switches the WebView to a fixed box page.
        assertEquals("https://cards.example/market/boxtao", shadowOf(web).getLastLoadedUrl());

        Object bridge = shadowOf(web).getJavascriptInterface("android"); // a page that logged in itself hands its user over
        Method all = bridge.getClass().getMethod("androidLoginWithAllData", String.class, String.class, String.class, String.class,
                String.class, String.class, String.class, String.class, String.class);
        all.setAccessible(true);
        // The given token and id are stored as they are, with "777" kept as the int 777, and the
        // screen stays open, unlike after a password login.
        all.invoke(bridge, "carol", "", "tok42", "777", "carol", "1", "0", "0", "0");
        assertEquals("tok42", KVUtil.getCurrentUserToken(box));
        assertEquals(777, KVUtil.getCurrentUserID(box));
        assertFalse(box.isFinishing());

        // A password login through the bridge replaces that user and finishes the screen.
        bridgeLogin(web, "bob0001", "secret2");
        waitFor(box::isFinishing);
        assertEquals(server.user("bob0001").token, KVUtil.getCurrentUserToken(box));
        assertEquals("bob0001", KVUtil.getCurrentUserName(box));
    }
}
