/*
 * Base adapter for lists of Actividad that stores the context, row layout id, backing list and
 * background drawable name for subclasses. The view fields are not per row: each subclass getView
 * overwrites them with the current row's views, then binds data into them.
 */
package com.ralneno.plantilla.utils.arrayadapters.actividad;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneno.plantilla.model.Actividad;

import java.util.List;

public abstract class ActividadArrayAdapter extends ArrayAdapter<Actividad>{
    Context context;
    int layoutResourceId;
    List<Actividad> actividadList;
    ImageView background;
    TextView descorta;
    TextView grupo;
    ImageView imagen;
    /**
     * Name of a drawable resource, resolved to an id by name at bind time.
     */
    String fondo_celda;

    public ActividadArrayAdapter(Context context, int layoutResourceId, List<Actividad> actividadList, String fondo_celda) {
        super(context, layoutResourceId, actividadList);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.actividadList = actividadList;
        this.fondo_celda = fondo_celda;
    }

}
