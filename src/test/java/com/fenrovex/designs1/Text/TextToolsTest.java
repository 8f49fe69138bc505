/*
 * Tests text on the photo editor canvas: adding and editing it through TextActivity, styling it
 * with the text tool panels, and finding, downloading, checking and buying font packs from the API
 * server. Each test gets a fresh editor opened on a blue 300x200 PNG. The helpers drive the
 * screens: addText goes through TextActivity, openTextTool goes through TextToolsFragment's list,
 * panel waits for a fragment's view by tag, and startNext builds whichever activity was started
 * last. Taps are real touch events sent to the root view and followed by 400 ms of looper time.
 * pixels measures how the text is actually drawn, so visible effects are checked as well as stored
 * values.
 */
package com.fenrovex.designs1.Text;

import static com.fenrovex.designs1.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrovex.designs1.Activities.PhotoEditorActivity;
import com.fenrovex.designs1.Billing.PaymentManagerActivity;
import com.fenrovex.designs1.R;
import com.fenrovex.designs1.TestSupport;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.Timestamp;
import com.xw.repo.BubbleSeekBar;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;

/** Text on the canvas: adding, editing and styling it, and picking, downloading and buying fonts. */
@RunWith(RobolectricTestRunner.class)
public class TextToolsTest {
    /**
     * Kept from the most recent setup for colour resources, file paths and shadowOf(app) in
     * startNext.
     */
    private Application app;
    private PhotoEditorActivity editor;

    @BeforeClass
    public static void server() {
        // Started once for the whole class, before any editor is built.
        TestSupport.startServer();
    }

    @Before
    public void openEditor() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (OutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(app, PhotoEditorActivity.class)
                .putExtra("selectedImagePath", photo.getPath())
                .putExtra("EnterType", PhotoEditorActivity.Enter_type.Gallery);
        editor = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
        // Waits until position 2 of the tool row, the text tool, is laid out; addText taps that
        // position.
        waitFor(() -> row(editor, R.id.tools_fragment_recycler, 2) != null);
    }

    // ---------- add and edit ----------

    @Test
    public void textToolAddsTheTypedTextToTheCanvas() {
        CustomTextView text = addText("Hello");

        assertEquals("Hello", text.getText().toString());
        // TextActivity has no colour or font choice in New mode: black, in its field's font.
        assertEquals(Color.BLACK, text.getCurrentTextColor());
        // Compared by reference: the canvas text must use the same Typeface object that
        // TextActivity holds statically.
        assertSame(TextActivity.currentFont, text.getTypeface());
        assertSame(text, PhotoEditorActivity.currentTextView);
        // Adding text also shows the editor's preview button.
        assertEquals(View.VISIBLE, editor.previewBtn.getVisibility());
    }

    @Test
    public void editToolRewritesTheSelectedText() {
        CustomTextView text = addText("Hello");
        openTextTool(text, TextToolsAdapter.ToolsID.EDIT_TEXT);

        Intent edit = shadowOf(editor).getNextStartedActivity();
        // The same TextActivity is reused in Edit mode and is given the current text to rewrite.
        assertEquals(TextActivity.TextMode.Edit, edit.getIntExtra("Mode", -1));
        TextActivity textActivity = Robolectric.buildActivity(TextActivity.class, edit).setup().get();
        assertEquals("Hello", textActivity.addTextEditText.getText().toString());
        textActivity.addTextEditText.setText("Hello world");
        textActivity.findViewById(R.id.done).performClick();

        assertEquals("Hello world", text.getText().toString());
        // The edit changes the existing view in place, so there is still one child and no second
        // text is added.
        assertEquals(1, elements().getChildCount());
        assertEquals(Color.BLACK, text.getCurrentTextColor());
    }

    // ---------- size, fill, opacity, colour, width, shadow, stroke, alignment ----------

