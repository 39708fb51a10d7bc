/*
 * Stores one Tag Manager ContainerHolder in a static field, and each setContainerHolder call
 * replaces the last one.
 */
package com.elrobex.pre_wedding_couple_photos.Common;

import com.google.android.gms.tagmanager.ContainerHolder;

public class ContainerHolderManager {
    private static ContainerHolder containerHolder;

    public static void setContainerHolder(ContainerHolder c) {
        containerHolder = c;
    }
}
