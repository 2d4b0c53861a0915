/*
 * Launches one activity under Robolectric with native graphics on a 411 x 820 dp screen, taking
 * its class, action and extras from system properties. After setup and five seconds of looper time
 * it follows one redirect, when the first activity finished after starting another, then draws the
 * decor view to a PNG and prints every visible text, the latest toast and whether the activity
 * finished.
 */
package com.lorlatia.reminders;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on its host, Robolectric: boots RemindersApplication, starts an activity as the
 * launcher does (MainActivity unless -Dstart.activity names another, with -Dstart.action and
 * -Dstart.extras=key=value,... as its intent), resumes it, lets it run a few seconds, saves its
 * window to target/screens/<Activity>.png and prints the texts it shows. Not part of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h820dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("start.activity", "");
        // An empty name, or one starting with $, means MainActivity; a name starting with com. is
        // taken whole and any other is put under the ui package, so main.MainActivity resolves to
        // com.lorlatia.reminders.ui.main.MainActivity.
        Class<?> type = Class.forName(name.isEmpty() || name.startsWith("$")
                ? "com.lorlatia.reminders.ui.main.MainActivity"
                : name.startsWith("com.") ? name : "com.lorlatia.reminders.ui." + name);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        String action = System.getProperty("start.action", "");
        intent.setAction(action.isEmpty() || action.startsWith("$") ? Intent.ACTION_MAIN : action);
        String extras = System.getProperty("start.extras", "");
        if (!extras.isEmpty() && !extras.startsWith("$")) {
            for (String pair : extras.split(",")) {
                // Each pair splits at its first =, so a=b=c gives key a and value b=c; a pair with
                // no = has no kv[1] and the run fails with ArrayIndexOutOfBoundsException.
                String[] kv = pair.split("=", 2);
                // Whole numbers such as -12 go in as int extras; one too large for an int makes
                // parseInt throw.
                if (kv[1].matches("-?\\d+")) {
                    intent.putExtra(kv[0], Integer.parseInt(kv[1]));
                } else {
                    intent.putExtra(kv[0], kv[1]);
                }
            }
        }
        Activity activity = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Only one hop is followed, and only when the first activity both started another and
        // finished; the second gets its own intent and fifteen seconds.
        if (next != null && activity.isFinishing()) {
            System.out.println(type.getSimpleName() + " opened " + next.getComponent().getClassName());
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(15));
        }
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        // Creates target/screens when it is missing; a file of the same name is overwritten.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen " + activity.getClass().getSimpleName() + " saved to " + out);
        printTexts(decor);
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (activity.isFinishing()) {
            System.out.println(activity.getClass().getSimpleName() + " closed itself");
        }
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped with all its children, so texts inside hidden or
        // gone groups are not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
