package com.fenrovex.designs1;

import android.graphics.Bitmap;

/**
 * What SecondActivity's screens share: the text a new editor starts with, the counter of the text
 * object being edited (-1 when none is selected) and the picture being saved or shared.
 */
public class Util {
    public static String text = "Designs";
    public static int selectedTextCounter = 0;
    public static Bitmap BITMAP;
}
