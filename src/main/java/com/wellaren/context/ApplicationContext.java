/*
 * Builds the app-wide state once, when the process starts and before any activity. It sets up
 * Fresco's image pipeline, fills the theme colours from string resources, creates the single
 * ForumDataManager for the forum URL and opens the credentials store. Screens reach this state
 * through public fields after casting getApplicationContext(). A change made by one screen, such
 * as a colour or the session, is therefore seen by every screen that reads it later.
 */
package com.wellaren.context;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.latest.govt.jobs.R;
import com.wellaren.manager.ForumDataManager;
import com.wellaren.model.forum.Account;

/**
 * The application: theme settings, the forum data and the stored credentials that every screen reads.
 */
public class ApplicationContext extends Application {
    public ThemeSettings themeSettings;
    public ForumDataManager forumDataManager;
    public Credentials credentials;

    @Override
    public void onCreate() {
        super.onCreate();
        // Fresco's Java pipeline: no native code is loaded.
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true)
                .build();
        // Fresco must be initialised before any SimpleDraweeView is inflated, and doing it here,
        // before any screen exists, guarantees that.
        Fresco.initialize(this, config, null, false);

        themeSettings = new ThemeSettings();
        themeSettings.colorScheme.PrimaryBgColor = getString(R.string.primary_bg_color);
        themeSettings.colorScheme.ActionBarBgColor = getString(R.string.action_bar_bg_color);
        // forum_url is joined directly to request paths such as "signin", so it needs its trailing
        // slash.
        forumDataManager = new ForumDataManager(getString(R.string.forum_url));
        credentials = new Credentials(getSharedPreferences("credentials", MODE_PRIVATE));
    }

    /**
     * Screens opened from this context, outside any activity, start in a new task, as Android
     * requires.
     */
    @Override
    public void startActivity(Intent intent) {
        // addFlags changes the caller's own intent and returns it, so the flag stays set on the
        // object the caller holds.
        super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static final class ThemeSettings {
        public final ColorScheme colorScheme = new ColorScheme();
    }

    public static final class ColorScheme {
        public String PrimaryBgColor;
        public String ActionBarBgColor;
    }

    /**
     * The user name and password that sign in to each module's forum; null removes them.
     */
    public static final class Credentials {
        private final SharedPreferences preferences;

        Credentials(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        public String getUsername(Account account) {
            // Keys are per module, for example "username_1" and "password_1" for module 1, so
            // modules keep separate credentials; a missing key gives null.
            return preferences.getString("username_" + account.moduleId, null);
        }

        public String getPassword(Account account) {
            return preferences.getString("password_" + account.moduleId, null);
        }

        public void setUsername(Account account, String username) {
            // apply writes to disk later, but the in-memory preferences change at once, so a read
            // right after this call sees the new value.
            preferences.edit().putString("username_" + account.moduleId, username).apply();
        }

        public void setPassword(Account account, String password) {
            preferences.edit().putString("password_" + account.moduleId, password).apply();
        }
    }
}
