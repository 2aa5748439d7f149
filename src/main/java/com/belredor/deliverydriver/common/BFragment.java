/*
 * Base for fragments that hand view setup and data loading to two abstract hooks, called from
 * onViewCreated with the root view. It shares a lazily built loading dialog and has helpers that
 * start other screens with a left-push transition. The hooks run only if a subclass returns a view
 * from onCreateView, because the inherited one returns null. onDestroy dismisses the dialog so it
 * does not outlive the fragment.
 */
package com.belredor.deliverydriver.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.ui.LoadingDialog;

public abstract class BFragment extends Fragment {
    protected boolean showDialog;
    protected Activity activity;

    /**
     * 初始化视图
     */
    public abstract void setUpView(View rootView);

    /**
     * 初始化数据
     */
    public abstract void setUpData();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Captures the host activity before the hooks run, so they can already use the activity
        // field.
        activity = getActivity();
        showDialog = true;
        setUpView(view);
        setUpData();
        Log.i("where", getClass().getName());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private LoadingDialog dialogLoading;

    protected void showLoading() {
        if (dialogLoading == null) {
            // The dialog is built with getActivity(), so showLoading must be called while the
            // fragment is attached.
            dialogLoading = new LoadingDialog(getActivity());
        }
        dialogLoading
                .setDialogLabel("\u6b63\u5728\u52a0\u8f7d\u4e2d\uff0c\u8bf7\u7a0d\u7b49...");
        dialogLoading.show();
    }

    protected void showLoading(String showString) {

        if (dialogLoading == null) {
            dialogLoading = new LoadingDialog(getActivity());
        }
        if (showString == null || "".equals(showString)) {
            showString = "\u6b63\u5728\u52a0\u8f7d\u4e2d\uff0c\u8bf7\u7a0d\u7b49...";
        }
        dialogLoading
                .setDialogLabel(showString);
        dialogLoading.show();
    }

    protected void dismissLoading() {
        if (dialogLoading != null) {
            dialogLoading.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoading();
    }

    protected void doOverridePendingTransition() {
        // Called after starting the next screen so that the transition applies to that launch.
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    protected void openActivityNotClose(Class<?> cls, Bundle extras) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
        doOverridePendingTransition();
    }

    /**
     * The result comes back to this fragment's onActivityResult with the given requestCode.
     */
    protected void startForResult(Bundle bundle, int requestCode, Class<?> cls) {
        Intent intent = new Intent(getActivity(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
        doOverridePendingTransition();
    }

    public Boolean isAddActivity() {
        try {
            // True only while the fragment is attached to a non-finishing activity. Any exception
            // thrown during the check is swallowed and reported as false.
            if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }
}