    @Test
    public void sizeFillAndOpacityChangeTheSelectedText() {
        CustomTextView text = addText("Style");

        openTextTool(text, TextToolsAdapter.ToolsID.TEXT_SIZE);
        View size = panel("FontSizeFragment").findViewById(R.id.seekBar);
        // A tap at 95% of the seek bar's width sets the size near its top; the scale must then be
        // above 2.5.
        tapAt(size, 0.95f);
        assertTrue("scale " + text.currentScale(), text.currentScale() > 2.5f);
        back();

        openTextTool(text, TextToolsAdapter.ToolsID.TEXT_FILL);
        View fill = panel("TextFillFragment");
        int blue = app.getResources().getColor(R.color.blue_color_picker);
        // Row 1 of the fill colour list is the blue picker colour.
        tap(row(fill, R.id.colorRecycler, 1));
        assertEquals(blue, text.getTextEffects().getBackgroundColor());
        // A tap at the middle of the seek bar sets the fill's alpha to about half of 255, about
        // 128; the accepted range is 101 to 154, and the RGB must stay blue.
        tapAt(fill.findViewById(R.id.seekBar), 0.5f);
        int background = text.getTextEffects().getBackgroundColor();
        assertTrue("alpha " + Color.alpha(background), Color.alpha(background) > 100 && Color.alpha(background) < 155);
        assertEquals(blue & 0xFFFFFF, background & 0xFFFFFF);
        back();

        openTextTool(text, TextToolsAdapter.ToolsID.TEXT_OPACITY);
        // A tap at a quarter of the bar gives an alpha of about 64, so 41 to 89 is accepted while
        // the colour stays black.
        tapAt(panel("TextOpacity").findViewById(R.id.seekBar), 0.25f);
        int alpha = Color.alpha(text.getCurrentTextColor());
        assertTrue("alpha " + alpha, alpha > 40 && alpha < 90);
        assertEquals(Color.BLACK & 0xFFFFFF, text.getCurrentTextColor() & 0xFFFFFF);
        back();
        // Opening the panel again must show the alpha as the seek bar's progress and must not
        // change the colour.
        openTextTool(text, TextToolsAdapter.ToolsID.TEXT_OPACITY);   // opens at that alpha and keeps it
        assertEquals(alpha, ((BubbleSeekBar) panel("TextOpacity").findViewById(R.id.seekBar)).getProgress());
        assertEquals(alpha, Color.alpha(text.getCurrentTextColor()));
    }

    @Test
    public void colorWidthShadowStrokeAndAlignChangeTheSelectedText() {
        // There are two lines so that the second, shorter line shows the alignment through its
        // left offset.
        CustomTextView text = addText("Style\nit");
        TextEffects effects = text.getTextEffects();
        int red = app.getResources().getColor(R.color.red_color_picker);
        int blue = app.getResources().getColor(R.color.blue_color_picker);
        int yellow = app.getResources().getColor(R.color.yellow_color_picker);

        openTextTool(text, TextToolsAdapter.ToolsID.TEXT_COLOR);
        tap(row(panel("TextColorFragment"), R.id.colorRecycler, 5));
        assertEquals(red, text.getCurrentTextColor());
        // The count of red pixels before any width change is the baseline that the width and
        // stroke checks compare against.
        int letters = pixels(text, red);
        back();

        openTextTool(text, TextToolsAdapter.ToolsID.TEXT_WIDTH);
        tapAt(panel("TextWidthFragment").findViewById(R.id.seekBar), 0.5f);
        assertTrue("width " + effects.getStrokeWidth(), effects.getStrokeWidth() > 2);
        // With a stroke width above 2, the letters must cover at least 30% more red pixels than
        // the baseline.
        assertTrue("bolder", pixels(text, red) > letters * 1.3);
        back();

        openTextTool(text, TextToolsAdapter.ToolsID.TEXT_SHADOW);
        tap(row(panel("TextShadowFragment"), R.id.colorRecycler, 1));
        assertEquals(blue, effects.getTextShadowColor());
        // The shadow radius in the effects must also be the one the TextView draws with, and blue
        // pixels must appear.
        assertEquals(effects.getShadowRadius(), text.getShadowRadius(), 0);
        assertTrue("shadow", pixels(text, blue) > 0);
        back();

        openTextTool(text, TextToolsAdapter.ToolsID.TEXT_STROKE);
        // Row 10 of the stroke colour list is yellow; the outline must cover more than half as
        // many pixels as the red letters.
        tap(row(panel("TextStrokeFragment"), R.id.colorRecycler, 10));
        assertTrue(effects.isStroke());
        assertTrue("outline", pixels(text, yellow) > letters / 2);
        back();

        // The second line is the shorter one: centred, then at the start.
        assertTrue(text.getLayout().getLineLeft(1) > 0);
        openTextTool(text, TextToolsAdapter.ToolsID.TEXT_ALIGNMENT);
        tap(panel("TextAlignFragment").findViewById(R.id.align_start));
        // waitFor(() -> true) lets the looper run one 100 ms step, so the realignment is laid out
        // before the check.
        waitFor(() -> true);
        assertEquals(View.TEXT_ALIGNMENT_TEXT_START, effects.getAlign());
        assertEquals(0, text.getLayout().getLineLeft(1), 0);
        back();

        // A later panel starts from what is set.
        openTextTool(text, TextToolsAdapter.ToolsID.TEXT_WIDTH);
        // The width panel's progress is the stroke width times 50, rounded; for example a width of
        // 3.2 opens at 160.
        assertEquals(Math.round(effects.getStrokeWidth() * 50),
                ((BubbleSeekBar) panel("TextWidthFragment").findViewById(R.id.seekBar)).getProgress());
    }

