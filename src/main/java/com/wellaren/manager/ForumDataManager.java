package com.wellaren.manager;

import android.text.TextUtils;

import com.wellaren.model.forum.Account;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * Talks to the forum over HTTP and JSON, and holds each module's account and the forum session.
 * Every call blocks: run them off the main thread.
 */
public final class ForumDataManager {
    /** The session id that the forum gave at sign-in; null when there is none. */
    public String session;
    /** The cookies sent back to the forum with each request. */
    public List<String> sessionCookies;

    private final String forumUrl;
    private final Map<Long, Account> accounts = new HashMap<>();

    public ForumDataManager(String forumUrl) {
        this.forumUrl = forumUrl;
    }

    public synchronized Account getAccount(long moduleId) {
        Account account = accounts.get(moduleId);
        if (account == null) {
            account = new Account(moduleId);
            accounts.put(moduleId, account);
        }
        return account;
    }

    public boolean hasSession() {
        return session != null;
    }

    public void loadSettings(long moduleId) throws IOException, JSONException {
        JSONObject json = read(send("settings?module=" + moduleId, null));
        Account.Settings settings = new Account.Settings();
        settings.signUpEnabled = json.optString("signUpEnabled");
        settings.guestPeopleEnabled = json.optString("guestPeopleEnabled");
        settings.guestSearchEnabled = json.optString("guestSearchEnabled");
        settings.messagesEnabled = json.optString("messagesEnabled");
        settings.conversationsEnabled = json.optString("conversationsEnabled");
        settings.peopleHidden = json.optString("peopleHidden");
        getAccount(moduleId).settings = settings;
    }

    /** Throws when the forum refuses the name or password. */
    public void signIn(String username, String password) throws IOException {
        if (username == null || password == null) {
            throw new IOException("No forum credentials stored");
        }
        HttpURLConnection connection = send("signin", "username=" + URLEncoder.encode(username, "UTF-8")
                + "&password=" + URLEncoder.encode(password, "UTF-8"));
        String cookie = connection.getHeaderField("Set-Cookie").split(";")[0];
        connection.disconnect();
        sessionCookies = Collections.singletonList(cookie);
        session = cookie.substring(cookie.indexOf('=') + 1);
    }

    public void loadAccount(long moduleId) throws IOException, JSONException {
        JSONObject json = read(send("account", null));
        Account.User user = new Account.User();
        user.id = json.getLong("id");
        user.name = json.getString("name");
        user.avatarUrl = json.optString("avatarUrl");
        getAccount(moduleId).user = user;
    }

    /** Ends the forum session; false when the forum did not end it. */
    public boolean clearAccount(long moduleId) {
        getAccount(moduleId).user = null;
        try {
            send("signout", "").disconnect();
            return true;
        } catch (IOException ex) {
            return false;
        }
    }

    /** GETs the path, or POSTs the form, with the session cookies; throws unless the answer is 200. */
    private HttpURLConnection send(String path, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(forumUrl + path).openConnection();
        if (sessionCookies != null) {
            connection.setRequestProperty("Cookie", TextUtils.join("; ", sessionCookies));
        }
        if (form != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("The forum answered " + code + " to " + path);
        }
        return connection;
    }

    private static JSONObject read(HttpURLConnection connection) throws IOException, JSONException {
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return new JSONObject(scanner.useDelimiter("\\A").next());
        } finally {
            connection.disconnect();
        }
    }
}
