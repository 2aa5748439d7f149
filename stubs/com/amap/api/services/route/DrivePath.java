package com.amap.api.services.route;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for an AMap drive path: its road segments. */
public class DrivePath extends Path {

    final List<DriveStep> steps = new ArrayList<>();

    public List<DriveStep> getSteps() {
        return steps;
    }
}
