/*
 * Volley success callback for report requests that turns the server's text reply into a long
 * toast. A reply of "0" means the report was recorded, "1" means it was already reported, and "2"
 * means an admin report disabled the image. Any other text shows the generic error message.
 */
package com.fenrovex.designs1.Community;

import android.widget.Toast;

import com.android.volley.Response;
import com.fenrovex.designs1.R;

class ReportResponseListener implements Response.Listener<String> {
    final CommunityAdapter adapter;

    ReportResponseListener(CommunityAdapter adapter) {

        this.adapter = adapter;
    }

    @Override
    public void onResponse(String response) {
        if (response.equals("0")) {
            Toast.makeText(adapter.context, adapter.context.getResources().getString(R.string.reported_successfully), Toast.LENGTH_LONG).show();

        } else if (response.equals("1")) {
            Toast.makeText(adapter.context, adapter.context.getResources().getString(R.string.already_reported), Toast.LENGTH_LONG).show();

        } else if (response.equals("2")) {
            Toast.makeText(adapter.context, "Admin Report, Image Disabled", Toast.LENGTH_LONG).show();

        } else {
            Toast.makeText(adapter.context, adapter.context.getResources().getString(R.string.error), Toast.LENGTH_LONG).show();

        }
    }
}
