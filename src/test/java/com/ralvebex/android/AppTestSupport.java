package com.ralvebex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvebex.android.activities.ActionPromptActivity;
import com.ralvebex.android.activities.FragmentsStackHostingActivity;
import com.ralvebex.android.activities.MainActivity;
import com.ralvebex.android.activities.WelcomeActivity;
import com.ralvebex.android.api.ApiClient;
import com.ralvebex.android.api.Params;
import com.ralvebex.android.api.ResponseAware;
import com.ralvebex.android.api.Results;
import com.ralvebex.android.fragments.ActionPromptFragment;
import com.ralvebex.android.fragments.DashboardFragment;
import com.ralvebex.android.fragments.HostingActivityAccessorFragment;
import com.ralvebex.android.fragments.SignInFragment;
import com.ralvebex.android.utils.PreferencesHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Test support for the app's screens: the start from the launcher, taps, the main looper run
 * until the backend has answered, and a session signed in through the API.
 */
public class AppTestSupport {

    /**
     * Launches the manifest's launcher as the system would, and the activity it hands on to,
     * and waits for the main screen's first section.
     */
    public static ActivityController<MainActivity> coldStart() {
        Application app = RuntimeEnvironment.getApplication();
        // The application's static state outlives a test; with the UI marked hidden the first
        // screen counts as a new open, as in a fresh process.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        assertTrue(welcome.isFinishing());
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        waitFor(() -> current(main.get()) instanceof DashboardFragment);
        return main;
    }

    /** Builds the activity the given one started last, as the system would. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the finished activity's result to the one that started it. */
    public static void returnTo(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle(100);
    }

    /** The screen shown in the activity's container. */
    public static HostingActivityAccessorFragment current(FragmentsStackHostingActivity activity) {
        return activity.getCurrentFragment();
    }

    /** Taps the drawer's row at the position. */
    public static void openSection(MainActivity main, int position) {
        RecyclerView drawer = (RecyclerView) main.findViewById(R.id.recyclerview_navigation);
        click(drawer.findViewHolderForAdapterPosition(position).itemView);
    }

    public static void back(Activity activity) {
        activity.onBackPressed();
        idle(100);
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void click(View view) {
        assertNotNull(view);
        assertTrue(view.performClick());
        idle(50);
    }

    /** Runs the main looper until the condition holds; the backend answers on other threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(20);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Sends a request and waits for its successful answer. */
    @SuppressWarnings("unchecked")
    public static <T extends Results.Result> T ask(Consumer<ResponseAware<T>> call) {
        Object[] answer = new Object[1];
        call.accept(new ResponseAware<T>((Activity) null) {
            @Override
            public void onSuccess(T result) {
                answer[0] = result;
            }
        });
        waitFor(() -> answer[0] != null);
        return (T) answer[0];
    }

    /** A signed-in session, as the sign-in screen leaves it. */
    public static void signIn(String email, String password) {
        Params.SignInParam param = new Params.SignInParam();
        param.email = email;
        param.password = password;
        AppTestSupport.<Results.GenericResultWithErrorsList>ask(reply -> ApiClient.sendSignIn(param, reply));
        PreferencesHelper.setSignedIn(true);
    }


    /** On the account prompt that the main screen opened last: sign in, and hand the result back. */
    public static void signInFromPrompt(MainActivity main, String email, String password) {
        signInOn(main, follow(main, ActionPromptActivity.class), email, password);
    }

    public static void signInOn(MainActivity main, ActionPromptActivity prompt, String email, String password) {
        if (current(prompt) instanceof ActionPromptFragment) {
            click(view(prompt, R.id.button_left));
        }
        waitFor(() -> current(prompt) instanceof SignInFragment);
        ((EditText) view(prompt, R.id.edit_email)).setText(email);
        ((EditText) view(prompt, R.id.edit_password)).setText(password);
        click(view(prompt, R.id.bSignIn).findViewById(R.id.button));
        waitFor(prompt::isFinishing);
        returnTo(main, prompt);
    }

    /** Runs the main looper for the given real time, while the backend's answers come in. */
    public static void waitForAnswers(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    public static View view(FragmentsStackHostingActivity activity, int id) {
        return current(activity).getView().findViewById(id);
    }

    public static RecyclerView list(FragmentsStackHostingActivity activity) {
        return list(current(activity));
    }

    public static RecyclerView list(android.support.v4.app.Fragment fragment) {
        return (RecyclerView) fragment.getView().findViewById(R.id.recyclerview);
    }

    /** The laid-out row of the list that shows the text as its title. */
    public static View row(RecyclerView list, String title) {
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView label = (TextView) list.getChildAt(i).findViewById(R.id.label_brand);
            if (label != null && title.equals(label.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** A finger dragged across the view to the right. */
    public static void swipe(View view) {
        long down = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        for (int step = 0; step <= 4; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + step * 20, action, step * view.getWidth() / 4f, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        idle(1000);
    }
}
