/*
 * Publishes video rows to the server, opens ViewYoutubeVideos for one channel, then checks which
 * videos are listed, their order, and the Intent a click starts.
 */
package com.ralneno.plantilla.views.youtube;

import static com.ralneno.plantilla.PruebasServidor.fila;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.PruebasModulo;
import com.ralneno.plantilla.PruebasServidor;
import com.ralneno.plantilla.model.Video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewYoutubeVideosTest {

    @Test
    public void listaLosVideosDelCanalYAbreElPulsado() throws Exception {
        PruebasServidor.arrancar();
        // The row with canal UCotro must be left out, and the other two rows are published out of
        // date order.
        PruebasServidor.publicar("videos",
                fila("clave", "1", "canal", "UCcanal", "video_id", "vid1", "titulo", "Primero", "fecha", "2025-01-01T10:00:00+00:00"),
                fila("clave", "2", "canal", "UCotro", "video_id", "vid2", "titulo", "De otro canal", "fecha", "2025-01-15T10:00:00+00:00"),
                fila("clave", "3", "canal", "UCcanal", "video_id", "vid3", "titulo", "Segundo", "fecha", "2025-02-01T10:00:00+00:00"));

        Intent intent = PruebasModulo.pulsar("youtube", fila("canal", "UCcanal"));
        ViewYoutubeVideos vista = Robolectric.buildActivity(ViewYoutubeVideos.class, intent).setup().get();
        PruebasServidor.esperar();

        ListView lista = (ListView) vista.findViewById(R.id.list_videos);
        // Only the two UCcanal rows remain.
        assertEquals(2, lista.getAdapter().getCount());
        // Newest first: "Segundo" (February) comes before "Primero" (January).
        assertEquals("Segundo", ((Video) lista.getAdapter().getItem(0)).getTitle());
        assertEquals("Primero", ((Video) lista.getAdapter().getItem(1)).getTitle());

        // Position 1 is "Primero", so the watch URL must carry vid1.
        shadowOf(lista).performItemClick(1);
        Intent video = shadowOf(vista).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals(Uri.parse("https://www.youtube.com/watch?v=vid1"), video.getData());
    }
}
