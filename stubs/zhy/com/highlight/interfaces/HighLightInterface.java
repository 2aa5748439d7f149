package zhy.com.highlight.interfaces;

/** Stand-in for HighLight's callbacks (the HighLight library is not served). */
public interface HighLightInterface {

    interface OnClickCallback {
        void onClick();
    }
}
