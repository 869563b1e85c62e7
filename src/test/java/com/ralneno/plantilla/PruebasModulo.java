/*
 * Test helper that sets up a single-module menu on a plain Robolectric activity and clicks it. The
 * module sits in location "1" and uses the given action as both its text and its action, along
 * with the given properties. The controller then sets its view and its content, in that order,
 * before any click. pulsar returns the intent the click started, which is what the module's action
 * opens.
 */
package com.ralneno.plantilla;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.utils.configuration.Modulo;
import com.ralneno.plantilla.views.menu.controllers.ViewMenu9BotonesController;
import com.ralneno.plantilla.views.menu.controllers.ViewMenuController;

import java.util.Collections;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/**
 * Ayuda de los tests: un menú con un solo módulo en el botón 1, como lo monta ViewMenu.
 */
public final class PruebasModulo {

    public final Activity activity;
    public final ViewMenuController controller;

    private PruebasModulo(String accion, JSONObject properties) {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Modulo modulo = new Modulo();
        modulo.setLocalizacion("1");
        modulo.setImagen("boton_actividades");
        modulo.setTexto(accion);
        modulo.setAccion(accion);
        modulo.setProperties(properties);
        controller = new ViewMenu9BotonesController(activity, activity, Collections.singletonList(modulo), "#000000", "1");
        controller.setView();
        controller.setContent();
    }

    public static PruebasModulo menu(String accion, JSONObject properties) {
        return new PruebasModulo(accion, properties);
    }

    public Intent pulsar() {
        activity.findViewById(R.id.button1).performClick();
        // Returns null when the click started no activity; each call takes the next started intent
        // from Robolectric's queue.
        return shadowOf(activity).getNextStartedActivity();
    }

    public static Intent pulsar(String accion, JSONObject properties) {
        return menu(accion, properties).pulsar();
    }
}
