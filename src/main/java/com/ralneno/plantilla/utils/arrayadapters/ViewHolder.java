/*
 * Carries one row's thumbnail image view and its list position between adapter calls.
 */
package com.ralneno.plantilla.utils.arrayadapters;

import android.widget.ImageView;

public class ViewHolder {

    public ImageView thumbnail;
    public int position;

    public ViewHolder() {
    }
}
