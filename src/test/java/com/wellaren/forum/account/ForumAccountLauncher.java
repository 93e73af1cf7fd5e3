package com.wellaren.forum.account;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import com.latest.govt.jobs.R;
import com.wellaren.activity.MainActivity;

import forumserver.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README), not a test: the forum stand-in and MainActivity under Robolectric.
 * Prints the cards and the menu items shown, and saves target/account.png. Inputs: -Dmodule
 * (default 1), and -Dusername with -Dpassword, stored as the module's credentials first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForumAccountLauncher {
    @Test
    public void start() throws Exception {
        ForumServer forum = new ForumServer(8765);
        try {
            MainActivity activity = ForumAccountFragmentTest.open(Long.getLong("module", 1),
                    System.getProperty("username"), System.getProperty("password"));
            Thread.sleep(1000); // Fresco fetches the avatar in the background.
            ForumAccountFragmentTest.settle();
            System.out.println("Account card: " + ForumAccountFragmentTest.card(activity, R.id.card_account));
            System.out.println("Forum card: " + ForumAccountFragmentTest.card(activity, R.id.card_forum));
            Menu menu = shadowOf(activity).getOptionsMenu();
            for (int i = 0; i < menu.size(); i++) {
                System.out.println("Menu: " + menu.getItem(i).getTitle() + (menu.getItem(i).isVisible() ? "" : " (hidden)"));
            }

            View screen = activity.getWindow().getDecorView();
            screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap)); // The first draw starts the avatar's fade-in.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/account.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            forum.stop();
        }
    }
}
