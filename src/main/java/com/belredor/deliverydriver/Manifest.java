/*
 * Permission name strings held as constants for code that requests or checks them.
 */
package com.belredor.deliverydriver;

public final class Manifest {
    public static final class permission {
        public static final String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
        public static final String deliverydriver = "getui.permission.GetuiService.com.shou.deliverydriver";
    }
}
