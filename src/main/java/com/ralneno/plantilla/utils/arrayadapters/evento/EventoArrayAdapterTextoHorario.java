/*
 * Builds event rows with a background, a title, a combined start date and hour, and an activity
 * icon. getView reuses or inflates a row together with its tagged holder and fills the shared view
 * fields. It then binds the text and starts a ThumbnailTask with the row's position, holder and
 * icon name.
 */
package com.ralneno.plantilla.utils.arrayadapters.evento;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.model.Evento;
import com.ralneno.plantilla.utils.FechaTransformer;
import com.ralneno.plantilla.utils.arrayadapters.ThumbnailTask;
import com.ralneno.plantilla.utils.arrayadapters.ViewHolder;

import java.text.ParseException;
import java.util.List;

public class EventoArrayAdapterTextoHorario extends EventoArrayAdapter {

    public EventoArrayAdapterTextoHorario(Context context, int layoutResourceId, List<Evento> objects, String fondo_celda) {
        super(context, layoutResourceId, objects, fondo_celda);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Only a freshly inflated row gets this new holder as its tag. A recycled row swaps in the
        // holder it already carries.
        ViewHolder holder = new ViewHolder();
        Evento evento = eventoList.get(position);
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        background = (ImageView) row.findViewById(R.id.evento_background);
        titulo = (TextView) row.findViewById(R.id.evento_titulo);
        fecha = (TextView) row.findViewById(R.id.evento_fecha);
        imagen = (ImageView) row.findViewById(R.id.evento_imagen);
        // The icon is hidden on every call, and nothing in this class makes it visible again.
        imagen.setVisibility(View.INVISIBLE);

        bind(evento);
        holder.position = position;
        holder.thumbnail = imagen;
        if (holder.thumbnail != null) {
            ThumbnailTask tb = new ThumbnailTask(position, holder, evento.getActividad().getIcono());
            tb.execute();
        }
        return row;
    }

    private void bind(Evento evento) {
        int imageResource = context.getResources().getIdentifier(fondo_celda, "drawable", context.getPackageName());
        background.setBackgroundResource(imageResource);
        titulo.setText(evento.getTitulo());
        try {
            // Date and hour are joined with one space and transformed as a single value. If that
            // fails, the raw horario text is shown instead.
            fecha.setText(FechaTransformer.transformar(evento.getFechaInicio() + " " + evento.getHoraInicio()));
        } catch (ParseException e) {
            e.printStackTrace();
            fecha.setText(evento.getHorario());
        }
    }
}
