/*
 * Builds list rows for RSS items, each showing the title, a reformatted publication date and a
 * background drawable looked up by name. getView reuses or inflates the row and stores its three
 * child views in fields, and bind then fills them. bind calls setFormatoFecha, which leaves its
 * result in the fechaFormato field for bind to read right after. Because views and date travel
 * through shared fields, these steps have to run in that order, one row at a time.
 */
package com.ralneno.plantilla.utils.arrayadapters.rss;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.model.RSS;
import com.ralneno.plantilla.utils.FechaTransformer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RSSArrayAdapter extends ArrayAdapter<RSS>{

    Context context;
    int layoutResourceId;
    List<RSS> rssList;
    String fondo_celda;
    String fechaFormato;

    TextView titulo;
    TextView fecha;
    LinearLayout background;

    public RSSArrayAdapter(Context context, int layoutResourceId, List<RSS> rssList, String fondo){

        //layoutRecource es el layout de la celda
        super(context, layoutResourceId, rssList);
        this.rssList = rssList;
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.fondo_celda = fondo;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        // The item is read before any row is inflated, so a position outside the list throws here.
        RSS rss = rssList.get(position);

        if(row==null){
            // Requires the Context to be an Activity, otherwise this cast throws.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent,false);
        }

        background = (LinearLayout) row.findViewById(R.id.rss_background);
        titulo = (TextView) row.findViewById(R.id.rss_titulo);
        fecha = (TextView) row.findViewById(R.id.rss_fecha);

        bind(rss);

        return row;
    }

    private void bind(RSS rss) {
        int drawableResourceId = context.getResources().getIdentifier(fondo_celda, "drawable", context.getPackageName());
        background.setBackgroundResource(drawableResourceId);

        titulo.setText(rss.getTitulo());

        setFormatoFecha(rss.getFecha());
        fecha.setText(fechaFormato);
    }

    private void setFormatoFecha(String rssFecha){
        Date date = null;
        // The day name and comma ("Tue, ") are dropped and the remainder must match "dd MMM yyyy
        // HH:mm:ss". A missing or shorter date is parsed as empty and fails below.
        String datecopy = rssFecha == null ? "" : rssFecha.substring(Math.min(5, rssFecha.length()));

        try {
            // Feed dates use English month abbreviations, whatever the device's language.
            SimpleDateFormat sdf =new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
            // DateFormat.parse(String) stops once the pattern is matched, so trailing text is
            // ignored. "Tue, 05 Mar 2014 09:07:03 +0000" becomes "05 Mar 2014 09:07:03 +0000",
            // which parses as 5 March 2014 09:07:03 in the device's time zone, with the zone text
            // left unread.
            date = sdf.parse(datecopy);

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            int dia = cal.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH counts from 0, so one is added to give 1 for January.
            int mes = cal.get(Calendar.MONTH) + 1;
            int anio = cal.get(Calendar.YEAR);
            int hora = cal.get(Calendar.HOUR_OF_DAY);
            int minuto = cal.get(Calendar.MINUTE);
            int segundo = cal.get(Calendar.SECOND);

            // Fields are not zero-padded: 5 March 2014 09:07:03 becomes "2014-3-5 9:7:3".
            String r = String.valueOf(anio) + "-" + String.valueOf(mes) + "-" + String.valueOf(dia) + " " + hora + ":" + minuto + ":" + segundo;
            // The joined string is handed to FechaTransformer.transformar, and its result is what
            // the row shows.
            fechaFormato = FechaTransformer.transformar(r);

        } catch (ParseException e) {
            // On a parse failure the row shows no date.
            e.printStackTrace();
            fechaFormato = "";
        }
    }
}
