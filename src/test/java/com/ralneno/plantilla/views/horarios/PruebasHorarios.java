package com.ralneno.plantilla.views.horarios;

import static com.ralneno.plantilla.PruebasServidor.esperar;
import static com.ralneno.plantilla.PruebasServidor.fila;
import static com.ralneno.plantilla.PruebasServidor.publicar;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.dao.DAOFactory;
import com.ralneno.plantilla.dao.sincronizacion.SincronizationHelper;
import com.ralneno.plantilla.model.Usuario;
import com.ralneno.plantilla.utils.FechaTransformer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Ayuda de los tests de horarios: datos en el servidor, la pantalla de horarios abierta como la abre
 * el menú, y lo que muestran sus pestañas y el diálogo de detalles. Los días se dan como "dentro de k
 * días" (0 = hoy), para que los tests no dependan del día en que se ejecutan.
 */
public final class PruebasHorarios {

    private PruebasHorarios() {
    }

    /** Pestaña (lunes 0 .. domingo 6) del día de la semana que cae dentro de k días. */
    public static int pestana(int k) {
        // Day index plus k, wrapped to 0..6. If today is Saturday (5), k = 2 gives 7 % 7 = 0,
        // Monday. k must be 0 or more, since a negative sum gives a negative remainder.
        return (FechaTransformer.getCurrentDayOfWeek(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) + k) % 7;
    }

    /** Fecha de esta semana (lunes a domingo) en la pestaña de dentro de k días, como fecha_inicio. */
    public static String fechaSemana(int k) {
        Calendar c = Calendar.getInstance();
        // Stays inside the current Monday–Sunday week, so the date can be in the past. If today is
        // Saturday, k = 2 moves 0 - 5 = -5 days back to this Monday.
        c.add(Calendar.DAY_OF_YEAR, pestana(k) - pestana(0));
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** Fecha dentro de k días, la de la reserva. */
    public static String fechaReserva(int k) {
        // Unlike fechaSemana, this always goes k days forward and can fall in next week.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, k);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    public static void publicarActividad(String clave, String descorta) throws Exception {
        publicar("actividades", fila("clave", clave, "descorta", descorta, "descripcion", "", "icono", "", "imagen", "",
                "visible", 1, "orden", 1, "grupo", 5, "deleted", 0));
    }

    public static void publicarHorario(String clave, String actividad, String titulo, int k, String hora, int acepta) throws Exception {
        publicarHorario(clave, actividad, titulo, fechaSemana(k), hora, acepta);
    }

    public static void publicarHorario(String clave, String actividad, String titulo, String fecha, String hora, int acepta) throws Exception {
        // Start and end times are equal. maximo_numero 10 is the "/10" shown next to the attendee
        // count.
        publicar("horarios", fila("clave", clave, "actividad", actividad, "titulo", titulo, "fecha_inicio", fecha,
                "hora_inicio", hora, "hora_final", hora, "acepta_reservas", acepta, "maximo_numero", 10, "grupo", 5, "deleted", 0));
    }

    /** El dispositivo registrado con nombre, y administrador si admin es "1". */
    public static void usuario(String nombre, String admin) throws Exception {
        // The device is registered first so there is a user row to update.
        Context context = RuntimeEnvironment.getApplication();
        new SincronizationHelper(context).registerDevice();
        DAOFactory daoFactory = new DAOFactory(context);
        Usuario usuario = daoFactory.getDaoUsuario().getUsuarioFromDispositivo();
        usuario.setNombre(nombre);
        usuario.setAdmin(admin);
        daoFactory.getDaoUsuario().updateDatosUsuario(usuario);
        esperar();
    }

    /** Los extras que pone ViewMenuController.launchHorarios. */
    public static Intent intentHorarios(int maxDias) {
        // numero_dias is always 7. Only the booking limit varies between tests.
        return new Intent(RuntimeEnvironment.getApplication(), ViewHorarios.class).putExtra("numero_dias", 7)
                .putExtra("fondo_celda", "fondo_celda").putExtra("maxDiasAntelacionReserva", maxDias);
    }

    public static ViewHorarios abrir(Intent intent) {
        ViewHorarios horarios = Robolectric.buildActivity(ViewHorarios.class, intent).setup().get();
        esperar();
        return horarios;
    }

    /** Las filas de la pestaña de un día: "título|asistentes". */
    public static List<String> filas(ViewHorarios horarios, int dia) {
        ListView lista = lista(horarios, dia);
        List<String> filas = new ArrayList<String>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            // Rows are built from the adapter with no view to reuse, so every row is read,
            // including those not laid out.
            View fila = lista.getAdapter().getView(i, null, lista);
            filas.add(texto(fila, R.id.horario_titulo) + "|" + texto(fila, R.id.horario_asistentes));
        }
        return filas;
    }

    /** Pulsa una fila de la pestaña de un día y devuelve las opciones del diálogo de detalles. */
    public static List<String> detalles(ViewHorarios horarios, int dia, int fila) {
        ListView lista = lista(horarios, dia);
        // The detail options come from the latest dialog. Indices used by the tests are 0 INFO, 1
        // LLAMAR and 2 RESERVAR.
        lista.performItemClick(lista.getAdapter().getView(fila, null, lista), fila, fila);
        ListView opciones = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_horario_detalles);
        List<String> textos = new ArrayList<String>();
        for (int i = 0; i < opciones.getAdapter().getCount(); i++) {
            textos.add(texto(opciones.getAdapter().getView(i, null, opciones), R.id.horario_detalle_texto));
        }
        return textos;
    }

    /** Pulsa una opción del diálogo abierto y devuelve la pantalla que se abre. */
    public static Intent elegir(ViewHorarios horarios, int opcion) {
        Dialog dialogo = ShadowDialog.getLatestDialog();
        ListView opciones = (ListView) dialogo.findViewById(R.id.list_horario_detalles);
        opciones.performItemClick(opciones.getAdapter().getView(opcion, null, opciones), opcion, opcion);
        return shadowOf(horarios).getNextStartedActivity();
    }

    /** La pantalla de reserva que abre RESERVAR en una fila. */
    public static Intent reservar(ViewHorarios horarios, int dia, int fila) {
        detalles(horarios, dia, fila);
        return elegir(horarios, 2);
    }

    public static void pulsarFavoritos(ViewHorarios horarios) {
        // Searches the window depth-first for the favourites action. It returns null if the action
        // is absent, so performClick then throws.
        View boton = buscarAccion(horarios.getWindow().getDecorView());
        boton.performClick();
        // Idles so the lists reload with the new filter before they are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View buscarAccion(View vista) {
        if (vista instanceof ActionMenuItemView
                && ((ActionMenuItemView) vista).getItemData().getItemId() == R.id.action_favoritos) {
            return vista;
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                View encontrada = buscarAccion(((ViewGroup) vista).getChildAt(i));
                if (encontrada != null) {
                    return encontrada;
                }
            }
        }
        return null;
    }

    private static ListView lista(ViewHorarios horarios, int dia) {
        // Selecting the page and idling creates its fragment. Neighbouring pages may exist too, so
        // the fragment is picked by indexDia and by having a view.
        horarios.mViewPager.setCurrentItem(dia);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : horarios.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ViewHorarioDia && ((ViewHorarioDia) fragment).indexDia == dia && fragment.getView() != null) {
                return ((ViewHorarioDia) fragment).listView;
            }
        }
        throw new AssertionError("Sin pestaña " + dia);
    }

    private static String texto(View fila, int id) {
        return ((TextView) fila.findViewById(id)).getText().toString();
    }
}
