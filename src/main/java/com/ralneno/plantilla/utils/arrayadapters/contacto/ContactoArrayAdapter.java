package com.ralneno.plantilla.utils.arrayadapters.contacto;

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
 * Filas de texto de las opciones de contacto; cada fila muestra el texto tal cual, que ViewContacto
 * compara al pulsarla.
 */
public class ContactoArrayAdapter extends ArrayAdapter<String> {
    Context context;
    int layoutResourceId;
    List<String> contactoList;
    TextView texto;

    public ContactoArrayAdapter(Context context, int layoutResourceId, List<String> contactoList) {
        super(context, layoutResourceId, contactoList);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.contactoList = contactoList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
        }

        texto = (TextView) row.findViewById(R.id.contacto_texto);
        texto.setText(contactoList.get(position));

        return row;
    }
}
