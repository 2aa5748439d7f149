/*
 * Shares a titled link through WeChat Moments, WeChat or QQ with the Umeng social SDK. share maps
 * the platform number to a SHARE_MEDIA value. It checks that the target app is installed, then
 * sends the title, text, link and the app icon as the image. The data and the listener are stored
 * in fields, so setShareData and setUmShareListener must be called before share. The result comes
 * back through the SDK only once the activity forwards its onActivityResult here.
 */
package com.belredor.deliverydriver.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.belredor.deliverydriver.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * 友盟分享链接。平台：1 微信朋友圈，2 微信好友，3 QQ。
 * 调用方的 onActivityResult 要转给这里，分享结果才能回到 UMShareListener。
 */
public class ShareUtils {

    private final Activity activity;
    private String title;
    private String content;
    private String url;
    /**
     * Passed to setCallback as it stands. If none was set, no result callback is registered.
     */
    private UMShareListener umShareListener;

    public ShareUtils(Activity activity) {
        this.activity = activity;
    }

    public ShareUtils(Activity activity, String title, String content, String url) {
        this(activity);
        setShareData(title, content, url);
    }

    public void setShareData(String title, String content, String url) {
        this.title = title;
        this.content = content;
        this.url = url;
    }

    public void setUmShareListener(UMShareListener listener) {
        umShareListener = listener;
    }

    /**
     * @return 已调起分享时为 true；未知平台或没装对应应用（会提示）时为 false
     */
    public boolean share(int platform) {
        SHARE_MEDIA media;
        // Any number other than 1 to 3 returns false, with no toast.
        switch (platform) {
            case 1:
                media = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case 2:
                media = SHARE_MEDIA.WEIXIN;
                break;
            case 3:
                media = SHARE_MEDIA.QQ;
                break;
            default:
                return false;
        }
        // The install check runs before any bitmap is decoded, so a missing app costs only the
        // toast.
        if (!UMShareAPI.get(activity).isInstall(activity, media)) {
            // The QQ platform gets its own message, and both WeChat targets share the WeChat one.
            Toast.makeText(activity, media == SHARE_MEDIA.QQ ? "未安装QQ" : "未安装微信", Toast.LENGTH_SHORT).show();
            return false;
        }
        // The launcher icon is decoded again on every share and serves as the link thumbnail.
        UMImage image = new UMImage(activity,
                BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher));
        // Title, text and URL are whatever setShareData last stored, and are null if it was never
        // called.
        new ShareAction(activity).setPlatform(media).setCallback(umShareListener)
                .withTitle(title).withText(content)
                .withMedia(image)
                .withTargetUrl(url)
                .share();
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Gives the SDK the result of the share screen it started, which triggers the stored
        // UMShareListener.
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
    }
}
