/*
 * Stand-in for the crash-report service's kit, which no registry serves: see README.
 */
package com.crashlytics.android;

public class Crashlytics {
}
