/*
 * Shows a horizontal strip of image tools and acts on taps by position. Most positions push a tool
 * fragment into bottom_tools on the back stack, and one starts the erase screen through an intent.
 * Another opens an RGBA dialog that recolors a copy of the selected sticker or main image and
 * writes it back on apply. The fragment claims the activity's back press on resume and on each
 * back stack change, and it also takes the SDK's element removal callbacks. Each of these ends in
 * backPressed, which clears selection and pops one entry. The editor is read and driven through
 * PhotoEditorActivity's static fields.
 */
package com.fenrovex.designs1.Image;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.fenrovex.designs1.Activities.PhotoEditorActivity;
import com.fenrovex.designs1.PhotoEditorSDK.OnElementRemoveListener;
import com.fenrovex.designs1.R;
import com.fenrovex.designs1.RecyclerFilterItemClickListener;
import com.xw.repo.BubbleSeekBar;

import static com.fenrovex.designs1.Activities.PhotoEditorActivity.currentSticker;
import static com.fenrovex.designs1.Activities.PhotoEditorActivity.drawableToBitmap;
import static com.fenrovex.designs1.Activities.PhotoEditorActivity.photoEditorActivity;
import static com.fenrovex.designs1.Activities.PhotoEditorActivity.photoEditorSDK;

public class ImageEffectFragment extends Fragment implements OnElementRemoveListener, PhotoEditorActivity.onBackPressedListener {

    /**
     * Set from getActivity in onAttach. It stays null when the host is not a PhotoEditorActivity,
     * and the back stack listener checks for that.
     */
    PhotoEditorActivity activity;

    Context context;

    RecyclerView enHancmentTools;

