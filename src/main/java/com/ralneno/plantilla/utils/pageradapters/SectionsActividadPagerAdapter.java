/*
 * Supplies two fixed tabs for an activity, an information page and a comments page, with Spanish
 * titles.
 */
package com.ralneno.plantilla.utils.pageradapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralneno.plantilla.views.actividades.ViewActividadComentarios;
import com.ralneno.plantilla.views.actividades.ViewActividadInformacion;


public class SectionsActividadPagerAdapter extends FragmentPagerAdapter {

    public SectionsActividadPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment;

        // Only position 0 gives the information page; any other position, out-of-range ones
        // included, gives the comments page.
        if (position == 0)
            fragment = ViewActividadInformacion.newInstance();
        else
            fragment = ViewActividadComentarios.newInstance();

        return fragment;
    }

    @Override
    public int getCount() {
        // Must stay in step with getItem and getPageTitle, which cover positions 0 and 1.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "Información";
            case 1:
                return "Comentarios";
        }
        // Positions other than 0 and 1 have no title.
        return null;
    }

}
