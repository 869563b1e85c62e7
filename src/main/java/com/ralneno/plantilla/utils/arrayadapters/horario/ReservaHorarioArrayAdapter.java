/*
 * Shows one row per reservation of a schedule, inflating the row layout only when no recycled view
 * is given. getView points the shared nombre field at the current row's text view, and bind then
 * writes into it, so the two must run in that order. The shown name comes from the reservation's
 * user when one is attached. Otherwise it comes from the name stored on the reservation itself.
 */
package com.ralneno.plantilla.utils.arrayadapters.horario;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.model.Reserva;

import java.util.List;

/**
 * Lista de personas apuntadas a un horario: el nombre del usuario de la reserva, o el nombre
 * escrito por el administrador cuando la reserva no tiene usuario.
 */
public class ReservaHorarioArrayAdapter extends ArrayAdapter<Reserva> {
    Context context;
    int layoutResourceId;
    List<Reserva> reservaList;
    TextView nombre;

    public ReservaHorarioArrayAdapter(Context context, int layoutResourceId, List<Reserva> reservaList) {
        super(context, layoutResourceId, reservaList);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.reservaList = reservaList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        Reserva reserva = reservaList.get(position);
        if (row == null) {
            // Requires an Activity as context, because any other Context fails this cast.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
        }

        nombre = (TextView) row.findViewById(R.id.reserva_nombre);

        bind(reserva);

        return row;
    }

    private void bind(Reserva reserva) {
        if (reserva.getUsuario() != null) {
            nombre.setText(reserva.getUsuario().getNombre());
        } else {
            nombre.setText(reserva.getNombre());
        }
    }
}
