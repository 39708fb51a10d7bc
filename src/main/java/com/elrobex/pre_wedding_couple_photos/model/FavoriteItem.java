/*
 * Holds an id, an image URL and a thumbnail URL for FavoriteDbHelper; StoresTest shows that
 * removal and isFavorite match on the id alone.
 */
package com.elrobex.pre_wedding_couple_photos.model;

public class FavoriteItem {

    private String id;
    private String url;
    private String thumb;

    public FavoriteItem(String id, String url, String thumb) {
        this.id = id;
        this.url = url;
        this.thumb = thumb;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getThumb() {
        return thumb;
    }
}
