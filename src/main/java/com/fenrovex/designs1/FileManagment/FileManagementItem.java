/*
 * Holds one entry in the file-management list: display names, a count and a type label, an image
 * path, a size and the paths of its files. It also carries a checked flag that starts false and is
 * set by select-all or the row checkbox. Instances compare by size so the list can be sorted.
 */
package com.fenrovex.designs1.FileManagment;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class FileManagementItem implements Comparable {
    String en_name, ar_name, count, type, imagePath;
    double size;
    ArrayList<String> FileList;
    boolean isChecked = false;

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getAr_name() {
        return ar_name;
    }

    public void setAr_name(String ar_name) {
        this.ar_name = ar_name;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getEn_name() {
        return en_name;
    }

    public void setEn_name(String en_name) {
        this.en_name = en_name;
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ArrayList<String> getFileList() {
        return FileList;
    }

    public void setFileList(ArrayList<String> fileList) {
        FileList = fileList;
    }


    @Override
    public int compareTo(@NonNull Object o) {
        if (getSize() > ((FileManagementItem) o).getSize()) {
            return 1;
        } else if (getSize() < ((FileManagementItem) o).getSize()) {
            return -1;
        }
        return 0;
    }
}
