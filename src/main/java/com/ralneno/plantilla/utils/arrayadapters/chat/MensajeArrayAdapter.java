/*
 * Adapter for chat messages that places the device's own messages on the right and everyone else's
 * on the left, each with its own bubble background. The constructor initialises a
 * SincronizationHelper with the database name and reads this device's id once. getView reuses or
 * inflates the row, reassigns the shared view fields, and bind sets the text, the nick and a
 * formatted time.
 */
package com.ralneno.plantilla.utils.arrayadapters.chat;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.dao.sincronizacion.SincronizationHelper;
import com.ralneno.plantilla.model.Mensaje;
import com.ralneno.plantilla.utils.FechaTransformer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class MensajeArrayAdapter extends ArrayAdapter<Mensaje>{
    Context context;
    int layoutResourceId;
    List<Mensaje> mensajes;
    LinearLayout mensajeContainer;
    TextView mensajeTexto;
    TextView mensajeNick;
    TextView mensajeHora;
    SincronizationHelper sincronizationHelper;
    String idDispositivo;

    public MensajeArrayAdapter(Context context, int layoutResourceId, List<Mensaje> mensajes) {
        super(context, layoutResourceId, mensajes);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.mensajes = mensajes;

        // The helper must be initialised with the database name before getIdDispositivo is called.
        sincronizationHelper = new SincronizationHelper(context);
        sincronizationHelper.initHelperClass(context.getString(R.string.database_name));
        idDispositivo = sincronizationHelper.getIdDispositivo();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        Mensaje mensaje = mensajes.get(position);
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
        }

        // These fields are shared, so they are pointed at the current row before bind uses them.
        mensajeContainer = (LinearLayout) row.findViewById(R.id.mensaje_background);
        mensajeTexto = (TextView) row.findViewById(R.id.mensaje_mensaje);
        mensajeNick = (TextView) row.findViewById(R.id.mensaje_nick);
        mensajeHora = (TextView) row.findViewById(R.id.mensaje_fecha);

        bind(mensaje);

        return row;

    }

    private void bind(Mensaje mensaje) {

        mensajeTexto.setText(mensaje.getMensaje());
        mensajeNick.setText(mensaje.getNick());
        // A date that does not match the expected pattern leaves the time blank instead of
        // stopping the row from drawing.
        try {
            mensajeHora.setText(getFechaChat(mensaje.getFecha()));
        } catch (ParseException e) {
            e.printStackTrace();
            mensajeHora.setText("");
        }

        // The container's parent is expected to be a RelativeLayout, or this cast fails.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mensajeContainer.getLayoutParams();
        // Own messages are matched by comparing the sender's device id with the id read in the
        // constructor.
        if(mensaje.getDispositivoRemitente().equals(idDispositivo)){
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // addRule with 0 removes the opposite alignment, which a recycled row may still carry
            // from a message of the other sender.
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            mensajeContainer.setBackgroundResource(R.layout.custom_mensaje_dispositivo);
        }else {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            mensajeContainer.setBackgroundResource(R.layout.custom_mensaje_otro_dispositivo);
        }
        // Setting the params again makes the changed rules take effect.
        mensajeContainer.setLayoutParams(params);

    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone and returns "HH:mm" for today's
     * messages, otherwise FechaTransformer's form of the raw string.
     */
    private String getFechaChat(String fecha) throws ParseException {
        Calendar now = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        cal.setTime(sdf.parse(fecha));

        int dayOfYear = cal.get(Calendar.DAY_OF_YEAR);
        int year = cal.get(Calendar.YEAR);

        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minutes = cal.get(Calendar.MINUTE);

        String hourText;
        String minuteText;

        // Zero-padding: hour 9 and minute 5 give "09:05", while hour 14 and minute 30 give
        // "14:30".
        if(hour < 10)
            hourText = "0"+hour;
        else
            hourText = String.valueOf(hour);

        if(minutes < 10)
            minuteText = "0"+minutes;
        else
            minuteText = String.valueOf(minutes);

        // Messages from today show only the time; older ones the full date
        if((now.get(Calendar.DAY_OF_YEAR) == dayOfYear) && now.get(Calendar.YEAR) == year)
            return hourText+":"+minuteText;
        else
            return FechaTransformer.transformar(fecha);
    }


}
