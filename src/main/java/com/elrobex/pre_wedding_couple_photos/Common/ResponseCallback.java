/*
 * Receives the result of an asynchronous request, of type T.
 */
package com.elrobex.pre_wedding_couple_photos.Common;

public interface ResponseCallback<T> {
    public void onResult(T result);
}
