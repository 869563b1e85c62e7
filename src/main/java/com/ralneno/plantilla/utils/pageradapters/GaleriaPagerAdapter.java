/*
 * Pages through a list of Foto objects, one VistaGaleriaImagen fragment per photo, each given the
 * same streaming flag. The page count follows the list size, and no page has a title.
 */
package com.ralneno.plantilla.utils.pageradapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralneno.plantilla.model.Foto;
import com.ralneno.plantilla.views.galeria.VistaGaleriaImagen;

import java.util.ArrayList;

public class GaleriaPagerAdapter extends FragmentPagerAdapter{

    ArrayList<Foto> urlFotos;
    Boolean streaming;

    public GaleriaPagerAdapter(FragmentManager fm, ArrayList<Foto> urlFotos, Boolean streaming) {
        super(fm);

        this.urlFotos = urlFotos;
        this.streaming = streaming;
    }

    @Override
    public Fragment getItem(int position) {

        // FragmentPagerAdapter calls this only for a page whose fragment it has not already
        // created.
        return VistaGaleriaImagen.newInstance(urlFotos.get(position),streaming);
    }

    @Override
    public int getCount() {
        return urlFotos.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }
}
