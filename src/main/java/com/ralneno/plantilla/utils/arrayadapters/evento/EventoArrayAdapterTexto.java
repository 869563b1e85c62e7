/*
 * Builds text-only event rows: a background drawable looked up by name and the event title.
 * getView reuses the recycled row when it gets one and looks up the row's views into the shared
 * fields. It then calls bind, which reads those fields, so the lookups must come first.
 */
package com.ralneno.plantilla.utils.arrayadapters.evento;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.model.Evento;

import java.util.List;

public class EventoArrayAdapterTexto extends EventoArrayAdapter {
    public EventoArrayAdapterTexto(Context context, int layoutResourceId, List<Evento> objects, String fondo_celda) {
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

        // Views are looked up again on every call because nothing caches them. A recycled row has
        // the same ids, so the lookups still find its views.
        backgroundLayout = (RelativeLayout) row.findViewById(R.id.evento_background);
        descorta = (TextView) row.findViewById(R.id.evento_descorta);

        bind(evento);
        return row;
    }

    private void bind(Evento evento) {
        int imageResource = context.getResources().getIdentifier(fondo_celda, "drawable", context.getPackageName());
        backgroundLayout.setBackgroundResource(imageResource);

        descorta.setText(evento.getTitulo());
    }
}
