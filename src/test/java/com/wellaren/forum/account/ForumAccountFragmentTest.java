package com.wellaren.forum.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.latest.govt.jobs.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.Account;

import forumserver.ForumServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest {
    private static ForumServer forum;

    @BeforeClass
    public static void startForum() throws Exception {
        forum = new ForumServer(8765);
    }

    @AfterClass
    public static void stopForum() {
        forum.stop();
    }

    private static ApplicationContext app() {
        return (ApplicationContext) RuntimeEnvironment.getApplication();
    }

    /** Opens the account screen of a module, with the given credentials stored first (none when null). */
    static MainActivity open(long moduleId, String username, String password) throws Exception {
        Account account = app().forumDataManager.getAccount(moduleId);
        app().credentials.setUsername(account, username);
        app().credentials.setPassword(account, password);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("ARG_MODULE_ID", moduleId)).setup().get();
        settle();
        return activity;
    }

    /** Runs the queued background tasks and what they post to the main thread. */
    static void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            FutureTask<Void> done = new FutureTask<>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(done);
            done.get();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The header title and row labels of a card. */
    static List<String> card(MainActivity activity, int cardId) {
        ViewGroup card = activity.findViewById(cardId);
        List<String> texts = new ArrayList<>();
        texts.add(((TextView) card.getChildAt(0).findViewById(R.id.card_header_title)).getText().toString());
        for (int i = 1; i < card.getChildCount(); i++) {
            texts.add(((TextView) card.getChildAt(i).findViewById(R.id.row_label)).getText().toString());
        }
        return texts;
    }

    @Test
    public void guestSeesSignInAndSignUp() throws Exception {
        MainActivity activity = open(1, null, null);
        assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), card(activity, R.id.card_account));
        assertEquals(Arrays.asList("Forum", "People", "Statistics"), card(activity, R.id.card_forum));
    }

    @Test
    public void signedInUserSeesTheirItems() throws Exception {
        MainActivity activity = open(1, "alice", "wonderland");
        assertEquals(Arrays.asList("alice", "Messages", "Conversations", "Profile", "Sign out"), card(activity, R.id.card_account));
    }
}
