package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * Stand-in for Umeng's share request. Sharing goes through the platform's app and its sign-in,
 * which are not rebuilt: share() reports the platform to the callback as shared when its app is
 * on the device, and as an error when it is not.
 */
public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /** The content goes to the platform's app, which is not rebuilt: only the platform is reported. */
    public ShareAction withTitle(String title) {
        return this;
    }

    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        return this;
    }

    public void share() {
        if (listener == null) {
            return;
        }
        if (UMShareAPI.installed(activity, platform)) {
            listener.onResult(platform);
        } else {
            listener.onError(platform, new IllegalStateException(UMShareAPI.appOf(platform) + " is not installed"));
        }
    }
}
