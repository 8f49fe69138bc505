package com.fenrovex.designs1.Text;

/**
 * One entry of the text tool strip: icon resource, label and tool id.
 */
public class FontToolItem {
    int image;
    String name;
    int id;

    public FontToolItem(int image, String name, int id) {
        this.image = image;
        this.name = name;
        this.id = id;
    }

    public int getImage() {
        return image;
    }

    public String getName() {
        return name;
    }
}
