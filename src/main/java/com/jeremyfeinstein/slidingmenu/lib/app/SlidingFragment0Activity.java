/*
 * Declares an empty public class with no fields or methods.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

public class SlidingFragment0Activity {
}
