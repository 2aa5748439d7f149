/*
 * Stores and reads AdvertisementMode records through LitePal, using the date column as the key for
 * lookups, existence checks and updates.
 */
package com.belredor.deliverydriver.db;

import android.content.ContentValues;

import com.belredor.deliverydriver.model.AdvertisementMode;

import java.util.List;

import org.litepal.crud.DataSupport;

public class AdvertisementImpl implements IDataSupportHelper<AdvertisementMode> {

    @Override
    public List<AdvertisementMode> getAllPushNum() {
        return DataSupport.findAll(AdvertisementMode.class);
    }

    @Override
    public void insertPushNum(AdvertisementMode detail) {
        // saveThrows reports a failed save by throwing an exception instead of returning false.
        detail.saveThrows();
    }

    @Override
    public void deletePushNum(AdvertisementMode detail) {
    }

    @Override
    public AdvertisementMode getPushNumInfo(String time) {
        // get(0) throws IndexOutOfBoundsException when no row has this date, so callers can check
        // isExist first.
        return DataSupport.where("date = ?", time).find(AdvertisementMode.class).get(0);
    }

    @Override
    public void updatePushNum(AdvertisementMode newMode) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("date", newMode.getData());
        DataSupport.updateAll(AdvertisementMode.class, contentValues, "date = ?", newMode.getData());
    }

    @Override
    public void deleteAllPushNum() {
        DataSupport.deleteAll(AdvertisementMode.class);
    }

    @Override
    public boolean isExist(String time) {
        List<AdvertisementMode> advertisementModes = DataSupport.where("date = ?", time)
                .find(AdvertisementMode.class);
        // True when at least one stored row has the given date.
        if (advertisementModes != null && advertisementModes.size() > 0) {
            return true;
        }
        return false;
    }


}
