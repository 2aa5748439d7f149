/*
 * Configuration for extra costs a driver may enter: a base amount and a maximum for each of wait,
 * toll, park and truckage, plus an enable flag that reads false when unset. Nothing here applies
 * the maximums, so callers must clamp entries themselves; in the sample wait is capped at 15 and
 * toll at 500.
 */
package com.belredor.deliverydriver.data;

import java.io.Serializable;

public class DriverOtherCostConfigModel implements Serializable {

    /**
     * maxParkAmount : 500
     * maxWaitAmount : 15
     * maxTruckageAmount : 800
     * maxTollAmount : 500
     * waitAmount : 1
     * tollAmount : 0.1
     * parkAmount : 1
     * truckageAmount : 1
     */

    private static final long serialVersionUID = 1L;
    private boolean enableFlag;
    private double maxParkAmount;
    private double maxWaitAmount;
    private double maxTruckageAmount;
    private double maxTollAmount;
    private double waitAmount;
    private double tollAmount;
    private double parkAmount;
    private double truckageAmount;

    /**
     * The getters return their values whatever enableFlag holds; the flag gates nothing by itself.
     */
    public boolean isEnableFlag() {
        return enableFlag;
    }

    public double getMaxTollAmount() {
        return maxTollAmount;
    }

    public double getMaxWaitAmount() {
        return maxWaitAmount;
    }

    public double getMaxParkAmount() {
        return maxParkAmount;
    }

    public double getMaxTruckageAmount() {
        return maxTruckageAmount;
    }

    public double getTollAmount() {
        return tollAmount;
    }

    public double getWaitAmount() {
        return waitAmount;
    }

    public double getParkAmount() {
        return parkAmount;
    }

    public double getTruckageAmount() {
        return truckageAmount;
    }
}
