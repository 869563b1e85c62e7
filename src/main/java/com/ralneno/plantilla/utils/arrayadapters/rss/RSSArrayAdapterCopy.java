/*
 * Shared base for RSS list adapters: it keeps the cell layout id, the item list, the background
 * drawable name and fields for the row's child views. It declares no getView of its own. A
 * subclass such as RSSArrayAdapterTextoHorario inflates the rows and fills these fields.
 */
package com.ralneno.plantilla.utils.arrayadapters.rss;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralneno.plantilla.model.RSS;

import java.util.List;

public class RSSArrayAdapterCopy extends ArrayAdapter<RSS> {

    Context context;
    int layoutResourceId;
    List<RSS> rssList;
    String fondo_celda;

    RelativeLayout imageContainer;
    TextView titulo;
    TextView descorta;
    TextView fecha;
    TextView grupo;

    ImageView background;
    ImageView imagen;

    public RSSArrayAdapterCopy(Context context, int layoutResourceId, List<RSS> rssList, String fondo){

        //layoutRecource es el layout de la celda
        super(context, layoutResourceId, rssList);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.rssList = rssList;
        this.fondo_celda = fondo;
    }
}
