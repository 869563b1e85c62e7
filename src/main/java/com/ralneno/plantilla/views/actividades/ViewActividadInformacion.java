/*
 * Fragment page that shows an activity's short description in one text view. It takes no fragment
 * arguments. Instead it reads the serialized "actividad" extra from the host activity's launch
 * intent each time its view is created, so it depends on being hosted by an activity started with
 * that extra.
 */
package com.ralneno.plantilla.views.actividades;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.model.Actividad;

/**
 * Página de información de una actividad: muestra la descripción corta de la actividad que la
 * actividad anfitriona recibe en el extra "actividad".
 */
public class ViewActividadInformacion extends Fragment {

    View view;
    TextView informacion;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public ViewActividadInformacion() {
    }

    public static ViewActividadInformacion newInstance() {
        return new ViewActividadInformacion();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_actividad_informacion, container, false);

        informacion = (TextView) view.findViewById(R.id.actividad_informacion_texto);

        Actividad actividad = (Actividad) getActivity().getIntent().getSerializableExtra("actividad");
        // Without the extra, the text keeps whatever the layout defines.
        if (actividad != null) {
            informacion.setText(actividad.getDescorta());
        }

        return view;
    }
}
