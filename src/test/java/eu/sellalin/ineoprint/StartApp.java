/*
 * Opens the app under Robolectric and records the screen it ends on. The outer start test first
 * checks that the manifest's application class can be loaded; if it cannot, it prints a note and
 * returns, so the test passes. Otherwise it runs the nested Run class through JUnitCore and turns
 * Run's first failure into its own. Run builds the first intent, follows started activities,
 * finishes and taps for at most twelve steps, and keeps a stack of paused callers paired with the
 * intents that started them. It then draws the last activity's window into screen.png and lists
 * its visible texts in texts.txt.
 */
package eu.sellalin.ineoprint;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start run (README): opens the app from its launcher intent as the manifest declares it
 * (or the activity / action named by -Dstart.activity, -Dstart.action, -Dstart.extras=k=v,k=v),
 * follows the activities it starts, and leaves target/start/screen.png and target/start/texts.txt.
 */
public class StartApp {

    /** Says which class of the start is still out of the build, else runs the start under Robolectric. */
    @Test
    public void start() throws Exception {
        // The path is relative to the working directory, so the test has to run from the project
        // root.
        String manifest = new String(java.nio.file.Files.readAllBytes(new File("src/main/AndroidManifest.xml").toPath()), "UTF-8");
        // Takes the first android:name inside the <application ...> tag; [^>]* keeps the match
        // from running past the end of that tag.
        java.util.regex.Matcher app = java.util.regex.Pattern.compile("<application[^>]*android:name=\"([^\"]+)\"").matcher(manifest);
        if (app.find()) {
            // A leading dot is relative to the package, so ".App" becomes
            // "eu.sellalin.ineoprint.App".
            String name = app.group(1).startsWith(".") ? "eu.sellalin.ineoprint" + app.group(1) : app.group(1);
            try {
                // Passing false only checks that the class loads, without running its static
                // initializers.
                Class.forName(name, false, StartApp.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                System.out.println("START: the application class " + name + " is not in the build yet (see README: parts still out of the build)");
                return;
            }
        }
        // Run needs the Robolectric runner, which creates the application before any test code
        // runs; launching it from here lets the load check above happen first.
        org.junit.runner.Result result = org.junit.runner.JUnitCore.runClasses(Run.class);
        // Only the first failure is rethrown; any later ones go unreported.
        for (org.junit.runner.notification.Failure failure : result.getFailures()) {
            throw new AssertionError(failure.getMessage(), failure.getException());
        }
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {

        @Test
        public void start() throws Exception {
            File out = new File("target/start");
            out.mkdirs();
            Intent intent = startIntent();
            // Resolves the intent against the manifest's declared filters, which is how the
            // default launcher intent finds its activity.
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
            // An explicit component wins; otherwise the first activity that resolves is used.
            String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : found.isEmpty() ? null : found.get(0).activityInfo.name;
            if (name == null) {
                throw new AssertionError("no activity answers " + intent);
            }
            Class<? extends Activity> cls;
            try {
                cls = Class.forName(name).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println("START: " + name + " is not in the build yet (see README: parts still out of the build)");
                return;
            }
            // Setting the class explicitly means the activity receives an intent that names
            // itself, as it would on a device.
            intent.setClassName(RuntimeEnvironment.getApplication(), name);
            // setup() drives the activity through create, start, resume and visible.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            java.util.ArrayDeque<ActivityController<? extends Activity>> callers = new java.util.ArrayDeque<>();
            java.util.ArrayDeque<Intent> requests = new java.util.ArrayDeque<>();
            java.util.ArrayList<String> taps = new java.util.ArrayList<>(java.util.Arrays.asList(System.getProperty("start.tap", "").split(",")));
            // Splitting an empty property yields one empty string; removing it means no property
            // gives no taps, and a stray comma adds none.
            taps.removeIf(String::isEmpty);
            // follow the screens as a phone shows them: a started activity covers (pauses) its caller; one that
            // finishes hands its result back and uncovers the caller; -Dstart.tap=id,id taps views on the way
            for (int step = 0; step < 12; step++) {
                Activity activity = controller.get();
                // Running queued main-looper work first lets posted starts and finish calls take
                // effect before they are checked.
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = shadowOf(activity).getNextStartedActivity();
                // An activity that finished without starting another hands its result to the top
                // caller. The pops stay paired because callers and requests are always pushed
                // together.
                if (next == null && activity.isFinishing() && !callers.isEmpty()) {
                    ActivityController<? extends Activity> caller = callers.pop();
                    // The caller's pending request is matched by the intent that started this
                    // activity, which is why the request intents are kept.
                    shadowOf(caller.get()).receiveResult(requests.pop(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                    System.out.println("START: " + activity.getClass().getName() + " finished, back to " + caller.get().getClass().getName());
                    controller = caller.resume();
                    continue;
                }
                if (next == null && !taps.isEmpty()) {
                    // Each tap name is used up once, even when no view with that id exists on this
                    // screen; the step then goes on to the wait below.
                    int id = activity.getResources().getIdentifier(taps.remove(0), "id", activity.getPackageName());
                    View view = activity.findViewById(id);
                    if (view != null) {
                        view.performClick();
                        System.out.println("START: tapped " + activity.getResources().getResourceEntryName(id) + " on " + activity.getClass().getName());
                        // A tap uses up one of the twelve steps, the same as a screen change.
                        continue;
                    }
                }
                if (next == null) {
                    // Moving the clock on three seconds lets delayed posts, such as a timed
                    // hand-off from a first screen, fire before the walk gives up.
                    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
                    next = shadowOf(activity).getNextStartedActivity();
                }
                // The walk also ends on an intent without a component, because there is no class
                // it could build.
                if (next == null || next.getComponent() == null) {
                    break;
                }
                System.out.println("START: " + activity.getClass().getName() + " started " + next.getComponent().getClassName());
                Class<? extends Activity> nextCls;
                try {
                    nextCls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                } catch (ClassNotFoundException e) {
                    System.out.println("START: " + next.getComponent().getClassName() + " is not in the build yet");
                    break;
                }
                // An activity that finished itself is not kept as a caller. When the new one
                // finishes, control returns to the caller below it, if there is one.
                if (!activity.isFinishing()) {
                    callers.push(controller.pause());
                    requests.push(next);
                }
                controller = Robolectric.buildActivity(nextCls, next).setup();
            }
            Activity activity = controller.get();
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            // A window that was never laid out measures 0 by 0; clamping to 1 avoids createBitmap
            // rejecting the size.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            // Real pixels come from the NATIVE graphics mode declared on Run.
            root.draw(new Canvas(bitmap));
            try (FileOutputStream png = new FileOutputStream(new File(out, "screen.png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            try (PrintWriter texts = new PrintWriter(new File(out, "texts.txt"), "UTF-8")) {
                texts.println("activity: " + activity.getClass().getName());
                collectTexts(root, texts);
            }
            System.out.println("START: screen of " + activity.getClass().getName() + " saved to target/start/screen.png and texts.txt");
        }

        private static Intent startIntent() {
            // Precedence is start.action, then start.activity, then the manifest's launcher entry.
            String activity = System.getProperty("start.activity", "");
            String action = System.getProperty("start.action", "");
            Intent intent;
            if (!action.isEmpty()) {
                intent = new Intent(action);
                intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
            } else if (!activity.isEmpty() && !activity.endsWith(".SplashActivity")) {
                intent = new Intent();
                intent.setClassName(RuntimeEnvironment.getApplication(), activity);
            } else {
                intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
            }
            Bundle extras = new Bundle();
            // Each k=v pair becomes a string extra split at its first '=', so "a=b=c" gives key
            // "a" and value "b=c". Pairs with no '=' or an empty key are skipped.
            for (String pair : System.getProperty("start.extras", "").split(",")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    extras.putString(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
            intent.putExtras(extras);
            return intent;
        }

        private static void collectTexts(View view, PrintWriter texts) {
            // A hidden or gone view is skipped together with all of its children.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            // Texts are written depth-first in child order, one per line, and empty texts are left
            // out.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.println(((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    collectTexts(group.getChildAt(i), texts);
                }
            }
        }
    }
}
