/*
 * Holds one module's state as the forum reports it and answers the feature questions that screens
 * ask of it. Settings and user start null and are filled by ForumDataManager's loads. Each check
 * treats missing settings as off, and only the exact string "1" turns a switch on.
 */
package com.wellaren.model.forum;

/**
 * One forum module's account: the forum's settings and the signed-in user, as the forum sends them.
 */
public final class Account {
    public final long moduleId;
    public Settings settings;
    public User user;

    public Account(long moduleId) {
        this.moduleId = moduleId;
    }

    public boolean isSignedIn() {
        // user is set by loadAccount and cleared by clearAccount, so this reflects the last load,
        // not the stored credentials.
        return user != null;
    }

    public boolean canSearch() {
        return settings != null && "1".equals(settings.guestSearchEnabled);
    }

    public boolean canMessage() {
        return settings != null && "1".equals(settings.messagesEnabled);
    }

    public boolean canConversation() {
        return settings != null && "1".equals(settings.conversationsEnabled);
    }

    public boolean isPeopleHidden() {
        return settings != null && "1".equals(settings.peopleHidden);
    }

    /**
     * The forum's switches, each "1" (on) or "0" (off).
     */
    public static final class Settings {
        public String signUpEnabled;
        public String guestPeopleEnabled;
        public String guestSearchEnabled;
        public String messagesEnabled;
        public String conversationsEnabled;
        public String peopleHidden;
    }

    public static final class User {
        public long id;
        public String name;
        public String avatarUrl;
    }
}
