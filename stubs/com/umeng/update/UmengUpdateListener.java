package com.umeng.update;

/** Stand-in for Umeng's update check callback; status 0 is "a new version", 1 "none". */
public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
