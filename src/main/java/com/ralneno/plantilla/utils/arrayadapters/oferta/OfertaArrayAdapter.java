/*
 * Turns each Oferta in a list into a list row showing its title over a background drawable chosen
 * by name. getView reuses or inflates the row and stores its two child views in shared fields.
 * bind then fills them, so bind must run only after getView has set those fields for the same row.
 */
package com.ralneno.plantilla.utils.arrayadapters.oferta;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.model.Oferta;

import java.util.List;

public class OfertaArrayAdapter extends ArrayAdapter<Oferta>{

    Context context;
    int layoutResourceId;
    List<Oferta> ofertaList;
    String fondo_celda;

    TextView titulo;
    RelativeLayout background;

    public OfertaArrayAdapter(Context context, int layoutResourceId, List<Oferta> ofertaList, String fondo){
        super(context, layoutResourceId, ofertaList);

        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.ofertaList = ofertaList;
        this.fondo_celda = fondo;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        if(row == null){
            // The Context given to the constructor must be an Activity, or this cast throws
            // ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent,false);
        }

        Oferta oferta = ofertaList.get(position);
        titulo = (TextView) row.findViewById(R.id.oferta_titulo);
        background = (RelativeLayout) row.findViewById(R.id.oferta_background);

        bind(oferta);

        return row;
    }

    private void bind(Oferta oferta) {
        // The drawable is found by the name held in fondo_celda. getIdentifier returns 0 when no
        // drawable has that name.
        int drawableResourceId = context.getResources().getIdentifier(fondo_celda, "drawable", context.getPackageName());
        background.setBackgroundResource(drawableResourceId);
        titulo.setText(oferta.getTitulo());
    }
}
