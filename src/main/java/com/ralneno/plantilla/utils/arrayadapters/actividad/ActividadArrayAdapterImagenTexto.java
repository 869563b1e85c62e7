/*
 * Adapter that shows each Actividad as a row with a background drawable, short description text
 * and an icon downloaded by Picasso. getView reuses or inflates the row, points the shared view
 * fields at that row's views, calls bind, records position and thumbnail in the ViewHolder kept as
 * the row's tag, then starts the image load.
 */
package com.ralneno.plantilla.utils.arrayadapters.actividad;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ralneno.laysa.R;
import com.ralneno.plantilla.dao.imagenes.ImageUtilities;
import com.ralneno.plantilla.model.Actividad;
import com.ralneno.plantilla.utils.arrayadapters.ViewHolder;

import java.util.List;

public class ActividadArrayAdapterImagenTexto extends ActividadArrayAdapter {

    public ActividadArrayAdapterImagenTexto(Context context, int layoutResourceId, List<Actividad> actividadList, String fondo_celda) {
        super(context, layoutResourceId, actividadList, fondo_celda);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        // A fresh holder is only kept when the row is new; recycled rows hand back the holder
        // stored in their tag.
        ViewHolder holder = new ViewHolder();

        Actividad actividad = actividadList.get(position);
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            row.setTag(holder);
        }else {
            holder = (ViewHolder) row.getTag();
        }

        // These shared fields must be reassigned before bind, because they still point at
        // whichever row was bound last.
        background = (ImageView) row.findViewById(R.id.actividad_background);
        descorta = (TextView) row.findViewById(R.id.actividad_descorta);
        imagen = (ImageView) row.findViewById(R.id.actividad_imagen);

        bind(actividad);

        holder.position = position;
        holder.thumbnail = imagen;

        String rutaimg = "http://www.images.example/web/_lib/file/img13/";
        // The activity's icon name is appended to the base path, and ImageUtilities.cleanURL
        // processes the result before it is loaded.
        rutaimg += actividad.getIcono();
        // fetch() downloads into Picasso's cache with no target; the second request loads the
        // image into imagen.
        Picasso.with(context).load(ImageUtilities.cleanURL(rutaimg)).fetch();
        Picasso.with(context).load(ImageUtilities.cleanURL(rutaimg)).into(imagen);

        return row;
    }

    private void bind(Actividad actividad) {

        // getIdentifier returns 0 when no drawable has this name, and setBackgroundResource(0)
        // then removes the background.
        int id = context.getResources().getIdentifier(fondo_celda, "drawable", context.getPackageName());
        background.setBackgroundResource(id);

        descorta.setText(actividad.getDescorta());
    }

}
