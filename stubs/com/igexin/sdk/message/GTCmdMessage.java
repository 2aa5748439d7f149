package com.igexin.sdk.message;

/** Stand-in for a Getui command result (none is sent here). */
public class GTCmdMessage {
}
