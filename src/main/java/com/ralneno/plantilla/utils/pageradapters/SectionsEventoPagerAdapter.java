/*
 * Supplies the tabs for an event: an information page and, when comentariosEnabled is true, a
 * comments page.
 */
package com.ralneno.plantilla.utils.pageradapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralneno.plantilla.views.eventos.ViewEventoComentarios;
import com.ralneno.plantilla.views.eventos.ViewEventoInformacion;


public class SectionsEventoPagerAdapter extends FragmentPagerAdapter {

    Boolean comentariosEnabled;

    public SectionsEventoPagerAdapter(FragmentManager fm, Boolean comentariosEnabled) {
        super(fm);
        this.comentariosEnabled = comentariosEnabled;
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment;

        // Any position other than 0 gives the comments page.
        if (position == 0)
            fragment = ViewEventoInformacion.newInstance();
        else
            fragment = ViewEventoComentarios.newInstance();

        return fragment;
    }

    @Override
    public int getCount() {
        // With comments disabled the count is 1, so the pager never asks for position 1 and the
        // comments fragment is never created. comentariosEnabled is unboxed here, so a null value
        // throws NullPointerException.
        if (comentariosEnabled)
            return 2;
        else
            return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "Información";
            case 1:
                return "Comentarios";
        }
        return null;
    }
}
