package com.amap.api.services.route;

/** Stand-in for an AMap drive path. */
public class DrivePath extends Path {
}
