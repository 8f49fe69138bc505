package com.fenrovex.designs1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrovex.designs1.Activities.MainActivity;
import com.google.android.gms.auth.api.signin.SignInActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.ApiServer;

/** What the tests share: the API-server stand-in and bounded waits for network answers. */
public final class TestSupport {
    private TestSupport() {
    }

    public static void startServer() {
        ApiServer.start();
    }

    /**
     * Runs the main looper, letting its clock go on as a device's would, until the condition holds
     * (the app's requests answer on other threads; some work is posted with a delay).
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not met in time");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lays the list out and returns the row whose text view shows text, or null. */
    public static View row(RecyclerView list, int textId, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = holder(list, i);
            if (holder != null && text.contentEquals(((TextView) holder.itemView.findViewById(textId)).getText()))
                return holder.itemView;
        }
        return null;
    }

    /** Scrolls to the row and lays the list out on a phone-sized screen, so the row is bound. */
    public static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Clicks the view viewId of the row at position. */
    public static void click(RecyclerView list, int position, int viewId) {
        RecyclerView.ViewHolder holder = holder(list, position);
        assertNotNull("no row " + position, holder);
        holder.itemView.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the app as a user does: the manifest's launcher activity, the home screen. */
    public static MainActivity launchHome() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    /** Google sign-in from the home screen through the stand-in's sign-in screen. */
    public static MainActivity signIn(MainActivity home, String name, String email) {
        home.findViewById(R.id.google_login).performClick();
        Intent signInIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        Activity signIn = Robolectric.buildActivity(SignInActivity.class, signInIntent).setup().get();
        ((EditText) signIn.getWindow().getDecorView().findViewWithTag("name")).setText(name);
        ((EditText) signIn.getWindow().getDecorView().findViewWithTag("email")).setText(email);
        signIn.getWindow().getDecorView().findViewWithTag("signin").performClick();
        shadowOf(home).receiveResult(signInIntent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        waitFor(() -> MainActivity.accountView.getVisibility() == View.VISIBLE);
        return home;
    }
}
