package com.fenrovex.designs1.Text;

import com.fenrovex.designs1.UpperItems;

/**
 * One entry of the text tool strip: icon resource, label and tool id, as in the main tool strip.
 */
public class FontToolItem extends UpperItems {

    public FontToolItem(int image, String name, int id) {
        super(image, name, id);
    }
}