    /** Added with the view and removed with it, so a popped strip stops taking back presses. */
    FragmentManager.OnBackStackChangedListener backStackListener;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // A failed cast is logged to Crashlytics instead of crashing, leaving activity null.
        try {
            activity = (PhotoEditorActivity) getActivity();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_effects_layout, container, false);
        // Kept in the field so onDestroyView can remove this same instance. After any push or pop,
        // including a tool fragment above being popped, back presses go to this fragment again.
        getFragmentManager().addOnBackStackChangedListener(backStackListener = new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                if (activity != null) {
                    activity.setOnBackPressedListener(ImageEffectFragment.this);
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Removing an image or text element in the SDK now runs backPressed here.
        PhotoEditorActivity.photoEditorSDK.setOnElementRemoveListener(ImageEffectFragment.this);
        LinearLayout backArrow = view.findViewById(R.id.back_arrow);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tool state is reset and the confirm bar hidden before the pop.
                // editImageToolsDisable(2) is also what the RGB dialog's apply calls.
                photoEditorActivity.editImageToolsDisable(2);
                photoEditorActivity.confirmTools.setVisibility(View.GONE);
                backPressed();
            }
        });


        enHancmentTools = view.findViewById(R.id.image_tools_recycler);
        // Tells the list that its own size does not depend on adapter contents.
        enHancmentTools.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        enHancmentTools.setLayoutManager(layoutManager);
        EnhancementAdapter enhancementAdapter = new EnhancementAdapter(context);
        enHancmentTools.setAdapter(enhancementAdapter);


        // Positions map to tools: 0 color, 1 opacity, 2 hue, 3 saturation, 4 brightness, 5 RGB
        // dialog, 6 erase screen; any other position only scrolls. Fragments are added on top
        // rather than replacing this one and are pushed under their tag. A back press then pops
        // the tool and leaves this strip below.
        enHancmentTools.addOnItemTouchListener(new RecyclerFilterItemClickListener(context, new RecyclerFilterItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                enHancmentTools.smoothScrollToPosition(position);

                if (position == 1) {

                    // Analytics is logged only when the instance exists; the tool opens either
                    // way.
                    if (photoEditorActivity.mFirebaseAnalytics != null) {
                        Bundle params = new Bundle();
                        params.putString("item_name", "Image_Opacity");
                        photoEditorActivity.mFirebaseAnalytics.logEvent("Image_Tools", params);
                    }
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.add(R.id.bottom_tools, new ImageOpacityFragment(), "ImageOpacityFragment");
                    transaction.addToBackStack("ImageOpacityFragment");
                    // commitAllowingStateLoss lets the push go through after state is saved, at
                    // the cost that it may not survive a restore.
                    transaction.commitAllowingStateLoss();
                } else if (position == 2) {
                    if (photoEditorActivity.mFirebaseAnalytics != null) {
                        Bundle params = new Bundle();
                        params.putString("item_name", "Image_Hue");
                        photoEditorActivity.mFirebaseAnalytics.logEvent("Image_Tools", params);
                    }
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.add(R.id.bottom_tools, new ImageHueFragment(), "ImageHueFragment");
                    transaction.addToBackStack("ImageHueFragment");
                    transaction.commitAllowingStateLoss();
                } else if (position == 3) {
                    if (photoEditorActivity.mFirebaseAnalytics != null) {
                        Bundle params = new Bundle();
                        params.putString("item_name", "Image_Saturation");
                        photoEditorActivity.mFirebaseAnalytics.logEvent("Image_Tools", params);
                    }
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.add(R.id.bottom_tools, new ImageSaturationFragment(), "ImageSaturationFragment");
                    transaction.addToBackStack("ImageSaturationFragment");
                    transaction.commitAllowingStateLoss();

                } else if (position == 4) {
                    if (photoEditorActivity.mFirebaseAnalytics != null) {
                        Bundle params = new Bundle();
                        params.putString("item_name", "Image_Brightness");
                        photoEditorActivity.mFirebaseAnalytics.logEvent("Image_Tools", params);
                    }
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.add(R.id.bottom_tools, new ImageBrightnessFragment(), "ImageBrightnessFragment");
                    transaction.addToBackStack("ImageBrightnessFragment");
                    transaction.commitAllowingStateLoss();

                } else if (position == 6) {

                    // An implicit action intent limited to this app's package. This branch starts
                    // the screen before logging, while the others log first.
                    Intent intent = new Intent("android.intent.action.ERASE");
                    intent.setPackage("com.fenrovex.designs1");
                    startActivity(intent);
                    if (photoEditorActivity.mFirebaseAnalytics != null) {
                        Bundle params = new Bundle();
                        params.putString("item_name", "Image_Erase");
                        photoEditorActivity.mFirebaseAnalytics.logEvent("Image_Tools", params);
                    }

                } else if (position == 0) {
                    if (photoEditorActivity.mFirebaseAnalytics != null) {
                        Bundle params = new Bundle();
                        params.putString("item_name", "Image_Color");
                        photoEditorActivity.mFirebaseAnalytics.logEvent("Image_Tools", params);
                    }
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.add(R.id.bottom_tools, new ColorImageFragment(), "ColorImageFragment");
                    transaction.addToBackStack("ColorImageFragment");
                    transaction.commitAllowingStateLoss();

                } else if (position == 5) {
                    if (photoEditorActivity.mFirebaseAnalytics != null) {
                        Bundle params = new Bundle();
                        params.putString("item_name", "Image_RGB");
                        photoEditorActivity.mFirebaseAnalytics.logEvent("Image_Tools", params);
                    }
                    // The RGB dialog edits the selected sticker, otherwise the main image
                    ImageView imageView;
                    // A sticker counts only when it holds a bitmap. With neither that nor a
                    // drawable on the main image, the tap returns and no dialog opens.
                    if (currentSticker != null && currentSticker.getmBitmap() != null) {
                        imageView = currentSticker;
                    } else {
                        if (photoEditorActivity.photoEditImageView.getDrawable() != null) {
                            imageView = photoEditorActivity.photoEditImageView;

                        } else {
                            return;
                        }
                    }
                    Bitmap baseBitmap = drawableToBitmap(imageView.getDrawable());
                    // afterBitmap matches the source size and config, and the canvas draws into
                    // it. It starts as a copy of the source, so apply with no bar moved keeps it.
                    Bitmap afterBitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), baseBitmap.getConfig());
                    final Canvas canvas = new Canvas(afterBitmap);
                    canvas.drawBitmap(baseBitmap, new Matrix(), null);
                    final Paint paint = new Paint();
                    // Cancel flags are off, so only the cancel and apply buttons close the dialog.
                    View theDialog = LayoutInflater.from(context).inflate(R.layout.rgb_dialog, null, false);
                    final Dialog alertDialog = new Dialog(context);
                    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    alertDialog.setContentView(theDialog);
                    alertDialog.setCancelable(false);
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();

                    final BubbleSeekBar colorR = theDialog.findViewById(R.id.seekBarR);
                    final ImageView theResImage = theDialog.findViewById(R.id.image_RGB);
                    final BubbleSeekBar colorG = theDialog.findViewById(R.id.seekBarG);
                    final BubbleSeekBar colorB = theDialog.findViewById(R.id.seekBarB);
                    final BubbleSeekBar colorA = theDialog.findViewById(R.id.seekBarA);

                    // The preview starts on the untouched source; afterBitmap is shown only after
                    // the first bar change.
                    theResImage.setImageBitmap(baseBitmap);


                    // One listener serves all four bars. Each change rebuilds the whole matrix
                    // from the current value of every bar, not only the one that moved.
                    BubbleSeekBar.OnProgressChangedListener listener = new BubbleSeekBar.OnProgressChangedListener() {
                        @Override
                        public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                            // Each channel is scaled by its seek bar value over 128
                            float r = colorR.getProgress();
                            // Example: a bar at 128 gives 1.0 and keeps the channel, while 64
                            // gives 0.5 and halves it, so red 200 becomes 100. Results over 255
                            // clamp.
                            float R = r / 128f;
                            float b = colorB.getProgressFloat();
                            float B = b / 128f;
                            float g = colorG.getProgressFloat();
                            float G = g / 128f;
                            float a = colorA.getProgressFloat();
                            float A = a / 128f;


                            Log.i("color", "R=" + R + "G=" + G + "B=" + B + "A=" + A);

                            // Diagonal entries scale red, green, blue and alpha in turn; the fifth
                            // column, the offsets, is all zero.
                            float[] RGBA = new float[]{
                                    R, 0.f, 0.f, 0.f, 0.f,
                                    0.f, G, 0.f, 0.f, 0.f,
                                    0.f, 0.f, B, 0.f, 0.f,
                                    0.f, 0.f, 0.f, A, 0.f
                            };


                            ColorMatrix matrix = new ColorMatrix();
                            matrix.set(RGBA);
                            paint.setColorFilter(new ColorMatrixColorFilter(RGBA));
                            // Cleared first, so each render starts from the source alone.
                            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                            // Draws the source through the filter into afterBitmap by way of the
                            // canvas built around it.
                            canvas.drawBitmap(baseBitmap, new Matrix(), paint);
                            theResImage.setImageBitmap(afterBitmap);


                        }

                        @Override
                        public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {

                        }

                        @Override
                        public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {

                        }
                    };
                    colorR.setOnProgressChangedListener(listener);
                    colorG.setOnProgressChangedListener(listener);
                    colorB.setOnProgressChangedListener(listener);
                    colorA.setOnProgressChangedListener(listener);

                    // Cancel only dismisses; the target keeps its image and afterBitmap is
                    // dropped.
                    theDialog.findViewById(R.id.cancel_dialog).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            alertDialog.dismiss();
                        }
                    });

                    // imageView is assigned in branches, so it is not effectively final; this copy
                    // lets the click listener capture it.
                    final ImageView finalImageView = imageView;
                    theDialog.findViewById(R.id.apply).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Writes the last preview render into the chosen view, or the plain
                            // source copy if no bar moved.
                            finalImageView.setImageBitmap(afterBitmap);
                            photoEditorActivity.editImageToolsDisable(2);

                            alertDialog.dismiss();


                        }
                    });


                }
            }
        }));


    }

    /**
     * Always clears the SDK selection, then pops one back stack entry; with an empty stack, only
     * the selection is cleared.
     */
    public void backPressed() {

        photoEditorSDK.disableSelection();
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();

        }
    }

    /**
     * Removing an image element leaves the strip the same way a back press does.
     */
    @Override
    public void onImageRemoveListener() {
        backPressed();

        Log.i("OnImage", "I am back");
    }

    @Override
    public void onDestroyView() {
        // Needs the exact instance stored in onCreateView; a new listener object would not match,
        // and the old one would stay registered.
        getFragmentManager().removeOnBackStackChangedListener(backStackListener);
        super.onDestroyView();
    }

    /**
     * Reclaims back presses each time the fragment resumes, through the static activity reference
     * rather than the attached one.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (photoEditorActivity != null) {
            photoEditorActivity.setOnBackPressedListener(this);
        }

    }

    /**
     * Removing a text element pops the strip too.
     */
    @Override
    public void onTextRemoveListener() {
        backPressed();
    }

    /**
     * Unlike the back arrow, this path leaves the tool state and confirm bar as they are.
     */
    @Override
    public void onBackPressed() {
        backPressed();

    }
}
