/*
 * Opens the app's launcher activity under Robolectric after TestSupport.startServer, waits until
 * the main grid holds more than six items or five seconds pass, then prints the view tree of the
 * activity and of each dialog that is still showing. The activity class comes from the package
 * manager's launch intent, so whichever activity the manifest marks as launcher is the one opened.
 */
package com.fenrovex.designs1;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command (`mvn -B test -Dtest=StartApp`), kept out of the normal test run by
 * its name: starts the API-server stand-in, opens the launcher activity as a user opens the app,
 * lets its start-up requests answer, and prints the visible views with their texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws if the launcher component's class is not an Activity.
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        RecyclerView grid = activity.findViewById(R.id.main_activity_recyclerView);
        long end = System.currentTimeMillis() + 5000;
        // The condition also turns true once the deadline passes, so a slow or empty start-up
        // still prints its views after about five seconds.
        TestSupport.waitFor(() -> grid.getAdapter().getItemCount() > 6 || System.currentTimeMillis() > end);
        System.out.println("== " + launcher.getComponent().getClassName());
        print(activity.getWindow().getDecorView(), "");
        // getShownDialogs also lists dialogs that were later dismissed, so only those still
        // showing are printed.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing()) {
                System.out.println("== dialog");
                print(dialog.getWindow().getDecorView(), "");
            }
    }

    private static void print(View view, String indent) {
        // The return comes before the recursion, so a hidden view's whole subtree is left out.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Views without an id print no #name.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
