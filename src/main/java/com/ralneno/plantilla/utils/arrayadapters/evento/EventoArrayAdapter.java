/*
 * Shared base for the event list adapters. It keeps the context, the row layout, the event list
 * and a background drawable name. It also declares view fields that each subclass fills from the
 * current row in getView before its bind reads them.
 */
package com.ralneno.plantilla.utils.arrayadapters.evento;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralneno.plantilla.model.Evento;

import java.util.List;

public abstract class EventoArrayAdapter extends ArrayAdapter<Evento> {
    Context context;
    int layoutResourceId;
    List<Evento> eventoList;
    String fondo_celda;
    ImageView background;
    ImageView imagen;
    RelativeLayout backgroundLayout;
    TextView titulo, grupo, descorta;
    TextView fecha, hora;
    LinearLayout franjaHorario;

    /**
     * Subclasses cast context to Activity to get a LayoutInflater, so it must be an Activity.
     */
    public EventoArrayAdapter(Context context, int layoutResourceId, List<Evento> objects, String fondo_celda) {
        super(context, layoutResourceId, objects);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.eventoList = objects;
        this.fondo_celda = fondo_celda;
    }
}
