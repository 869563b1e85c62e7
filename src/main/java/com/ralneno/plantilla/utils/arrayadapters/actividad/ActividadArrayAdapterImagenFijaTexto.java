/*
 * Builds each activity row by inflating the given layout only when no recycled row is passed, then
 * filling its views for the activity at that position. The cell background is a drawable looked up
 * by the fondo_celda name. The text is the activity's short description. The image is always the
 * app icon, whatever the activity holds.
 */
package com.ralneno.plantilla.utils.arrayadapters.actividad;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.model.Actividad;

import java.util.List;

/**
 * Fila de actividad con el texto sobre el fondo de celda y una imagen fija local (el icono de la
 * app) en lugar del icono de cada actividad.
 */
public class ActividadArrayAdapterImagenFijaTexto extends ActividadArrayAdapter {

    public ActividadArrayAdapterImagenFijaTexto(Context context, int layoutResourceId, List<Actividad> actividadList, String fondo_celda) {
        super(context, layoutResourceId, actividadList, fondo_celda);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        Actividad actividad = actividadList.get(position);
        if (row == null) {
            // The adapter's context must be an Activity, because this cast fails for any other
            // Context.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
        }

        // All rows share these three view fields, and each call reassigns them, so bind must run
        // only after these lookups.
        background = (ImageView) row.findViewById(R.id.actividad_background);
        descorta = (TextView) row.findViewById(R.id.actividad_descorta);
        imagen = (ImageView) row.findViewById(R.id.actividad_imagen);

        bind(actividad);

        return row;
    }

    private void bind(Actividad actividad) {

        // getIdentifier returns 0 when no drawable has that name, and setBackgroundResource(0)
        // then leaves the cell without a background.
        int id = context.getResources().getIdentifier(fondo_celda, "drawable", context.getPackageName());
        background.setBackgroundResource(id);

        descorta.setText(actividad.getDescorta());
        imagen.setImageResource(R.drawable.app_icono);
    }

}
