package com.belredor.deliverydriver.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.WebViewActivity;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.service.AdvertisementService;
import com.belredor.deliverydriver.utils.ApiParamsHelper;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.SPHelper;
import com.belredor.deliverydriver.view.GlideRoundTransform;

public class AdvertisementDialogActivity extends Activity implements View.OnClickListener {

    private String TAG = "AdvertisementDialogActivity";

    /*
     * control
     */
    private ImageView mIconDelect;
    private ImageView mIconAdvertisement;
    /**
     * Base address ending in "account=", so the stored user id is appended directly; user id 42
     * gives ".../v232/user/taskreward?account=42" under Config.namesPaceNew.
     */
    private String taskreward = Config.namesPaceNew +  "/v232/user/taskreward?account=";


    /*
     * data
     */
    private SPHelper sp;
    /**
     * Filled from the intent extras in setUpData.
     */
    private String h5Url;
    private String imgUrl;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setFinishOnTouchOutside exists only from API level 11, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 11) {
            setFinishOnTouchOutside(false); //dialog外部不可点击
        }
        setContentView(R.layout.layout_dialog_advertisement);

        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams dialogWindowAttr = getWindow().getAttributes();
        // Sizes the window to 63% of the display height and 80% of its width; on a 1080x1920
        // display that is 864 wide by 1209 high.
        dialogWindowAttr.height = (int) (display.getHeight() * 0.6300);
        dialogWindowAttr.width = (int) (display.getWidth() * 0.8000);
        getWindow().setAttributes(dialogWindowAttr);

        sp = SPHelper.make(getApplicationContext());
        // setUpView must run after setContentView and before setUpData, because the image view it
        // looks up is the target of the Glide load.
        setUpView();
        setUpData();
    }

    private void setUpView() {
        mIconDelect = (ImageView) findViewById(R.id.mAdvertisementIconDelect);
        mIconAdvertisement = (ImageView) findViewById(R.id.mAdvertisementIcon);
        mIconAdvertisement.setOnClickListener(this);
        mIconDelect.setOnClickListener(this);
    }

    private void setUpData() {
        imgUrl = getIntent().getStringExtra("url");
        h5Url = getIntent().getStringExtra("h5Url");
        title = getIntent().getStringExtra("title");
        // Loads with center crop and corners rounded by 10, showing home_noda_icon while loading
        // and on failure.
        Glide.with(this)
                .load(imgUrl)
                .centerCrop()
                .placeholder(R.drawable.home_noda_icon)  // 占位图
                .error(R.drawable.home_noda_icon)        // 失败图
                .transform(new GlideRoundTransform(this, 10))
                .into(mIconAdvertisement);
    }


    public static void actionActivity(Context context, String url, String h5Url, String title) {
        Intent intent = new Intent(context, AdvertisementDialogActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("h5Url", h5Url);
        intent.putExtra("title", title);
        // Needed so the dialog can be started from a context that is not an Activity, such as a
        // service.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the service here covers every way the dialog closes, including the back key and
        // a tap that opens the web page.
        stopService(new Intent(AdvertisementDialogActivity.this, AdvertisementService.class));
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.mAdvertisementIcon:
                // With no page URL the tap does nothing and the dialog stays open.
                if (h5Url != null && !h5Url.equals("")) {
                    if (h5Url.contains("huodi://taskreward")) {
                        LogUtil.d(TAG, "h5Url==" + h5Url);
                        String taskreward1 = taskreward + sp.getStringData("userid", "");
                        // The built URL passes through ApiParamsHelper.addAuth and then addOrign
                        // before it is loaded.
                        taskreward1 = ApiParamsHelper.addOrign(ApiParamsHelper.addAuth(taskreward1));
                        intent = new Intent(this, WebViewActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("url", taskreward1);
                        intent.putExtra("hasShare", true);
                        startActivity(intent);
                    }else {
                        intent = new Intent(this, WebViewActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("url", h5Url);
                        intent.putExtra("hasShare", true);
                        startActivity(intent);
                    }
                    // Closes the dialog after either page has been started.
                    AdvertisementDialogActivity.this.finish();
                }
                break;
            case R.id.mAdvertisementIconDelect:
                // onDestroy stops the service too, so this stop is repeated once finish completes.
                stopService(new Intent(AdvertisementDialogActivity.this, AdvertisementService.class));
                finish();
                break;
        }
    }
}
