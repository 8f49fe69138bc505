/*
 * Runs the app's home screen. onCreate sets up ads, Google sign-in, Firestore, remote config, the
 * navigation drawer and a click handler for each main option, and onResume loads up to 20 featured
 * community photos into a 12-column grid. An option tap, from a fixed button or from a grid tile
 * through openActivity, logs an analytics event and then opens the matching screen, dialog, picker
 * or camera; a photo taken or picked comes back through onPhotoTaken and goes to the photo editor.
 * The registration, premium and location calls are queued on the application's API manager under a
 * numeric id, only after isNetworkAvailable passes. Some successful responses disable their id.
 * Static fields (the account views, isPaid, the emoji map) are shared with other classes, and the
 * static helpers at the end draw emoji bitmaps as image spans.
 */
package com.fenrovex.designs1.Activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePicker;
import com.fenrovex.designs1.Adapters.CommunityItemMain;
import com.fenrovex.designs1.Adapters.MainActivityAdapter;
import com.fenrovex.designs1.Adapters.NavigationAdapter;
import com.fenrovex.designs1.Adapters.SurveyAPIAdapter;
import com.fenrovex.designs1.AnalyticsApplication;
import com.fenrovex.designs1.AssetsArrays;
import com.fenrovex.designs1.Backgrounds.BackgroundActivity;
import com.fenrovex.designs1.Backgrounds.DBHelper;
import com.fenrovex.designs1.Billing.PaymentManagerActivity;
import com.fenrovex.designs1.Community.CommunityItem;
import com.fenrovex.designs1.Community.CommunityTabView;
import com.fenrovex.designs1.DatabaseHelper;
import com.fenrovex.designs1.PreviousDesigns.PreviousDesignsActivity;
import com.fenrovex.designs1.R;
import com.fenrovex.designs1.Survey.Survey;
import com.fenrovex.designs1.Tutorials.VideoTutorialsActivity;
import com.fenrovex.designs1.UserInformation;
import com.squareup.picasso.Picasso;
import com.uxcam.OnVerificationListener;
import com.uxcam.UXCam;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public class MainActivity extends MediaActivity
        implements NavigationView.OnNavigationItemSelectedListener, MainActivityAdapter.OpenMainOptions {
    /**
     * Base address for the API calls. registerUser appends "insert_user.php" and its query to it,
     * while updatePremium writes its own full address.
     */
    public static final String PUBLIC_URL = "http://appserver.example/API/";
    /**
     * Created here, and its ad starts loading in onCreate. It is public and static so other
     * screens can reach the loaded ad.
     */
    public static InterstitialAd mInterstitialAdStart;
    /**
     * These account views are static and are assigned in onCreate. The static updateUI reads them,
     * so they must be assigned before it is first called.
     */
    public static ImageView accountImage;
    public static TextView accountName, accountEmail;
    public static View accountView, loginView;
    /**
     * Read from DBHelper.check_if_paid in onCreate, before the session-recording check that
     * depends on it.
     */
    public static boolean isPaid = false;
    /**
     * Static so that the static isInternetAvailable can log to it. Every use checks it for null
     * first.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Written by the probe thread in isConnected and read by the caller after the join. It is
     * shared by all calls.
     */
    static Boolean InternetAvailable = false;
    /**
     * Request code that tags the result of the Google sign-in activity started from the sign-in
     * button.
     */
    public static final int RC_SIGN_IN = 144;

    static {
        // Set in a static initializer so that vector drawables can be loaded from resources before
        // any layout of this class is inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    SurveyAPIAdapter surveyAPIAdapter;
    DBHelper dbHelper;
    OnCompleteListener valueEventListener;
    GoogleSignInOptions gso;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * The instance is taken at construction. Firestore accepts settings only before other use, so
     * onCreate applies them before collectionReference is queried.
     */
    private FirebaseFirestore db = FirebaseFirestore.getInstance();

    /**
     * Chooses the EnterType that onPhotoTaken sends to the editor. openUserCamera sets it to true.
     */
    boolean isCamera = false;
    LinearLayout signin;

    /**
     * The same list object is handed to the adapter. valueEventListener clears and refills it on
     * each successful query.
     */
    ArrayList<CommunityItemMain> communityItems = new ArrayList<CommunityItemMain>();
    private CollectionReference collectionReference;
    private MainActivityAdapter communityAdapter;
    /**
     * Handles the "update" dialog shown when the community is switched off. Positive opens this
     * app's own store page through the market: scheme, or the web page when no app handles that
     * scheme (ActivityNotFoundException). Negative only closes the dialog.
     */
    DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                String appPackageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                //No button clicked
                break;
        }
    };
    /**
     * Read for community_enable, enable_UXCAM and remote_enable_recording. Until a fetch is
     * activated it returns the defaults set in onCreate.
     */
    FirebaseRemoteConfig firebaseRemoteConfig;
    /**
     * Only the negative ("downloadOld") button acts: it opens the store page of the separate
     * old-designs package, with the same fallback from market: to web. The positive
     * ("continueNew") button just closes the dialog.
     */
    DialogInterface.OnClickListener dialogClickListenerOld = (dialog, which) -> {
        switch (which) {

            case DialogInterface.BUTTON_NEGATIVE:
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.designs.old")));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.designs.old")));
                }

                break;

        }
    };
    TextView coins;
    /**
     * Updated only when the remote config fetch in onCreate succeeds.
     */
    boolean remoteEnableRecord = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers this activity as the adapter's static callback, so taps on grid tiles arrive
        // at openActivity.
        MainActivityAdapter.openMainOptions = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The window feature must be requested before setContentView below, or the call fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        new DBHelper(this).openData();

        FirebaseApp.initializeApp(this);
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // The interstitial starts loading now, so it may be ready by the time another screen wants
        // to show it.
        mInterstitialAdStart = new InterstitialAd(this);
        mInterstitialAdStart.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAdStart.loadAd(new AdRequest.Builder().build());
        Log.i("database", "first check");
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        /* Setup view */
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Queues the location lookup early. Its response writes only to the local database, so it
        // does not need the layout.
        getLocationInfo();
        setContentView(R.layout.main);

        // Asks for the user's email along with the default profile. getLastSignedInAccount returns
        // null when nobody is signed in, and updateUI then shows the sign-in view instead of the
        // account block.
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        // The static account views are assigned here, before updateUI reads them on the next
        // lines.
        accountEmail = (TextView) findViewById(R.id.account_email);
        accountName = (TextView) findViewById(R.id.account_name);
        accountImage = (ImageView) findViewById(R.id.account_image);
        loginView = findViewById(R.id.sign_in);
        accountView = findViewById(R.id.account_info);
        updateUI(account);
        dbHelper = new DBHelper(this);
        isPaid = dbHelper.check_if_paid();
        // Null when the activity was started without extras. It is read below only for the
        // "referred" flag.
        Bundle bundle = getIntent().getExtras();

        RecyclerView communitiesRecyclerView = findViewById(R.id.main_activity_recyclerView);
        communitiesRecyclerView.setHasFixedSize(true);

        // Turns on Firestore's offline persistence, so the community queries can be answered from
        // the local cache as well as the server.
        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
                .setPersistenceEnabled(true)
                .build();
        db.setFirestoreSettings(settings);

        collectionReference = db.collection("Community");
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // Runs only for a signed-in user. It finds the Community documents whose AccountEmail
        // matches, counts those whose Notify is 0 and sets each of those to 1, so an acceptance is
        // announced once. For example, three documents with Notify 0, 1, 0 give found 2, two
        // updates and a snackbar; the next launch finds 0 and shows nothing.
        if (account != null) {
            FirebaseFirestore.getInstance().collection("Community")
                    .whereEqualTo("AccountEmail", account.getEmail())
                    .get()
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful() && task.getResult().size() > 0) {
                            int found = 0;
                            for (DocumentSnapshot documentSnapshot : task.getResult()) {
                                CommunityItem communityItem = documentSnapshot.toObject(CommunityItem.class);
                                communityItem.setId(documentSnapshot.getId());
                                if (communityItem.getNotify() == 0) {
                                    found++;
                                    FirebaseFirestore.getInstance().collection("Community")
                                            .document(communityItem.getId())
                                            .update("Notify", 1);
                                }
                            }
                            // The snackbar stays until Dismiss is tapped, and its text may wrap to
                            // five lines.
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.drawer_layout), getResources().getString(R.string.Image_Accepted), Snackbar.LENGTH_INDEFINITE)
                                    .setActionTextColor(getResources().getColor(R.color.BLUE));

                            ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setMaxLines(5);
                            snackbar.setAction(getString(R.string.dismiss), v -> {
                                if (snackbar != null) {
                                    snackbar.dismiss();
                                }
                            });
                            if (found > 0) {
                                snackbar.show();
                            }

                        }
                    })
                    .addOnFailureListener(e -> Log.e("failed", e.getMessage() + "erorr"));
        }

        // The adapter shares communityItems and also receives the RecyclerView it is drawn in.
        communityAdapter = new MainActivityAdapter(MainActivity.this, communityItems, communitiesRecyclerView);
        communitiesRecyclerView.setAdapter(communityAdapter);

        // The grid has 12 columns. Photo and MainIcon tiles take 3 columns each, so four fit in a
        // row, and an Ads tile takes the whole row of 12.
        GridLayoutManager layoutManager = new GridLayoutManager(MainActivity.this, 12);
        communitiesRecyclerView.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (communityAdapter.getItemType(position)) {
                    case CommunityItem.Type.Photo:
                        return 3;
                    case CommunityItem.Type.Ads:
                        return 12;
                    case CommunityItem.Type.MainIcon:
                        return 3;
                    default:
                        return -1;
                }
            }
        });
        // Shared completion handler for the onResume query. On success it clears the list, turns
        // each document into a CommunityItemMain with its document id and the Photo type, then
        // hands the list to the adapter on the UI thread. On failure the list is left untouched
        // and the error is logged.
        valueEventListener = task -> {
            if (task.isSuccessful()) {
                communityItems.clear();
                for (QueryDocumentSnapshot documentSnapshot : (QuerySnapshot) task.getResult()) {
                    CommunityItemMain communityItem = documentSnapshot.toObject(CommunityItemMain.class);
                    communityItem.setId(documentSnapshot.getId());
                    communityItem.setType(CommunityItem.Type.Photo);
                    communityItems.add(communityItem);
                }
                runOnUiThread(() -> {
                    if (communityAdapter != null)
                        communityAdapter.updateList(communityItems);
                });

            } else {
                Log.d("Main", "Error getting documents: ", task.getException());
            }
        };

        /* Register User */
        if ((bundle == null || !bundle.getBoolean("referred")) && !getSharedPreferences("user_info", Context.MODE_PRIVATE).getBoolean("isRegistered", false)) {
            registerUser("none");
        }

        // Starts the survey fetch.
        surveyAPIAdapter = new SurveyAPIAdapter(this);
        surveyAPIAdapter.get_Survey();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Ties the toolbar's drawer icon to the drawer. syncState, called after the listener is
        // added, makes the icon match the drawer's current open or closed state.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(
                this,
                mDrawerLayout,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        );

        mDrawerLayout.addDrawerListener(mDrawerToggle);

        mDrawerToggle.syncState();


        NavigationAdapter navigationAdapter = new NavigationAdapter(this);
        ListView lvNavOptions = findViewById(R.id.nav_listView);
        lvNavOptions.setAdapter(navigationAdapter);

        signin = (LinearLayout) findViewById(R.id.google_login);
        // Starts Google's sign-in screen. Its result comes back tagged with RC_SIGN_IN.
        signin.setOnClickListener(view -> {
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_IN);
        });


        coins = (TextView) findViewById(R.id.coins_amount);


        /* Close keyboard if showing */
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // When nothing has focus, a new View is used instead, so focus is never null when its
        // window token is read.
        View focus = this.getCurrentFocus();
        if (focus == null)
            focus = new View(this);
        if (imm != null)
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);


        /* Setup Main Options*/
        findViewById(R.id.PreviousDesigns).setOnClickListener(view -> {
            if (mFirebaseAnalytics != null) {
                Bundle params = new Bundle();
                params.putString("item_name", "openPreviousDesigns");
                mFirebaseAnalytics.logEvent("select_content", params);
            }
            openPreviousDesigns();
        });

        LinearLayout community_dialog = (LinearLayout) findViewById(R.id.Community);
        community_dialog.setOnClickListener(view -> {
            // The community opens only when remote config has community_enable set to true, and
            // that key defaults to false. Otherwise a dialog asks the user to update through
            // dialogClickListener.
            if (firebaseRemoteConfig.getBoolean("community_enable")) {
                if (mFirebaseAnalytics != null) {
                    Bundle params = new Bundle();
                    params.putString("item_name", "openCommunity");
                    mFirebaseAnalytics.logEvent("select_content", params);
                }
                openCommunity();

            } else {
                new AlertDialog.Builder(MainActivity.this)
                        .setMessage(getResources().getString(R.string.update_designs_community))
                        .setPositiveButton(getResources().getString(R.string.update), dialogClickListener)
                        .setNegativeButton(getResources().getString(R.string.cancel), dialogClickListener)
                        .show();
            }

        });

        findViewById(R.id.openBackground).setOnClickListener(view -> {
            if (mFirebaseAnalytics != null) {
                Bundle params = new Bundle();
                params.putString("item_name", "openBackground");
                mFirebaseAnalytics.logEvent("select_content", params);
            }
            openBackground();
        });

        findViewById(R.id.openOldDesigns).setOnClickListener(view -> {
            if (mFirebaseAnalytics != null) {
                Bundle params = new Bundle();
                params.putString("item_name", "openOldDesigns");
                mFirebaseAnalytics.logEvent("select_content", params);
            }
            new AlertDialog.Builder(MainActivity.this)
                    .setMessage(getResources().getString(R.string.old_desings_seperated))
                    .setPositiveButton(getResources().getString(R.string.continueNew), dialogClickListenerOld)
                    .setNegativeButton(getResources().getString(R.string.downloadOld), dialogClickListenerOld)
                    .show();
        });


        findViewById(R.id.openUserGallery).setOnClickListener(view -> {
            if (mFirebaseAnalytics != null) {
                Bundle params = new Bundle();
                params.putString("item_name", "openUserGallery");
                mFirebaseAnalytics.logEvent("select_content", params);
            }
            openUserGallery();
        });

        findViewById(R.id.openUserCamera).setOnClickListener(view -> {
            if (mFirebaseAnalytics != null) {
                Bundle params = new Bundle();
                params.putString("item_name", "openUserCamera");
                mFirebaseAnalytics.logEvent("select_content", params);
            }
            openUserCamera();
        });


        findViewById(R.id.openTutorials).setOnClickListener(view -> {
            if (mFirebaseAnalytics != null) {
                Bundle params = new Bundle();
                params.putString("item_name", "openTutorials");
                mFirebaseAnalytics.logEvent("select_content", params);
            }
            openTutorials();
        });

        // Shows the coin balance dialog.
        findViewById(R.id.check_coins).setOnClickListener(view -> coins_amount_dialog());


        SharedPreferences sp = getSharedPreferences("whats_new", Context.MODE_PRIVATE);
        SharedPreferences shared_ass = getSharedPreferences("assets", MODE_PRIVATE);
        SharedPreferences.Editor ass = shared_ass.edit();
        // The changelog keeps appearing on each launch until its close button stores
        // app_version_3_9 as true.
        if (!sp.getBoolean("app_version_3_9", false))
            displayChangeLog();
        // Fonts are inserted into the database only once. The Insert_assets flag is then saved
        // with apply, which writes in the background.
        if (!shared_ass.getBoolean("Insert_assets", false)) {
            AssetsArrays assetsArrays = new AssetsArrays(this);
            assetsArrays.insertFonts();
            ass.putBoolean("Insert_assets", true);
            ass.apply();
        }

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false).build();

        firebaseRemoteConfig.setConfigSettings(configSettings);
        // Defaults that getBoolean returns until a fetched config is activated. For example,
        // community_enable stays false and enable_UXCAM stays false on a device that has never
        // completed a fetch.
        final Map<String, Object> defaults = new HashMap<>();
        defaults.put("remote_enable_recording", false);
        defaults.put("thumb_quality_control", 1);
        defaults.put("enable_facebook_messenger", false);
        defaults.put("enable_whatsapp_messenger", false);
        defaults.put("enable_UXCAM", false);
        defaults.put("enable_thumb", false);
        defaults.put("enable_share", false);
        defaults.put("enable_watermark", false);
        defaults.put("watermark_image", "http://appserver.example/watermark/ic_watermark.png");
        defaults.put("community_control", true);
        defaults.put("community_enable", false);


        firebaseRemoteConfig.setDefaults(defaults);

        // Fetches with a one-hour cache expiry (3600 seconds) and activates the values on success.
        // The fetch finishes later, so the enable_UXCAM and remote_enable_recording reads just
        // below see the values that were active before this call, which are the defaults on a
        // first launch.
        firebaseRemoteConfig.fetch(TimeUnit.HOURS.toSeconds(1)).addOnSuccessListener(MainActivity.this, aVoid -> {
            firebaseRemoteConfig.activate();
            remoteEnableRecord = firebaseRemoteConfig.getBoolean("remote_enable_recording");
            Log.i("fetch", "enable_record");
        });
        /*
         *  Session recording only starts when UXCam is enabled and the user is paid or remote recording is enabled
         */
        if (firebaseRemoteConfig.getBoolean("enable_UXCAM")) {
            // For example, with enable_UXCAM true, isPaid false and remote_enable_recording false,
            // recording does not start.
            if (isPaid || firebaseRemoteConfig.getBoolean("remote_enable_recording")) {

                Log.i("UXCam", "Enabled");
                UXCam.startWithKey("UXCAM_APP_KEY");
                UXCam.addVerificationListener(new OnVerificationListener() {
                    @Override
                    public void onVerificationSuccess() {

                        // After verification, links to the current session's and user's recordings
                        // are attached to crash reports as custom keys.
                        Crashlytics.setString("UXCam: Session Recording link", UXCam.urlForCurrentSession());
                        Crashlytics.setString("UXCam: User Recordings link", UXCam.urlForCurrentUser());

                    }

                    @Override
                    public void onVerificationFailed(String errorMessage) {


                    }
                });

            }
        } else {
            Log.i("UXCam", "Disabled");
        }

        if (toolbar != null)
            toolbar.invalidate();
        // Checks the premium status on the server when the local record is not yet premium.
        updatePremium();


    }


    /**
     * Builds a dialog 300 by 150 dp, converted to pixels. It then fills the count view through
     * PaymentManagerActivity.getCoins, and the close button dismisses it.
     */
    private void coins_amount_dialog() {
        final Dialog dialog;
        View dialog_view = LayoutInflater.from(MainActivity.this).inflate(R.layout.coins_amount_dialog, null, false);
        dialog = new Dialog(this);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copying the current attributes keeps every other window setting, so only the width and
        // height change.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = PhotoEditorActivity.convertDiptoPix(300, MainActivity.this);
        lp.height = PhotoEditorActivity.convertDiptoPix(150, MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialog_view);
        dialog.show();
        // The size is applied after show, so it lands on the window that is now showing.
        dialog.getWindow().setAttributes(lp);
        dialog_view.findViewById(R.id.close).setOnClickListener(view -> dialog.dismiss());
        PaymentManagerActivity.getCoins((TextView) dialog_view.findViewById(R.id.coins_amount), MainActivity.this);
    }

    /**
     * A null account shows the sign-in view and hides the account block. Otherwise it shows the
     * name, the email and the photo, which Picasso loads with the Google icon as placeholder. It
     * is static, so it relies on the static views already being assigned.
     */
    public static void updateUI(GoogleSignInAccount account) {
        if (account == null) {
            Log.i("account", "null");
            loginView.setVisibility(View.VISIBLE);
            accountView.setVisibility(View.GONE);

        } else {
            Log.i("account", "name is " + account.getDisplayName());
            loginView.setVisibility(View.GONE);
            accountView.setVisibility(View.VISIBLE);
            accountName.setText(account.getDisplayName());
            accountEmail.setText(account.getEmail());
            Picasso.get().load(account.getPhotoUrl()).placeholder(R.mipmap.ic_google).into(accountImage);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs each time the screen comes to the front. It selects documents with Feature 1 and
        // Control 1, newest Time first, at most 20, and valueEventListener then replaces the
        // grid's contents with them.
        collectionReference.whereEqualTo("Feature", 1).whereEqualTo("Control", 1).orderBy("Time", Query.Direction.DESCENDING).limit(20).get().addOnCompleteListener(valueEventListener);

    }


    /*
        Update Premium Status of User
     */
    public void updatePremium() {
        // Does nothing when there is no user record or the record is already premium. Otherwise it
        // asks getPremium.php for this user id. A body of exactly "1" stores premium 1 and
        // disables request id 10, any other body stores 0, and an error is only logged.
        final DatabaseHelper db = new DatabaseHelper(this);
        UserInformation user = db.getUserInfo();
        if (user != null) {

            if (!user.checkPremium()) {
                String url = "http://appserver.example/API/getPremium.php?user_id=" + user.getUserId();
                StringRequest stringRequest = new StringRequest(Request.Method.GET, url,

                        response -> {
                            Log.i("premium", "response = " + response);
                            if (response.equals("1")) {
                                db.updatePremium(1);
                                AnalyticsApplication.getApiManager().disableRequest(10);
                            } else {
                                db.updatePremium(0);
                            }
                        },
                        error -> {
                            Log.i("premium", "error");
                        });
                // isNetworkAvailable can block the calling thread for up to two seconds while it
                // probes. The request is not queued when the probe fails.
                if (isNetworkAvailable(this))
                    AnalyticsApplication.getApiManager().addRequest(stringRequest, 10);
            }


        }


    }


    /*
        Dialog to show New Features Shipped In this version

     */
    public void displayChangeLog() {
        // The dialog cannot be dismissed by back or by tapping outside it. Only cancel_dialog
        // closes it, and that also sets app_version_3_9 so the changelog does not return. The body
        // text scrolls inside its own view.
        final Dialog dialog;
        View dialog_view = LayoutInflater.from(MainActivity.this).inflate(R.layout.changelog_view, null, false);
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialog_view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog_view.findViewById(R.id.cancel_dialog).setOnClickListener(view -> {
            dialog.dismiss();
            SharedPreferences sp = getSharedPreferences("whats_new", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("app_version_3_9", true);
            editor.apply();
        });
        TextView bodyText = (TextView) dialog_view.findViewById(R.id.body_dialog);
        bodyText.setMovementMethod(new ScrollingMovementMethod());
    }


    public void openUserGallery() {

        // Opens the picker for a single image, in folder mode and without a camera button. The
        // chosen image comes back under GALLERY_REQUEST.
        ImagePicker.with(this)                         //  Initialize ImagePicker with activity or fragment context
                .setToolbarColor("#212121")         //  Toolbar color
                .setStatusBarColor("#000000")       //  StatusBar color
                .setToolbarTextColor("#FFFFFF")     //  Toolbar text color (Title and Done button)
                .setToolbarIconColor("#FFFFFF")     //  Toolbar icon color (Back and Camera button)
                .setProgressBarColor("#4CAF50")     //  ProgressBar color
                .setBackgroundColor("#212121")      //  Background color
                .setCameraOnly(false)               //  Camera mode
                .setMultipleMode(false)              //  Select multiple images or single image
                .setFolderMode(true)                //  Folder mode
                .setShowCamera(false)               //  Show camera button
                .setFolderTitle("Albums")           //  Folder title
                .setImageTitle("Galleries")         //  Image title
                .setDoneTitle("Done")               //  Done button title
                .setLimitMessage("You have reached selection limit")    // Selection limit message
                .setMaxSize(1)                     //  Max images can be selected
                .setSavePath("ImagePicker")         //  Image capture folder name
                .setRequestCode(GALLERY_REQUEST)    //  Return code
                .setKeepScreenOn(true)              //  Keep screen on when selecting images
                .start();                           //  Start ImagePicker

    }

    public void openUserCamera() {
        // Set before the camera starts, so onPhotoTaken tags the result as Camera.
        isCamera = true;
        startCameraActivity();
    }

    @Override
    public void openActivity(int theActivity) {
        if (theActivity == MainActivityAdapter.activityType.BackgroundActivity) {
            if (mFirebaseAnalytics != null) {
                Bundle params = new Bundle();
                params.putString("item_name", "openBackground");
                mFirebaseAnalytics.logEvent("select_content", params);
            }
            openBackground();

        } else if (theActivity == MainActivityAdapter.activityType.Camera) {
            if (mFirebaseAnalytics != null) {
                Bundle params = new Bundle();
                params.putString("item_name", "openUserCamera");
                mFirebaseAnalytics.logEvent("select_content", params);
            }
            openUserCamera();

        } else if (theActivity == MainActivityAdapter.activityType.CommunityActivity) {
            if (firebaseRemoteConfig.getBoolean("community_enable")) {
                if (mFirebaseAnalytics != null) {
                    Bundle params = new Bundle();
                    params.putString("item_name", "openCommunity");
                    mFirebaseAnalytics.logEvent("select_content", params);
                }
                openCommunity();

            } else {
                new AlertDialog.Builder(MainActivity.this)
                        .setMessage(getResources().getString(R.string.update_designs_community))
                        .setPositiveButton(getResources().getString(R.string.update), dialogClickListener)
                        .setNegativeButton(getResources().getString(R.string.cancel), dialogClickListener)
                        .show();
            }

        } else if (theActivity == MainActivityAdapter.activityType.Gallery) {
            if (mFirebaseAnalytics != null) {
                Bundle params = new Bundle();
                params.putString("item_name", "openUserGallery");
                mFirebaseAnalytics.logEvent("select_content", params);
            }
            openUserGallery();

        } else if (theActivity == MainActivityAdapter.activityType.OldActivity) {
            if (mFirebaseAnalytics != null) {
                Bundle params = new Bundle();
                params.putString("item_name", "openOldDesigns");
                mFirebaseAnalytics.logEvent("select_content", params);
            }
            new AlertDialog.Builder(MainActivity.this)
                    .setMessage(getResources().getString(R.string.old_desings_seperated))
                    .setPositiveButton(getResources().getString(R.string.continueNew), dialogClickListenerOld)
                    .setNegativeButton(getResources().getString(R.string.downloadOld), dialogClickListenerOld)
                    .show();
        } else if (theActivity == MainActivityAdapter.activityType.PreviousActivity) {
            if (mFirebaseAnalytics != null) {
                Bundle params = new Bundle();
                params.putString("item_name", "openPreviousDesigns");
                mFirebaseAnalytics.logEvent("select_content", params);
            }
            openPreviousDesigns();

        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Returning false leaves the tapped drawer item not marked as selected.
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returns true without adding any items, so the options menu has no entries.
        return true;
    }

    /*
        Check if has internet connection and reach the app server
     */
    public static boolean isNetworkAvailable(Context context) {
        // Blocks for up to two seconds through isConnected and returns false on timeout. See
        // isConnected for the steps.
        return isConnected(context);

    }

    /*
        Register user if opened app for first time.
     */

    public void registerUser(String referral) {


        // DatabaseHelper.registerId supplies the user id. The referral is appended to the address
        // as given, so "none" yields "...insert_user.php?user_id=<id>&referred_by=none".
        DatabaseHelper db = new DatabaseHelper(this);
        String uniqueID = db.registerId();
        String new_url = PUBLIC_URL + "insert_user.php?user_id=" + uniqueID + "&referred_by=" + referral;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, new_url,
                response -> {
                    Log.i("registerUser", response);
                    SharedPreferences sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
                    // Saving isRegistered stops onCreate from registering again, and disabling
                    // request id 11 goes with it. On an error neither happens, so the next launch
                    // tries again.
                    sp.edit().putBoolean("isRegistered", true).apply();
                    AnalyticsApplication.getApiManager().disableRequest(11);
                },
                error -> {
                    Log.e("insert_user", "error is " + error.getMessage());
                }
        );
        if (isNetworkAvailable(this))
            AnalyticsApplication.getApiManager().addRequest(stringRequest, 11);


    }

    public void getLocationInfo() {

        // Asks the public ip-api.com JSON service for the location of the current connection.
        String url = "http://ip-api.com/json";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, response -> {
                    Log.i("response", "Response: " + response.toString());
                    try {
                        // Copies country, countryCode, city and timezone into a new
                        // UserInformation and stores it with updateUserInfo, then disables request
                        // id 4. If any key is missing, getString throws JSONException and nothing
                        // is stored; the exception goes to Crashlytics. Network errors are
                        // ignored.
                        UserInformation mUser = new UserInformation();
                        DatabaseHelper db = new DatabaseHelper(MainActivity.this);
                        mUser.setCountry(response.getString("country"));
                        mUser.setCountryCode(response.getString("countryCode"));
                        mUser.setCity(response.getString("city"));
                        mUser.setTimezone(response.getString("timezone"));
                        db.updateUserInfo(mUser);
                        AnalyticsApplication.getApiManager().disableRequest(4);

                    } catch (JSONException e) {
                        Crashlytics.logException(e);
                        e.printStackTrace();

                    }
                }, error -> {

                });
        if (isNetworkAvailable(this))
            AnalyticsApplication.getApiManager().addRequest(jsonObjectRequest, 4);


    }


    private static boolean isConnected(Context context) {
        // Returns false at once, with no thread, when there is no active network or it is not
        // connected. Otherwise the host-name probe runs on a new thread so its DNS lookups do not
        // run on the caller's thread.
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        boolean isConnected = networkInfo != null && networkInfo.isConnected();
        if (isConnected) {
            Thread thread = new Thread(() -> {
                try {
                    InternetAvailable = isInternetAvailable();
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                    InternetAvailable = false;

                }
            });

            thread.start();

            try {
                // Most callers are on the main thread, so the two lookups get two seconds; a probe
                // still unanswered then counts as no connection.
                thread.join(2000);
                // A probe still running at the deadline gives false, even if it later succeeds and
                // writes InternetAvailable. For example, a probe that answers true after 300 ms
                // returns true, and one that needs 2.5 seconds returns false.
                if (thread.isAlive())
                    return false;

            } catch (InterruptedException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
                InternetAvailable = false;

            }
            // Reads the value the finished probe thread wrote. An interrupted wait sets it to
            // false first.
            return InternetAvailable;

        }
        return false;
    }

    private static boolean isInternetAvailable() {


        // Resolves two host names in turn. A name that cannot be resolved makes getByName throw,
        // and the catch reports the exception to Crashlytics and returns false.
        try {
            if (InetAddress.getByName("google.com").equals(""))
                return false;
            boolean status = !InetAddress.getByName("appserver.example").equals("");
            // Logs a "Server Failed" connection event when status is false and analytics is
            // available.
            if (!status && mFirebaseAnalytics != null) {
                Bundle params = new Bundle();
                params.putString("item_name", "Server Failed");
                params.putString("content_type", "connection");
                mFirebaseAnalytics.logEvent("select_content", params);
            }
            return status;

        } catch (Exception e) {
            Crashlytics.logException(e);
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the DBHelper opened in onCreate. The one opened with openData at the start of
        // onCreate is not kept in a field.
        if (dbHelper != null)
            dbHelper.close();

    }


    public void openTutorials() {
        Intent videos = new Intent(MainActivity.this, VideoTutorialsActivity.class);
        startActivity(videos);
    }


    public void openPreviousDesigns() {

        // Without write access to external storage, this call only asks for it (request code 23)
        // and does not open the screen. The user must tap again once it is granted.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 23);
        } else {
            Intent previous = new Intent(this, PreviousDesignsActivity.class);
            startActivity(previous);
        }

    }

    public void openCommunity() {

        // Uses the same storage-permission gate and request code 23 as openPreviousDesigns before
        // opening the community tabs.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 23);
        } else {
            Intent community = new Intent(this, CommunityTabView.class);
            startActivity(community);
        }

    }

    public void openBackground() {

        Intent backgroundIntent = new Intent(this, BackgroundActivity.class);
        startActivity(backgroundIntent);
    }

    @Override
    protected void onPhotoTaken() {
        // Passes selectedImagePath to the editor and tags it Camera or Gallery from isCamera.
        Intent next = new Intent(MainActivity.this, PhotoEditorActivity.class);
        next.putExtra("selectedImagePath", selectedImagePath);
        if (isCamera) {
            next.putExtra("EnterType", PhotoEditorActivity.Enter_type.Camera);
        } else {
            next.putExtra("EnterType", PhotoEditorActivity.Enter_type.Gallery);
        }
        startActivity(next);


    }

    @Override
    public void onBackPressed() {
        DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes the open drawer first. Only when the drawer is closed does it leave the
        // screen.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START))
            mDrawerLayout.closeDrawer(GravityCompat.START);
        else
            super.onBackPressed();

    }

    public void set_Survey(final Survey survey) {
        // Shows the survey as a rectangle of text on a random Material color with a border of 5.
        // The text comes from getSaText when the device language is "ar" and from getSeText
        // otherwise.
        final ImageView SurveyImage = (ImageView) findViewById(R.id.Surveyimage);
        SurveyImage.setVisibility(View.VISIBLE);
        int rand = ColorGenerator.MATERIAL.getRandomColor();
        String text;

        text = (Locale.getDefault().getLanguage().equals("ar")) ? survey.getSaText() : survey.getSeText();
        TextDrawable drawable = TextDrawable.builder()
                .beginConfig().withBorder(5)
                .fontSize(getResources().getDimensionPixelSize(R.dimen.edTxt_text_size))
                .endConfig()
                .rect()
                .build(text, rand);

        SurveyImage.setImageDrawable(drawable);


        // A tap records the click for the survey's sid in dbHelper and logs it to analytics. It
        // then opens the survey address, chosen by the same "ar" rule, and hides the image.
        SurveyImage.setOnClickListener(view -> {
            dbHelper.set_Survey_Clicked(survey.getSid());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (mFirebaseAnalytics != null) {
                Bundle params = new Bundle();
                params.putString("item_name", "Survey_clicked");
                params.putString("content_type", "click");
                params.putString("item_category", "Survey");
                params.putInt("item_id", survey.getSid());
                mFirebaseAnalytics.logEvent("select_content", params);
            }
            intent.setData(Uri.parse((Locale.getDefault().getLanguage().equals("ar")) ? survey.getSaUrl() : survey.getSeUrl()));
            startActivity(intent);
            SurveyImage.setVisibility(View.GONE);
        });
    }



    // The old editor's (SecondActivity) text with emoji pictures: an emoji is an image span over one
    // character of the text, kept by its position; mResources holds the emoji pictures to choose from.
    public static HashMap<Integer, emoAdd> allemo = new HashMap<>();
    public static Vector<Bitmap> mResources = new Vector<>();

    /**
     * Holds one emoji bitmap. Its character position is the key it is stored under in the map.
     */
    public static class emoAdd {
        final Bitmap bitmap;

        emoAdd(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    /** Shows text in view with the emojis of allEmo, each one line of view high. */
    public static void setTextInTextView(TextView view, Context context, String text, HashMap<Integer, emoAdd> allEmo) {
        // Passing text.length() - 1 as end lets every position inside the text take an emoji. For
        // example, "ab " has length 3, so end is 2.
        view.setText(setSpans(view, text.length() - 1, text, allEmo));
    }

    /**
     * The text with an image span for each emoji of allEmo kept at a position up to end, one line of
     * view high, or at the picture's own size without a view.
     */
    public static Spannable setSpans(TextView view, int end, String text, HashMap<Integer, emoAdd> allEmo) {
        // Keys above end are skipped. Each remaining key must lie inside the text, because the
        // span covers one character, from key to key + 1.
        SpannableString spans = new SpannableString(text);
        if (allEmo != null)
            for (Map.Entry<Integer, emoAdd> emo : allEmo.entrySet())
                if (emo.getKey() <= end) {
                    BitmapDrawable picture = new BitmapDrawable(Resources.getSystem(), emo.getValue().bitmap);
                    // For example, a view whose line height is 48 px draws each emoji at 48 by 48
                    // px, whatever the size of its bitmap.
                    int size = view == null ? picture.getIntrinsicHeight() : view.getLineHeight();
                    picture.setBounds(0, 0, size, size);
                    spans.setSpan(new ImageSpan(picture), emo.getKey(), emo.getKey() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
        return spans;
    }

    /** Puts the emoji over the last but one character of the edit box (the caller adds two spaces) and keeps it in allEmo. */
    public static void addEmo(EditText edit, Bitmap emoji, HashMap<Integer, emoAdd> allEmo) {
        // For example, with "hi" followed by the two added spaces, the length is 4, so the emoji
        // is stored at key 2, the first space. The text is then rebuilt with end 3, so every
        // stored emoji is drawn again.
        allEmo.put(edit.length() - 2, new emoAdd(emoji));
        edit.setText(setSpans(edit, edit.length() - 1, edit.getText().toString(), allEmo), TextView.BufferType.SPANNABLE);
        // setText moves the cursor, so it is placed back at the end, after the new spaces.
        edit.setSelection(edit.length());
    }
}
