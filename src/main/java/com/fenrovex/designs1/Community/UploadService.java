/*
 * Uploads one image per intent to the community and reports progress in a notification.
 * onHandleIntent runs on the IntentService worker thread. It sets up the channel and a progress
 * notification, reads the file path from the "image" extra and, when there is a signed-in Google
 * account, calls shareWithCommunity. That method stores the file in Firebase Storage under a dated
 * path and updates the notification as bytes move. It then fetches the download URL, writes a
 * record with the account, device and zero counters into the Realtime Database Community node, and
 * broadcasts "Done". It blocks on a latch until the write succeeds or a step fails, because the
 * service ends when onHandleIntent returns.
 */
package com.fenrovex.designs1.Community;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.fenrovex.designs1.DatabaseHelper;
import com.fenrovex.designs1.R;
import com.fenrovex.designs1.UserInformation;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

public class UploadService extends IntentService {


    /**
     * Notification progress runs in percent, from PROGRESS_CURRENT (0) to PROGRESS_MAX (100).
     */
    int PROGRESS_MAX = 100;
    int PROGRESS_CURRENT = 0;
    /**
     * The same id is used to create the channel and to build the notification.
     */
    private static final String CHANNEL_ID = "Designs_Community_Upload";
    NotificationCompat.Builder mBuilder;
    NotificationManager notificationManager;
    /**
     * Extra key under which doSendBroadcast puts its message.
     */
    private static final String EXTRA_RETURN_MESSAGE = "Snapbar_message";
    FirebaseStorage storage = FirebaseStorage.getInstance();
    UploadTask uploadTask;
    DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
    /**
     * Instance id token stored in each record. It is fetched in shareWithCommunity and stays
     * unchanged if that fetch fails.
     */
    String token;
    /**
     * Every update uses this id, so progress, success and error replace one another in a single
     * notification.
     */
    private int notificationId = 1;
    private String selectedOutputPath;



    /**
     * The no-argument constructor lets the system create the service; the name labels its worker
     * thread.
     */
    public UploadService() {
        super("UploadService");
    }

    public UploadService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Intent notificationIntent = new Intent(UploadService.this, CommunityTabView.class);
        // Tapping the notification opens CommunityTabView.
        PendingIntent pendingIntent = PendingIntent.getActivity(UploadService.this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only on Android 8.0 and later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence adminChannelName = "Designs_channel";
            String adminChannelDescription = "Designs_channel";

            NotificationChannel adminChannel;
            // Creating a channel whose id already exists is allowed, so this runs on every intent.
            adminChannel = new NotificationChannel(CHANNEL_ID, adminChannelName, NotificationManager.IMPORTANCE_DEFAULT);
            adminChannel.setDescription(adminChannelDescription);
            notificationManager.createNotificationChannel(adminChannel);
        }

