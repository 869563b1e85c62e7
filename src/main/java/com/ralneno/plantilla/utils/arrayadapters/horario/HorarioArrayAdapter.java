/*
 * Shared base for the schedule list adapters. It keeps the context, the row layout, the schedule
 * list and a background drawable name, plus view fields that a subclass fills for each row before
 * binding.
 */
package com.ralneno.plantilla.utils.arrayadapters.horario;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralneno.plantilla.model.Horario;

import java.util.List;

public abstract class HorarioArrayAdapter extends ArrayAdapter<Horario> {
    Context context;
    int layoutResourceId;
    List<Horario> horarioList;
    String fondo_celda;
    ImageView imagen;
    RelativeLayout backgroundLayout;
    TextView titulo, hora;

    /**
     * The subclass casts context to Activity to inflate rows.
     */
    public HorarioArrayAdapter(Context context, int layoutResourceId, List<Horario> objects, String fondo_celda) {
        super(context, layoutResourceId, objects);
        this.context=context;
        this.layoutResourceId=layoutResourceId;
        this.horarioList=objects;
        this.fondo_celda=fondo_celda;
    }
}
