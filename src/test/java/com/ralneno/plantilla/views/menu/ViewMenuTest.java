/*
 * Robolectric tests of the main menu. The first test builds ViewMenu after
 * PruebasServidor.arrancar, waits with PruebasServidor.esperar, and then checks two things: the
 * versiones and dispositivos tables in the app's laysa.db, and that each entry of the asset JSON's
 * "modulos" array has a matching label and clickable button. The second test puts each of the five
 * controller layouts on a bare Activity with generated modules. It checks that every button is
 * labelled, clickable and fully visible once scrolled to, and that the button's container stays
 * clear of the pending-messages notice.
 */
package com.ralneno.plantilla.views.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.PruebasServidor;
import com.ralneno.plantilla.utils.configuration.Modulo;
import com.ralneno.plantilla.views.menu.controllers.ViewMenu4BotonesController;
import com.ralneno.plantilla.views.menu.controllers.ViewMenu6BotonesController;
import com.ralneno.plantilla.views.menu.controllers.ViewMenu9BotonesController;
import com.ralneno.plantilla.views.menu.controllers.ViewMenuBotonesCirculoController;
import com.ralneno.plantilla.views.menu.controllers.ViewMenuBotonesImagenesController;
import com.ralneno.plantilla.views.menu.controllers.ViewMenuController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewMenuTest {

    @Test
    public void arrancaDesdeLaConfiguracion() throws Exception {
        PruebasServidor.arrancar();
        // setup() takes the activity through create, start and resume. The database is only read
        // after esperar returns, so the assertions see whatever the menu start-up wrote.
        ViewMenu menu = Robolectric.buildActivity(ViewMenu.class).setup().get();
        PruebasServidor.esperar();

        // The path comes from the activity's own getDatabasePath, so this is the app's file,
        // opened read-only. After one start the test expects a highest version of 1 and exactly
        // one device row.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(menu.getDatabasePath("laysa.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals("1", valor(db, "select max(version) from versiones"));
        assertEquals("1", valor(db, "select count(*) from dispositivos"));
        db.close();

        // A module's "localizacion" becomes the suffix of its view ids, so localizacion "3" must
        // match label3 and button3. getIdentifier returns 0 for an unknown name, so a module
        // without matching views fails here.
        JSONArray modulos = new JSONObject(menu.loadJSONFromAsset()).getJSONArray("modulos");
        for (int i = 0; i < modulos.length(); i++) {
            JSONObject modulo = modulos.getJSONObject(i);
            String n = modulo.getString("localizacion");
            assertEquals(modulo.getString("texto"), ((TextView) menu.findViewById(id(menu, "label" + n))).getText().toString());
            assertTrue(menu.findViewById(id(menu, "button" + n)).hasOnClickListeners());
        }
    }

    @Test
    public void cadaTipoDeEntradaColocaSusBotonesYEtiquetas() {
        // botones[tipo] is the module count for controller type tipo, in the order of the switch
        // in controller: 4, 6 and 9 buttons, 5 for the circle layout and 6 for the image layout.
        // For example, tipo 3 builds modules "1" to "5" and checks label1 to label5.
        int[] botones = {4, 6, 9, 5, 6};
        for (int tipo = 0; tipo < botones.length; tipo++) {
            // Each layout gets a fresh Activity, so views from one type are never found while
            // checking the next.
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            List<Modulo> modulos = new ArrayList<>();
            // Only localizacion and texto differ between modules. That is enough for the label
            // assertion to tell each button apart.
            for (int i = 1; i <= botones[tipo]; i++) {
                Modulo modulo = new Modulo();
                modulo.setLocalizacion(String.valueOf(i));
                modulo.setImagen("boton_actividades");
                modulo.setTexto("Módulo " + i);
                modulo.setAccion("mail");
                modulo.setProperties(new JSONObject());
                modulos.add(modulo);
            }
            // The same activity is passed as both of the first two arguments. setView and then
            // setContent fill it, and every later lookup goes through activity.findViewById.
            ViewMenuController controller = controller(tipo, activity, modulos);
            controller.setView();
            controller.setContent();
            // Con la cabecera y el aviso de mensajes a la vista, cada botón se alcanza sin tapar el aviso
            View cabecera = activity.findViewById(R.id.image_header);
            // Some layouts may lack image_header, and the null check lets one loop serve all
            // types. messages_pending has no such check, so every layout must contain it.
            if (cabecera != null) {
                cabecera.setVisibility(View.VISIBLE);
            }
            View aviso = activity.findViewById(R.id.messages_pending);
            aviso.setVisibility(View.VISIBLE);
            // Idling the main looper runs the pending layout pass, so getWidth, getHeight and the
            // global rects hold measured values before anything is compared.
            shadowOf(Looper.getMainLooper()).idle();
            Rect rectAviso = new Rect();
            aviso.getGlobalVisibleRect(rectAviso);
            for (int i = 1; i <= botones[tipo]; i++) {
                assertEquals("Módulo " + i, ((TextView) activity.findViewById(id(activity, "label" + i))).getText().toString());
                View boton = activity.findViewById(id(activity, "button" + i));
                assertTrue("tipo " + tipo + " botón " + i, boton.hasOnClickListeners());
                // With immediate set to true, scrolling parents are asked to bring the whole
                // button into view at once. After the next idle, the visible height must equal the
                // full button height, so a button clipped by a parent or the screen edge fails.
                boton.requestRectangleOnScreen(new Rect(0, 0, boton.getWidth(), boton.getHeight()), true);
                shadowOf(Looper.getMainLooper()).idle();
                Rect rectBoton = new Rect();
                assertTrue("tipo " + tipo + " botón " + i, boton.getGlobalVisibleRect(rectBoton) && rectBoton.height() == boton.getHeight());
                ((View) boton.getParent()).getGlobalVisibleRect(rectBoton);
                assertFalse("tipo " + tipo + " botón " + i, Rect.intersects(rectBoton, rectAviso));
            }
        }
    }

    /**
     * tipo 0 to 3 select the fixed layouts. Any other value, including 4, falls to the image
     * controller.
     */
    private static ViewMenuController controller(int tipo, Activity activity, List<Modulo> modulos) {
        switch (tipo) {
            case 0:
                return new ViewMenu4BotonesController(activity, activity, modulos, "#000000", "1");
            case 1:
                return new ViewMenu6BotonesController(activity, activity, modulos, "#000000", "1");
            case 2:
                return new ViewMenu9BotonesController(activity, activity, modulos, "#000000", "1");
            case 3:
                return new ViewMenuBotonesCirculoController(activity, activity, modulos, "#000000", "1");
            default:
                return new ViewMenuBotonesImagenesController(activity, activity, modulos, "#000000", "1");
        }
    }

    /**
     * Ids are looked up by name at run time because each layout defines a different number of
     * label and button ids.
     */
    private static int id(Activity activity, String nombre) {
        return activity.getResources().getIdentifier(nombre, "id", activity.getPackageName());
    }

    /**
     * Returns column 0 of the first row as a string, and closes the cursor before returning. The
     * result of moveToFirst is ignored, so an empty result set makes getString throw rather than
     * return.
     */
    private static String valor(SQLiteDatabase db, String sql) {
        Cursor c = db.rawQuery(sql, null);
        c.moveToFirst();
        String valor = c.getString(0);
        c.close();
        return valor;
    }
}
