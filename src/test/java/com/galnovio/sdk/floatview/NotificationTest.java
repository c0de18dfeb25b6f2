/*
 * Drives the notice list, notice detail and common-questions screens under Robolectric against the
 * server held by SdkTest. Each test seeds the server, either logs in or initialises with no user,
 * and starts the screen with a plain Intent from the game activity. It then polls with waitFor
 * until the asynchronous loads have filled the views, and only then asserts.
 */
package com.galnovio.sdk.floatview;

import com.galnovio.sdk.uc.OlderScreensTest;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galnovio.sdk.Gfan;
import com.galnovio.sdk.SdkTest;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Notifications with their detail, and the common questions: screens a game opens by an Intent. */
public class NotificationTest extends SdkTest {

    /**
     * Runs the activity through its full create, start and resume lifecycle, with an Intent from
     * the game activity as a game launching the screen would use.
     */
    private <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type, new Intent(game, type)).setup().get();
    }

    private static TextView text(View root, String id) {
        return view(root, id);
    }

    private static String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    /**
     * The RecyclerView binds rows lazily, so this waits until position i has a holder; asking
     * straight away can return null.
     */
    private static RecyclerView.ViewHolder row(NotificationActivity n, int i) throws Exception {
        RecyclerView list = view(n, "rv_notification_list");
        waitFor(() -> list.findViewHolderForAdapterPosition(i) != null);
        return list.findViewHolderForAdapterPosition(i);
    }

    @Test
    public void notificationsListTheNoticesAndOpenTheirDetail() throws Exception {
        server.addUser("alice01", "secret1");
        int id = server.addNotice("活动", "周末双倍经验。");
        OlderScreensTest.logIn(game, "alice01", "secret1");
        NotificationActivity n = start(NotificationActivity.class);
        waitFor(() -> ((RecyclerView) view(n, "rv_notification_list")).getAdapter() != null);
        // The list holds three items, and the notice added above is the one at position 2.
        assertEquals(3, ((RecyclerView) view(n, "rv_notification_list")).getAdapter().getItemCount());
        TextView title = text(row(n, 2).itemView, "tv_notification_title");
        // The title row shows the notice id and its title joined by a dot, and it is white while
        // unread.
        assertEquals(id + ".活动", title.getText().toString());
        assertEquals(Color.WHITE, title.getCurrentTextColor());

        row(n, 2).itemView.performClick();
        NotificationDetailActivity d = open(n, NotificationDetailActivity.class);
        waitFor(() -> text(d, "tv_notification_title").equals("活动"));
        assertEquals("周末双倍经验。", text(d, "tv_notification_content"));
        d.finish();
        // receiveResult hands the finished detail's result back to the list, and idling the main
        // looper lets the list's update run before the colour is checked.
        shadowOf(n).receiveResult(d.getIntent(), shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        shadowOf(n.getMainLooper()).idle();
        assertEquals(Color.GRAY, text(row(n, 2).itemView, "tv_notification_title").getCurrentTextColor());

        NotificationActivity again = start(NotificationActivity.class); // the server keeps it read
        waitFor(() -> ((RecyclerView) view(again, "rv_notification_list")).getAdapter() != null);
        assertEquals(Color.GRAY, text(row(again, 2).itemView, "tv_notification_title").getCurrentTextColor());
        // Position 0 was never opened, so it stays white; only the opened notice changes colour,
        // and that survives a fresh fetch.
        assertEquals(Color.WHITE, text(row(again, 0).itemView, "tv_notification_title").getCurrentTextColor());
    }

    @Test
    public void notificationsWithoutALoggedInUserShowNone() throws Exception {
        // With init but no login, the list screen ends with its no-data tip visible.
        Gfan.init(game, null);
        NotificationActivity n = start(NotificationActivity.class);
        TextView tip = view(n, "tv_no_data");
        waitFor(() -> tip.getVisibility() == View.VISIBLE);
        assertEquals("暂无通知", tip.getText().toString());
    }

    @Test
    public void commonQuestionsShowTheServersTexts() throws Exception {
        Gfan.init(game, null);
        NomalQuestionActivity q = start(NomalQuestionActivity.class);
        waitFor(() -> text(q, "tv_questions_content").startsWith("1. 忘记密码"));
        assertEquals("常见问题", text(q, "tv_nomalquestion_title"));
        assertEquals("如果没能解决您的问题，请联系客服。客服QQ：10000", text(q, "tv_nomalquestion_communication"));
    }
}
