package com.torsabex.goodmorning.videostatus2018.model.videocategory;

/**
 * One video category: its id, its name and the path of its image below AppUtils.buildAdUrl().
 */
public class CategoryItem {

    private String id;
    private String name;
    /**
     * This is a relative path; prepend AppUtils.buildAdUrl() before loading the image.
     */
    private String image;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
