// Stand-in for Google Sign-In (play-services-auth, not served here): signed out until SignInActivity
// stores an account in SharedPreferences; the result intent carries the account back.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static final String PREFS = "stand_in_google_sign_in";
    static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!prefs.contains(SignInActivity.EXTRA_NAME))
            return null;
        return new GoogleSignInAccount(prefs.getString(SignInActivity.EXTRA_NAME, null), prefs.getString(SignInActivity.EXTRA_EMAIL, null));
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // Only the name and e-mail extras are read. Any intent without a name, a null one
        // included, fails as cancelled (12501), where the library takes the status the sign-in
        // screen reported.
        if (data == null || !data.hasExtra(SignInActivity.EXTRA_NAME))
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra(SignInActivity.EXTRA_NAME), data.getStringExtra(SignInActivity.EXTRA_EMAIL)));
    }
}
