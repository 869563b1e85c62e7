package com.ralneno.plantilla.utils.arrayadapters.contacto;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.ralneno.laysa.R;

import java.util.List;

/**
 * Filas de texto de las opciones de contacto; cada fila muestra el texto tal cual, que ViewContacto
 * compara al pulsarla.
 */
public class ContactoArrayAdapter extends ArrayAdapter<String> {

    public ContactoArrayAdapter(Context context, int layoutResourceId, List<String> contactoList) {
        // Each row layout must contain R.id.contacto_texto; the string is placed there.
        super(context, layoutResourceId, R.id.contacto_texto, contactoList);
    }
}
