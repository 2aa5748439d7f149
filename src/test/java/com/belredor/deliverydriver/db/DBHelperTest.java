package com.belredor.deliverydriver.db;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DBHelperTest {

    @Test
    public void createsWakeupTableThatKeepsRows() {
        SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("start", "08:00");
        row.put("end", "18:00");
        row.put("content", "上班");
        db.insert("tab_wakeup", null, row);
        Cursor c = db.rawQuery("SELECT content FROM tab_wakeup WHERE start = ?", new String[]{"08:00"});
        c.moveToFirst();
        assertEquals("上班", c.getString(0));
        c.close();
        db.close();
    }
}
