/*
 * Covers the coin balance and coin-paid pack unlocks handled by PaymentManagerActivity, run
 * against the API server. MainActivity registers the device, and each test then reads the balance,
 * makes an unpaid buy attempt, completes a paid coin pack through PaidPurchase, or unlocks packs
 * with coins. Every test sets a fresh ANDROID_ID, so the server sees a new user starting at 100
 * coins. Pack rows are inserted straight into the local tables before the purchase screen is
 * opened with "type" and "id" extras. Results are then read from the notification text, the local
 * check_purchase results and the balance fetched from the server.
 */
package com.fenrovex.designs1.Billing;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.android.billingclient.api.PaidPurchase;
import com.fenrovex.designs1.Activities.MainActivity;
import com.fenrovex.designs1.Backgrounds.DBHelper;
import com.fenrovex.designs1.DatabaseHelper;
import com.fenrovex.designs1.Frames.FrameDatabaseAdapter;
import com.fenrovex.designs1.R;
import com.fenrovex.designs1.Stickers.StickersDatabaseAdapter;
import com.fenrovex.designs1.Text.FontDatabaseAdapter;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;
import java.util.function.BooleanSupplier;

import stubserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoinsTest {

    /**
     * The application context, set again in setUp before each test.
     */
    private Context context;

    @Before
    public void setUp() {
        ApiServer.start();
        context = RuntimeEnvironment.getApplication();
        // On a device Picasso's own provider (from its library manifest) hands it the context; the home grid needs it.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // A new device id per test, so every test starts as a new user with the start balance.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "coins-" + UUID.randomUUID());
    }

    @Test
    public void balanceIsShownOnHomeDialogAndPaymentScreen() {
        // Registration has to finish first; the balance requests below are answered for the
        // registered device.
        MainActivity main = registerUser();
        // check_coins opens a dialog whose coins_amount fills in once the server replies, hence
        // the wait for "100".
        main.findViewById(R.id.check_coins).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(() -> "100".equals(((TextView) dialog.findViewById(R.id.coins_amount)).getText().toString()));

        PaymentManagerActivity payment = Robolectric.buildActivity(PaymentManagerActivity.class).setup().get();
        waitFor(() -> "100".equals(coins(payment)));
        assertNull("the layout has its own bar", payment.getSupportActionBar());
    }

    @Test
    public void buyAttemptEndsUnpaidWithoutCoins() throws Exception {
        registerUser();
        PaymentManagerActivity payment = Robolectric.buildActivity(PaymentManagerActivity.class).setup().get();
        waitFor(() -> "100".equals(coins(payment)));
        // No payment is ever completed for coin_a, so once the callbacks settle the balance stays
        // 100 and no premium is recorded.
        buyCoinPack(payment, R.id.coin_a);
        // There is no visible state to wait for after an unpaid attempt, so a fixed settling time
        // is used.
        settle();
        assertEquals("100", balanceOnServer());
        assertFalse(new DatabaseHelper(context).checkPremium());
    }

    @Test
    public void paidBuyAddsCoinsAndRecordsPremium() {
        registerUser();
        PaymentManagerActivity payment = Robolectric.buildActivity(PaymentManagerActivity.class).setup().get();
        waitFor(() -> "100".equals(coins(payment)));
        // Reports a paid purchase of coin_b to the screen's billing manager. The balance goes from
        // 100 to 700, so coin_b adds 600, which matches the toast "600" + coin_added.
        PaidPurchase.complete(payment.getBillingManager(), "coin_b");
        waitFor(() -> "700".equals(coins(payment)));
        assertTrue(new DatabaseHelper(context).checkPremium());
        assertEquals("600" + context.getString(R.string.coin_added), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unlockWithEnoughCoinsMarksFramePackBought() throws Exception {
        registerUser();
        // The local row with its sku must exist before the purchase screen opens, since
        // check_purchase looks packs up by sku.
        addTag("frame_tag", 4, "frame_pack_4");
        PaymentManagerActivity payment = openPurchase(PaymentManagerActivity.Frame, 4);
        waitFor(() -> context.getString(R.string.paid_successfully).equals(notification(payment)));
        assertTrue(new FrameDatabaseAdapter(context).check_purchase("frame_pack_4"));
        // 100 falls to 70, so the frame pack costs 30 coins.
        assertEquals("70", balanceOnServer());
    }

    @Test
    public void unlockWithoutEnoughCoinsSaysSo() throws Exception {
        registerUser();
        addTag("background_tag", 2, "bg_pack_2");
        addTag("sticker_tag", 6, "sticker_pack_6");
        addTag("font_tag", 8, "font_pack_8");
        PaymentManagerActivity background = openPurchase(PaymentManagerActivity.Background, 2);
        waitFor(() -> context.getString(R.string.paid_successfully).equals(notification(background)));
        PaymentManagerActivity sticker = openPurchase(PaymentManagerActivity.Sticker, 6);
        waitFor(() -> context.getString(R.string.paid_successfully).equals(notification(sticker)));
        assertTrue(new DBHelper(context).check_purchase("bg_pack_2"));
        assertTrue(new StickersDatabaseAdapter(context).check_purchase("sticker_pack_6"));

        // 100 - 50 - 40 leaves 10; the font pack costs 20.
        PaymentManagerActivity font = openPurchase(PaymentManagerActivity.Font, 8);
        waitFor(() -> context.getString(R.string.error_not_enough_coins).equals(notification(font)));
        assertFalse(new FontDatabaseAdapter(context).check_purchase("font_pack_8"));
        // The refused font unlock takes no coins, so the server still holds the 10 left after the
        // two earlier unlocks.
        assertEquals("10", balanceOnServer());
    }

    @Test
    public void secondUnlockSaysAlreadyBought() throws Exception {
        registerUser();
        addTag("frame_tag", 4, "frame_pack_4");
        PaymentManagerActivity first = openPurchase(PaymentManagerActivity.Frame, 4);
        waitFor(() -> context.getString(R.string.paid_successfully).equals(notification(first)));
        // Clearing the local flag makes the second attempt go to the server again, which refuses
        // it as already bought; no coins are taken and the local flag is true again afterwards.
        new FrameDatabaseAdapter(context).update_purchase(4, 0);

        PaymentManagerActivity second = openPurchase(PaymentManagerActivity.Frame, 4);
        waitFor(() -> context.getString(R.string.error_already_bought).equals(notification(second)));
        assertTrue(new FrameDatabaseAdapter(context).check_purchase("frame_pack_4"));
        assertEquals("70", balanceOnServer());
    }

    /** Starts the home screen, which registers the device with insert_user.php on first launch. */
    private MainActivity registerUser() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The flag isRegistered in the "user_info" preferences is the sign that registration
        // completed.
        waitFor(() -> context.getSharedPreferences("user_info", Context.MODE_PRIVATE).getBoolean("isRegistered", false));
        return main;
    }

    private PaymentManagerActivity openPurchase(int type, int id) {
        // type selects the pack kind through PaymentManagerActivity's constants, and id is the row
        // inserted by addTag.
        Intent intent = new Intent(context, PaymentManagerActivity.class).putExtra("type", type).putExtra("id", id);
        return Robolectric.buildActivity(PaymentManagerActivity.class, intent).setup().get();
    }

    /** paygoogle, pick a pack in the choice dialog, done. */
    private static void buyCoinPack(PaymentManagerActivity payment, int choice) {
        payment.findViewById(R.id.paygoogle).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(choice).performClick();
        dialog.findViewById(R.id.done).performClick();
    }

    private void addTag(String table, int id, String sku) {
        // The id and sku are bound as arguments, while the table name comes from the tests' own
        // constants; confirm_pay 0 marks the pack as not bought.
        new DatabaseHelper(context).getWritableDatabase().execSQL(
                "INSERT INTO " + table + " (id, sku_id, confirm_pay) VALUES (?, ?, 0)", new Object[]{id, sku});
    }

    private static String coins(PaymentManagerActivity activity) {
        return ((TextView) activity.findViewById(R.id.coins_amount)).getText().toString();
    }

    private static String notification(PaymentManagerActivity activity) {
        return ((TextView) activity.findViewById(R.id.notification_text)).getText().toString();
    }

    /** The balance as the API server keeps it, asked the way the app asks. */
    private String balanceOnServer() throws Exception {
        TextView view = new TextView(context);
        // getCoins fills the given TextView asynchronously, and the pattern only accepts an
        // optionally negative integer, so any earlier text is not mistaken for the balance.
        PaymentManagerActivity.getCoins(view, context);
        waitFor(() -> view.getText().toString().matches("-?\\d+"));
        return view.getText().toString();
    }

    /** Lets the billing and network callbacks of an unpaid attempt run out (about 2 s). */
    private static void settle() throws InterruptedException {
        // 40 rounds of 50 ms come to about 2 s, draining the main looper each round so posted
        // callbacks run.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void waitFor(BooleanSupplier condition) {
        // The deadline uses wall-clock time because replies arrive on real threads. Each round
        // drains the main looper so their posted results run, then sleeps 20 ms.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("condition not met within 10 s");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
