package com.belredor.deliverydriver.view.photowall;

/**
 * What the photo wall is opened for; getType is the int handed to the photo wall screen.
 */
public enum PhotoWallType {
    PICK(0);

    private final int type;

    PhotoWallType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
