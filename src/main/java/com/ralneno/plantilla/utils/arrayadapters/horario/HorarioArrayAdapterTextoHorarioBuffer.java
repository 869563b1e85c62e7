/*
 * Builds schedule rows grouped into morning and afternoon sections, each showing a title, an
 * attendee count, a start hour and an activity icon. getView shows a section header on the first
 * row and wherever isTarde differs from the previous item, and hides it elsewhere. It then fills
 * the shared view fields and calls bind, which writes the text and loads the icon with Picasso
 * from a remote folder.
 */
package com.ralneno.plantilla.utils.arrayadapters.horario;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ralneno.laysa.R;
import com.ralneno.plantilla.dao.imagenes.ImageUtilities;
import com.ralneno.plantilla.model.Horario;
import com.ralneno.plantilla.utils.FechaTransformer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

public class HorarioArrayAdapterTextoHorarioBuffer extends HorarioArrayAdapter {
    HashMap<String, String> dictBackground;
    RelativeLayout header;
    TextView textHeader, asistentes;

    public HorarioArrayAdapterTextoHorarioBuffer(Context context, int layoutResourceId, List<Horario> objects, HashMap<String, String> dictBackground, String fondo_celda) {
        super(context, layoutResourceId, objects, fondo_celda);
        this.dictBackground=dictBackground;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        Horario horario = horarioList.get(position);
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
        }
        header = (RelativeLayout) row.findViewById(R.id.horario_header);
        textHeader = (TextView) row.findViewById(R.id.horario_text_separador);

        // Example: items at 10:00:00, 11:00:00 and 16:00:00 give a Mañana header on the first row,
        // none on the second and a Tarde header on the third. Every branch sets the header's
        // visibility, so a recycled row never keeps a stale header.
        if(position==0)
            setHeaderHorario(horario);
        else {
            Horario anterior = horarioList.get(position - 1);
            // Only neighbouring items are compared, so each section gets a single header only when
            // the list is ordered by start time.
            if (isTarde(anterior.getHoraInicio()) != isTarde(horario.getHoraInicio()))
                setHeaderHorario(horario);
            else
                header.setVisibility(View.GONE);
        }

        // These lookups run after the header logic but must stay before bind, which reads every
        // one of them.
        titulo = (TextView) row.findViewById(R.id.horario_titulo);
        asistentes = (TextView) row.findViewById(R.id.horario_asistentes);
        hora = (TextView) row.findViewById(R.id.horario_hora);
        imagen = (ImageView) row.findViewById(R.id.horario_imagen);
        backgroundLayout = (RelativeLayout) row.findViewById(R.id.image_container);

        bind(horario);
        return row;
    }

    /**
     * Both branches make the header visible; only the label differs, Tarde or Mañana.
     */
    private void setHeaderHorario(Horario horario){
        if (isTarde(horario.getHoraInicio())) {
            header.setVisibility(View.VISIBLE);
            textHeader.setText("Tarde");
        } else {
            header.setVisibility(View.VISIBLE);
            textHeader.setText("Mañana");
        }
    }

    /**
     * The hour is parsed with "hh" (1-12 clock) with no AM/PM marker, so a value above 12, like
     * "16:00:00", parses leniently as 16. "12:xx" becomes hour 0. The result is true only for
     * hours above 14, so 14:30 counts as morning. A value that does not parse counts as morning.
     */
    private Boolean isTarde(String hora){
        SimpleDateFormat df = new SimpleDateFormat("hh:mm:ss");
        Date d1 = null;
        try {
            d1 = df.parse(hora);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        Calendar c1 = GregorianCalendar.getInstance();
        c1.setTime(d1);
        return c1.get(Calendar.HOUR_OF_DAY) > 14 ? true : false;
    }

    private void bind(Horario horario) {
        int imageResource = context.getResources().getIdentifier(fondo_celda, "drawable", context.getPackageName());
        backgroundLayout.setBackgroundResource(imageResource);
        // The attendee count is written only when it is above 0; otherwise the row's text is cleared.
        if(horario.getAsistentes()>0){
            // Example: 3 attendees with a maximum of 20 shows 3/20.
            asistentes.setText(horario.getAsistentes()+"/"+horario.getMaximoNumero());
        }else{
            asistentes.setText("");
        }
        titulo.setText(horario.getTitulo());
        try {
            // A parse failure clears the hour instead of leaving a recycled row's previous value.
            hora.setText(FechaTransformer.transformarHora(horario.getHoraInicio()));
        } catch (ParseException e) {
            e.printStackTrace();
            hora.setText("");
        }
        // Cancelling the pending request and clearing the drawable first keeps a recycled row from
        // showing, or later receiving, the previous item's icon.
        Picasso.with(context).cancelRequest(imagen);
        imagen.setImageDrawable(null);
        try{
            // An empty icon name skips the load and a null activity or icon is swallowed by the
            // catch below; either way the row is left without an image.
            if(!horario.getActividad().getIcono().equals("")){
                // fetch fills Picasso's cache, then into loads the same cleaned URL into the view.
                Picasso.with(context)
                        .load(ImageUtilities.cleanURL("http://www.appfiles.example/web/_lib/file/img13/"+ horario.getActividad().getIcono()))
                        .fetch();
                Picasso.with(context)
                        .load(ImageUtilities.cleanURL("http://www.appfiles.example/web/_lib/file/img13/"+ horario.getActividad().getIcono()))
                        .into(imagen);
            }
        }catch (Exception e){
        }
    }
}
