/*
 * Downloads an activity icon by file name from a fixed image folder and decodes it into a Bitmap
 * in the background. On the main thread, it shows the icon in the row's thumbnail. A check against
 * the holder's position stops a recycled row from showing an icon fetched for a position it no
 * longer displays.
 */
package com.ralneno.plantilla.utils.arrayadapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;

import com.ralneno.plantilla.dao.imagenes.ImageUtilities;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.InputStream;

/**
 * Descarga el icono de una actividad y lo pone en la miniatura de la fila si esta sigue mostrando
 * la misma posición.
 */
public class ThumbnailTask extends AsyncTask<Void, Void, Bitmap> {

    private int position;
    private ViewHolder holder;
    private String icono;

    public ThumbnailTask(int position, ViewHolder holder, String icono) {
        this.position = position;
        this.holder = holder;
        this.icono = icono;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        String rutaimg = "http://www.appfiles.example/web/_lib/file/img13/" + icono;
        try {
            HttpClient httpclient = new DefaultHttpClient();
            // The joined URL passes through ImageUtilities.cleanURL before the request is sent.
            HttpGet httpget = new HttpGet(ImageUtilities.cleanURL(rutaimg));
            HttpResponse response = httpclient.execute(httpget);
            HttpEntity entity = response.getEntity();
            InputStream is = entity.getContent();
            // decodeStream returns null for undecodable data, which onPostExecute then skips just
            // like a failed download.
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        // Example: the task starts for position 3, but the row is rebound to position 7 in the
        // meantime; since 7 != 3, the bitmap is discarded.
        if (bitmap != null && holder.position == position) {
            holder.thumbnail.setImageBitmap(bitmap);
            holder.thumbnail.setVisibility(View.VISIBLE);
        }
    }
}
