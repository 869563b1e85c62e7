/*
 * Builds event rows with a background, a title, a date plus horario line and an activity icon. The
 * icon is loaded with Picasso rather than a thumbnail task. getView fills the shared view fields,
 * and bind writes the row and then loads the icon by name from a remote folder through
 * ImageUtilities.cleanURL.
 */
package com.ralneno.plantilla.utils.arrayadapters.evento;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ralneno.laysa.R;
import com.ralneno.plantilla.dao.imagenes.ImageUtilities;
import com.ralneno.plantilla.model.Evento;
import com.ralneno.plantilla.utils.FechaTransformer;

import java.text.ParseException;
import java.util.List;

public class EventoArrayAdapterTextoHorarioBuffer extends EventoArrayAdapter {

    public EventoArrayAdapterTextoHorarioBuffer(Context context, int layoutResourceId, List<Evento> objects, String fondo_celda) {
        super(context, layoutResourceId, objects, fondo_celda);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        Evento evento = eventoList.get(position);
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
        }

        background = (ImageView) row.findViewById(R.id.evento_background);
        titulo = (TextView) row.findViewById(R.id.evento_titulo);
        fecha = (TextView) row.findViewById(R.id.evento_fecha);
        imagen = (ImageView) row.findViewById(R.id.evento_imagen);
        // bind makes the icon visible again before loading it, so this hide lasts only until bind
        // runs.
        imagen.setVisibility(View.INVISIBLE);

        bind(evento);
        return row;
    }

    private void bind(Evento evento) {
        int imageResource = context.getResources().getIdentifier(fondo_celda, "drawable", context.getPackageName());
        // Here the drawable is set as the image content of the view, not as its background.
        background.setImageResource(imageResource);
        titulo.setText(evento.getTitulo());
        try {
            // Only the date part is transformed, and horario is appended unchanged. On a parse
            // failure the line falls back to horario alone.
            String fechaValue = FechaTransformer.transformarFecha(evento.getFechaInicio()) + " " + evento.getHorario();
            // Every bound line is logged at error level under the tag fecha.
            Log.e("fecha", fechaValue);
            fecha.setText(fechaValue);
        } catch (ParseException e) {
            e.printStackTrace();
            fecha.setText(evento.getHorario());
        }
        imagen.setVisibility(View.VISIBLE);
        try {
            // fetch warms Picasso's cache, then into displays the image. Any exception, such as a
            // null activity, is swallowed and leaves the image view empty.
            Picasso.with(context)
                    .load(ImageUtilities.cleanURL("http://www.appfiles.example/web/_lib/file/img13/"+evento.getActividad().getIcono()))
                    .fetch();
            Picasso.with(context)
                    .load(ImageUtilities.cleanURL("http://www.appfiles.example/web/_lib/file/img13/"+evento.getActividad().getIcono()))
                    .into(imagen);

        } catch (Exception e) {
            // Cancelling first stops a request that is still running from filling the view after
            // it is cleared.
            Picasso.with(context).cancelRequest(imagen);
            imagen.setImageDrawable(null);
        }
    }
}
