/*
 * Shows a general confirmation dialog built from the dialog_alert layout. The constructor inflates
 * the layout and binds the title and body text. Optional setters then show a logo, extra text
 * lines or a call link, and restyle or relabel the buttons. Each of the three clickable views
 * reports to the registered CallBack and then dismisses, so setCallBack must run before any click,
 * since no listener checks it for null.
 */
package com.belredor.deliverydriver.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.utils.StringUtil;

import org.greenrobot.eventbus.EventBus;

public class Alert2Dialog extends Dialog {


    private String sTitle; // 弹出框标题
    private String content; // 弹出框正文
    private TextView title;
    private TextView contentView;
    /**
     * leftBtn and cancel_btn are both looked up from R.id.cancel_btn, so they are the same Button;
     * likewise rightBtn and ok_btn are both R.id.ok_btn, which is why the colour setters and the
     * text setters affect the same views.
     */
    private Button leftBtn, cancel_btn;
    private TextView call;
    private ImageView logo;
    private Button rightBtn, ok_btn;

    private boolean isForce;

    private TextView content1;
    private TextView content2;

    private CallBack callBack;

    public Alert2Dialog(Context context, String title, String content) {
        super(context, R.style.GetuiDialog);
        // setContentView must come before initDialog, because every findViewById there searches
        // the layout set here.
        setContentView(R.layout.dialog_alert);
        setCanceledOnTouchOutside(false);
        this.sTitle = title;
        this.content = content;
        initDialog();
    }

    private void initDialog() {
        rightBtn = (Button) findViewById(R.id.ok_btn);
        ok_btn = (Button) findViewById(R.id.ok_btn);
        call = (TextView) findViewById(R.id.call);
        logo = (ImageView) findViewById(R.id.logo);
        cancel_btn = (Button) findViewById(R.id.cancel_btn);
        call.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callBack.call();
                dismiss();
            }
        });
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.callBack();
                dismiss();
            }
        });
        leftBtn = (Button) findViewById(R.id.cancel_btn);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.cancel();
                dismiss();
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText(sTitle);
        leftBtn.setText("取消");

        content1 = (TextView) findViewById(R.id.content1);
        content2 = (TextView) findViewById(R.id.content2);

        contentView = (TextView) findViewById(R.id.dialog_operate_content);

        // 两个#之间的文字以橙色高亮显示
        if (!StringUtil.isEmpty(content) && content.indexOf("#") < content.lastIndexOf("#")) {
            // Example: "Pay #10# now" has '#' at index 4 and 7, giving "Pay <font
            // color=#ff6600>10</font> now". With one '#' or none, the first and last index are
            // equal and the else branch shows the text unchanged. With three, as in "a#b#c#d", the
            // middle "b#c" is highlighted with its inner '#'. Only this branch passes the text
            // through Html.fromHtml, so any other markup in it is interpreted too.
            contentView.setText(Html.fromHtml(content.substring(0, content.indexOf("#")) + "<font color=#ff6600>" + content.substring(content.indexOf("#") + 1, content.lastIndexOf("#")) + "</font>" + content.substring(content.lastIndexOf("#") + 1)));
        } else
            contentView.setText(content);
    }

    public void setLogo(int rid) {
        logo.setBackgroundResource(rid);
        logo.setVisibility(View.VISIBLE);
    }

    public void setTitleColorBlcak() {
        title.setTextColor(getContext().getResources().getColor(R.color.black));
    }

    public void setLeftButtonColor() {
        cancel_btn.setBackgroundResource(R.drawable.round_shape_l_b_orange);
        cancel_btn.setTextColor(getContext().getResources().getColor(R.color.white));
    }

    public void setRightButtonColor() {
        ok_btn.setBackgroundResource(R.drawable.round_shape_r_b_gray);
        ok_btn.setTextColor(getContext().getResources().getColor(R.color.color_333333));
    }


    public void setContent1(String content) {
        content1.setText(content);
        content1.setVisibility(View.VISIBLE);
    }

    public void setContent2(String content) {
        content2.setText(content);
        content2.setVisibility(View.VISIBLE);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * With the cancel button gone, the confirm button takes the round orange background and is the
     * only styled action left.
     */
    public void setLeftBtnGone() {
        leftBtn.setVisibility(View.GONE);
        rightBtn.setBackgroundResource(R.drawable.round_shape_b_orange);
    }

    public void setCallVisibility() {
        call.setVisibility(View.VISIBLE);
    }

    public void setLeftBtnText(String content) {
        leftBtn.setText(content);
    }

    public void setRightBtnText(String content) {
        rightBtn.setText(content);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        EventBus.getDefault().unregister(this);
    }

    /**
     * callBack fires from the confirm button, call from the call link and cancel from the left
     * button; each is followed by dismiss.
     */
    public interface CallBack {
        public void callBack();

        public void call();

        public void cancel();
    }

    /**
     * When isForce is true, a back press first makes the dialog non-cancelable, so the default
     * handling then leaves it open. The flag stays set for every later press.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isForce)
                this.setCancelable(false);
        }
        return super.onKeyDown(keyCode, event);
    }

}
