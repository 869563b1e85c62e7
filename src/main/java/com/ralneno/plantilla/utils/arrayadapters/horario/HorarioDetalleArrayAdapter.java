package com.ralneno.plantilla.utils.arrayadapters.horario;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralneno.laysa.R;

import java.util.List;

/**
 * Filas de texto del diálogo de detalles de un horario (INFO, LLAMAR, RESERVAR).
 */
public class HorarioDetalleArrayAdapter extends ArrayAdapter<String> {
    Context context;
    int layoutResourceId;
    List<String> detalleList;
    TextView texto;

    public HorarioDetalleArrayAdapter(Context context, int layoutResourceId, List<String> detalleList) {
        super(context, layoutResourceId, detalleList);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.detalleList = detalleList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
        }

        texto = (TextView) row.findViewById(R.id.horario_detalle_texto);
        texto.setText(detalleList.get(position));

        return row;
    }
}
