/*
 * Reads a name and password, sends them to the forum on a background task, and acts on the outcome
 * back on the main thread. A tap on sign_in builds a SignInTask from the fields' text at that
 * moment. Its doInBackground calls ForumDataManager.signIn, which sets the shared session on
 * success. Its onPostExecute then either stores the credentials against the module's Account and
 * returns RESULT_OK to the opener, or puts the error on the password field. Each tap starts a new
 * task, and AsyncTask's serial executor runs them one after another.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.latest.govt.jobs.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.Account;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.LogUtils;

/**
 * Signs in at the forum of the module given by ARG_MODULE_ID. On success the name and password are
 * stored as the module's credentials and the screen finishes with RESULT_OK; a refused sign-in is
 * shown on the password field and the screen stays.
 */
public class ForumSignInActivity extends AppCompatActivity {
    private ApplicationContext appContext;
    private Account account;
    private EditText usernameField;
    private EditText passwordField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_sign_in);
        appContext = (ApplicationContext) getApplicationContext();
        // This is the Account object that the shared ForumDataManager keeps for this module id, so
        // the credentials stored below are keyed by the same moduleId that the account screen
        // reads.
        account = appContext.forumDataManager.getAccount(getIntent().getLongExtra("ARG_MODULE_ID", 0));
        usernameField = (EditText) findViewById(R.id.username);
        passwordField = (EditText) findViewById(R.id.password);
        findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SignInTask(usernameField.getText().toString(), passwordField.getText().toString()).execute();
            }
        });
    }

    private final class SignInTask extends BackgroundTask {
        private final String username;
        private final String password;

        SignInTask(String username, String password) {
            this.username = username;
            this.password = password;
        }

        @Override
        protected Object doInBackground() {
            try {
                // Any exception, whether a refused sign-in or a network failure, is logged and
                // reported as false, so onPostExecute only ever receives a Boolean.
                appContext.forumDataManager.signIn(username, password);
                return true;
            } catch (Exception ex) {
                LogUtils.logError(ex);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Object signedIn) {
            if ((Boolean) signedIn) {
                appContext.credentials.setUsername(account, username);
                appContext.credentials.setPassword(account, password);
                setResult(RESULT_OK);
                finish();
            } else {
                passwordField.setError(getString(R.string.sign_in_failed));
            }
        }
    }
}
