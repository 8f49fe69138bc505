// Stand-in for the Google Sign-In screen (play-services-auth, not served here): name and e-mail fields and a
// "Sign in" button (view tags "name", "email", "signin"); stores the account and returns it with RESULT_OK.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class SignInActivity extends Activity {
    static final String EXTRA_REQUEST_EMAIL = "requestEmail";
    static final String EXTRA_NAME = "name";
    static final String EXTRA_EMAIL = "email";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean requestEmail = getIntent().getBooleanExtra(EXTRA_REQUEST_EMAIL, false);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText name = new EditText(this);
        name.setTag(EXTRA_NAME);
        name.setHint("Name");
        EditText email = new EditText(this);
        email.setTag(EXTRA_EMAIL);
        email.setHint("E-mail");
        email.setVisibility(requestEmail ? View.VISIBLE : View.GONE);
        Button signIn = new Button(this);
        signIn.setTag("signin");
        signIn.setText("Sign in");
        signIn.setOnClickListener(v -> {
            String accountEmail = requestEmail ? email.getText().toString() : null;
            getSharedPreferences(GoogleSignIn.PREFS, Context.MODE_PRIVATE).edit()
                    .putString(EXTRA_NAME, name.getText().toString())
                    .putString(EXTRA_EMAIL, accountEmail)
                    .apply();
            // Any typed name, even an empty one, signs in. The real screen only lets the user pick
            // or add a Google account.
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_NAME, name.getText().toString()).putExtra(EXTRA_EMAIL, accountEmail));
            finish();
        });
        layout.addView(name);
        layout.addView(email);
        layout.addView(signIn);
        setContentView(layout);
    }
}
