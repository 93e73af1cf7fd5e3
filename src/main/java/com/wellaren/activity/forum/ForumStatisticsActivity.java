package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** A screen that the account screen opens; its content is not part of this code. */
public class ForumStatisticsActivity extends AppCompatActivity {
}