    @Test
    public void drawnTextOpensNoPanelForWhatItLacks() {
        tap(row(editor, R.id.tools_fragment_recycler, 2));
        TextActivity textActivity = Robolectric.buildActivity(TextActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        textActivity.addTextEditText.setText("Drawn");
        // draw_text adds the text in a form the test expects to lack fill, colour, width, shadow,
        // stroke and alignment.
        textActivity.findViewById(R.id.draw_text).performClick();
        waitFor(() -> elements().getChildCount() > 0);
        for (int tool : new int[]{TextToolsAdapter.ToolsID.TEXT_FILL, TextToolsAdapter.ToolsID.TEXT_COLOR,
                TextToolsAdapter.ToolsID.TEXT_WIDTH, TextToolsAdapter.ToolsID.TEXT_SHADOW,
                TextToolsAdapter.ToolsID.TEXT_STROKE, TextToolsAdapter.ToolsID.TEXT_ALIGNMENT}) {
            // openTextTool taps the canvas only while no TextToolsFragment exists, so after the
            // first tool every tap goes to the tools list.
            openTextTool(elements().getChildAt(0), tool);
        }
        // None of the six tools may replace the tools panel in bottom_tools.
        assertTrue(editor.getSupportFragmentManager().findFragmentById(R.id.bottom_tools) instanceof TextToolsFragment);
    }

    /** How many pixels of the drawn view are (about) the colour, at least a quarter opaque. */
    private static int pixels(View view, int color) {
        // The view is drawn into its own bitmap of its current size, so it must already be laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int p = bitmap.getPixel(x, y);
                // A pixel counts when alpha is above 64 and the summed RGB distance to the colour
                // is under 60; for example (250, 10, 10) against (255, 0, 0) gives 5 + 10 + 10 =
                // 25 and counts.
                if (Color.alpha(p) > 64 && Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.green(p) - Color.green(color))
                        + Math.abs(Color.blue(p) - Color.blue(color)) < 60) {
                    count++;
                }
            }
        }
        return count;
    }

    // ---------- fonts ----------

    @Test
    public void downloadedFontPackFontIsAppliedToTheText() {
        CustomTextView text = addText("Mono");
        Typeface before = text.getTypeface();
        File font = downloadFreePack(text);
        // the English tab chosen there is where "+ More" opens next
        tap(panel("FontLanguageFragment").findViewById(R.id.add_cat));
        // After the download, "+ More" opens the pack screen again on tab 0, the English tab
        // chosen in downloadFreePack.
        assertEquals(0, startNext(TextDownloadLayout.class).<TabLayout>findViewById(R.id.tablayout).getSelectedTabPosition());

        tap(panel("FontLanguageFragment").findViewById(R.id.english));
        View fonts = panel("FontTagsFragment");
        waitFor(() -> row(fonts, R.id.font_tags_recycler, 0) != null);
        // Only the one downloaded font, id 71 from the file name font_71.ttf, is listed under
        // English.
        assertEquals(1, ((RecyclerView) fonts.findViewById(R.id.font_tags_recycler)).getAdapter().getItemCount());
        tap(row(fonts, R.id.font_tags_recycler, 0));

        assertNotEquals(before, text.getTypeface());
        // The typeface applied is the same object that FontLanguageFragment holds as its current
        // font.
        assertSame(FontLanguageFragment.currentFont, text.getTypeface());
        assertEquals(71, FontLanguageFragment.currentFontItem.getId());
    }

    @Test
    public void fontFileWithWrongMd5IsNotApplied() throws Exception {
        CustomTextView text = addText("Mono");
        Typeface before = text.getTypeface();
        File font = downloadFreePack(text);
        // Appending three bytes changes the file's MD5; the test expects the app to reject the
        // file on listing.
        try (OutputStream out = new FileOutputStream(font, true)) {
            out.write(new byte[]{1, 2, 3});
        }

        tap(panel("FontLanguageFragment").findViewById(R.id.english));
        View fonts = panel("FontTagsFragment");
        waitFor(() -> ((RecyclerView) fonts.findViewById(R.id.font_tags_recycler)).getAdapter() != null);

        // The rejected font is not listed, its file is deleted, and the text keeps its typeface.
        assertEquals(0, ((RecyclerView) fonts.findViewById(R.id.font_tags_recycler)).getAdapter().getItemCount());
        assertFalse(font.exists());
        assertSame(before, text.getTypeface());
    }

    @Test
    public void paidPackOffersPreviewAndBuyLeadsToTheCoinsScreen() {
        CustomTextView text = addText("Buy");
        tap(openFontLanguage(text).findViewById(R.id.add_cat));
        TextDownloadLayout download = startNext(TextDownloadLayout.class);
        ((TabLayout) download.findViewById(R.id.tablayout)).getTabAt(1).view.performClick();
        View packs = download.findViewById(R.id.recycle_font_download);
        waitFor(() -> rowTitled(packs, "خط عربي") != null);
        View pack = rowTitled(packs, "خط عربي");
        // A paid row shows its paid buttons and hides the download button, and it stays INVISIBLE
        // rather than GONE.
        assertEquals(View.VISIBLE, pack.findViewById(R.id.paid_tools).getVisibility());
        assertEquals(View.INVISIBLE, pack.findViewById(R.id.download_font).getVisibility());

        tap(pack.findViewById(R.id.preview));
        previewFont preview = startNext(previewFont.class);
        // The preview caches the pack's thumbnail under font_tag/preview, named after tag 8.
        File cached = new File(app.getFilesDir().getParentFile(), "font_tag/preview/thumb_font_8.png");
        waitFor(cached::exists);
        assertEquals("خط عربي", ((TextView) preview.findViewById(R.id.preview_text)).getText().toString());
        preview.findViewById(R.id.buy).performClick();
        // Buying from the preview and buying from the row must both open PaymentManagerActivity
        // for the same pack.
        assertBuysPack8(shadowOf(preview).getNextStartedActivity());

        tap(pack.findViewById(R.id.buy));
        assertBuysPack8(shadowOf(download).getNextStartedActivity());
    }

    @Test
    public void freePackRowsShowNoPaidButtonsWhenScrolled() {
        ArrayList<FontTag> stored = new ArrayList<>();   // free Arabic packs an earlier sync stored
        // Six free packs, ids 1 to 6, stored before the screen opens, plus the server's paid pack
        // give the seven rows checked below.
        for (int id = 1; id <= 6; id++)
            stored.add(new FontTag(app, id, "Free " + id, 1, "http://appserver.example/files/thumb_font_7.png", 0, 1, new Timestamp(new Date(0))));
        new FontDatabaseAdapter(app).insert_tags(stored);
        tap(openFontLanguage(addText("Free")).findViewById(R.id.add_cat));
        TextDownloadLayout download = startNext(TextDownloadLayout.class);
        ((TabLayout) download.findViewById(R.id.tablayout)).getTabAt(1).view.performClick();
        View packs = download.findViewById(R.id.recycle_font_download);
        waitFor(() -> rowTitled(packs, "خط عربي") != null);
        RecyclerView list = packs.findViewById(R.id.font_download_recycler);
        assertEquals(7, list.getAdapter().getItemCount());
        // Walking all seven positions scrolls the list, so rows bound earlier are reused for other
        // packs; a free row that keeps the paid buttons from a reused paid row fails here.
        for (int i = 0; i < 7; i++) {   // rows are reused as the list scrolls
            View row = row(packs, R.id.font_download_recycler, i);
            boolean paid = ((TextView) row.findViewById(R.id.CategoryName)).getText().toString().equals("خط عربي");
            assertEquals(paid ? View.VISIBLE : View.GONE, row.findViewById(R.id.paid_tools).getVisibility());
        }
    }

    private static void assertBuysPack8(Intent buy) {
        assertEquals(PaymentManagerActivity.class.getName(), buy.getComponent().getClassName());
        // Extra type 1 with id 8 names the font pack with tag 8 as the item to buy.
        assertEquals(1, buy.getIntExtra("type", -1));
        assertEquals(8, buy.getIntExtra("id", -1));
    }

    // ---------- driving the screens ----------

    /** Text tool → TextActivity (New) → type → Done. */
    private CustomTextView addText(String typed) {
        tap(row(editor, R.id.tools_fragment_recycler, 2));
        Intent add = shadowOf(editor).getNextStartedActivity();
        assertEquals(TextActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(TextActivity.TextMode.New, add.getIntExtra("Mode", -1));
        TextActivity textActivity = Robolectric.buildActivity(TextActivity.class, add).setup().get();
        textActivity.addTextEditText.setText(typed);
        textActivity.findViewById(R.id.done).performClick();
        waitFor(() -> elements().getChildCount() > 0);
        // The newest text is the last child of the elements layer.
        return (CustomTextView) elements().getChildAt(elements().getChildCount() - 1);
    }

    /** Taps the text on the canvas (opening the text tools) and then one of the tools. */
    private void openTextTool(View text, int tool) {
        // When the tools panel is already open, tapping the canvas again is skipped and only the
        // tool row is tapped.
        if (editor.getSupportFragmentManager().findFragmentByTag("TextToolsFragment") == null) {
            tap(text);
        }
        View tools = panel("TextToolsFragment");
        // Tool ids are used directly as list positions, so the row for tool must first be laid
        // out.
        waitFor(() -> row(tools, R.id.text_tools_recycler, tool) != null);
        tap(row(tools, R.id.text_tools_recycler, tool));
    }

    private View openFontLanguage(CustomTextView text) {
        openTextTool(text, TextToolsAdapter.ToolsID.TEXT_FONT);
        return panel("FontLanguageFragment");
    }

    /**
     * Font tool → "+ More" → English tab → downloads the free pack "Mono" (tag 7) and leaves the
     * download screen; its font file.
     */
    private File downloadFreePack(CustomTextView text) {
        tap(openFontLanguage(text).findViewById(R.id.add_cat));
        TextDownloadLayout download = startNext(TextDownloadLayout.class);
        TabLayout tabs = download.findViewById(R.id.tablayout);
        tabs.getTabAt(0).view.performClick();
        View packs = download.findViewById(R.id.recycle_font_download);
        // The download button of "Mono" becomes visible only once the row is fully bound, so the
        // tap waits for it.
        waitFor(() -> rowTitled(packs, "Mono") != null
                && rowTitled(packs, "Mono").findViewById(R.id.download_font).getVisibility() == View.VISIBLE);
        tap(rowTitled(packs, "Mono").findViewById(R.id.download_font));
        // The font is saved under font_item/7/font_71.ttf, in the folder named by tag 7.
        File font = new File(app.getFilesDir().getParentFile(), "font_item/7/font_71.ttf");
        waitFor(() -> font.exists() && rowTitled(packs, "Mono") != null
                && rowTitled(packs, "Mono").findViewById(R.id.download_font).getVisibility() == View.INVISIBLE);
        // The download screen is closed so that later panel lookups and taps go to the editor.
        download.finish();
        return font;
    }

    private <T extends Activity> T startNext(Class<T> type) {
        // Robolectric records on the Application the activities started by any activity, so this
        // finds the next screen whichever activity opened it.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private ViewGroup elements() {
        return editor.findViewById(R.id.elements_layer);
    }

    private View panel(String tag) {
        // A fragment can be attached before it has a view, so both are waited for.
        waitFor(() -> editor.getSupportFragmentManager().findFragmentByTag(tag) != null
                && editor.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return editor.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private void back() {
        editor.onBackPressed();
        // One looper step lets the back navigation settle before the next panel is opened.
        waitFor(() -> true);
    }

    private static View row(Activity activity, int recyclerId, int position) {
        return row(activity.getWindow().getDecorView(), recyclerId, position);
    }

    /** The laid-out row at position of the list in parent, scrolled into view; null before that. */
    private static View row(View parent, int recyclerId, int position) {
        RecyclerView list = parent.findViewById(recyclerId);
        // Returns null while the list is absent or has no layout manager, so callers can poll this
        // inside waitFor.
        if (list == null || list.getLayoutManager() == null) {
            return null;
        }
        // The list is measured and laid out again at its current bounds, so the scrolled-to row is
        // bound; findViewByPosition returns null if it is still not laid out.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The row of the font-pack list in parent whose name is title. */
    private static View rowTitled(View parent, String title) {
        RecyclerView list = parent.findViewById(R.id.font_download_recycler);
        if (list == null || list.getAdapter() == null) {
            return null;
        }
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each lookup scrolls the list to i, so the search also brings the matching row on
            // screen.
            View row = row(parent, R.id.font_download_recycler, i);
            if (row != null && title.equals(((TextView) row.findViewById(R.id.CategoryName)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private static void tap(View view) {
        tapAt(view, 0.5f);
    }

    /** A finger down and up on the view, at fraction x of its width and half its height. */
    private static void tapAt(View view, float x) {
        assertNotNull(view);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The tap point is in window coordinates; for example a view at x 100 and 200 wide, tapped
        // at 0.95, gets px 290.
        float px = at[0] + view.getWidth() * x;
        float py = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long time = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, px, py, 0);
        MotionEvent up = MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, px, py, 0);
        // Sending the events to the root makes them pass through the normal touch dispatch, the
        // way a finger's would, and reach whatever view is at that point.
        root.dispatchTouchEvent(down);
        root.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        // A person's next tap comes later than a double tap would.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

}
