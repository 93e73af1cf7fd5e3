/*
 * Shows a forum module's account screen as two cards: an account card (sign in, sign up, messages,
 * conversations, profile, sign out) and a forum card (people, statistics). Once the host activity
 * exists, the fragment reads the module id, looks up the shared Account, hides both cards and runs
 * LoadCardsTask. That task prepares settings and a session off the main thread, then builds new
 * cards from the account's current state and asks the activity to rebuild the options menu.
 * Refresh, a result with request code 111, and a sign-out outside MainActivity all start the same
 * task again. Row clicks and search submissions open other forum activities, passing the module id
 * as an extra.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.model.forum.Account;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.LogUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.latest.govt.jobs.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the SearchView listeners itself, so the search action view built in
 * onCreateOptionsMenu reports queries and closes back to this fragment.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
    /**
     * Read from the ARG_MODULE_ID argument; it is passed to every data manager call and added as
     * an extra to every activity this fragment starts.
     */
    protected long moduleId;
    /**
     * Cast in onCreate. onCreateView and every card read theme and data through it, so they depend
     * on onCreate having run first, which the fragment lifecycle provides.
     */
    protected ApplicationContext appContext;
    /**
     * Stays null until onCreateOptionsMenu runs; onQueryTextSubmit collapses it after starting a
     * search.
     */
    protected MenuItem searchMenuItem = null;
    private SearchView searchView;

    /**
     * Looked up once per onActivityCreated and shared by the menu, the cards and prepareSession.
     * Sign-out clears its user field in place, so every later reader sees the signed-out state.
     */
    private Account account;
    private CardViewNative accountCard;
    private CardViewNative forumCard;
    /**
     * The most recently started load; each reload replaces it, and the refresh handler checks its
     * status.
     */
    private LoadCardsTask loadTask;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the framework never calls onCreateOptionsMenu or onOptionsItemSelected
        // for this fragment.
        setHasOptionsMenu(true);
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // Only the exact string "DARK" selects the dark layout; any other scheme value falls
        // through to the light one.
        if (appContext.themeSettings.colorScheme.PrimaryBgColor.equals("DARK")) {
            view = inflater.inflate(R.layout.forum_account_dark, null);
        } else {
            view = inflater.inflate(R.layout.forum_account_light, null);
        }

        return view;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        // Bundle.getLong returns 0 when the key is absent, so a missing argument gives module id 0
        // rather than an error.
        this.moduleId = arguments.getLong("ARG_MODULE_ID");
        account = appContext.forumDataManager.getAccount(moduleId);
        // Both cards are found through the activity's view tree and hidden until the first load
        // finishes, so no stale or empty card shows while the session is prepared.
        accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
        accountCard.setVisibility(View.GONE);
        forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
        forumCard.setVisibility(View.GONE);
        loadTask = new LoadCardsTask();
        loadTask.execute();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_browse_option_menu, menu);
        // Any exception during menu setup is logged, and the menu stays as inflated from XML.
        try {
            final MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            searchMenuItem = menu.findItem(R.id.menu_search);
            // Search is hidden when the account can neither search nor is signed in, or when the
            // host is not MainActivity. Example: a signed-in account with canSearch false inside
            // MainActivity still shows search; the same account hosted elsewhere does not.
            if ((!account.canSearch() && !account.isSignedIn()) || !(getActivity() instanceof MainActivity)) {
                searchMenuItem.setVisible(false);
            } else {
                searchMenuItem.setVisible(true);
                // The action view is created from the menu XML; the cast assumes the support
                // SearchView is declared there.
                searchView = (SearchView) searchMenuItem.getActionView();
                try {
                    searchView.setIconifiedByDefault(true);
                    searchView.setQueryHint(getString(R.string.search_hint));
                    // The searchable configuration comes from the host activity's component, so
                    // the search manager's settings apply to the activity rather than this
                    // fragment.
                    SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
                    if (searchManager != null) {
                        SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
                        searchView.setSearchableInfo(info);
                    }
                    searchView.setOnQueryTextListener(this);
                    searchView.setOnCloseListener(this);
                } catch (Exception ex) {
                    LogUtils.logError(ex);
                }

                // Icons are recolored only on this branch; when search is hidden, the refresh item
                // keeps its XML icon. White icons are used when getBrightness maps the parsed
                // action bar color to Color.WHITE, and black icons for any other result. An
                // unparsable color string makes Color.parseColor throw, and the outer catch logs
                // it.
                if (ColorUtils.getBrightness(Color.parseColor(appContext.themeSettings.colorScheme.ActionBarBgColor)) == Color.WHITE) {
                    refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
                    searchMenuItem.setIcon(R.drawable.ic_search_white_24dp);
                } else {
                    refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
                    searchMenuItem.setIcon(R.drawable.ic_search_black_24dp);
                }
            }
        } catch (Exception ex) {
            LogUtils.logError(ex);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // A new load starts only when there is no task or the current one is not running;
                // otherwise the tap does nothing here.
                if (loadTask == null || loadTask.status != BackgroundTask.Status.RUNNING) {
                    loadTask = new LoadCardsTask();
                    loadTask.execute();
                }
                break;
        }
        // The superclass result is returned even for refresh, so the tap is not marked as consumed
        // here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 111 triggers a reload, and it does so regardless of result code or
        // data; all other codes are ignored here.
        if (requestCode == 111) {
            loadTask = new LoadCardsTask();
            loadTask.execute();
        }
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        // Returning false leaves typing to SearchView's default handling; only a submit starts a
        // search.
        return false;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        Intent intent = new Intent(appContext, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", this.moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        appContext.startActivity(intent);
        // Collapsing after launch means the search field is iconified again when the user comes
        // back.
        searchMenuItem.collapseActionView();
        return true;
    }

    @Override
    public final boolean onClose() {
        // Returning false lets SearchView carry out its default close behavior.
        return false;
    }

    /**
     * Shows the progress bar, runs prepareSession in doInBackground, then rebuilds both cards and
     * fades the bar out. onPostExecute does not read the Boolean result, so the cards are rebuilt
     * from whatever state the account has even when preparation failed.
     */
    private final class LoadCardsTask extends BackgroundTask {
        @Override
        protected final void onPreExecute() {
            try {
                // getView() can be null if the view is not yet created or already destroyed; the
                // resulting exception is logged and the bar is simply not shown.
                ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
                progress.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                LogUtils.logError(ex);
            }
        }

        @Override
        protected final Object doInBackground() {
            return prepareSession();
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The fragment may have been detached while the background step ran; stopping here
            // keeps getString and getActivity from being used without a host.
            if (!isAdded()) {
                return;
            }

            // A fresh card is built on every load because initChildren reads the account at init
            // time; reusing the old card would keep the rows from before sign-in or sign-out.
            AccountCard card = new AccountCard(appContext);
            card.init();
            // setCard is used only while the view has no card; once one is attached, each reload
            // hands the newly built card to replaceCard() instead.
            if (accountCard.getCard() == null) {
                accountCard.setCard(card);
            } else {
                accountCard.replaceCard(card);
            }
            accountCard.setVisibility(View.VISIBLE);

            ForumCard newForumCard = new ForumCard(appContext);
            newForumCard.init();
            if (forumCard.getCard() == null) {
                forumCard.setCard(newForumCard);
            } else {
                forumCard.replaceCard(newForumCard);
            }
            forumCard.setVisibility(View.VISIBLE);
            // Search is shown by the account just loaded, so the menu is built again.
            getActivity().invalidateOptionsMenu();

            try {
                // The view can be gone by now even though the fragment is still added, so the fade
                // only runs when a view exists.
                if (getView() != null) {
                    ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
                    Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                    // The bar is hidden only when the fade finishes, so it visibly fades before it
                    // stops taking up space.
                    fadeOut.setAnimationListener(new HideProgressListener(progress));
                    progress.startAnimation(fadeOut);
                }
            } catch (Exception ex) {
                LogUtils.logError(ex);
            }
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Steps run in a fixed order: settings first, then, if no user is loaded, a sign-in with
         * stored credentials when no session exists, and finally the account load. Example: with
         * user null and hasSession() true, sign-in is skipped and only loadAccount runs. Returns
         * true when every step completes and false after logging the first exception.
         */
        private Boolean prepareSession() {
            try {
                if (account.settings == null) {
                    appContext.forumDataManager.loadSettings(moduleId);
                }

                if (account.user == null) {
                    if (!appContext.forumDataManager.hasSession()) {
                        String username = appContext.credentials.getUsername(account);
                        String password = appContext.credentials.getPassword(account);
                        appContext.forumDataManager.signIn(username, password);
                    }

                    appContext.forumDataManager.loadAccount(moduleId);
                }

                return true;
            } catch (Exception ex) {
                LogUtils.logError(ex);
            }

            return false;
        }
    }

    /**
     * Holds the bar that the fade animation targets, so the bar can be hidden once the animation
     * ends.
     */
    final class HideProgressListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public HideProgressListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public final void onAnimationStart(Animation animation) {

        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            // GONE rather than INVISIBLE, so the bar leaves no empty space in the layout after the
            // fade.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Started during sign-out. It asks the data manager to clear this module's account, keeps that
     * result in succeeded, and drops the manager's shared session and cookies.
     */
    private final class ClearSessionTask extends BackgroundTask {
        private boolean succeeded;

        @Override
        protected final void onPreExecute() {

        }

        @Override
        protected final Object doInBackground() {
            succeeded = appContext.forumDataManager.clearAccount(moduleId);
            // These assignments run only after clearAccount returns; if it throws, the session and
            // cookies remain set.
            appContext.forumDataManager.session = null;
            appContext.forumDataManager.sessionCookies = null;
            return null;
        }

        @Override
        protected final void onPostExecute(Object result) {
            try {
                if (isAdded()) {

                }
            } catch (Exception ex) {
                LogUtils.logError(ex);
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }

    /**
     * Account card whose header and rows depend on sign-in state and account capabilities.
     * Example: signed out with signUpEnabled "1" gives Sign in and Sign up; signed in with
     * messaging and conversations gives Messages, Conversations, Profile and Sign out.
     */
    public final class AccountCard extends CardWithList {
        private List<CardWithList.ListObject> items;

        public AccountCard(Context context) {
            super(context);
        }

        @Override
        protected final CardHeader initCardHeader() {
            AccountHeader header = new AccountHeader(mContext);
            // A signed-in user with an empty name still gets the generic title. In that case
            // avatarUrl stays null, so the header shows the default avatar for the theme.
            if (account.isSignedIn() && !TextUtils.isEmpty(account.user.name)) {
                header.mTitle = account.user.name;
                header.avatarUrl = account.user.avatarUrl;
            } else {
                header.mTitle = getString(R.string.account);
            }
            return header;
        }

        @Override
        protected final void initCard() {
            // The empty placeholder is turned off; initChildren always adds at least one row,
            // either Sign in when signed out or Profile and Sign out when signed in.
            setUseEmptyView(false);
        }

        @Override
        protected final List<CardWithList.ListObject> initChildren() {
            // Rows appear in the order they are added here, so the order of these blocks is the
            // order on screen.
            items = new ArrayList<CardWithList.ListObject>();

            if (!account.isSignedIn()) {
                AccountItem item = new AccountItem(this);
                item.label = getString(R.string.sign_in);
                item.action = "SIGNIN";
                item.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }

            // Sign-up is offered only when the forum settings enable it
            if (!account.isSignedIn() && account.settings != null && account.settings.signUpEnabled != null
                    && account.settings.signUpEnabled.equals("1")) {
                AccountItem item = new AccountItem(this);
                item.label = getString(R.string.sign_up);
                item.action = "SIGNUP";
                item.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }

            // Messages and Conversations share one icon and are told apart only by label and
            // action.
            if (account.isSignedIn() && account.canMessage()) {
                AccountItem item = new AccountItem(this);
                item.label = getString(R.string.messages);
                item.action = "MESSAGE";
                item.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(item);
            }

            if (account.isSignedIn() && account.canConversation()) {
                AccountItem item = new AccountItem(this);
                item.label = getString(R.string.conversations);
                item.action = "CONVERSATION";
                item.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(item);
            }

            if (account.isSignedIn()) {
                AccountItem item = new AccountItem(this);
                item.label = getString(R.string.profile);
                item.action = "PROFILE";
                item.iconRes = R.drawable.ic_account_circle_grey600_48dp;
                items.add(item);
            }

            if (account.isSignedIn()) {
                AccountItem item = new AccountItem(this);
                item.label = getString(R.string.sign_out);
                item.action = "SIGNOUT";
                item.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }

            return items;
        }

        @Override
        public final int getChildLayoutId() {

            // Uses the same "DARK" test as onCreateView, so rows match the fragment's layout
            // theme.
            if (appContext.themeSettings.colorScheme.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        @Override
        public final View setupChildView(CardWithList.ListObject item, View view) {
            TextView txtLabel = (TextView) view.findViewById(R.id.row_label);
            TextView txtValue = (TextView) view.findViewById(R.id.row_value);
            ImageView iconView = (ImageView) view.findViewById(R.id.icon);
            AccountItem accItem = (AccountItem) item;
            txtLabel.setText(accItem.label);
            // No item built in initChildren() sets value, so the value column stays empty for these rows.
            txtValue.setText(accItem.value);
            iconView.setImageResource(accItem.iconRes);
            // A fixed, partly transparent blue tint is applied to every row icon in both themes.
            iconView.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }

        /**
         * Header for the account card. It shows the user's avatar loaded through Fresco, or a
         * themed default avatar, next to the title.
         */
        public final class AccountHeader extends CardHeader {
            public String avatarUrl;

            public AccountHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void setupInnerViewElements(View view) {
                if (view != null) {
                    SimpleDraweeView icon = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (icon != null) {
                        try {
                            // An empty or null URL loads the bundled default avatar for the theme;
                            // otherwise the URL is parsed and fetched. Passing the old controller
                            // lets Fresco reuse the view's existing controller, and a failed load
                            // request is logged without affecting the title.
                            if (TextUtils.isEmpty(avatarUrl)) {
                                if (appContext.themeSettings.colorScheme.PrimaryBgColor.equals("DARK")) {
                                    icon.setController(Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark)
                                            .build()).setAutoPlayAnimations(false).setOldController(icon.getController()).build());
                                } else {
                                    icon.setController(Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light)
                                            .build()).setAutoPlayAnimations(false).setOldController(icon.getController()).build());
                                }
                            } else {
                                icon.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build()).setAutoPlayAnimations(false)
                                        .setOldController(icon.getController()).build());
                            }
                        } catch (Exception ex) {
                            LogUtils.logError(ex);
                        }
                    }
                    TextView title = (TextView) view.findViewById(R.id.card_header_title);
                    if (title != null) {
                        title.setText(mTitle);
                        // The title color follows the same "DARK" theme test as the layouts.
                        if (appContext.themeSettings.colorScheme.PrimaryBgColor.equals("DARK")) {
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        /**
         * One row of the account card. The click listener is attached in the constructor, but it
         * reads action only when clicked, so initChildren can set the fields after construction.
         */
        public final class AccountItem extends DefaultListObject {
            public int iconRes;
            public String label;
            public String value;
            public String action;

            public AccountItem(Card parentCard) {
                super(parentCard);
                setOnItemClickListener(new CardWithList.OnItemClickListener() {
                    @Override
                    public final void onItemClick(CardWithList.ListObject accountItem) {
                        AccountItem item = (AccountItem) accountItem;
                        // Action strings must match those set in initChildren(). SETTINGS and PEOPLE are
                        // handled here although this card never adds them. An unknown action does
                        // nothing.
                        if (item.action.equals("MESSAGE")) {

                            Intent intent = new Intent(appContext, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);

                        } else if (item.action.equals("CONVERSATION")) {

                            Intent intent = new Intent(appContext, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);

                        } else if (item.action.equals("SETTINGS")) {

                            Intent intent = new Intent(appContext, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.action.equals("PEOPLE")) {

                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);

                        } else if (item.action.equals("PROFILE")) {
                            // The check is repeated here because sign-out sets account.user to
                            // null in place while an older card and its rows may still be on
                            // screen.
                            if (account.isSignedIn()) {
                                Intent intent = new Intent(appContext, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", account.user.name);
                                intent.putExtra("ARG_USER_ID", account.user.id);
                                appContext.startActivity(intent);
                            }
                        } else if (item.action.equals("SIGNIN")) {
                            Intent intent = new Intent(appContext, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Sign-in (code 3) and sign-up (code 7) are started through the host
                            // activity, so their results are delivered to the activity's
                            // onActivityResult.
                            getActivity().startActivityForResult(intent, 3);
                        } else if (item.action.equals("SIGNUP")) {
                            Intent intent = new Intent(appContext, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(intent, 7);
                        } else if (item.action.equals("SIGNOUT")) {
                            // The No button has a null listener, so it only dismisses the dialog
                            // and leaves the account unchanged.
                            new AlertDialog.Builder(getActivity())
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage(getString(R.string.sign_out_prompt))
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Local state and stored credentials are cleared on
                                            // the main thread before the background clear starts.
                                            // onSignedOut runs without waiting for that task; any
                                            // other host has the cards loaded again after it.
                                            account.user = null;
                                            appContext.credentials.setUsername(account, null);
                                            appContext.credentials.setPassword(account, null);
                                            new ClearSessionTask().execute();
                                            if (getActivity() instanceof MainActivity) {
                                                ((MainActivity) getActivity()).onSignedOut();
                                            } else {
                                                loadTask = new LoadCardsTask();
                                                loadTask.execute();
                                            }
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), null).show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Forum card with a fixed title. A People row appears when the rules allow it, and a
     * Statistics row is always added last.
     */
    public final class ForumCard extends CardWithList {

        private List<CardWithList.ListObject> items;

        public ForumCard(Context context) {
            super(context);
        }

        @Override
        protected final CardHeader initCardHeader() {
            // No code here sets ForumHeader.avatarUrl, so setupInnerViewElements always hides the
            // header icon for this card.
            ForumHeader header = new ForumHeader(mContext);
            header.mTitle = getString(R.string.forum);
            return header;
        }

        @Override
        protected final void initCard() {
            setUseEmptyView(false);
        }

        @Override
        protected final List<CardWithList.ListObject> initChildren() {
            items = new ArrayList<CardWithList.ListObject>();

            //People: shown when settings are loaded, not hidden, and either open to guests or signed in
            if (account.settings != null && !account.isPeopleHidden()
                    && (account.settings.guestPeopleEnabled != null && account.settings.guestPeopleEnabled.equals("1")
                    || account.isSignedIn())) {
                ForumItem peopleItem = new ForumItem(this);
                peopleItem.label = getString(R.string.people);
                peopleItem.action = "PEOPLE";
                peopleItem.iconRes = R.drawable.ic_group_grey600_48dp;
                items.add(peopleItem);
            }

            //Statistics
            ForumItem statItem = new ForumItem(this);
            statItem.label = getString(R.string.statistics);
            statItem.action = "STATISTICS";
            statItem.iconRes = R.drawable.ic_view_list_grey600_18dp;
            items.add(statItem);

            return items;
        }

        @Override
        public final int getChildLayoutId() {

            // Uses the same row layouts as the account card, chosen by the same theme test.
            if (appContext.themeSettings.colorScheme.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        @Override
        public final View setupChildView(CardWithList.ListObject item, View view) {
            TextView txtLabel = (TextView) view.findViewById(R.id.row_label);
            TextView txtValue = (TextView) view.findViewById(R.id.row_value);
            ImageView iconView = (ImageView) view.findViewById(R.id.icon);

            ForumItem forumItem = (ForumItem) item;

            txtLabel.setText(forumItem.label);
            // ForumItem.value is never set in initChildren, so this column is blank for both rows.
            txtValue.setText(forumItem.value);

            iconView.setImageResource(forumItem.iconRes);
            iconView.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }

        public final class ForumItem extends DefaultListObject {
            public int iconRes;
            public String label;
            public String value;
            public String action;

            public ForumItem(Card parentCard) {
                super(parentCard);
                setOnItemClickListener(new CardWithList.OnItemClickListener() {
                    @Override
                    public final void onItemClick(CardWithList.ListObject forumItem) {
                        ForumItem item = (ForumItem) forumItem;
                        // Only STATISTICS and PEOPLE are handled; any other action string does
                        // nothing.
                        if (item.action.equals("STATISTICS")) {
                            Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.action.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        }
                    }
                });
            }
        }

        /**
         * Header for the forum card. It loads an avatar when a URL is set and hides the icon
         * otherwise.
         */
        public final class ForumHeader extends CardHeader {
            public String avatarUrl;

            public ForumHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void setupInnerViewElements(View view) {
                if (view != null) {
                    SimpleDraweeView icon = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (icon != null) {
                        if (!TextUtils.isEmpty(avatarUrl)) {
                            try {
                                icon.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build()).setAutoPlayAnimations(false)
                                        .setOldController(icon.getController()).build());
                            } catch (Exception ex) {
                                LogUtils.logError(ex);
                            }
                        } else {
                            // GONE removes the icon's space, so the title sits at the start of the
                            // header.
                            icon.setVisibility(View.GONE);
                        }
                    }
                    TextView title = (TextView) view.findViewById(R.id.card_header_title);
                    if (title != null) {
                        title.setText(mTitle);
                        if (appContext.themeSettings.colorScheme.PrimaryBgColor.equals("DARK")) {
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }
    }
}
