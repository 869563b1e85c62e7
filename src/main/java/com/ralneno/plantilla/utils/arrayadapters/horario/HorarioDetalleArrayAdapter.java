package com.ralneno.plantilla.utils.arrayadapters.horario;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.ralneno.laysa.R;

import java.util.List;

/**
 * Filas de texto del diálogo de detalles de un horario (INFO, LLAMAR, RESERVAR).
 */
public class HorarioDetalleArrayAdapter extends ArrayAdapter<String> {

    public HorarioDetalleArrayAdapter(Context context, int layoutResourceId, List<String> detalleList) {
        // Each row layout must contain R.id.horario_detalle_texto; the string is placed there.
        super(context, layoutResourceId, R.id.horario_detalle_texto, detalleList);
    }
}
