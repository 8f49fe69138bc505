package com.fenrovex.designs1;

/**
 * One entry of the editor's main tool strip: icon resource, label and tool id.
 */
public class UpperItems {
    int image;
    String name;
    int id;

    public UpperItems(int image, String name, int id) {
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
