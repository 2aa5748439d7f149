/*
 * Stores and reads SignMessageMode records through LitePal, using the messageId column as the key
 * for lookups, existence checks and updates.
 */
package com.belredor.deliverydriver.db;

import android.content.ContentValues;

import com.belredor.deliverydriver.model.SignMessageMode;

import java.util.List;

import org.litepal.crud.DataSupport;

public class SignMessageImpl implements IDataSupportHelper<SignMessageMode> {

    private static final String TAG = "SignMessageImpl";

    @Override
    public List<SignMessageMode> getAllPushNum() {
        return DataSupport.findAll(SignMessageMode.class);
    }

    @Override
    public void insertPushNum(SignMessageMode detail) {
        // saveThrows reports a failed save by throwing an exception instead of returning false.
        detail.saveThrows();
    }

    @Override
    public SignMessageMode getPushNumInfo(String sign) {
        // The sign argument is matched against messageId, and get(0) throws
        // IndexOutOfBoundsException when nothing matches.
        return DataSupport.where("messageId = ?", sign).find(SignMessageMode.class).get(0);
    }

    @Override
    public void updatePushNum(SignMessageMode newMode) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("sign", newMode.getSign());
        // Only the sign column is written, on every row whose messageId equals the model's id
        // turned into a string.
        DataSupport.updateAll(SignMessageMode.class, contentValues, "messageId = ?", String.valueOf(newMode.getMessageId()));
    }

    @Override
    public void deleteAllPushNum() {

    }

    @Override
    public boolean isExist(String sign) {
        List<SignMessageMode> signMessageModes = DataSupport.where("messageId = ?", sign)
                .find(SignMessageMode.class);
        // True when at least one stored row has this messageId.
        if (signMessageModes != null && signMessageModes.size() > 0) {
            return true;
        }
        return false;

    }

    @Override
    public void deletePushNum(SignMessageMode detail) {

    }

}
