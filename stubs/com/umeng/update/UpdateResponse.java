package com.umeng.update;

/** Stand-in for Umeng's update answer: the new version and what it changes. */
public class UpdateResponse {

    public String version;
    public String updateLog;
}
