/*
 * Drives the forum account screen end to end under Robolectric, against a local forum server on
 * port 8765 that is started once for the class. Helpers open MainActivity for a module with chosen
 * stored credentials. settle() then runs the background loads and their main-thread callbacks
 * before the tests read the cards, the menu and the started intents. The forum session lives in
 * the single ForumDataManager, so a sign-in during one open carries into later opens in the same
 * test, and several tests rely on that.
 */
package com.wellaren.forum.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.latest.govt.jobs.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.*;
import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.ForumDataManager;
import com.wellaren.model.forum.Account;

import forumserver.ForumServer;
import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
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

    /** Runs the queued background tasks and what they post to the main thread. */
    static void settle() throws Exception {
        // Each round drains the main looper, where finished tasks deliver results and may start
        // new tasks. It then waits on an empty task queued behind everything on the serial
        // executor, so done.get() returns only once all earlier tasks have run. Three rounds cover
        // hand-offs between main thread and background up to that depth, and the final idle
        // delivers the last results.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            FutureTask<Void> done = new FutureTask<>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(done);
            done.get();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Holds the background tasks queued after this call until the latch is counted down. */
    private static CountDownLatch holdBackgroundTasks() {
        CountDownLatch held = new CountDownLatch(1);
        // The serial executor runs one task at a time, so every task queued after this one waits
        // until the latch opens; a test that never counts down would hang in settle().
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                held.await();
            } catch (InterruptedException ignored) {
            }
        });
        return held;
    }

    /** Opens the account screen of a module, with the given credentials stored first (none when null). */
    static MainActivity launch(long moduleId, String username, String password) {
        Account account = app().forumDataManager.getAccount(moduleId);
        // The credentials are stored before the activity is built so that the screen's first load
        // reads them; null removes any earlier value.
        app().credentials.setUsername(account, username);
        app().credentials.setPassword(account, password);
        // setup() takes the activity through create, start, resume and visible, and does not wait
        // for the work the screen starts.
        return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("ARG_MODULE_ID", moduleId)).setup().get();
    }

    /** Opens the account screen as launch does, and waits for its load. */
    static MainActivity open(long moduleId, String username, String password) throws Exception {
        MainActivity activity = launch(moduleId, username, password);
        settle();
        return activity;
    }

    /** The header title and row labels of a card. */
    static List<String> card(Activity activity, int cardId) {
        ViewGroup card = activity.findViewById(cardId);
        List<String> texts = new ArrayList<>();
        // Child 0 is the header, read through card_header_title, and every later child is a row
        // read through row_label, so the list gives the title first and then the row labels in
        // screen order.
        for (int i = 0; i < card.getChildCount(); i++) {
            texts.add(((TextView) card.getChildAt(i).findViewById(i == 0 ? R.id.card_header_title : R.id.row_label)).getText().toString());
        }
        return texts;
    }

    /**
     * A label that is not on the card gives index -1; getChildAt then returns null and the test
     * fails with a NullPointerException.
     */
    private static void tap(Activity activity, int cardId, String label) {
        ((ViewGroup) activity.findViewById(cardId)).getChildAt(card(activity, cardId).indexOf(label)).performClick();
    }

    private static Intent assertStarted(Class<?> screen, long moduleId) {
        // Intents started through the application are queued in order and each call takes the next
        // one, so taps and these checks must alternate.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(moduleId, intent.getLongExtra("ARG_MODULE_ID", -1));
        return intent;
    }

    private static ForumAccountFragment fragment(MainActivity activity) {
        return (ForumAccountFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static MenuItem search(MainActivity activity) {
        return shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search);
    }

    @Test
    public void layoutFollowsPrimaryBgColorAndProgressFadesOut() throws Exception {
        app().themeSettings.colorScheme.PrimaryBgColor = "DARK";
        // The expected colours show that only the exact value "DARK" selects the dark 0xFF121212
        // background, while "dark" gets the light 0xFFEEEEEE one.
        assertEquals(0xFF121212, ((ColorDrawable) fragment(open(1, null, null)).getView().getBackground()).getColor());
        app().themeSettings.colorScheme.PrimaryBgColor = "dark";
        // With the load held, the screen is caught mid-load: the progress view is shown and the
        // account card is still gone.
        CountDownLatch held = holdBackgroundTasks();
        MainActivity light = launch(1, null, null);
        assertEquals(View.VISIBLE, light.findViewById(R.id.progress).getVisibility());
        assertEquals(View.GONE, light.findViewById(R.id.card_account).getVisibility());
        held.countDown();
        settle();
        assertEquals(0xFFEEEEEE, ((ColorDrawable) fragment(light).getView().getBackground()).getColor());
        assertEquals(View.VISIBLE, light.findViewById(R.id.card_forum).getVisibility());
        assertEquals(View.GONE, light.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void failedSignInIsLoggedAndShowsTheSignedOutCards() throws Exception {
        MainActivity activity = open(1, "alice", "wrong");
        assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), card(activity, R.id.card_account));
        String avatar = ((SimpleDraweeView) activity.findViewById(R.id.card_header_ico)).getController().toString();
        assertTrue(avatar.contains("uri=res:/" + R.drawable.default_avatar_light + ","));
        // The refused sign-in leaves at least one log line under the app's tag.
        assertFalse(ShadowLog.getLogsForTag("wellaren").isEmpty());
        // Module 2 with no credentials is expected to show no Sign up row, so that row follows the
        // module's settings, not the sign-in outcome.
        assertEquals(Arrays.asList("Account", "Sign in"), card(open(2, null, null), R.id.card_account));
    }

    @Test
    public void signedInItemsFollowTheSettings() throws Exception {
        MainActivity activity = open(1, "bob", "builder");
        assertEquals(Arrays.asList("bob", "Messages", "Conversations", "Profile", "Sign out"), card(activity, R.id.card_account));
        String avatar = ((SimpleDraweeView) activity.findViewById(R.id.card_header_ico)).getController().toString();
        assertTrue(avatar.contains("uri=http://localhost:8765/avatars/bob.png,"));
        // Module 3 is opened with no stored credentials, yet the signed-in user is expected,
        // because the session from the sign-in above is still held by the shared ForumDataManager.
        // Its card lacks Messages, following module 3's settings.
        assertEquals(Arrays.asList("bob", "Conversations", "Profile", "Sign out"), card(open(3, null, null), R.id.card_account));

        tap(activity, R.id.card_account, "Messages");
        assertStarted(ForumMessageActivity.class, 1);
        tap(activity, R.id.card_account, "Conversations");
        assertStarted(ForumConversationActivity.class, 1);
        tap(activity, R.id.card_account, "Profile");
        Intent profile = assertStarted(ForumProfileActivity.class, 1);
        assertEquals("bob", profile.getStringExtra("ARG_USER_NAME"));
        // The profile screen receives the user's id and name from the loaded account; 8 is the id
        // the forum returns for this user.
        assertEquals(8, profile.getLongExtra("ARG_USER_ID", -1));
    }

    @Test
    public void signInAndSignUpReturnTheirResultsToTheActivity() throws Exception {
        MainActivity activity = open(1, null, null);
        tap(activity, R.id.card_account, "Sign up");
        IntentForResult signUp = shadowOf(activity).getNextStartedActivityForResult();
        // Request codes 7 and 3 are the ones that MainActivity.onActivityResult reacts to.
        assertEquals(7, signUp.requestCode);
        assertEquals(ForumSignUpActivity.class.getName(), signUp.intent.getComponent().getClassName());
        tap(activity, R.id.card_account, "Sign in");
        IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3, signIn.requestCode);
        assertEquals(1, signIn.intent.getLongExtra("ARG_MODULE_ID", -1));

        // The sign-in screen is built from the same intent that the account screen sent, so it
        // reads the same module id.
        ForumSignInActivity screen = Robolectric.buildActivity(ForumSignInActivity.class, signIn.intent).setup().get();
        EditText password = screen.findViewById(R.id.password);
        ((EditText) screen.findViewById(R.id.username)).setText("alice");
        password.setText("wrong");
        screen.findViewById(R.id.sign_in).performClick();
        settle();
        // A refused sign-in leaves the screen open with the error on the password field, and
        // nothing is stored.
        assertEquals("Wrong name or password", password.getError().toString());
        assertFalse(screen.isFinishing());
        password.setText("wonderland");
        screen.findViewById(R.id.sign_in).performClick();
        settle();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        assertEquals("alice", app().credentials.getUsername(app().forumDataManager.getAccount(1)));

        // Handing RESULT_OK back for request 3 makes MainActivity replace the fragment, which
        // loads again with the new session and the stored name.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        settle();
        assertEquals("alice", card(activity, R.id.card_account).get(0));
    }

    @Test
    public void signOutAsksThenEndsTheSession() throws Exception {
        MainActivity activity = open(1, "alice", "wonderland");
        tap(activity, R.id.card_account, "Sign out");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals("alice", card(activity, R.id.card_account).get(0));

        ForumDataManager oldSession = new ForumDataManager("http://localhost:8765/");
        // A second manager that shares the current cookies lets the test check, after sign-out,
        // that the forum itself ended the session. Its request then gets a non-200 answer, which
        // send turns into an IOException.
        oldSession.sessionCookies = app().forumDataManager.sessionCookies;
        tap(activity, R.id.card_account, "Sign out");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), card(activity, R.id.card_account));
        // Sign-out also removes the stored password, so a later open does not sign in again.
        assertNull(app().credentials.getPassword(app().forumDataManager.getAccount(1)));
        assertThrows(IOException.class, () -> oldSession.loadAccount(1));

        app().credentials.setUsername(app().forumDataManager.getAccount(1), "alice");
        app().credentials.setPassword(app().forumDataManager.getAccount(1), "wonderland");
        ForumAccountFragment signedIn = new ForumAccountFragment();
        signedIn.setArguments(activity.getIntent().getExtras());
        // A plain AppCompatActivity host has no onSignedOut, so this checks that the signed-out
        // cards appear without MainActivity.
        AppCompatActivity otherHost = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        otherHost.getSupportFragmentManager().beginTransaction().add(android.R.id.content, signedIn).commitNow();
        settle();
        tap(otherHost, R.id.card_account, "Sign out");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), card(otherHost, R.id.card_account));
    }

    @Test
    public void peopleNeedsGuestAccessOrASignedInUserAndIsNotHidden() throws Exception {
        MainActivity guest = open(2, null, null);
        assertEquals(Arrays.asList("Forum", "Statistics"), card(guest, R.id.card_forum));
        tap(guest, R.id.card_forum, "Statistics");
        assertStarted(ForumStatisticsActivity.class, 2);
        assertEquals(Arrays.asList("Forum", "Statistics"), card(open(3, "bob", "builder"), R.id.card_forum));
        // This open has no credentials, but the session from the module 3 sign-in above is still
        // held, so People now appears for the signed-in user.
        MainActivity signedIn = open(2, null, null);
        assertEquals(Arrays.asList("Forum", "People", "Statistics"), card(signedIn, R.id.card_forum));
        tap(signedIn, R.id.card_forum, "People");
        assertStarted(ForumPeopleActivity.class, 2);
        assertEquals(Arrays.asList("Forum", "People", "Statistics"), card(open(1, null, null), R.id.card_forum));
    }

    @Test
    public void refreshLoadsAgainOnceTheForumAnswers() throws Exception {
        forum.stop();
        // With the forum stopped, this open ends signed out and the card shows only Sign in.
        MainActivity activity = open(1, "alice", "wonderland");
        assertEquals(Arrays.asList("Account", "Sign in"), card(activity, R.id.card_account));
        // The static field is replaced so that stopForum stops the new server.
        forum = new ForumServer(8765);
        // The refresh menu item loads again without reopening the screen, and this time the stored
        // credentials sign in.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        settle();
        assertEquals("alice", card(activity, R.id.card_account).get(0));
    }

    @Test
    public void searchFollowsTheAccountAndItsIconsTheBar() throws Exception {
        assertFalse(search(open(1, null, null)).isVisible());
        MenuItem guestSearch = search(open(2, null, null));
        assertTrue(guestSearch.isVisible());
        assertEquals(R.drawable.ic_search_white_24dp, shadowOf(guestSearch.getIcon()).getCreatedFromResId());

        // For "#FFFFFF", ColorUtils.getBrightness computes (255*299 + 255*587 + 255*114) / 1000 =
        // 255, which is not below 128, and returns Color.BLACK, matching the black icon expected
        // below.
        app().themeSettings.colorScheme.ActionBarBgColor = "#FFFFFF";
        CountDownLatch held = holdBackgroundTasks(); // The menu is built before the load ends.
        MainActivity activity = launch(1, "alice", "wonderland");
        // The menu already exists while the load is held, with search hidden, so the end of the
        // load must update it.
        assertFalse(search(activity).isVisible());
        held.countDown();
        settle();
        MenuItem search = search(activity);
        assertTrue(search.isVisible());
        assertEquals(R.drawable.ic_search_black_24dp, shadowOf(search.getIcon()).getCreatedFromResId());
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("kittens", true);
        // Submitting the query starts the search screen with that query and collapses the search
        // view.
        assertEquals("kittens", assertStarted(ForumSearchActivity.class, 1).getStringExtra("ARG_SEARCH_QUERY"));
        assertFalse(search.isActionViewExpanded());
    }

    @Test
    public void onlyRequest111Reloads() throws Exception {
        MainActivity activity = open(1, null, null);
        CardViewNative card = activity.findViewById(R.id.card_account);
        Card loaded = card.getCard();
        // Request 112 must leave the loaded card object in place, and only 111 makes a new one;
        // both are checked by identity, not by content.
        fragment(activity).onActivityResult(112, Activity.RESULT_OK, null);
        settle();
        assertSame(loaded, card.getCard());
        fragment(activity).onActivityResult(111, Activity.RESULT_OK, null);
        settle();
        assertNotSame(loaded, card.getCard());
    }
}
