/*
 * Lets a tab supply the BFragment it displays.
 */
package com.belredor.deliverydriver.ui.home;

import com.belredor.deliverydriver.common.BFragment;

public interface ITabFragment {
    BFragment getFragment();
}
