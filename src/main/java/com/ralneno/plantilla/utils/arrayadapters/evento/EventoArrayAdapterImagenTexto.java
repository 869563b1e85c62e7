/*
 * Builds event rows showing a background drawable, the event title and an activity icon. getView
 * inflates or reuses a row and stores its views in the shared fields. It then calls bind to write
 * the text and background. Finally it hands the icon name and the row's holder to a ThumbnailTask.
 */
package com.ralneno.plantilla.utils.arrayadapters.evento;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.model.Evento;
import com.ralneno.plantilla.utils.arrayadapters.ThumbnailTask;
import com.ralneno.plantilla.utils.arrayadapters.ViewHolder;

import java.util.List;

public class EventoArrayAdapterImagenTexto extends EventoArrayAdapter {
    public EventoArrayAdapterImagenTexto(Context context, int layoutResourceId, List<Evento> objects, String fondo_celda) {
        super(context, layoutResourceId, objects, fondo_celda);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A new holder is kept only when a row is inflated. A recycled row replaces it with the
        // holder already tagged on it, so a row object keeps one holder across calls.
        ViewHolder holder = new ViewHolder();
        Evento evento = eventoList.get(position);
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        backgroundLayout = (RelativeLayout) row.findViewById(R.id.evento_background);
        descorta = (TextView) row.findViewById(R.id.evento_descorta);
        imagen = (ImageView) row.findViewById(R.id.evento_imagen);

        bind(evento);

        // Overwriting the holder's position records which item a recycled row now shows. The task
        // is given both this position and the same holder.
        holder.position = position;
        holder.thumbnail = imagen;
        if (holder.thumbnail != null){
            ThumbnailTask tb=new ThumbnailTask(position, holder, evento.getActividad().getIcono());
            tb.execute();
        }
        return row;
    }

    private void bind(Evento evento) {
        // getIdentifier returns 0 when no drawable has that name, which leaves the layout without
        // a background.
        int imageResource = context.getResources().getIdentifier(fondo_celda, "drawable", context.getPackageName());
        backgroundLayout.setBackgroundResource(imageResource);
        descorta.setText(evento.getTitulo());
    }
}
