/*
 * Carries one progress integer, fixed at construction.
 */
package com.belredor.deliverydriver.model;

public class ProgressBarEvent {

    /**
     * A progress of -100 marks a failed download.
     */
    public static final int PROGRESS_DOWNLOAD_FAILURE = -100;

    private int progress;

    public ProgressBarEvent(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
