/*
 * A bottom-tool fragment that lists colour or effect filters and previews the tapped one on
 * PhotoEditorActivity's image view. FilterCategories.mode picks the list. FULL_COLOR uses
 * ColorFilterAdapter and sets a colour filter. PICASSO_EFFECTS uses EffectFilterAdapter and
 * reloads the image through a Picasso transformation. The source image is imagePath once a filter
 * has been confirmed, and the editor's filterImagePath before that. The check button saves the
 * edited image and marks effected, cancel removes the preview, and both swap back to
 * FilterCategories. Static fields carry state between instances and to other classes.
 */
package com.fenrovex.designs1.Filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrovex.designs1.Activities.PhotoEditorActivity;
import com.fenrovex.designs1.R;
import com.fenrovex.designs1.RecyclerFilterItemClickListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;

import jp.wasabeef.picasso.transformations.BlurTransformation;
import jp.wasabeef.picasso.transformations.gpu.BrightnessFilterTransformation;
import jp.wasabeef.picasso.transformations.gpu.ContrastFilterTransformation;
import jp.wasabeef.picasso.transformations.gpu.InvertFilterTransformation;
import jp.wasabeef.picasso.transformations.gpu.PixelationFilterTransformation;
import jp.wasabeef.picasso.transformations.gpu.SepiaFilterTransformation;
import jp.wasabeef.picasso.transformations.gpu.SketchFilterTransformation;
import jp.wasabeef.picasso.transformations.gpu.SwirlFilterTransformation;
import jp.wasabeef.picasso.transformations.gpu.ToonFilterTransformation;
import jp.wasabeef.picasso.transformations.gpu.VignetteFilterTransformation;

public class FiltersTagFragment extends Fragment {

    RecyclerView listView;
    /**
     * Compared against FilterCategories.mode; any other mode gets no adapter and no tap effect.
     */
    final int FULL_COLOR = 0;
    final int PICASSO_EFFECTS = 1;
    Bitmap myBitmap;
    /**
     * Static, so they outlive this fragment. Once effected is true, every later instance opens
     * imagePath.
     */
    public static boolean isFilterFragment,effected;
    /**
     * Small copy of the current image; PartialColorFilter draws it under each filter row.
     */
    public static Bitmap orgThumb;
    String path;
    public static String imagePath;
    Context context;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent view group.
        return inflater.inflate(R.layout.filter_chooser, null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context=context;
    }

    @Override
    public void onViewCreated(final View v, Bundle savedInstanceState) {

        if(effected)
            path=imagePath;
        else
            path=PhotoEditorActivity.photoEditorActivity.filterImagePath;

        File imgFile = new File(path);
        // If the file is missing, orgThumb keeps whatever an earlier instance set.
        if (imgFile.exists()) {
            myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            // The longer side becomes 70 dp and the other keeps the ratio by integer division
            // before conversion. For example, 400x300 gives 70 dp by 300*70/400 = 52 dp.
            if(myBitmap.getWidth()>myBitmap.getHeight())  //landScape
            orgThumb = Bitmap.createScaledBitmap(myBitmap,
                    PhotoEditorActivity.convertDiptoPix(70,context),
                    PhotoEditorActivity.convertDiptoPix(myBitmap.getHeight()*70/myBitmap.getWidth(),context),
                    true);
            else
                orgThumb = Bitmap.createScaledBitmap(myBitmap,
                        PhotoEditorActivity.convertDiptoPix(myBitmap.getWidth()*70/myBitmap.getHeight(),context),
                        PhotoEditorActivity.convertDiptoPix(70,context),
                        true);

        }
        isFilterFragment=true;

        listView = (RecyclerView) v.findViewById(R.id.tag_frame_recyclerView);

        PhotoEditorActivity.ActiveFragment=1;

        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL,false);
        listView.setLayoutManager(manager);

        if(FilterCategories.mode==FULL_COLOR)
            listView.setAdapter(new ColorFilterAdapter(context));
        else if( FilterCategories.mode==PICASSO_EFFECTS)
            listView.setAdapter(new EffectFilterAdapter(context));

        listView.addOnItemTouchListener( new RecyclerFilterItemClickListener(context, new RecyclerFilterItemClickListener.OnItemClickListener() {

            // Row 0 is the unfiltered image, so row n uses transformation[n-1].
            Transformation[] transformation= new Transformation[]{
                    new BlurTransformation(context),
                    new SketchFilterTransformation(context),
                    new PixelationFilterTransformation(context),
                    new ToonFilterTransformation(context),
                    new SepiaFilterTransformation(context),
                    new ContrastFilterTransformation(context, 2.0f),
                    new InvertFilterTransformation(context),
                    new SwirlFilterTransformation(context),
                    new BrightnessFilterTransformation(context, 0.5f),
                    new VignetteFilterTransformation(context)};

            // Built when the listener is created, from the path chosen above.
            File file = new File(path);

            @Override
            public void onItemClick(View view, int position) {

                // Any tap, in either mode, makes the preview button visible.
                PhotoEditorActivity.photoEditorActivity.previewBtn.setVisibility(View.VISIBLE);

                if(FilterCategories.mode==FULL_COLOR)
                {
                    PhotoEditorActivity.photoEditorActivity.photoEditImageView.setColorFilter(ColorFilterAdapter.colors[position]);
                }
                else if(FilterCategories.mode == PICASSO_EFFECTS) //else if EFFECTS
                {
                    // Row 0 reloads the plain file at the editor's preprocessing size, which
                    // clears any earlier effect.
                    if(position==0)
                        Picasso.get().load(file).resize(PhotoEditorActivity.photoEditorActivity.preProcessingWidth,PhotoEditorActivity.photoEditorActivity.preProcessingHight).into(PhotoEditorActivity.photoEditorActivity.photoEditImageView); // Default - No effects
                    else
                        EffectFilterAdapter.setImageFromPath(path,PhotoEditorActivity.photoEditorActivity.photoEditImageView,transformation[position-1],true);

                }
            }
        }));

        // Confirms the preview. The new imagePath and effected flag make the next instance of this
        // fragment start from the saved result.
        v.findViewById(R.id.check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v ) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.bottom_tools, new FilterCategories(), "ToolsFragment");
                transaction.commitAllowingStateLoss();

                imagePath= PhotoEditorActivity.photoEditorActivity.saveTempImage();
                effected=true;


                // Still the file this fragment opened, not the imagePath just saved. Its bitmap
                // becomes PhotoEditorActivity.orgbitmap.
                File imgFile = new File(path);
                if (imgFile.exists())
                {
                    PhotoEditorActivity.orgbitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                }

                isFilterFragment=false;
                PhotoEditorActivity.photoEditorActivity.previewBtn.setVisibility(View.VISIBLE);

            }
        });

        // Undoes the preview with a transparent colour filter or a plain reload. effected and
        // imagePath are left alone, so the next instance opens the same source.
        v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(FilterCategories.mode==FULL_COLOR) {
                    PhotoEditorActivity.photoEditorActivity.photoEditImageView.setColorFilter(Color.TRANSPARENT);
                }
                else  if( FilterCategories.mode==PICASSO_EFFECTS){
                    Picasso.get().load(new File(path)).resize(PhotoEditorActivity.photoEditorActivity.preProcessingWidth, PhotoEditorActivity.photoEditorActivity.preProcessingHight).into(PhotoEditorActivity.photoEditorActivity.photoEditImageView);
                }
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.bottom_tools, new FilterCategories(), "ToolsFragment");
                transaction.commitAllowingStateLoss();
                isFilterFragment=false;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
