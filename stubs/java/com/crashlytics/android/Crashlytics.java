/*
 * Stand-in for Crashlytics (not served by any registry here): a Kit that reports nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
