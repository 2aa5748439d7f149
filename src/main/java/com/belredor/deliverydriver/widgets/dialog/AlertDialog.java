/*
 * Prompts for an app update and then tracks the download: confirming swaps the release notes for a
 * progress area that follows ProgressBarEvent posts from the EventBus. The constructor registers
 * with the EventBus and dismiss unregisters, so events arrive only while the dialog is open. Each
 * event passes through a Handler that updates the text and bar and moves currentDownloadType
 * between in-progress, complete and failed. A tap on the progress area then reports completion
 * through CallBack or restarts UpdateService.
 */
package com.belredor.deliverydriver.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.model.ProgressBarEvent;
import com.belredor.deliverydriver.service.UpdateService;
import com.belredor.deliverydriver.utils.SPHelper;
import com.belredor.deliverydriver.utils.SdcardUtil;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AlertDialog extends Dialog {


    /**
     * Download states held in currentDownloadType; TYPE_DOWNLOAD_SUCCESS also serves as the
     * Message.what for every ordinary progress update, not only the final one.
     */
    private final static int TYPE_DOWNLOAD_ING = 0;
    private final static int TYPE_DOWNLOAD_SUCCESS = 1;
    private final static int TYPE_DOWNLOAD_FAILURE = 2;

    private String content; // 弹出框正文
    private TextView title;
    private TextView contentView;
    private Button cancelBtn;
    private Button okBtn;

    private boolean isForce;

    private CallBack callBack;

    private TextView pb_tv;
    private ProgressBar project_progress;
    private View pb_view;
    private View update_view;
    private View margin_view;
    private int currentDownloadType = TYPE_DOWNLOAD_ING;
    private SPHelper sp;
    private String url;
    private String version;

    public AlertDialog(Context context, String content, boolean isForce) {
        super(context, R.style.GetuiDialog);
        setContentView(R.layout.dialog_alert);
        setCanceledOnTouchOutside(false);
        this.isForce = isForce;
        this.content = content;
        initDialog();
        EventBus.getDefault().register(this);
        sp = SPHelper.make(context);
    }

    /**
     * url and version are read only when a failed download is retried, so they must be set before
     * the retry tap can happen.
     */
    public void setDownloadInfo(String url, String version) {
        this.url = url;
        this.version = version;
    }

    /**
     * Opens the package installer on the file with this name in the app's external cache
     * directory. FLAG_ACTIVITY_NEW_TASK is needed because the start goes through the dialog's
     * context. Any exception from building or starting the intent is swallowed.
     */
    public void install(String name) {
        try {
            File file = new File(SdcardUtil.getExternalCacheDir(getContext()), name);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * With the default thread mode this runs on the posting thread, so the work is passed to
     * mHandler, which runs on the thread that created the dialog. Example: progress 45 becomes
     * what=TYPE_DOWNLOAD_SUCCESS with arg1=45, and -100 becomes what=TYPE_DOWNLOAD_FAILURE.
     */
    @Subscribe
    public void onEventMainThread(ProgressBarEvent event) {
        Message message = new Message();
        message.arg1 = event.getProgress();
        // 进度为-100表示下载失败
        if (message.arg1 == -100)
            message.what = TYPE_DOWNLOAD_FAILURE;
        else
            message.what = TYPE_DOWNLOAD_SUCCESS;
        mHandler.sendMessage(message);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Example: arg1=45 shows "更新中...45%" with the bar at 45 and keeps the state in
                // progress. arg1=100 replaces the text with the install prompt and marks the
                // download complete, which arms the tap on pb_view.
                case TYPE_DOWNLOAD_SUCCESS:
                    currentDownloadType = TYPE_DOWNLOAD_ING;
                    pb_tv.setText("更新中..." + msg.arg1 + "%");
                    project_progress.setProgress(msg.arg1);
                    if (msg.arg1 == 100) {
                        pb_tv.setText("更新完成，点击安装");
                        currentDownloadType = TYPE_DOWNLOAD_SUCCESS;
                    }
                    break;
                case TYPE_DOWNLOAD_FAILURE: {
                    pb_tv.setText("下载失败，点击重新下载");
                    currentDownloadType = TYPE_DOWNLOAD_FAILURE;
                    break;
                }
            }
        }
    };

    private void initDialog() {
        okBtn = (Button) findViewById(R.id.ok_btn);
        pb_tv = (TextView) findViewById(R.id.pb_tv);
        project_progress = (ProgressBar) findViewById(R.id.project_progress);
        pb_view = findViewById(R.id.pb_view);
        update_view = findViewById(R.id.update_view);
        margin_view = findViewById(R.id.margin_view);
        pb_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing while a download is in progress. After a failure the state is
                // reset to in-progress before the service restarts, so further taps are ignored
                // until the next event arrives.
                if (currentDownloadType == TYPE_DOWNLOAD_SUCCESS)
                    callBack.updatecomplete();
                else if (currentDownloadType == TYPE_DOWNLOAD_FAILURE) {
                    currentDownloadType = TYPE_DOWNLOAD_ING;
                    UpdateService.startDownloadService(getContext(), url, version);
                }
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs first. The notes area is then replaced by the progress area,
                // and the button is disabled and greyed so it cannot request the download again.
                callBack.callBack();
                pb_view.setVisibility(View.VISIBLE);
                update_view.setVisibility(View.GONE);
                okBtn.setClickable(false);
                okBtn.setText("正在下载");
                okBtn.setBackgroundColor(getContext().getResources().getColor(R.color.color_999999));

            }
        });
        cancelBtn = (Button) findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.cancel();
                dismiss();
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText("发现新版本");
        // In forced mode the decline button is hidden and the confirm button takes the round
        // orange background.
        cancelBtn.setVisibility(isForce ? View.GONE : View.VISIBLE);
        cancelBtn.setText(isForce ? "更新" : "暂不更新");
        if (isForce)
            okBtn.setBackgroundResource(R.drawable.round_shape_b_orange);
        contentView = (TextView) findViewById(R.id.dialog_operate_content);
        contentView.setText(content);

    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public void setOkText(String text) {
        okBtn.setText(text);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        EventBus.getDefault().unregister(this);
    }

    public interface CallBack {
        public void callBack();

        public void cancel();

        public void updatecomplete();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isForce)
                this.setCancelable(false);
        }
        return super.onKeyDown(keyCode, event);
    }


}
