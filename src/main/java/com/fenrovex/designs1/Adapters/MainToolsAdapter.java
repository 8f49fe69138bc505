/*
 * Supplies the row of main editing tools for the photo editor. The constructor builds a fixed list
 * of nine icon-and-label items, onCreateViewHolder inflates one row view for each item, and
 * onBindViewHolder fills the row and attaches a click handler. A click scrolls the attached
 * RecyclerView to that item. It then branches on the item's adapter position, compared against the
 * MainToolsID constants, to open a panel fragment, start another activity or the cropper, turn on
 * brush mode, or open the gallery. Each branch updates shared state on the host
 * PhotoEditorActivity, such as isBrush and the static lastClicked, and logs a Main_Tools analytics
 * event when analytics is available.
 */
package com.fenrovex.designs1.Adapters;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenrovex.designs1.Activities.PhotoEditorActivity;
import com.fenrovex.designs1.Backgrounds.BackgroundTagFragment;
import com.fenrovex.designs1.Filters.FilterCategories;
import com.fenrovex.designs1.Frames.FrameTagFragment;
import com.fenrovex.designs1.Image.ImageEffectFragment;
import com.fenrovex.designs1.R;
import com.fenrovex.designs1.Stickers.StickerTagFragment;
import com.fenrovex.designs1.Text.TextActivity;
import com.fenrovex.designs1.UpperItems;
import com.fenrovex.designs1.widget.UserGuide;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.ArrayList;

public class MainToolsAdapter extends RecyclerView.Adapter<MainToolsAdapter.ViewHolder> {
    int position = 1;

    /**
     * Static, so one value is shared by every adapter instance and stays set after the adjustment
     * panel closes. The adjust branch sets it to "main photo" just before it adds the adjustment
     * fragment.
     */
    public static String target = "";

    private ArrayList<UpperItems> upperItemData = new ArrayList<UpperItems>();
    private Context context;
    /**
     * Same object as context, cast once in the constructor. The click handler uses it for fragment
     * transactions, activity launches and editor state.
     */
    PhotoEditorActivity activity;
    /**
     * Set by onAttachedToRecyclerView. While it is still null, clicks skip the scroll step and go
     * straight to the tool branch.
     */
    RecyclerView recyclerView;

    /**
     * Tool ids that the click handler compares with the clicked adapter position. Each constant
     * must equal the index of its item in upperItemData for the right action to run.
     */
    public class MainToolsID {
        public static final int CHANGE_BACKGROUND = 0;
        public static final int ADJUST = 1;
        public static final int TEXT = 2;
        public static final int PAINT = 3;
        public static final int STICKER = 4;
        public static final int FRAME = 5;
        public static final int FILTER = 6;
        public static final int CROP = 7;
        public static final int ADD_IMAGE = 8;
        public static final int HELP = 9;


    }

    /**
     * Requires a PhotoEditorActivity; the cast throws ClassCastException for any other context.
     * Items are added in order for positions 0 to 8. The id passed as the third argument is not
     * read by the click handler, which dispatches by position, so reordering these lines changes
     * which action each icon triggers.
     */
    public MainToolsAdapter(Context context) {
        this.context = context;
        activity = (PhotoEditorActivity) context;
        upperItemData.add(new UpperItems(R.drawable.ic_change_background, context.getResources().getString(R.string.background), MainToolsID.CHANGE_BACKGROUND));
        upperItemData.add(new UpperItems(R.mipmap.adjust, context.getResources().getString(R.string.adjust), MainToolsID.TEXT));
        upperItemData.add(new UpperItems(R.drawable.ic_text, context.getResources().getString(R.string.text2), MainToolsID.TEXT));
        upperItemData.add(new UpperItems(R.mipmap.ic_brush, context.getResources().getString(R.string.paint), MainToolsID.PAINT));
        upperItemData.add(new UpperItems(R.mipmap.ic_sticker, context.getResources().getString(R.string.sticker), MainToolsID.STICKER));
        upperItemData.add(new UpperItems(R.drawable.ic_frame, context.getResources().getString(R.string.frame), MainToolsID.FRAME));
        upperItemData.add(new UpperItems(R.drawable.ic_auto_fix_white_48dp, context.getResources().getString(R.string.filter), MainToolsID.FILTER));
        upperItemData.add(new UpperItems(R.mipmap.ic_crop, context.getResources().getString(R.string.crop2), MainToolsID.CROP));
        upperItemData.add(new UpperItems(R.mipmap.ic_add_image, context.getResources().getString(R.string.add_image), MainToolsID.ADD_IMAGE));
    }


