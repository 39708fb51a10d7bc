/*
 * Holds the six string fields of one app list entry, set once in the constructor and read through
 * getters. StoresTest inserts these into AppListDbHelper, where the same item inserted twice
 * becomes two rows.
 */
package com.elrobex.pre_wedding_couple_photos.model;

/**
 * One entry of the app list kept by AppListDbHelper.
 */
public class AppItem {

    private String id;
    private String package_name;
    private String app_name;
    private String app_icon;
    private String app_url;
    private String app_des;

    /**
     * No argument is checked, and empty strings are accepted, as in StoresTest's second item.
     */
    public AppItem(String id, String package_name, String app_name, String app_icon, String app_url, String app_des) {
        this.id = id;
        this.package_name = package_name;
        this.app_name = app_name;
        this.app_icon = app_icon;
        this.app_url = app_url;
        this.app_des = app_des;
    }

    public String getId() {
        return id;
    }

    public String getPackage_name() {
        return package_name;
    }

    public String getApp_name() {
        return app_name;
    }

    public String getApp_icon() {
        return app_icon;
    }

    public String getApp_url() {
        return app_url;
    }

    public String getApp_des() {
        return app_des;
    }
}
