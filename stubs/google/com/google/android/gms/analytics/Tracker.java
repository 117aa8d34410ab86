// Stand-in for Google Analytics' Tracker (not available on this host): screens declare one and never call it.
package com.google.android.gms.analytics;

public class Tracker {
}
