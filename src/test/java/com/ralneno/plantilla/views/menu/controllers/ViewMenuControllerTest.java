/*
 * Tests of module actions run through PruebasModulo. Its static pulsar(accion, propiedades) yields
 * the Intent the test inspects. menu(accion, propiedades) returns an object whose pulsar() clicks
 * again and which exposes the activity and controller. The tests cover three actions: the mail
 * action wraps a send intent in a chooser, the page action falls back to a browser view, and the
 * sounds action toggles one looping MediaPlayer.
 */
package com.ralneno.plantilla.views.menu.controllers;

import static com.ralneno.plantilla.PruebasServidor.fila;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.PruebasModulo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ViewMenuControllerTest {

    @Test
    public void mailAbreElSelectorConLaDireccion() throws Exception {
        // The chooser carries the real intent in EXTRA_INTENT, so it is unpacked before checking
        // ACTION_SEND. The checks then cover the rfc822 mail type, the one-element address array
        // and the fixed subject.
        Intent selector = PruebasModulo.pulsar("mail", fila("mail", "info@laysa.example"));
        assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
        Intent correo = selector.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, correo.getAction());
        assertEquals("message/rfc822", correo.getType());
        assertArrayEquals(new String[]{"info@laysa.example"}, correo.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Laysa", correo.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void paginaFacebookSinLaAppAbreElNavegador() throws Exception {
        // No app is installed in the Robolectric environment to claim the page, so the expected
        // result is ACTION_VIEW on the web URL built from id_pagina.
        Intent intent = PruebasModulo.pulsar("pagina_facebook", fila("id_pagina", "laysa"));
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://www.facebook.com/laysa"), intent.getData());
    }

    @Test
    public void sonidosSuenaPausaYVuelveASonar() {
        PruebasModulo menu = PruebasModulo.menu("sonidos", new JSONObject());
        // ShadowMediaPlayer needs media info registered for a data source before that source can
        // be prepared. The key must equal the android.resource URI of R.raw.la_madruga; here the
        // duration is 60000 ms and the preparation delay is 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + menu.activity.getPackageName()
                + "/" + R.raw.la_madruga), new ShadowMediaPlayer.MediaInfo(60000, 0));

        // Three clicks in turn start looping playback, pause it, and resume it. assertSame shows
        // the controller keeps the same mediaPlayer rather than making a new one.
        menu.pulsar();
        MediaPlayer reproductor = menu.controller.mediaPlayer;
        assertTrue(reproductor.isPlaying());
        assertTrue(reproductor.isLooping());
        menu.pulsar();
        assertFalse(reproductor.isPlaying());
        menu.pulsar();
        assertSame(reproductor, menu.controller.mediaPlayer);
        assertTrue(reproductor.isPlaying());
    }
}
