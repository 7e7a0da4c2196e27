/*
 * Holds an app's name, package and icon as three settable fields with getters. Each starts null
 * until its setter runs, and nothing here checks or copies the values.
 */
package com.xm_4399.cashback.settings.entity;

import android.graphics.drawable.Drawable;

/**
 * An installed app market, built by hand from the package manager (no JSON).
 */
public class MyAppInfo {

    private String appName;
    private String appPackage;
    private Drawable appIcon;

    public String getAppName() {
        return appName;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    /**
     * Keeps a reference to the given Drawable, so the icon stays in memory as long as this object
     * does.
     */
    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }
}
