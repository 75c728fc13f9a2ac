package com.calrovan.project.elements;

/**
 * Base of every list element: the card layout it is shown with and the type name it is stored
 * under in favourites.
 */
public class Element {

    private int layoutType;
    private String type = "";

    public int getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
