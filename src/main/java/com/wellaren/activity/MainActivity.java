package com.wellaren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/**
 * The start: shows the account screen of the forum module given by ARG_MODULE_ID (module 1 when
 * none is given).
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationContext appContext = (ApplicationContext) getApplicationContext();
        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor(appContext.themeSettings.colorScheme.ActionBarBgColor)));
        if (savedInstanceState == null) {
            showAccount();
        }
    }

    /**
     * Called by the account screen once the user has signed out.
     */
    public void onSignedOut() {
        showAccount();
    }

    /**
     * Sign-in (3) and sign-up (7) are started from here: when one of them succeeds, the account
     * screen is shown again, signed in.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 3 || requestCode == 7) && resultCode == RESULT_OK) {
            showAccount();
        }
    }

    private void showAccount() {
        Bundle arguments = new Bundle();
        arguments.putLong("ARG_MODULE_ID", getIntent().getLongExtra("ARG_MODULE_ID", 1));
        ForumAccountFragment fragment = new ForumAccountFragment();
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
