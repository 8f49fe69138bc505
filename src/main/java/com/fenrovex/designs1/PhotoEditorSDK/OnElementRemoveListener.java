package com.fenrovex.designs1.PhotoEditorSDK;

/**
 * Told by PhotoEditorSDK when an element is deleted from the canvas: an image/sticker or a text.
 */
public interface OnElementRemoveListener {
    void onImageRemoveListener();

    void onTextRemoveListener();
}
