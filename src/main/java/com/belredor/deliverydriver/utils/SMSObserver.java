/*
 * When the SMS inbox changes, reads the newest message body. If it contains the verification-code
 * keyword, it posts the first run of 4 to 6 digits to the handler, which fills the EditText and
 * moves the cursor to the end.
 */
package com.belredor.deliverydriver.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 监听收件箱，收到验证码短信时把其中的 4-6 位数字填进输入框。
 */
public class SMSObserver extends ContentObserver {

    /**
     * The lookarounds reject runs inside longer numbers, so a 7-digit sequence yields nothing,
     * while "123456." yields 123456.
     */
    private static final Pattern CODE = Pattern.compile("(?<!\\d)(\\d{4,6})(?!\\d)");

    private final Context context;
    private final Handler handler;
    private final EditText editText;

    public SMSObserver(Context context, Handler handler, EditText editText) {
        super(handler);
        this.context = context;
        this.handler = handler;
        this.editText = editText;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"),
                    new String[]{"body"}, null, null, "date desc");
            // Sorting by date descending makes the first row the newest message; an empty inbox or
            // a null cursor ends here.
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String body = cursor.getString(0);
            if (body == null || !body.contains("验证码")) {
                return;
            }
            Matcher m = CODE.matcher(body);
            if (m.find()) {
                final String code = m.group(1);
                // Setting the text and the selection in one posted Runnable puts the cursor after
                // the whole code, e.g. at index 6 for 123456.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        editText.setText(code);
                        editText.setSelection(code.length());
                    }
                });
            }
        } catch (SecurityException e) {
            // 没有读短信权限时不自动填写
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
