package com.ralvebex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Runs the app in Robolectric, its host, as a device would start it: with the backend stand-in
 * started, it launches the manifest's launcher activity and then each activity that the app
 * starts, until one starts no other (the main screen) and shows a screen in its container. It
 * saves a screenshot of each screen reached under target/screens/ and prints which screen shows.
 * The app's own code creates and joins its classes; this only plays the system's part.
 * <p>
 * Not a test (surefire's default patterns skip the name). Run it with
 * {@code mvn -B test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    private static final long WAIT_MS = 10000;

    @Test
    public void run() throws Exception {
        // A fresh backend, and the device's id, which the app sends with its hello.
        TestBackend.reset();
        System.out.println("AppHost: backend stand-in at " + TestBackend.start());
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        File dir = new File(System.getProperty("user.dir"), "target/screens");
        dir.mkdirs();

        Activity activity = null;
        for (int n = 1; intent != null && n <= 10; n++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().get();
            intent = null;
            for (long end = System.currentTimeMillis() + WAIT_MS; System.currentTimeMillis() < end; Thread.sleep(50)) {
                shadowOf(Looper.getMainLooper()).idle();
                intent = shadowOf(activity).getNextStartedActivity();
                if (intent != null || (!activity.isFinishing() && containerFragment(activity) != null)) {
                    break;
                }
            }
            File png = new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png");
            screenshot(activity, png);
            System.out.println("AppHost: reached " + describe(activity) + ", screenshot " + png);
        }
        System.out.println("AppHost: the screen shows " + describe(activity));
    }

    private static Fragment containerFragment(Activity activity) {
        return activity instanceof FragmentActivity
                ? ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container) : null;
    }

    private static String describe(Activity activity) {
        StringBuilder text = new StringBuilder(activity.getClass().getSimpleName());
        Fragment fragment = containerFragment(activity);
        if (fragment != null) {
            text.append(" / ").append(fragment.getClass().getSimpleName());
        }
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            text.append(" \"").append(((AppCompatActivity) activity).getSupportActionBar().getTitle()).append('"');
        }
        if (activity instanceof FragmentActivity) {
            for (Fragment shown : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (shown instanceof android.support.v4.app.DialogFragment && shown.isVisible()) {
                    text.append(" + dialog ").append(shown.getClass().getSimpleName());
                }
            }
        }
        return text.append(activity.isFinishing() ? " (finished)" : "").toString();
    }

    /**
     * Draws the activity's window and the dialogs shown over it into one PNG.
     */
    private static void screenshot(Activity activity, File png) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int width = Math.max(decor.getWidth(), 1);
        int height = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getOwnerActivity() == activity) {
                dialog.getWindow().getDecorView().draw(canvas);
            }
        }
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
