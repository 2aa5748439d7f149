package com.belredor.deliverydriver.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Fragment whose content is added in onContentCreate through addContentView; views are then looked
 * up in vgContainer. Loading dialog and transitions come from BFragment.
 */
public abstract class BaseFragment extends BFragment {

    protected ViewGroup vgContainer;
    private LayoutInflater inflater;

    protected abstract void onContentCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        this.inflater = inflater;
        vgContainer = new FrameLayout(activity);
        onContentCreate(inflater, container, savedInstanceState);
        return vgContainer;
    }

    protected void addContentView(int layoutResID) {
        inflater.inflate(layoutResID, vgContainer, true);
    }

    @Override
    public void setUpView(View rootView) {
    }

    @Override
    public void setUpData() {
    }
}
