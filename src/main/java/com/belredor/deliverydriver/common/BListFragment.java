/*
 * Adds a short-toast helper to the base fragment and logs the class name again after the base
 * onViewCreated has run the setUp hooks.
 */
package com.belredor.deliverydriver.common;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

public abstract class BListFragment extends BFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.i("where", getClass().getName());

    }

    protected void showToast(String msg) {
        // A detached fragment skips the toast.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