        //Publish a notification.
        mBuilder =
                new NotificationCompat.Builder(UploadService.this, CHANNEL_ID);
        // Alerts only once, so the many progress updates under the same id make no further sound;
        // auto-cancel removes the notification when it is tapped.
        mBuilder.setContentTitle(getString(R.string.upload_photo))
                .setContentText(getString(R.string.uploading))
                .setSmallIcon(R.drawable.logo_red)
                .setChannelId(CHANNEL_ID)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);


        mBuilder.setContentIntent(pendingIntent);
        // Starts as a determinate bar at 0 of 100.
        mBuilder.setProgress(PROGRESS_MAX, PROGRESS_CURRENT, false);
        notificationManager.notify(notificationId, mBuilder.build());

        if (intent != null) {
            selectedOutputPath = intent.getStringExtra("image");
        }



        // Nothing is uploaded without a non-empty path and a last signed-in account; the
        // notification then stays at 0.
        if (selectedOutputPath != null && !selectedOutputPath.isEmpty()) {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
            if (account != null) {
                shareWithCommunity(account, selectedOutputPath);
            }
        }

    }



    /**
     * Must run on a worker thread, because it blocks on Tasks.await and on the latch.
     */
    public void shareWithCommunity(GoogleSignInAccount account, final String selectedOutputPath) {

        Date d = new Date();
        String storagePath;

        UserInformation memberInfo;
        DatabaseHelper db = new DatabaseHelper(UploadService.this);
        // Read once here. It is null when no local user is stored, and the record then lacks the
        // DeviceID and location fields.
        memberInfo = db.getUserInfo();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd", Locale.US);
        // Both names use the fixed GMT+03:00 offset, not the device zone. An upload at 22:30 UTC
        // is filed under the next day, with a name starting 01_30.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+03:00"));
        String dayDirectoryName = simpleDateFormat.format(d);


        SimpleDateFormat timeFormat = new SimpleDateFormat(
                "HH_mm_ss_SSS", Locale.US);
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+03:00"));
        String DateName = timeFormat.format(d);
        // Example: a file stored at 14:05:09.123 becomes <day>/14_05_09_123.jpeg under the
        // community folder. Two uploads in the same millisecond would get the same path.
        storagePath = dayDirectoryName + "/" + DateName + ".jpeg";


        StorageReference storageReference = storage.getReference("community").child(storagePath);
        Log.i("Storage", "storageReference");

        // Create file metadata including the content type
        StorageMetadata metadata = new StorageMetadata.Builder()
                .setContentType("image/jpeg")
                .build();


        File exportFile = new File(selectedOutputPath);
        // A missing file shows an error toast and returns before any listener or latch is set up,
        // so the method does not wait.
        if (exportFile.exists()) {
            // The record carries the instance id token, so it is fetched first; this is the
            // service's worker thread, where waiting for it is allowed.
            try {
                token = Tasks.await(FirebaseInstanceId.getInstance().getInstanceId()).getToken();
            } catch (Exception e) {
                // A failed token fetch is only logged; the upload still goes ahead with token
                // unchanged.
                Log.w("tag", "getInstanceId failed", e);
            }
            uploadTask = storageReference.putFile(Uri.fromFile(exportFile));
        } else {
            // This runs on a worker thread, so the toast is shown on the main thread
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(UploadService.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        Log.i("Storage", "uploadTask");
        // Counted down once the record is written or a step failed; see the wait at the end.
        final CountDownLatch finished = new CountDownLatch(1);
        // A failed upload, download-URL request or record write shows the error text in place of
        // the progress.
        final OnFailureListener failed = new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Crashlytics.logException(e);
                mBuilder.setContentText(getString(R.string.error)).setProgress(0, 0, false);
                notificationManager.notify(notificationId, mBuilder.build());
                finished.countDown();
            }
        };

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                // Percent of bytes sent: 250000 of 1000000 bytes gives 25.0, cast to 25 for the
                // bar.
                double p = taskSnapshot.getBytesTransferred() * 100.0 / taskSnapshot.getTotalByteCount();
                mBuilder.setProgress(PROGRESS_MAX, (int) p, false);
                notificationManager.notify(notificationId, mBuilder.build());
                Log.i("progress", "" + p);

            }
        });
        // Register an observer for when the upload finishes

        uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(final UploadTask.TaskSnapshot taskSnapshot) {
                Log.i("Storage", "Done");

                // The record stores the download URL, so the URL is requested only after the
                // upload succeeds. A failure goes to the shared failure listener.
                storageReference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri downloadUrl) {


                        // Play services task callbacks run on the main thread, so this Handler
                        // posts there and builds the record 200 ms later.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // These defaults go into the record if the package lookup fails.
                                String versionName = "Invalid";
                                int versionCode = -1;

                                try {
                                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                                    versionName = pInfo.versionName;
                                    versionCode = pInfo.versionCode;
                                } catch (PackageManager.NameNotFoundException e) {
                                    Crashlytics.logException(e);
                                    e.printStackTrace();
                                }

                                Log.i("Storage", " link = " + downloadUrl);
                                Map<String, Object> shared_photos_value = new HashMap<>();
                                if (memberInfo != null) {
                                    shared_photos_value.put("DeviceID", memberInfo.getUserId());

                                    shared_photos_value.put("Country", memberInfo.getCountry());
                                    shared_photos_value.put("City", memberInfo.getCity());
                                    shared_photos_value.put("CountryCode", memberInfo.getCountryCode());

                                }
                                shared_photos_value.put("DeviceOS", Build.VERSION.RELEASE);
                                shared_photos_value.put("VersionString", versionName);
                                shared_photos_value.put("VersionCode", versionCode);
                                shared_photos_value.put("DownloadUrl", downloadUrl.toString());
                                shared_photos_value.put("AccountEmail", account.getEmail());
                                // The account photo may be absent, so an empty string is stored
                                // rather than calling toString on null.
                                shared_photos_value.put("AccountURl", account.getPhotoUrl() == null ? "" : account.getPhotoUrl().toString());
                                shared_photos_value.put("AccountName", account.getDisplayName());
                                // A new record starts with zero likes, views and reports, and with
                                // Control 0.
                                shared_photos_value.put("Likes", 0);
                                shared_photos_value.put("Views", 0);
                                shared_photos_value.put("Reports", 0);
                                shared_photos_value.put("Control", 0);
                                shared_photos_value.put("Token", token);
                                // The database server fills in its own time when the write is
                                // applied.
                                shared_photos_value.put("Time", ServerValue.TIMESTAMP);
                                Log.i("database", "database before send");
                                // push() makes a new unique child key under Community, so each
                                // upload adds a record instead of replacing one.
                                databaseReference.child("Community").push().setValue(shared_photos_value).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        // Runs on success and on failure alike; the outcome is
                                        // handled by the two listeners that follow.
                                        Log.i("database", "AT LAST");
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        Log.i("database", "Failed");
                                        // Forwarded to the shared listener, so the notification
                                        // shows the error and the latch is released.
                                        failed.onFailure(e);
                                    }
                                }).addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        Log.i("database", "Success");
                                        // The "Done" broadcast and the finished notification
                                        // happen only on a successful write; a failure shows the
                                        // error text instead.
                                        doSendBroadcast("Done");

                                        mBuilder.setContentText(getString(R.string.uploaded_to_Community)).setProgress(0, 0, false);
                                        notificationManager.notify(notificationId, mBuilder.build());
                                        finished.countDown();
                                    }
                                });
                            }

                        }, 200);


                    }
                }).addOnFailureListener(failed);
            }


        }).addOnFailureListener(failed);

        // The service stops itself when onHandleIntent returns, so this worker thread waits until
        // the record is written or a step failed.
        try {
            finished.await();
        } catch (InterruptedException e) {
            // An interrupt is logged and the method returns without waiting any longer.
            Crashlytics.logException(e);
        }
    }


    /**
     * Sends action EVENT_SNACKBAR through LocalBroadcastManager, so only receivers in this app get
     * it. An empty or null message sends the intent without the extra.
     */
    private void doSendBroadcast(String snapbarMessage) {
        Intent intent = new Intent("EVENT_SNACKBAR");
        if (!TextUtils.isEmpty(snapbarMessage))
            intent.putExtra(EXTRA_RETURN_MESSAGE, snapbarMessage);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
