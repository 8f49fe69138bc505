/*
 * Lets the user buy coin packs through Google Play billing and spend coins on content items
 * through an HTTP API, then flags bought items in the local content databases. onCreate builds the
 * legacy SKU table, creates the database adapters and BillingManager, and shows the coin balance.
 * If the launching intent carries extras, it immediately runs purchase for that type and item id.
 * BillingManager reports Play purchases to UpdateListener, which consumes them in the background.
 * A successful consume then either credits coins through recordPayment or registers a legacy item
 * through addPurchase. Confirmed item purchases are announced to the static PurchaseUpdate
 * listener.
 */
package com.fenrovex.designs1.Billing;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenrovex.designs1.Activities.MainActivity;
import com.fenrovex.designs1.Activities.PhotoEditorActivity;
import com.fenrovex.designs1.AnalyticsApplication;
import com.fenrovex.designs1.Backgrounds.DBHelper;
import com.fenrovex.designs1.Billing.billing.BillingManager;
import com.fenrovex.designs1.Billing.billing.BillingProvider;
import com.fenrovex.designs1.DatabaseHelper;
import com.fenrovex.designs1.Filters.FilterDatabaseAdapter;
import com.fenrovex.designs1.Frames.FrameDatabaseAdapter;
import com.fenrovex.designs1.R;
import com.fenrovex.designs1.Stickers.StickersDatabaseAdapter;
import com.fenrovex.designs1.Text.FontDatabaseAdapter;
import com.fenrovex.designs1.UserInformation;

import java.util.ArrayList;
import java.util.List;

public class PaymentManagerActivity extends AppCompatActivity implements BillingProvider {

    /**
     * Content type codes sent to the server as the type parameter and used to pick which local
     * adapter is updated. The handlers in purchase compare against the literals 1 to 5, so these
     * values must stay in step with those branches.
     */
    public static final int Font = 1;
    public static final int Background = 2;
    public static final int Sticker = 3;
    public static final int Frame = 4;
    public static final int Filter = 5;
    final String TAG = "PaymentManagerActivity";
    /**
     * Static pointer to the latest created instance, set in onCreate and read by the background
     * purchase task's onPostExecute.
     */
    static PaymentManagerActivity paymentManagerActivityRef;
    /**
     * Process-wide listener notified after an item purchase returns "0" or "-3". It is set through
     * setPurchaseUpdate and may be null, so every call site checks it first.
     */
    public static PurchaseUpdate purchaseUpdate;

    private UpdateListener mUpdateListener;
    private BillingManager mBillingManager;
    private FirebaseAnalytics mFirebaseAnalytics;
    TextView notifyText;
    LinearLayout notifyLayout;
    ProgressDialog dialog;
    StickersDatabaseAdapter stickersDatabaseAdapter;
    FontDatabaseAdapter fontDatabaseAdapter;
    FrameDatabaseAdapter frameDatabaseAdapter;
    FilterDatabaseAdapter filterDatabaseAdapter;
    /**
     * Maps legacy Play SKU ids to a content type and item id; filled by init and searched by
     * getOldPurchaseInfo.
     */
    ArrayList<OldPurchase> oldPurchaseArrayList;

