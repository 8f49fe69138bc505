/*
 * Gathers guide entry points for the help, lock, click, font, text-editing, sticker, scale and
 * rotation features. It also holds an activity, a context, shared preferences with their editor,
 * and two integer fields set to 1 and 2.
 */
package com.fenrovex.designs1.widget;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class UserGuide {
    Activity activity;
    Context context;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    int def = 1;
    int change = 2;

    public UserGuide(Activity activity, Context context) {
    }

    public void helpGuide() {
    }

    public void lockGuide() {
    }

    public void clickGuide() {
    }

    public void addFontGuide() {
    }

    public void editTextGuide() {
    }

    public void englishFontGuide() {
    }

    public void arabicFontGuide() {
    }


    public void FrontStickerGuide() {
    }


    public void scaleGuide() {
    }


    public void scaleStickerGuide() {
    }

    public void rotationGuide() {
    }

}
