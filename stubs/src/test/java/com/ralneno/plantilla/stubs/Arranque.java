// Parte del anfitrión en el comando de arranque (README): arranca el servidor stub y muestra ViewMenu bajo Robolectric; no es un test.
package com.ralneno.plantilla.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralneno.plantilla.views.menu.ViewMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Opciones (-D): boton=etiqueta del menú que se pulsa antes de mostrar; stub.espera=segundos que el
 * servidor escucha antes de abrir la app (para publicar filas); stub.bd y stub.webroot, las de ServidorStub.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

    private static final ThreadPoolExecutor HILO = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    @Test
    public void arrancar() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(HILO);
        ServidorStub.iniciar();
        Thread.sleep(Long.getLong("stub.espera", 0L) * 1000);

        Activity activity = Robolectric.buildActivity(ViewMenu.class).setup().get();
        esperar();
        String boton = System.getProperty("boton");
        if (boton != null && !boton.isEmpty()) {
            pulsar(activity, boton);
            esperar();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent == null || intent.getComponent() == null) {
                System.out.println("El botón \"" + boton + "\" no abre ninguna pantalla de la app: " + intent);
            } else {
                activity = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                        .setup().get();
                esperar();
            }
        }
        mostrar(activity);
    }

    private static void pulsar(Activity activity, String etiqueta) {
        TextView label = buscar(activity.getWindow().getDecorView(), etiqueta);
        if (label == null) {
            throw new IllegalArgumentException("No hay ningún botón \"" + etiqueta + "\" en el menú");
        }
        String nombre = activity.getResources().getResourceEntryName(label.getId()).replace("label", "button");
        activity.findViewById(activity.getResources().getIdentifier(nombre, "id", activity.getPackageName())).performClick();
    }

    private static TextView buscar(View vista, String texto) {
        if (vista instanceof TextView && vista.isShown() && ((TextView) vista).getText().toString().equals(texto)) {
            return (TextView) vista;
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                TextView encontrado = buscar(((ViewGroup) vista).getChildAt(i), texto);
                if (encontrado != null) {
                    return encontrado;
                }
            }
        }
        return null;
    }

    private static void mostrar(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
        textos(decor);
        Bitmap imagen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(imagen));
        File png = new File("target/arranque.png");
        try (FileOutputStream salida = new FileOutputStream(png)) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        System.out.println("Pantalla: " + png.getAbsolutePath());
    }

    private static void textos(View vista) {
        if (!vista.isShown()) {
            return;
        }
        if (vista instanceof TextView && ((TextView) vista).getText().length() > 0) {
            System.out.println(((TextView) vista).getText());
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                textos(((ViewGroup) vista).getChildAt(i));
            }
        }
    }

    private static void esperar() throws InterruptedException {
        int quietas = 0;
        for (long limite = System.currentTimeMillis() + 30000; quietas < 3 && System.currentTimeMillis() < limite; ) {
            shadowOf(Looper.getMainLooper()).idle();
            quietas = HILO.getActiveCount() == 0 && HILO.getQueue().isEmpty() ? quietas + 1 : 0;
            Thread.sleep(30);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
