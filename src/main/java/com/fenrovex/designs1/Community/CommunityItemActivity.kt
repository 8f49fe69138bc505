/*
 * Shows one community image passed in through the intent and lets the user share it, save it to
 * storage, or open it in the photo editor, alongside its likes, views, owner avatar and the
 * owner's other images. All wiring happens in onCreate: it picks a user key, starts a Picasso load
 * into communityImage, and the share, save and editor buttons read the bitmap back from that
 * ImageView, so they only act once the drawable is set. Likes and views start from the intent item
 * and are refreshed from the Firestore "Community" document after the addViews or addLikes calls
 * answer, and those callbacks replace the local communityItem. Each user action logs a
 * "CommunityItem" analytics event whose category names the action.
 */
package com.fenrovex.designs1.Community

import android.Manifest
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.media.MediaScannerConnection
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import com.fenrovex.designs1.Activities.PhotoEditorActivity
import com.fenrovex.designs1.AnalyticsApplication
import com.fenrovex.designs1.DatabaseHelper
import com.fenrovex.designs1.R
import com.squareup.picasso.Callback
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.activity_community_item.*

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CommunityItemActivity : AppCompatActivity() {

    /**
     * The same list object is handed to AccountAdapter in onCreate and later cleared and refilled
     * in place by the account query, rather than being replaced with a new list.
     */
    var communityItems = ArrayList<CommunityItem>()

    /**
     * Made on first use, in onCreate: during construction the activity has no base context yet.
     */
    val firebaseAnalytics: FirebaseAnalytics by lazy { FirebaseAnalytics.getInstance(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_community_item)
        // Stays visible until one of the Picasso callbacks for the main image runs; both success
        // and error hide it.
        pbHeaderProgress.visibility = View.VISIBLE
        // The user key is the stored userId when DatabaseHelper has a user, otherwise the device's
        // ANDROID_ID; the same string goes into every analytics event and every request URL below.
        val userNow = DatabaseHelper(this).userInfo
        var user = ""
        user = if (userNow != null) {
            userNow.userId
        } else {
            Settings.Secure.getString(this.contentResolver, Settings.Secure.ANDROID_ID)
        }
        val adRequest = AdRequest.Builder().build()
        val mAdView = findViewById<AdView>(R.id.adView)
        mAdView.loadAd(adRequest)
        val adView = findViewById<AdView>(R.id.adView)
        // mAdView and adView are the same view looked up twice; on a failed ad load it is set to
        // GONE so it takes no space in the layout.
        adView.adListener = object : AdListener() {

            override fun onAdFailedToLoad(errorCode: Int) {
                // Code to be executed when an ad request fails.
                super.onAdFailedToLoad(errorCode)
                val adView = findViewById<AdView>(R.id.adView)
                adView.visibility = View.GONE
            }
        }
        // The cast requires a CommunityItem under the "item" extra; a missing extra is null and
        // the cast to the non-null type throws. It is a var because the Firestore callbacks below
        // replace it with fresh data.
        var communityItem = intent.getSerializableExtra("item") as CommunityItem
        // Logged on every onCreate, so a recreated activity, for example after rotation, logs
        // another "open" event.
        if (firebaseAnalytics != null) {
            val eventBundle = Bundle()
            eventBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, communityItem.downloadUrl)
            eventBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "open")
            eventBundle.putString("user", user)
            firebaseAnalytics.logEvent("CommunityItem", eventBundle)
        }
        // Without the storage permission this tap only requests it with code 23 and does nothing
        // else; the share happens on a later tap once the permission is granted.
        community_share.setOnClickListener {
            if (communityImage.drawable != null) {
                if (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        23
                    )
                } else {
                    try {
                        // Reuses the bitmap Picasso already placed in the ImageView instead of
                        // downloading the image again.
                        val bitmap = (findViewById<ImageView>(R.id.communityImage).drawable as BitmapDrawable).bitmap
                        val cachePath = File(cacheDir, "images")
                        cachePath.mkdirs() // don't forget to make the directory
                        // The fixed name means each share overwrites the previous
                        // cache/images/image.png.
                        val stream = FileOutputStream("$cachePath/image.png") // overwrites this image every time
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                        stream.close()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // The path is rebuilt outside the try block, so a URI is still made if writing
                    // threw.
                    val imagePath = File(cacheDir, "images")
                    val newFile = File(imagePath, "image.png")
                    // FileProvider.getUriForFile throws IllegalArgumentException unless a provider
                    // with authority "<packageName>.provider" covers this cache folder.
                    val contentUri = FileProvider.getUriForFile(this, "$packageName.provider", newFile)
                    if (contentUri != null) {
                        val shareIntent = Intent()
                        shareIntent.action = Intent.ACTION_SEND
                        // Lets the app picked in the chooser read the content URI without any
                        // storage permission of its own.
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        shareIntent.setDataAndType(contentUri, contentResolver.getType(contentUri))
                        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
                        this@CommunityItemActivity.startActivity(
                            Intent.createChooser(
                                shareIntent,
                                resources.getString(R.string.share_dialog_title)
                            )
                        )
                    }
                    // Logged as soon as the chooser is started, whether or not the user picks a
                    // target.
                    if (firebaseAnalytics != null) {
                        val eventBundle = Bundle()
                        eventBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, communityItem.downloadUrl)
                        eventBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "share")
                        eventBundle.putString("user", user)
                        firebaseAnalytics.logEvent("CommunityItem", eventBundle)
                    }
                }
            } else {
                Toast.makeText(this, resources.getString(R.string.wait_download), Toast.LENGTH_SHORT).show()
            }
        }
        // On failure the ic_logo image is shown with an error toast. Either way the progress bar
        // is hidden.
        Picasso.get()
            .load(communityItem.downloadUrl)
            .error(R.mipmap.ic_logo)
            .into(findViewById<ImageView>(R.id.communityImage), object : Callback {
                override fun onSuccess() {
                    pbHeaderProgress.visibility = View.GONE
                }

                override fun onError(e: Exception) {
                    pbHeaderProgress.visibility = View.GONE
                    Toast.makeText(this@CommunityItemActivity, resources.getString(R.string.error), Toast.LENGTH_LONG)
                        .show()
                }
            })
        // Passes the download URL to FullscreenActivity, not the bitmap held here.
        findViewById<ImageView>(R.id.communityImage).setOnClickListener(View.OnClickListener {
            val fullscreenIntent = Intent(this, FullscreenActivity::class.java)
            fullscreenIntent.putExtra("image", communityItem.downloadUrl)
            startActivity(fullscreenIntent)
        })

        // These first values come from the intent item; the addViews and addLikes callbacks
        // overwrite them with the stored counts.
        community_likes.text = communityItem.likes.toString()
        community_views.text = communityItem.views.toString()
        account_name.text = communityItem.accountName
        // Same drawable and permission gates as share; once granted, it writes a full-quality JPEG
        // copy to external storage and hands its absolute path to PhotoEditorActivity.
        community_open_in_editor.setOnClickListener {
            if (communityImage.drawable != null) {
                if (communityImage.drawable != null) {
                    if (ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        ActivityCompat.requestPermissions(
                            this,
                            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            23
                        )
                    } else {
                        val bitmap = (communityImage.drawable as BitmapDrawable).bitmap
                        // The name has one-second resolution, so two saves within the same second
                        // produce the same file name and the later write replaces the earlier
                        // file.
                        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
                        val imageFileName = "IMG_$timeStamp.jpg"
                        val storageDir =
                            File(Environment.getExternalStorageDirectory(), "DesignsCommunity")
                        if (!storageDir.exists()) {
                            storageDir.mkdirs()
                        }
                        val image = File(storageDir.path + File.separator + imageFileName)
                        val path = arrayOf(image.absolutePath)
                        // The scan callback ignores its path and URI arguments.
                        MediaScannerConnection.scanFile(this, path, null) { path, uri ->
                        }
                        // The stream is flushed and closed before the editor starts, so the file
                        // at selectedImagePath is fully written when the editor receives it; a
                        // write failure here is not caught and propagates out of the click
                        // listener.
                        val out = FileOutputStream(image)
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                        out.flush()
                        out.close()
                        val editorIntent = Intent(this, PhotoEditorActivity::class.java)
                        editorIntent.putExtra("selectedImagePath", image.absolutePath)
                        editorIntent.putExtra("EnterType", PhotoEditorActivity.Enter_type.Background)
                        startActivity(editorIntent)
                        if (firebaseAnalytics != null) {
                            val eventBundle = Bundle()
                            eventBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, communityItem.downloadUrl)
                            eventBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Editor")
                            eventBundle.putString("user", user)
                            firebaseAnalytics.logEvent("CommunityItem", eventBundle)
                        }
                    }
                }
            } else {
                Toast.makeText(this, resources.getString(R.string.wait_download), Toast.LENGTH_SHORT).show()
            }
        }
        // Same steps as the editor button up to closing the file, then a Save_done toast instead
        // of starting the editor.
        community_download.setOnClickListener {
            if (communityImage.drawable != null) {
                if (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        23
                    )
                } else {
                    val bitmap = (communityImage.drawable as BitmapDrawable).bitmap
                    val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
                    val imageFileName = "IMG_$timeStamp.jpg"
                    val storageDir = File(Environment.getExternalStorageDirectory(), "DesignsCommunity")
                    if (!storageDir.exists()) {
                        storageDir.mkdirs()
                    }
                    val image = File(storageDir.path + File.separator + imageFileName)
                    val path = arrayOf(image.absolutePath)
                    MediaScannerConnection.scanFile(this, path, null) { path, uri ->
                    }
                    // Unlike the share path, this write has no try/catch, so an IOException
                    // propagates out of the listener.
                    val out = FileOutputStream(image)
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                    out.flush()
                    out.close()
                    Toast.makeText(this, resources.getString(R.string.Save_done), Toast.LENGTH_SHORT)
                        .show()
                    if (firebaseAnalytics != null) {
                        val eventBundle = Bundle()
                        eventBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, communityItem.downloadUrl)
                        eventBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Download")
                        eventBundle.putString("user", user)
                        firebaseAnalytics.logEvent("CommunityItem", eventBundle)
                    }
                }
            } else {
                Toast.makeText(this, resources.getString(R.string.wait_download), Toast.LENGTH_SHORT).show()
            }
        }
        // Three-column grid for the owner's other images.
        val layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.account_recycler).layoutManager = layoutManager
        val database = FirebaseDatabase.getInstance()
        val myRef = database.reference
        var mAdapter = AccountAdapter(this, communityItems)
        (findViewById<RecyclerView>(R.id.account_recycler)).setNestedScrollingEnabled(false)
        findViewById<RecyclerView>(R.id.account_recycler).adapter = mAdapter
        // The avatar is tried from Picasso's cache only (NetworkPolicy.OFFLINE) first; only if
        // that fails is it fetched normally, with ic_google as the error image.
        if (communityItem.accountURl != null && !communityItem.accountURl!!.isBlank() && communityItem.accountURl!!.length > 0) {
            Picasso.get()
                .load(communityItem.accountURl)
                .transform(CircularTransformation())
                .networkPolicy(NetworkPolicy.OFFLINE)
                .into(findViewById<ImageView>(R.id.account_image), object : Callback {

                    override fun onSuccess() {
                    }

                    override fun onError(e: Exception) {
                        // This retry does not apply CircularTransformation, so an avatar loaded
                        // from the network here is not passed through that transform.
                        Picasso.get()
                            .load(communityItem.accountURl)
                            .error(R.mipmap.ic_google)
                            .into(findViewById<ImageView>(R.id.account_image), object : Callback {
                                override fun onSuccess() {

                                }

                                override fun onError(e: Exception) {
                                    Log.v("Picasso", "Could not fetch image")
                                }
                            })
                    }
                })
        }
        // All server calls, the like button and the owner's image list depend on the item id; with
        // a null id only the intent values are shown and the grid stays empty.
        if (communityItem.id != null) {
            // A body of exactly "1" shows the red heart, any other body the white one; a request
            // error is only logged and leaves the heart as the layout set it.
            val checkLikesUrl = "https://functions.example/checkLikes?user=" + user + "&image=" + communityItem.id
            val checkLikesRequest = StringRequest(
                Request.Method.GET, checkLikesUrl, Response.Listener<String> { response ->
                    Log.d("checkLike", response)
                    if (response == "1") {
                        findViewById<ImageView>(R.id.likesImage).setImageResource(R.mipmap.ic_heart_red)
                    } else {
                        findViewById<ImageView>(R.id.likesImage).setImageResource(R.mipmap.ic_heart_white)
                    }
                }, Response.ErrorListener { _ ->
                    Log.i("checkLike", "error")
                })
            AnalyticsApplication.getApiManager().addRequest(checkLikesRequest, 14)

            // Sent on every open; only a "1" reply triggers a refetch of the document to show
            // updated counts, otherwise the intent counts stay.
            val addViewsUrl = "https://functions.example/addViews?user=" + user + "&image=" + communityItem.id
            val addViewsRequest = StringRequest(
                Request.Method.GET, addViewsUrl, Response.Listener<String> { response ->
                    Log.d("checkView", response)
                    if (response == "1") {
                        FirebaseFirestore.getInstance().collection("Community").document(communityItem.id!!).get()
                            .addOnCompleteListener(OnCompleteListener { task ->
                                if (task.isSuccessful) {
                                    // Replaces communityItem with the stored document and copies
                                    // the snapshot id into it, so later like requests still send
                                    // an id; the !! calls throw if the document is missing or
                                    // cannot be converted.
                                    communityItem = task.result!!.toObject(CommunityItem::class.java)!!.also { it.id = task.result!!.id }
                                    findViewById<TextView>(R.id.community_likes).text = communityItem.likes.toString()
                                    findViewById<TextView>(R.id.community_views).text = communityItem.views.toString()

                                }
                            })
                    }
                }, Response.ErrorListener { e ->
                    Log.i("checkView", "error" + e.message)
                })
            AnalyticsApplication.getApiManager().addRequest(addViewsRequest, 15)

            // A non-cancelable spinner blocks further taps until the addLikes request answers or
            // fails.
            findViewById<ImageView>(R.id.likesImage).setOnClickListener {
                val pd = ProgressDialog(this)
                pd.setMessage(resources.getString(R.string.pleasewait))
                pd.isIndeterminate = true
                pd.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                pd.setCancelable(false)
                pd.setCanceledOnTouchOutside(false)
                pd.show()
                val url = "https://functions.example/addLikes?user=" + user + "&image=" + communityItem.id
                val stringRequest = StringRequest(
                    Request.Method.GET, url, Response.Listener<String> { response ->
                        Log.d("checkLike", response)
                        // Here "0" is the success reply: the heart turns red at once, and the
                        // document is refetched for fresh counts.
                        if (response == "0") {
                            FirebaseFirestore.getInstance().collection("Community").document(communityItem.id!!).get()
                                .addOnCompleteListener(OnCompleteListener { task ->
                                    if (task.isSuccessful) {
                                        communityItem = task.result!!.toObject(CommunityItem::class.java)!!.also { it.id = task.result!!.id }
                                        findViewById<TextView>(R.id.community_likes).text =
                                            communityItem.likes.toString()
                                        findViewById<TextView>(R.id.community_views).text =
                                            communityItem.views.toString()

                                    }
                                })
                            // These run before the Firestore fetch completes, so the likes text
                            // first shows the old count from communityItem and is then overwritten
                            // when the fetch callback runs.
                            findViewById<ImageView>(R.id.likesImage).setImageResource(R.mipmap.ic_heart_red)
                            findViewById<TextView>(R.id.community_likes).text = communityItem.likes.toString()
                        } else {
                            Toast.makeText(this, resources.getString(R.string.error), Toast.LENGTH_LONG)
                                .show()
                        }
                        // Dismissal is skipped while the activity is finishing.
                        if (!isFinishing) {
                            if (pd != null && pd.isShowing) {
                                pd.dismiss()
                            }
                        }
                    }, Response.ErrorListener { _ ->
                        Log.i("checkLike", "error")
                        if (!isFinishing) {
                            if (pd != null && pd.isShowing) {
                                pd.dismiss()
                            }
                        }
                        // The error toast is shown even when the activity is finishing.
                        Toast.makeText(this, resources.getString(R.string.error), Toast.LENGTH_LONG)
                            .show()

                    })
                AnalyticsApplication.getApiManager().addRequest(stringRequest, 14)
            }

            // Loads every document with the same AccountEmail and Control equal to 1, which
            // includes the item being viewed; a failed query leaves the grid with whatever the
            // list already held.
            FirebaseFirestore.getInstance().collection("Community").whereEqualTo("AccountEmail", communityItem.accountEmail)
                .whereEqualTo("Control", 1).get().addOnCompleteListener(OnCompleteListener { task ->
                    if (task.isSuccessful) {
                        // Cleared first so a repeated callback does not append duplicates.
                        communityItems.clear()
                        for (document in task.result!!) {
                            val item = document.toObject(CommunityItem::class.java)
                            // The document id is stored on each item so it can be opened or liked
                            // later.
                            item.id = document.id
                            communityItems.add(item)
                        }
                        // The adapter gets the refilled list and is told the whole data set
                        // changed.
                        runOnUiThread {
                            mAdapter.updateList(communityItems)
                            findViewById<RecyclerView>(R.id.account_recycler).adapter!!.notifyDataSetChanged()

                        }

                    }
                })
        }
    }
}
