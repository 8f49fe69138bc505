/*
 * Shows one row per FontItem in a RecyclerView, with a fixed label drawn in that item's typeface
 * and the selected row shown in a highlight colour. When a row is bound, the adapter checks that
 * the font file exists at the item's path. For items with a negative tag it first copies the
 * bundled asset named by the item's url to that path; for other items a missing file only raises a
 * network-error toast. Tapping a row loads the typeface and applies it to the drawable text or to
 * PhotoEditorActivity.currentTextView, then publishes it through FontLanguageFragment's static
 * currentFont and currentFontItem. It then records the tap in analytics and through
 * FontDatabaseAdapter.
 */
package com.fenrovex.designs1.Text;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenrovex.designs1.Activities.PhotoEditorActivity;
import com.fenrovex.designs1.MD5Checksum;
import com.fenrovex.designs1.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class FontItemListAdapter extends RecyclerView.Adapter<FontItemListAdapter.ViewHolder> {


    /**
     * The caller's list is stored as given, so positions here always index into that same list
     * object.
     */
    private List<FontItem> fontItemList;
    private Context context;
    private final String TAG = "FontItemAdapter";
    private LayoutInflater inflater;
    /**
     * A value of 1 selects the Arabic label for every row; any other value selects the English
     * one.
     */
    int lang;
    /**
     * Starts at -1 so no row is highlighted until the first tap; updateView compares each bound
     * position against it.
     */
    int selectedPosition = -1;
    FontDatabaseAdapter fontDatabaseAdapter;
    int lastSelectedCategory = -1;


    public FontItemListAdapter(@NonNull final Context context, @NonNull final List<FontItem> list, int language) {
        this.context = context;
        lang = language;
        this.inflater = LayoutInflater.from(context);
        this.fontItemList = list;
        this.fontDatabaseAdapter = new FontDatabaseAdapter(context);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup vg, int typ) {
        View view = inflater.inflate(R.layout.font_row, vg, false);
        // Gives each row a quarter of the parent's measured height, so roughly four rows fill the
        // list, e.g. an 800 px parent gives rows at least 200 px tall. If the parent has not been
        // measured yet, this minimum is 0.
        view.setMinimumHeight(vg.getMeasuredHeight() / 4);
        return new ViewHolder(view);
    }

    /**
     * Renders one row: the label in the item's own font, red when position equals selectedPosition
     * and white otherwise.
     */
    public void updateView(String name, ViewHolder holder, FontItem item, int position, int tag) {

        int color = Color.parseColor("#FFFFFF");
        if (position == selectedPosition) {
            color = Color.parseColor("#952C2D");
        }

        // Typeface.createFromFile throws if the file is unreadable or not a font, so the row falls
        // back to the default typeface instead of failing the bind.
        try {
            Typeface myTypeface = Typeface.createFromFile(item.getPath());
            holder.textView.setTypeface(myTypeface);
        } catch (Exception e) {
            Crashlytics.logException(e);
            holder.textView.setTypeface(Typeface.DEFAULT);
        }

        holder.textView.setText(name);
        holder.textView.setTextColor(color);
    }

    /**
     * Copies the asset named source to the absolute path dist, creating missing parent directories
     * first. Any failure is logged and swallowed, so callers must check afterwards whether dist
     * exists.
     */
    private void copyFile(Context context, String source, String dist) {

        AssetManager assetManager = context.getAssets();

        try {

            InputStream in = null;
            OutputStream out = null;

            in = assetManager.open(source);
            File file = new File(dist);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(dist);

            // Transfer bytes from the asset to the output file
            byte[] buffer = new byte[1024];
            // Reads up to 1024 bytes per pass; read returns -1 at end of asset, which ends the
            // loop.
            int read = in.read(buffer);
            while (read != -1) {
                out.write(buffer, 0, read);
                read = in.read(buffer);
            }
            out.close();
            in.close();

        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Applies the item's font to the current text view, verifying it first when an MD5 is stored.
     * On a checksum mismatch it shows a toast and deletes the file instead of applying it. Without
     * a stored MD5 it applies the file unchecked. It returns true on every path.
     */
    private boolean checkFont(FontItem item) {
        boolean done = true;
        String verification = "";
        if (item.getMd5() != null && !item.getMd5().isEmpty()) {
            try {
                verification = MD5Checksum.getMD5Checksum(item.getPath());
                if (item.getMd5().equals(verification)) {
                    Typeface myTypeface = Typeface.createFromFile(item.getPath());
                    PhotoEditorActivity.currentTextView.setTypeface(myTypeface);
                    FontLanguageFragment.currentFont = myTypeface;
                    Log.i("md5", "Valid");

                } else {
                    Log.i("md5", "ERROR");
                    Toast.makeText(context, context.getResources().getString(R.string.Invalid_file), Toast.LENGTH_LONG).show();
                    File newFile = new File(item.getPath());
                    if (newFile.exists()) {
                        newFile.delete();
                    }
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }

        } else {
            Typeface myTypeface = Typeface.createFromFile(item.getPath());
            PhotoEditorActivity.currentTextView.setTypeface(myTypeface);
            FontLanguageFragment.currentFont = myTypeface;
            Log.i("md5", "Not Checked");
        }
        return done;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final FontItem temp = fontItemList.get(position);
        // A negative tag marks a bundled font: its url is an asset name, copied to path the first
        // time the row is bound.
        if (temp.getTag() < 0) {

            if (new File(temp.getPath()).exists()) {
                if (lang == 1) updateView("تصاميم", holder, temp, position, temp.getTag());
                else updateView("Designs", holder, temp, position, temp.getTag());
            } else {
                copyFile(context, temp.getUrl(), temp.getPath());
                // The existence check is repeated because copyFile reports failure only through
                // logs; if the file is still missing, the recycled holder keeps whatever it showed
                // before.
                if (new File(temp.getPath()).exists()) {
                    if (lang == 1) updateView("تصاميم", holder, temp, position, temp.getTag());
                    else updateView("Designs", holder, temp, position, temp.getTag());
                }
            }

        } else {
            if (new File(temp.getPath()).exists()) {
                if (lang == 1) updateView("تصاميم", holder, temp, position, temp.getTag());
                else updateView("Designs", holder, temp, position, temp.getTag());
            } else {
                // Shown on every bind of a non-bundled row whose file is absent, so scrolling past
                // such rows can repeat the toast.
                Toast.makeText(context, context.getResources().getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
            }
        }
        {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // position is captured when the row is bound, so the click reads whatever item
                    // sits at that index in the list when tapped.
                    FontItem item = fontItemList.get(position);
                    if (new File(item.getPath()).exists()) {
                        try {
                            // Both branches load the font the same way. The only difference is
                            // that the non-bundled branch skips currentTextView when it is null.
                            if (item.getTag() < 0) {
                                Typeface myTypeface = Typeface.createFromFile(fontItemList.get(position).getPath());
                                // The font goes to the drawable text while it is being edited,
                                // otherwise to the current text view. Either way it is stored as
                                // FontLanguageFragment.currentFont.
                                if (PhotoEditorActivity.photoEditorActivity.editDrawableText) {
                                    PhotoEditorActivity.photoEditorActivity.currentDrawableText.editFont(myTypeface);

                                } else {
                                    PhotoEditorActivity.currentTextView.setTypeface(myTypeface);
                                }
                                FontLanguageFragment.currentFont = myTypeface;
                            } else {

                                Typeface myTypeface = Typeface.createFromFile(item.getPath());
                                if (PhotoEditorActivity.photoEditorActivity.editDrawableText) {
                                    PhotoEditorActivity.photoEditorActivity.currentDrawableText.editFont(myTypeface);

                                } else {
                                    if (PhotoEditorActivity.currentTextView != null)
                                        PhotoEditorActivity.currentTextView.setTypeface(myTypeface);
                                }
                                FontLanguageFragment.currentFont = myTypeface;
                            }
                            // The event names the item bound to this holder (temp) by its url and
                            // by the tag name looked up from its tag.
                            if (PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, temp.getUrl());
                                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, fontDatabaseAdapter.get_tag_name(temp.getTag()));
                                PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics.logEvent("Font", bundle);
                            }

                        } catch (Exception e) {
                            // If loading or applying fails, the row and the edit target both fall
                            // back to Typeface.DEFAULT, and currentFont matches.
                            Crashlytics.logException(e);
                            holder.textView.setTypeface(Typeface.DEFAULT);
                            if (PhotoEditorActivity.photoEditorActivity.editDrawableText) {
                                PhotoEditorActivity.photoEditorActivity.currentDrawableText.editFont(Typeface.DEFAULT);
                            } else {
                                if (PhotoEditorActivity.currentTextView != null) {
                                    PhotoEditorActivity.currentTextView.setTypeface(Typeface.DEFAULT);
                                }
                            }
                            FontLanguageFragment.currentFont = Typeface.DEFAULT;

                        } finally {
                            // Runs on success and on failure, so currentFontItem always reflects
                            // the last tapped row.
                            FontLanguageFragment.currentFontItem = fontItemList.get(position);
                        }
                        selectedPosition = position;
                        lastSelectedCategory = fontItemList.get(position).getTag();
                        // Rebinds every row so the old selection turns white and the new one red.
                        // For example, tapping row 3 after row 1 moves selectedPosition from 1 to
                        // 3.
                        notifyDataSetChanged();
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.internet_error), Toast.LENGTH_LONG).show();

                    }
                    // Called whether or not the font file was found.
                    fontDatabaseAdapter.item_used(fontItemList.get(position).getId());
                }
            });
        }


    }

    @Override
    public int getItemCount() {
        return fontItemList.size();
    }

    /**
     * Holds the single TextView that updateView styles for each row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public ViewHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.row_image_view_font_download);

        }

    }
}
