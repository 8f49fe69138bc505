package com.fenrovex.designs1.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.fenrovex.designs1.R;

/*
    The drawer's Contact us screen: the user writes a message, which is sent by e-mail to the app's
    support address through the user's mail app.
 */
public class ContactUs extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        EditText message = findViewById(R.id.contact_message);
        findViewById(R.id.contact_send).setOnClickListener(view -> {
            Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.contact_email)));
            email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.contact_us));
            email.putExtra(Intent.EXTRA_TEXT, message.getText().toString());
            startActivity(Intent.createChooser(email, getString(R.string.contact_us)));
        });
    }
}
