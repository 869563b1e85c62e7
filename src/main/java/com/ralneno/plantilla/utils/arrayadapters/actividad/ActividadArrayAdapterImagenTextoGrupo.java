/*
 * Adapter that shows each Actividad with its short description, its group name and the launcher
 * icon. getView reuses or inflates the row, reassigns the shared view fields to that row's views,
 * and bind fills them.
 */
package com.ralneno.plantilla.utils.arrayadapters.actividad;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.model.Actividad;

import java.util.List;

public class ActividadArrayAdapterImagenTextoGrupo extends ActividadArrayAdapter {
    public ActividadArrayAdapterImagenTextoGrupo(Context context, int layoutResourceId, List<Actividad> actividadList, String fondo_celda) {
        super(context, layoutResourceId, actividadList, fondo_celda);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        Actividad actividad = actividadList.get(position);
        // A non-null convertView is a recycled row, so only new rows are inflated.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
        }

        // The fields are shared across rows, so they are looked up again on every call before bind
        // writes to them.
        descorta = (TextView) row.findViewById(R.id.actividad_descorta);
        grupo = (TextView) row.findViewById(R.id.actividad_grupo);
        imagen = (ImageView) row.findViewById(R.id.actividad_imagen);

        bind(actividad);

        return row;
    }

    private void bind(Actividad actividad) {
        descorta.setText(actividad.getDescorta());
        grupo.setText(actividad.getGrupo());

        // The icon is found by name on every bind, so every row shows the same launcher drawable.
        Drawable image = context.getResources().getDrawable(context.getResources().getIdentifier("ic_launcher", "drawable", context.getPackageName()));
        imagen.setImageDrawable(image);
    }
}
