// Stand-in for nguyenhoanglam ImagePicker (not served here): the result key of the picker.
package com.nguyenhoanglam.imagepicker.model;

public class Config {
    public static final String EXTRA_IMAGES = "ImagePickerImages";
}
