/*
 * Builds the app's common dialogs from layouts. Each public method makes a title-less Dialog
 * through create, fills its texts, and wires the listed button ids to the caller's listener
 * through click. The dialog is returned unshown, so the caller must call show(). Except for
 * sureDialog's cancel button, closing the dialog is left to the listener. setScannerPayDialogNew
 * passes everything unchanged to setScannerPayDialog.
 */
package com.belredor.deliverydriver.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.belredor.deliverydriver.R;

/**
 * 常用弹框。按钮点击交给调用方传入的 listener，由它按按钮 id 处理并关闭弹框：
 * <ul>
 * <li>picDialog：dialog_public_tv_camera / dialog_public_tv_album / dialog_public_tv_cancel</li>
 * <li>sureDialog：dialog_tv_sure（“取消”由弹框自己关闭）</li>
 * <li>setCarryTitleDialog：dialog_Btn_sure / dialog_Btn_cancle</li>
 * <li>setScannerPayDialog(New)：dialog_sure / dialog_cancle</li>
 * <li>updateDialog：唯一的“立即更新”按钮</li>
 * </ul>
 */
public class DialogUtil {

    /**
     * 上传照片：标题、示例图，拍照 / 从相册选择 / 取消。
     */
    public Dialog picDialog(Context context, String title, int exampleRes, View.OnClickListener listener) {
        // All three buttons share one listener, so it must tell them apart by view id.
        Dialog dialog = create(context, R.layout.dialog_util_pic);
        ((TextView) dialog.findViewById(R.id.dialog_util_pic_title)).setText(title);
        ((ImageView) dialog.findViewById(R.id.dialog_util_pic_image)).setImageResource(exampleRes);
        click(dialog, listener, R.id.dialog_public_tv_camera, R.id.dialog_public_tv_album, R.id.dialog_public_tv_cancel);
        return dialog;
    }

    /**
     * 确认框：提示语，取消 / 确定。
     */
    public Dialog sureDialog(Context context, String msg, View.OnClickListener listener) {
        final Dialog dialog = create(context, R.layout.dialog_util_sure);
        ((TextView) dialog.findViewById(R.id.dialog_util_sure_msg)).setText(msg);
        // Only the confirm button reaches the listener; the cancel button is handled locally below
        // and dismisses without a callback.
        click(dialog, listener, R.id.dialog_tv_sure);
        dialog.findViewById(R.id.dialog_util_sure_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * 带标题的提示框。
     *
     * @param sureText   dialog_Btn_sure 的文字
     * @param cancelText dialog_Btn_cancle 的文字
     * @param showCancel 为 false 时只有 dialog_Btn_sure 一个按钮
     */
    public Dialog setCarryTitleDialog(Context context, String msg, String title, String sureText, String cancelText,
                                      boolean showCancel, View.OnClickListener listener) {
        Dialog dialog = create(context, R.layout.dialog_util_carry_title);
        ((TextView) dialog.findViewById(R.id.dialog_util_carry_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.dialog_util_carry_msg)).setText(msg);
        ((TextView) dialog.findViewById(R.id.dialog_Btn_sure)).setText(sureText);
        TextView cancel = (TextView) dialog.findViewById(R.id.dialog_Btn_cancle);
        cancel.setText(cancelText);
        // GONE rather than INVISIBLE removes the cancel button from the layout. It is still wired
        // below but cannot be tapped while hidden.
        cancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        click(dialog, listener, R.id.dialog_Btn_sure, R.id.dialog_Btn_cancle);
        return dialog;
    }

    /**
     * 订单收款确认（订单详情“扫码收款”）。
     *
     * @param isScan       true：确认改用扫码收款；false：确认改收现金
     * @param totalIncome  本单收入
     * @param amount       应收金额
     * @param reliefAmount 减免金额
     * @param rewardAmount 奖励金额
     * @param income       另一项收入，弹框里不显示
     * @param couponAmount 优惠券金额
     */
    public Dialog setScannerPayDialog(Context context, boolean isScan, double totalIncome, double amount,
                                      double reliefAmount, double rewardAmount, double income, double couponAmount,
                                      View.OnClickListener listener) {
        Dialog dialog = create(context, R.layout.dialog_util_scanner_pay);
        ((TextView) dialog.findViewById(R.id.dialog_util_scanner_title)).setText(isScan ? "扫码收款" : "改收现金");
        // The relief, coupon and reward lines appear only when their amount is positive, while the
        // receivable and income lines always appear. For example, amount 30, coupon 5, relief and
        // reward 0, and total income 25 give three lines: 30.00, 5.00 and 25.00.
        StringBuilder sb = new StringBuilder();
        sb.append("应收金额：￥").append(PreciseCompute.formatMoney(amount));
        if (reliefAmount > 0) sb.append("\n减免金额：￥").append(PreciseCompute.formatMoney(reliefAmount));
        if (couponAmount > 0) sb.append("\n优惠券：￥").append(PreciseCompute.formatMoney(couponAmount));
        if (rewardAmount > 0) sb.append("\n奖励金额：￥").append(PreciseCompute.formatMoney(rewardAmount));
        sb.append("\n本单收入：￥").append(PreciseCompute.formatMoney(totalIncome));
        ((TextView) dialog.findViewById(R.id.dialog_util_scanner_detail)).setText(sb);
        click(dialog, listener, R.id.dialog_sure, R.id.dialog_cancle);
        return dialog;
    }

    /**
     * 扫码收款页“改收现金”的确认，内容同 setScannerPayDialog。
     */
    public Dialog setScannerPayDialogNew(Context context, boolean isScan, double totalIncome, double amount,
                                         double reliefAmount, double rewardAmount, double income, double couponAmount,
                                         View.OnClickListener listener) {
        return setScannerPayDialog(context, isScan, totalIncome, amount, reliefAmount, rewardAmount, income,
                couponAmount, listener);
    }

    /**
     * 强制更新：标题、更新说明和“立即更新”按钮，不能点外面关闭。
     */
    public Dialog updateDialog(Context context, String updateLog, String title, View.OnClickListener listener) {
        Dialog dialog = create(context, R.layout.dialog_util_update);
        // The dialog is not cancelable, so the back key and outside taps cannot close it; only the
        // listener can.
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.dialog_util_update_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.dialog_util_update_log)).setText(updateLog);
        click(dialog, listener, R.id.dialog_util_update_btn);
        return dialog;
    }

    /**
     * FEATURE_NO_TITLE has to be requested before setContentView, or the window throws.
     */
    private Dialog create(Context context, int layout) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        return dialog;
    }

    /**
     * Every id must exist in the layout already set on the dialog; otherwise findViewById returns
     * null and setting the listener throws.
     */
    private void click(Dialog dialog, View.OnClickListener listener, int... ids) {
        for (int id : ids) {
            dialog.findViewById(id).setOnClickListener(listener);
        }
    }
}
