/*
 * Renders each RSS item as a row with a cleaned title, a formatted date, a background image looked
 * up by name and a fixed app icon, reusing the fields and constructor of RSSArrayAdapterCopy.
 * getView reuses or inflates the row and stores its child views in the inherited fields. Its own
 * bind then fills them, so bind depends on getView having run first for the same row.
 */
package com.ralneno.plantilla.utils.arrayadapters.rss;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.model.RSS;
import com.ralneno.plantilla.utils.FechaTransformer;

import java.text.ParseException;
import java.util.List;

public class RSSArrayAdapterTextoHorario extends RSSArrayAdapterCopy {

    public RSSArrayAdapterTextoHorario(Context context, int layoutResourceId, List<RSS> rssList, String fondo) {
        super(context, layoutResourceId, rssList, fondo);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        RSS rss = rssList.get(position);

        if(row==null){
            // The Context passed in must be an Activity, or this cast throws.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent,false);
        }

        imageContainer = (RelativeLayout) row.findViewById(R.id.image_container);
        background = (ImageView) row.findViewById(R.id.evento_background);
        titulo = (TextView) row.findViewById(R.id.evento_titulo);
        fecha = (TextView) row.findViewById(R.id.evento_fecha);
        imagen = (ImageView) row.findViewById(R.id.evento_imagen);

        bind(rss);

        return row;
    }

    private void bind(RSS rss) {

        int drawableResourceId = context.getResources().getIdentifier(fondo_celda, "drawable", context.getPackageName());
        background.setImageResource(drawableResourceId);

        String t = rss.getTitulo() == null ? "" : rss.getTitulo();
        // Line breaks and tabs are removed with no space put in their place, so "Misa\n\t10:00"
        // shows as "Misa10:00". A null title shows as empty.
        t = t.replace("\n","");
        t = t.replace("\t", "");
        t = t.replace("\r", "");
        titulo.setText(t);


        try {
            // Date formatting is delegated to FechaTransformer; an item without a date, or whose
            // date fails to parse, shows no date.
            String fe = rss.getFecha() == null ? "" : FechaTransformer.transformarFechaFromRSS(rss.getFecha());
            // Every formatted date is written to the log at error level under the tag "fecha".
            Log.e("fecha",fe);
            fecha.setText(fe);
        } catch (ParseException e) {
            e.printStackTrace();
            fecha.setText("");
        }

        imagen.setImageResource(R.drawable.app_icono);
    }
}
