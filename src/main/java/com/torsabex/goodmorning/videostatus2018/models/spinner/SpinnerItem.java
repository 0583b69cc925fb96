package com.torsabex.goodmorning.videostatus2018.models.spinner;

/**
 * One spinner choice: its label and the drawable shown beside it.
 */
public class SpinnerItem {

    private String name;
    /**
     * This is a drawable resource id, not image data.
     */
    private int imageId;

    public SpinnerItem(String name, int imageId) {
        this.name = name;
        this.imageId = imageId;
    }

    public String getName() {
        return name;
    }

    public int getImageId() {
        return imageId;
    }
}
