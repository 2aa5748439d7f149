/*
 * Has no layout of its own. On first creation it launches the system picker for images. When the
 * pick returns, it copies the chosen content into the directory from EXTRA_DIR and finishes with
 * the copied file's path, or finishes cancelled. The saved-state check stops a recreated activity
 * from opening a second picker, since the pending result still arrives in onActivityResult.
 */
package com.belredor.deliverydriver.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;

/**
 * 选图页（FenguoUtil.openPhotoWallActivity 打开）：没有自己的界面，直接调起系统相册，
 * 把选中的图片复制到 EXTRA_DIR 目录，以 "photo_result"（String[]，一张）返回。
 */
public class PhotoWallActivity extends Activity {

    static final String EXTRA_DIR = "dir";
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(pick, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = null;
        // A cancelled pick, a missing URI and a failed copy all end as RESULT_CANCELED with no
        // result intent.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            path = copy(data);
        }
        if (path == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("photo_result", new String[]{path}));
        }
        finish();
    }

    private String copy(Intent data) {
        String dir = getIntent().getStringExtra(EXTRA_DIR);
        // Without EXTRA_DIR, the copy goes to SdcardUtil's camera directory, under a name taken
        // from the current millisecond.
        File file = new File(dir == null ? SdcardUtil.getCaremaPath(this) : dir,
                "IMG_" + System.currentTimeMillis() + ".jpg");
        return TakePictureUtil.copy(this, data.getData(), file) ? file.getAbsolutePath() : null;
    }
}
