package com.belredor.deliverydriver.view;

/**
 * Round image display for Universal-Image-Loader: the library's own circle displayer.
 */
public class CircleBitmapDisplayer extends com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer {
}
