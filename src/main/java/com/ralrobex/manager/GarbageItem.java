/*
 * Immutable value for one storage area: an icon resource id, a display name, its folder, its size
 * in bytes and a checked flag, all fixed in the constructor.
 */
package com.ralrobex.manager;

import java.io.File;

/**
 * One storage area in the main screen's list.
 */
public class GarbageItem {
    public final int icon;
    public final String name;
    public final File dir;
    public final long size;
    public final boolean checked;

    public GarbageItem(int icon, String name, File dir, long size, boolean checked) {
        this.icon = icon;
        this.name = name;
        this.dir = dir;
        this.size = size;
        this.checked = checked;
    }
}
