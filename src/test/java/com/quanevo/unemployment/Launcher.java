/*
 * main runs this class's one test through JUnitCore, prints the stack trace of each failure and
 * exits with 0 or 1 according to the result. start launches the app through AppTestBase's launch,
 * then prints the activity title and the wallpaperTitle text of each row in the main list.
 */
package com.quanevo.unemployment;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (not a test): serves the stub catalogue, starts MyVolley and MainActivity under
 * Robolectric, runs the main looper until the catalogue has loaded and prints what the screen
 * shows. Run it with: mvn -q test-compile exec:exec
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher extends AppTestBase {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = launch();
        System.out.println("Screen: " + activity.getTitle());
        RecyclerView list = mainList(activity);
        // getChildCount counts only the rows the RecyclerView has laid out, so rows beyond the
        // screen are not printed.
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + ((TextView) list.getChildAt(i).findViewById(R.id.wallpaperTitle)).getText());
        }
    }
}