    TextView coins_amount;
    DBHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs first so the SKU table exists before BillingManager is created and can deliver
        // purchases that look it up.
        init();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The adapters and dbHelper must exist before purchase is called below, because its
        // response handler writes through them.
        stickersDatabaseAdapter = new StickersDatabaseAdapter(this);
        frameDatabaseAdapter = new FrameDatabaseAdapter(this);
        filterDatabaseAdapter = new FilterDatabaseAdapter(this);
        fontDatabaseAdapter = new FontDatabaseAdapter(this);
        dbHelper = new DBHelper(this);
        setContentView(R.layout.activity_payment);
        coins_amount = findViewById(R.id.coins_amount);
        // Stored before BillingManager is created, so a purchase callback can already reach this
        // instance.
        paymentManagerActivityRef = this;
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Shows the checking text, then replaces it asynchronously with the server balance.
        getCoins(coins_amount, PaymentManagerActivity.this);
        mUpdateListener = new UpdateListener();
        notifyText = findViewById(R.id.notification_text);
        notifyLayout = findViewById(R.id.notify);
        // Passing mUpdateListener routes setup, purchase and consume callbacks into the
        // UpdateListener inner class.
        mBillingManager = new BillingManager(this, mUpdateListener);
        findViewById(R.id.paygoogle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pay_with_google();
                if (mFirebaseAnalytics != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("Click", "google");
                    mFirebaseAnalytics.logEvent("Buy", bundle);
                }
            }
        });
        // Extras mean the caller wants one item bought with coins. getInt yields 0 for a missing
        // key, and 0 matches none of the type branches in purchase. The progress dialog is
        // assigned before purchase runs so the response handlers can dismiss it.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            int type = bundle.getInt("type");
            int itemId = bundle.getInt("id");
            dialog = ProgressDialog.show(PaymentManagerActivity.this, "Loading", "Please wait...", true);
            purchase(type, itemId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBillingManager != null) {
            mBillingManager.destroy();
        }
    }

    /**
     * Shows a non-cancelable 300 by 190 dp dialog with a radio group. Done starts the Play flow
     * for the checked coin SKU as an in-app product. If nothing is checked, Done just closes the
     * dialog.
     */
    public void paymentChoice() {
        View layout = LayoutInflater.from(this).inflate(R.layout.payment_choice, null, false);
        final Dialog alertDialog = new Dialog(this, R.style.ThemeOverlay_AppCompat_Dialog);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(layout);
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(alertDialog.getWindow().getAttributes());
        lp.width = PhotoEditorActivity.convertDiptoPix(300, this);
        lp.height = PhotoEditorActivity.convertDiptoPix(190, this);
        alertDialog.show();
        alertDialog.getWindow().setAttributes(lp);
        RadioGroup radioGroup = layout.findViewById(R.id.choice);
        layout.findViewById(R.id.cancel_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        layout.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The three SKU strings must match the ones onConsumeFinished recognises: coin_a
                // credits 100, coin_b 600 and coin_c 2000.
                if (radioGroup.getCheckedRadioButtonId() == R.id.coin_a) {
                    Log.i("select", "A");
                    getBillingManager().initiatePurchaseFlow("coin_a", BillingClient.SkuType.INAPP);
                } else if (radioGroup.getCheckedRadioButtonId() == R.id.coin_b) {
                    Log.i("select", "B");
                    getBillingManager().initiatePurchaseFlow("coin_b", BillingClient.SkuType.INAPP);
                } else if (radioGroup.getCheckedRadioButtonId() == R.id.coin_c) {
                    Log.i("select", "C");
                    getBillingManager().initiatePurchaseFlow("coin_c", BillingClient.SkuType.INAPP);
                }
                alertDialog.dismiss();
            }
        });
    }

    public void pay_with_google() {
        paymentChoice();
    }

    /**
     * Static so any screen can refresh a balance label. It uses the stored user id, falling back
     * to the device ANDROID_ID when no user row exists. The label then holds the checking text
     * until a reply arrives.
     */
    public static void getCoins(final TextView coins_amount, final Context context) {
        coins_amount.setText(context.getResources().getString(R.string.checking));
        String android_id = null;
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        UserInformation userInformation = databaseHelper.getUserInfo();
        if (userInformation != null) {
            android_id = userInformation.getUserId();
        } else {
            android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        String url = "http://designs-api.example/API/getCoins.php?user_id=" + android_id;
        StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // "-1" shows a user-not-found toast and "-20" leaves the label untouched.
                        // Any other reply is written into the label verbatim. Network errors are
                        // ignored, so the label keeps the checking text.
                        if (response.equals("-1")) {
                            Toast.makeText(context, context.getResources().getString(R.string.error_user_not_found), Toast.LENGTH_LONG).show();
                        } else if (!response.equals("-20")) {
                            coins_amount.setText(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // When offline, no request is queued; only a toast appears and the label keeps the
        // checking text.
        if (MainActivity.isNetworkAvailable(context)) {
            AnalyticsApplication.getApiManager().addRequest(stringRequest, 7);
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the server to spend coins on one item. Each of the replies "-1", "-2", "-3" and "0"
     * shows a toast and the notify banner. Any other reply only closes the loading dialog.
     */
    public void purchase(final int type, final int item_id) {
        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        UserInformation userInformation = databaseHelper.getUserInfo();
        // Unlike getCoins, there is no ANDROID_ID fallback here, so a stored user row is a
        // precondition.
        String url = "http://designs-api.example/API/purchase.php?user_id=" + userInformation.getUserId() + "&type=" + type + "&item_id=" + item_id;
        StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response.equals("-1")) {
                            Toast.makeText(PaymentManagerActivity.this, getResources().getString(R.string.error_user_not_found), Toast.LENGTH_LONG).show();
                            notifyLayout.setVisibility(View.VISIBLE);
                            notifyText.setText(getResources().getString(R.string.error_user_not_found));
                            notifyText.setTextColor(Color.RED);
                        } else if (response.equals("-2")) {
                            Toast.makeText(PaymentManagerActivity.this, getResources().getString(R.string.error_not_enough_coins), Toast.LENGTH_LONG).show();
                            notifyLayout.setVisibility(View.VISIBLE);
                            notifyText.setText(getResources().getString(R.string.error_not_enough_coins));
                            notifyText.setTextColor(Color.RED);
                        } else if (response.equals("-3")) {
                            Toast.makeText(PaymentManagerActivity.this, getResources().getString(R.string.error_already_bought), Toast.LENGTH_LONG).show();
                            notifyLayout.setVisibility(View.VISIBLE);
                            notifyText.setText(getResources().getString(R.string.error_already_bought));
                            notifyText.setTextColor(Color.BLUE);
                            // Codes 1 to 5 select the font, background, sticker, frame and filter
                            // stores. Any other type updates nothing, but purchaseUpdate is still
                            // notified.
                            if (type == 1) {
                                fontDatabaseAdapter.update_purchase(item_id, 1);
                            } else if (type == 2) {
                                dbHelper.update_purchase(item_id, 1);
                            } else if (type == 3) {
                                stickersDatabaseAdapter.update_purchase(item_id, 1);
                            } else if (type == 4) {
                                frameDatabaseAdapter.update_purchase(item_id, 1);
                            } else if (type == 5) {
                                filterDatabaseAdapter.update_purchase(item_id, 1);
                            }
                            if (PaymentManagerActivity.purchaseUpdate != null) {
                                PaymentManagerActivity.purchaseUpdate.onPurchaseUpdate();
                            }
                        } else if (response.equals("0")) {
                            Toast.makeText(PaymentManagerActivity.this, getResources().getString(R.string.paid_successfully), Toast.LENGTH_LONG).show();
                            notifyLayout.setVisibility(View.VISIBLE);
                            notifyText.setText(getResources().getString(R.string.paid_successfully));
                            notifyText.setTextColor(Color.parseColor("#01A368"));
                            Log.i("payment", "added" + type + " id " + item_id);
                            if (type == 1) {
                                fontDatabaseAdapter.update_purchase(item_id, 1);
                            } else if (type == 2) {
                                dbHelper.update_purchase(item_id, 1);
                            } else if (type == 3) {
                                stickersDatabaseAdapter.update_purchase(item_id, 1);
                            } else if (type == 4) {
                                frameDatabaseAdapter.update_purchase(item_id, 1);
                            } else if (type == 5) {
                                filterDatabaseAdapter.update_purchase(item_id, 1);
                            }
                            if (PaymentManagerActivity.purchaseUpdate != null) {
                                PaymentManagerActivity.purchaseUpdate.onPurchaseUpdate();
                            }
                        }
                        // The dialog exists only when the activity was started with extras. It
                        // closes 500 ms after any reply, or 1500 ms after a network error.
                        if (dialog != null) {
                            if (dialog.isShowing()) {
                                Handler mHandler1 = new Handler();
                                mHandler1.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                    }
                                }, 500);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        Handler mHandler1 = new Handler();
                        mHandler1.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                            }
                        }, 1500);
                    }
                }
            }
        });
        // When offline, only a toast appears and no request is queued.
        if (MainActivity.isNetworkAvailable(this)) {
            AnalyticsApplication.getApiManager().addRequest(stringRequest, 5);
        } else {
            Toast.makeText(this, getResources().getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Registers on the server an item bought with a legacy Play SKU; it is called from
     * onConsumeFinished after a successful consume. A reply is logged only when it is neither "-1"
     * nor "-20", and errors are ignored. No network check is made before queuing.
     */
    public void addPurchase(final int type, final int item_id) {
        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        UserInformation userInformation = databaseHelper.getUserInfo();
        String url = "http://designs-api.example/API/addPurchase.php?user_id=" + userInformation.getUserId() + "&type=" + type + "&item_id=" + item_id;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response.equals("-1")) {

                        } else if (response.equals("-20")) {

                        } else {
                            Log.i("payment", "added" + type + " id " + item_id);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        AnalyticsApplication.getApiManager().addRequest(stringRequest, 6);
    }

    /**
     * Credits amount coins to the stored user with mode=3. For example, consuming coin_b calls
     * this with 600, and a normal reply shows "600" followed by the coin_added text.
     */
    public void recordPayment(final int amount) {
        String url = "http://designs-api.example/API/addCoins.php";
        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        UserInformation userInformation = databaseHelper.getUserInfo();
        String user = userInformation.getUserId();
        StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, url + "?user_id=" + user + "&amount=" + amount + "&mode=3",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response.equals("-1")) {
                            Toast.makeText(PaymentManagerActivity.this, getResources().getString(R.string.error_user_not_found), Toast.LENGTH_LONG).show();
                        } else if (!response.equals("-20")) {
                            Toast.makeText(PaymentManagerActivity.this, amount + getResources().getString(R.string.coin_added), Toast.LENGTH_LONG).show();
                        }
                        // The balance is refetched after every reply, including "-1" and "-20",
                        // but not after a network error.
                        getCoins(coins_amount, PaymentManagerActivity.this);
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        AnalyticsApplication.getApiManager().addRequest(stringRequest, 8);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs right after onCreate, so on first launch the balance is requested twice.
        getCoins(coins_amount, PaymentManagerActivity.this);
    }

    @Override
    public BillingManager getBillingManager() {
        return mBillingManager;
    }

    @Override
    public boolean isPremiumPurchased() {
        return false;
    }

    /**
     * Receives BillingManager callbacks. Purchases are consumed rather than kept as owned, so a
     * coin pack can be bought again. Coins are credited or items registered only once consume
     * reports success.
     */
    private class UpdateListener implements BillingManager.BillingUpdatesListener {
        @Override
        public void onBillingClientSetupFinished() {
            Log.i("PaymentManagerActivity", "UpdateListener");

        }

        @SuppressLint("StaticFieldLeak")
        @Override
        public void onPurchasesUpdated(final List<Purchase> purchaseList) {
            // Walks the purchase list off the main thread because legacy SKUs write to local
            // databases. onPostExecute then runs back on the main thread.
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] objects) {
                    for (Purchase purchase : purchaseList) {
                        Log.i("PaymentManagerActivity", "sku_id = " + purchase.getSku() + " purchase status" + purchase.getOriginalJson());
                        // Any SKU containing "coin" is consumed directly. Other SKUs are consumed
                        // only if they appear in the legacy table, after the matching item is
                        // flagged locally. Unknown SKUs are left unconsumed.
                        if (purchase.getSku().contains("coin")) {
                            getBillingManager().consumeAsync(purchase.getPurchaseToken(), purchase.getSku());
                        } else {
                            OldPurchase oldPurchaseInfo = getOldPurchaseInfo(purchase.getSku());
                            if (oldPurchaseInfo != null) {
                                // Only types 1, 2 and 3 are checked, which are the only types init
                                // places in the table.
                                if (oldPurchaseInfo.type == 2) {
                                    dbHelper.update_purchase(oldPurchaseInfo.id, 1);
                                } else if (oldPurchaseInfo.type == 1) {
                                    fontDatabaseAdapter.update_purchase(oldPurchaseInfo.id, 1);
                                } else if (oldPurchaseInfo.type == 3) {
                                    stickersDatabaseAdapter.update_purchase(oldPurchaseInfo.id, 1);
                                }
                                getBillingManager().consumeAsync(purchase.getPurchaseToken(), purchase.getSku());
                            }
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Object o) {
                    Log.i("PaymentManagerActivity", "onPurchasesUpdated");
                    // Notifies through the static reference set in onCreate, once every purchase
                    // in the list has been handled.
                    if (paymentManagerActivityRef != null) {
                        paymentManagerActivityRef.onPurchaseUpdate();
                    }
                    super.onPostExecute(o);
                }
            }.execute();
        }

        @Override
        public void onConsumeFinished(String token, int response) {
            Log.i("consume", token + "response = " + response);

        }

        /**
         * Logs the raw response code to analytics under Billing_Status. Every non-zero response
         * stops there.
         */
        @Override
        public void onConsumeFinished(String token, int response, String sku) {
            Log.i("consume", token + "response = " + response);
            if (mFirebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("Billing_Status", response + "");
                mFirebaseAnalytics.logEvent("Google_Buy", bundle);
            }
            // 0 is the billing response code for success
            if (response == 0) {
                DatabaseHelper databaseHelper = new DatabaseHelper(PaymentManagerActivity.this);
                // The premium flag is set for any successful consume, whether a coin pack or a
                // legacy item.
                databaseHelper.updatePremium(1);
                // Example: consuming coin_c with response 0 calls recordPayment(2000), which in
                // turn refreshes coins_amount.
                if (sku.equals("coin_a")) {
                    recordPayment(100);
                } else if (sku.equals("coin_b")) {
                    recordPayment(600);
                } else if (sku.equals("coin_c")) {
                    recordPayment(2000);
                } else {
                    OldPurchase oldPurchaseInfo = getOldPurchaseInfo(sku);
                    if (oldPurchaseInfo != null) {
                        addPurchase(oldPurchaseInfo.type, oldPurchaseInfo.id);
                    }
                }
            }
        }
    }

    /**
     * Reached on the main thread from the purchase task's onPostExecute.
     */
    public void onPurchaseUpdate() {
        notifyDataSetChanged();
    }

    /**
     * Record pairing a content type code and an item id with its legacy Play SKU string.
     */
    static class OldPurchase {
        int type;
        int id;
        String sku_id;

        public OldPurchase(int type, int id, String sku_id) {
            this.type = type;
            this.id = id;
            this.sku_id = sku_id;
        }
    }

    /**
     * Linear search that returns the first entry whose sku_id equals the argument. It returns null
     * when nothing matches or when init has not run. A null argument matches nothing.
     */
    private OldPurchase getOldPurchaseInfo(String sku_id) {
        if (oldPurchaseArrayList != null) {
            for (OldPurchase oldPurchase : oldPurchaseArrayList) {
                if (oldPurchase.sku_id.equals(sku_id)) {
                    return oldPurchase;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Builds a fresh table on every call. Item ids repeat across types, for example 14 is both a
     * background and a sticker, so lookups must go by SKU and never by id alone.
     */
    public void init() {
        oldPurchaseArrayList = new ArrayList<>();

        oldPurchaseArrayList.add(new OldPurchase(Background, 10, "bg_3"));
        oldPurchaseArrayList.add(new OldPurchase(Background, 13, "bg_4"));
        oldPurchaseArrayList.add(new OldPurchase(Background, 14, "bg_5"));
        oldPurchaseArrayList.add(new OldPurchase(Background, 17, "bg_6"));
        oldPurchaseArrayList.add(new OldPurchase(Background, 19, "bg_7"));
        oldPurchaseArrayList.add(new OldPurchase(Background, 20, "bg_8"));
        oldPurchaseArrayList.add(new OldPurchase(Background, 23, "bg_9"));
        oldPurchaseArrayList.add(new OldPurchase(Background, 24, "bg_10"));

        oldPurchaseArrayList.add(new OldPurchase(Sticker, 14, "st_1"));
        oldPurchaseArrayList.add(new OldPurchase(Sticker, 18, "st_2"));
        oldPurchaseArrayList.add(new OldPurchase(Sticker, 20, "st_3"));
        oldPurchaseArrayList.add(new OldPurchase(Sticker, 21, "st_4"));
        oldPurchaseArrayList.add(new OldPurchase(Sticker, 24, "st_5"));
        oldPurchaseArrayList.add(new OldPurchase(Sticker, 25, "st_6"));

        oldPurchaseArrayList.add(new OldPurchase(Font, 15, "fn_1"));
    }

    /**
     * Replaces any previous listener, and null stops notifications. Because the field is static,
     * the listener outlives any single activity instance.
     */
    public static void setPurchaseUpdate(PurchaseUpdate purchaseUpdate) {
        PaymentManagerActivity.purchaseUpdate = purchaseUpdate;
    }

    public interface PurchaseUpdate {
        public void onPurchaseUpdate();
    }

    public interface onPurchaseUpdated {
        public void onPurchasesUpdated();
    }

    private void notifyDataSetChanged() {
    }

}
