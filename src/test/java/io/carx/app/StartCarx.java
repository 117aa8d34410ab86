/*
 * Resolves the launch intent from the package manager, builds that activity through its lifecycle
 * with Robolectric, and follows one redirect if it started another activity. texts then walks the
 * view tree of the final screen, collecting each visible TextView's text or hint. The server is
 * stopped in finally, even when building a screen throws.
 */
package io.carx.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The app's start: runs the CarX server stand-in, launches the manifest's LAUNCHER activity and prints the screen it shows.
// Run with: mvn -q test -Dtest=StartCarx
@RunWith(RobolectricTestRunner.class)
public class StartCarx {

    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity activity = show(launch);
            // Only one hop is followed: if the second screen starts yet another, the second screen
            // is still the one printed.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = show(next);
            }
            StringBuilder screen = new StringBuilder("Screen: " + activity.getClass().getName() + "\n");
            texts(activity.getWindow().getDecorView(), screen);
            System.out.println(screen);
        } finally {
            TestSupport.stopServer();
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity show(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start, post-create, resume and visible, so the returned activity is
        // fully shown.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void texts(View view, StringBuilder out) {
        // A view that isn't visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint, so unfilled fields still print what they ask for;
            // with neither, nothing is added. Buttons and EditTexts are TextViews, so they print
            // too.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                out.append("  ").append(view.getClass().getSimpleName()).append(": ").append(shown).append("\n");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
