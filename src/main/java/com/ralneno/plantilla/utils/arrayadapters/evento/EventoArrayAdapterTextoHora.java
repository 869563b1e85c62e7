/*
 * Builds event rows with a date strip, a title and a start hour, for a list grouped by start date.
 * getView fills the shared view fields, and bind writes the background, the title, the formatted
 * date and the hour. setFranja then decides whether this row opens a new date group by comparing
 * it with the previous list item.
 */
package com.ralneno.plantilla.utils.arrayadapters.evento;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.model.Evento;
import com.ralneno.plantilla.utils.FechaTransformer;

import java.text.ParseException;
import java.util.List;

public class EventoArrayAdapterTextoHora extends EventoArrayAdapter {
    /**
     * Background view of the row being bound. getView sets it and bind reads it.
     */
    ImageView fondo;

    public EventoArrayAdapterTextoHora(Context context, int layoutResourceId, List<Evento> objects, String fondo_celda) {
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

        franjaHorario = (LinearLayout) row.findViewById(R.id.franja_horario);
        fondo = (ImageView) row.findViewById(R.id.evento_background);
        fecha = (TextView) row.findViewById(R.id.evento_fecha);
        descorta = (TextView) row.findViewById(R.id.evento_titulo);
        hora = (TextView) row.findViewById(R.id.evento_hora);

        bind(evento);
        // setFranja reads neighbours by position, so equal dates share one strip only when they
        // sit next to each other in the list.
        setFranja(evento, position);
        return row;
    }

    private void bind(Evento evento) {
        int imageResource = context.getResources().getIdentifier(fondo_celda, "drawable", context.getPackageName());
        fondo.setBackgroundResource(imageResource);
        descorta.setText(evento.getTitulo());
        // If the date fails to parse, both are cleared; if only the hour fails, the hour is cleared.
        fecha.setText("");
        try {
            fecha.setText(FechaTransformer.transformarFecha(evento.getFechaInicio()));
            hora.setText(FechaTransformer.transformarHora(evento.getHoraInicio()));
        } catch (ParseException e) {
            e.printStackTrace();
            hora.setText("");
        }
    }

    private void setFranja(Evento evento, int position){
        // Example: items at 0 and 1 with the same start date show the strip at 0 and hide it at 1,
        // and a third item with another date shows it again. Every branch sets visibility, so a
        // recycled row never keeps the previous item's state.
        if(position>0) {
            Evento anterior = eventoList.get(position - 1);
            // equals compares the raw date strings, so two dates match only when they are written
            // identically.
            if (evento.getFechaInicio().equals(anterior.getFechaInicio())) {
                franjaHorario.setVisibility(View.GONE);
            }
            else
                franjaHorario.setVisibility(View.VISIBLE);
        }
        else
            franjaHorario.setVisibility(View.VISIBLE);

    }
}
