/*
 * Mutable pairing of a label with a selected flag that starts false; setChoose changes the
 * selection without touching the label.
 */
package com.belredor.deliverydriver.data;

public class CommentModel {

    /**
     * label : 态度差劲
     * chosen : true
     */

    private String label;
    private boolean isChoose;

    public String getLabel() {
        return label;
    }

    public boolean isChoose() {
        return isChoose;
    }

    public void setChoose(boolean choose) {
        isChoose = choose;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