    /**
     * Keeps the RecyclerView so a click can scroll the tapped tool into view.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull @Nullable RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout linearLayout;
        public TextView textView;
        public ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.theLayout);
            imageView = itemView.findViewById(R.id.upper_items_imageView);
            textView = itemView.findViewById(R.id.upper_items_textView);
        }
    }

    /**
     * Inflates with attachToRoot false because the RecyclerView attaches each row itself.
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.upper_items, parent, false);


        return new ViewHolder(view);
    }

    /**
     * Sets the label and icon, then replaces the row's click listener. The listener captures the
     * position passed in at bind time rather than reading it from the holder. That works here
     * because the list never changes after construction.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final UpperItems myUpperItem = upperItemData.get(position);

        holder.textView.setText(myUpperItem.getName());
        holder.imageView.setImageResource(myUpperItem.getImage());

        holder.linearLayout.setOnClickListener(v -> {

            if (recyclerView != null) {


                // Scrolls the tapped item into view before its tool opens. For example, tapping
                // position 7 scrolls the row so that the crop item is visible.
                recyclerView.smoothScrollToPosition(position);

            }

            int id = position;

            // Every branch first resets isBrush; only the paint branch sets it to true. Each
            // branch also calls the two disable methods before running its tool.
            if (id == MainToolsID.CHANGE_BACKGROUND) {
                activity.isBrush = false;
                activity.editImageToolsDisable(2);
                activity.editTextToolsDisable(2);

                // Reaches analytics through the static activity instance, not the activity field.
                // Logging is skipped when analytics is null, and the rest of the branch still
                // runs.
                if (PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Change_Background");
                    PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics.logEvent("Main_Tools", bundle);
                }


                // Recorded on the static field so the activity can tell which tool was opened
                // last.
                PhotoEditorActivity.lastClicked = MainToolsID.CHANGE_BACKGROUND;
                FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                BackgroundTagFragment backgroundTagFragment = new BackgroundTagFragment();
                // The panel is added on top of the bottom_tools container and put on the back
                // stack, so Back removes it. commitAllowingStateLoss avoids an
                // IllegalStateException when the activity state is already saved, but such a
                // commit can be lost if the activity is later restored.
                fragmentTransaction.add(R.id.bottom_tools, backgroundTagFragment, "BackgroundTagFragment");
                fragmentTransaction.addToBackStack("background");
                fragmentTransaction.commitAllowingStateLoss();

            } else if (id == MainToolsID.ADJUST) {
                activity.isBrush = false;
                activity.editImageToolsDisable(2);
                activity.editTextToolsDisable(2);


                if (PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Adjust");
                    PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics.logEvent("Main_Tools", bundle);
                }


                PhotoEditorActivity.lastClicked = MainToolsID.ADJUST;
                FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                ImageEffectFragment adjusmentFragment = new ImageEffectFragment();
                target = "main photo";
                fragmentTransaction.add(R.id.bottom_tools, adjusmentFragment, "adjustmentFragment");
                fragmentTransaction.addToBackStack("adjustment");
                fragmentTransaction.commitAllowingStateLoss();


            } else if (id == MainToolsID.TEXT) {
                activity.isBrush = false;
                activity.editImageToolsDisable(2);
                activity.editTextToolsDisable(2);


                if (PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Add_Text");
                    PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics.logEvent("Main_Tools", bundle);
                }


                PhotoEditorActivity.lastClicked = MainToolsID.TEXT;
                // Text is entered in a separate activity started in New mode instead of a bottom
                // panel.
                Intent intent = new Intent(activity, TextActivity.class);
                intent.putExtra("Mode", TextActivity.TextMode.New);
                activity.startActivity(intent);

            } else if (id == MainToolsID.PAINT) {
                activity.isBrush = true;
                activity.editImageToolsDisable(2);
                activity.editTextToolsDisable(2);


                if (PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Brush");
                    PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics.logEvent("Main_Tools", bundle);
                }

                PhotoEditorActivity.lastClicked = MainToolsID.PAINT;

                // Paint opens no panel; it enables the brush drawing view on the activity and sets
                // its Drawed flag.
                activity.updateBrushDrawingView(true);
                activity.Drawed = true;

            } else if (id == MainToolsID.STICKER) {
                activity.isBrush = false;
                activity.editImageToolsDisable(2);
                activity.editTextToolsDisable(2);
                Log.i("Sticker", "Before");

                if (PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Stickers");
                    PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics.logEvent("Main_Tools", bundle);
                }

                Log.i("Sticker", "After");

                PhotoEditorActivity.lastClicked = MainToolsID.STICKER;
                FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                StickerTagFragment stickerTagFragment = new StickerTagFragment();
                fragmentTransaction.add(R.id.bottom_tools, stickerTagFragment, "StickerTagFragment");
                fragmentTransaction.addToBackStack("Sticker");
                fragmentTransaction.commitAllowingStateLoss();

            } else if (id == MainToolsID.FRAME) {
                activity.isBrush = false;
                activity.editImageToolsDisable(2);
                activity.editTextToolsDisable(2);


                if (PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Frame");
                    PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics.logEvent("Main_Tools", bundle);
                }

                PhotoEditorActivity.lastClicked = MainToolsID.FRAME;
                FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                FrameTagFragment frameTagFragment = new FrameTagFragment();
                fragmentTransaction.add(R.id.bottom_tools, frameTagFragment, "FrameTagFragment");
                fragmentTransaction.addToBackStack("Frame");
                fragmentTransaction.commitAllowingStateLoss();

            } else if (id == MainToolsID.FILTER) {
                activity.isBrush = false;
                activity.editImageToolsDisable(2);
                activity.editTextToolsDisable(2);


                if (PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Filter");
                    PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics.logEvent("Main_Tools", bundle);
                }

                PhotoEditorActivity.lastClicked = MainToolsID.FILTER;
                // The filter panel opens only when the original bitmap exists. Otherwise nothing
                // is shown, although lastClicked has already changed. Its width and height are
                // stored on the activity before the panel is added.
                if (activity != null && PhotoEditorActivity.orgbitmap != null) {
                    activity.preProcessingWidth = PhotoEditorActivity.orgbitmap.getWidth();
                    activity.preProcessingHight = PhotoEditorActivity.orgbitmap.getHeight();
                    FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                    FilterCategories filterCategories = new FilterCategories();
                    fragmentTransaction.add(R.id.bottom_tools, filterCategories, "FilterTagFragment");
                    fragmentTransaction.addToBackStack("Filter");
                    fragmentTransaction.commitAllowingStateLoss();
                }


            } else if (id == MainToolsID.CROP) {
                activity.isBrush = false;
                activity.editImageToolsDisable(2);
                activity.editTextToolsDisable(2);


                if (PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Crop");
                    PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics.logEvent("Main_Tools", bundle);
                }

                PhotoEditorActivity.lastClicked = MainToolsID.CROP;
                // Shows the progress dialog only if it exists and is not already visible, so
                // repeated taps do not call show twice.
                if (activity.pd != null && !activity.pd.isShowing()) {
                    activity.pd.show();
                }

                // Delay lets the progress dialog show before the image is saved for cropping
                Handler handler = new Handler();
                // The Handler is created on the click's thread, which is the main thread, so the
                // delayed work also runs there, 100 ms later.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // saveImage returns a file path that is turned into a file Uri for the
                        // cropper. Starting it with the activity sends the crop result to the
                        // activity's onActivityResult. A padding ratio of 0 makes the initial crop
                        // window cover the whole image.
                        CropImage.activity(Uri.fromFile(new File(activity.saveImage())))
                                .setGuidelines(CropImageView.Guidelines.ON)
                                .setInitialCropWindowPaddingRatio(0f).setMultiTouchEnabled(true).start(activity);

                    }
                }, 100);

            } else if (id == MainToolsID.ADD_IMAGE) {

                activity.isBrush = false;
                PhotoEditorActivity.lastClicked = MainToolsID.ADD_IMAGE;
                activity.editImageToolsDisable(2);
                activity.editTextToolsDisable(2);

                if (PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Add_Image");
                    PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics.logEvent("Main_Tools", bundle);
                }
                try {

                    // Without storage permission, this tap only asks for it, and the gallery is
                    // not opened by this branch. With permission, the dialog is shown and the
                    // gallery opens after a short delay.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Request code 23 is what the activity's permission result callback will
                        // receive for this request.
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 23);
                    } else {
                        if (activity.pd != null && !activity.pd.isShowing()) {
                            activity.pd.show();
                        }

                        Handler handler = new Handler();
                        // A 50 ms delay gives the progress dialog time to appear before
                        // openGallery runs on the main thread.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activity.openGallery();
                            }
                        }, 50);
                    }
                } catch (Exception e) {
                    // Any exception from the permission check or gallery launch is logged and
                    // reported to Crashlytics instead of being thrown, so the tap just does
                    // nothing visible.
                    Log.e("add Image", e.getMessage());
                    Crashlytics.logException(e);
                }
            } else if (id == MainToolsID.HELP) {
                activity.isBrush = false;
                PhotoEditorActivity.lastClicked = MainToolsID.HELP;

                if (PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Help");
                    PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics.logEvent("Main_Tools", bundle);
                }

                // This branch passes 1 to both disable methods, where every other branch passes 2.
                activity.editImageToolsDisable(1);
                activity.editTextToolsDisable(1);

                // Resets every guide flag to 1 so the guides can show again. apply writes in the
                // background, so the call returns before the file is saved. The preference file
                // name and keys must match, spelling included, wherever the guides read them.
                SharedPreferences guidePreferences = activity.getSharedPreferences("GuidePrefrences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = guidePreferences.edit();
                editor.putInt("scaleGuideFlag", 1);
                editor.putInt("rotationGuideFlag", 1);
                editor.putInt("clickGuideFlag", 1);
                editor.putInt("lockGuideFlag", 1);
                editor.putInt("scaleStickerFlag", 1);
                editor.putInt("bringFrontFlag", 1);
                editor.putInt("arabicFontFlag", 1);
                editor.putInt("englishFontFlag", 1);
                editor.putInt("addFontFlag", 1);
                editor.putInt("editTextGuideFlag", 1);
                editor.putInt("helpGuideFlag", 1);
                editor.apply();


                // Starts the help guide right away, then a toast confirms that help has been
                // turned on.
                UserGuide userGuide = new UserGuide(activity, context);
                userGuide.helpGuide();
                Toast.makeText(context, context.getResources().getString(R.string.help_enable), Toast.LENGTH_LONG).show();

            }


        });


    }


    /**
     * Only stores the value; it does not rebind rows or change which tool a click opens, since
     * clicks use the bind-time position.
     */
    public void setPosition(int position) {
        this.position = position;

    }

    @Override
    public int getItemCount() {
        // Always nine, the number of items added in the constructor, since nothing else adds or
        // removes items.
        return upperItemData.size();
    }

}
