/*
 * Volley error callback for report requests that shows a long toast with the generic error string,
 * using the adapter's context.
 */
package com.fenrovex.designs1.Community;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenrovex.designs1.R;

class ReportErrorListener implements Response.ErrorListener {
    final CommunityAdapter adapter;

    ReportErrorListener(CommunityAdapter adapter) {

        this.adapter = adapter;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Toast.makeText(adapter.context, adapter.context.getResources().getString(R.string.error), Toast.LENGTH_LONG).show();

    }
}
