/*
 * Tests ViewReservaHorario, reached through the schedules screen's RESERVAR option, against the
 * test server. Each test sets the device user with usuario, publishes a schedule and opens the
 * booking screen with abrirReserva. It then checks the "n de 10" counter and the server's reservas
 * rows. For an ordinary user, reserva_favoritos books, and on an already booked schedule it
 * cancels; an admin adds and removes names instead.
 */
package com.ralneno.plantilla.views.horarios.reservas;

import static com.ralneno.plantilla.PruebasServidor.esperar;
import static com.ralneno.plantilla.PruebasServidor.filas;
import static com.ralneno.plantilla.views.horarios.PruebasHorarios.abrir;
import static com.ralneno.plantilla.views.horarios.PruebasHorarios.detalles;
import static com.ralneno.plantilla.views.horarios.PruebasHorarios.fechaReserva;
import static com.ralneno.plantilla.views.horarios.PruebasHorarios.intentHorarios;
import static com.ralneno.plantilla.views.horarios.PruebasHorarios.pestana;
import static com.ralneno.plantilla.views.horarios.PruebasHorarios.publicarActividad;
import static com.ralneno.plantilla.views.horarios.PruebasHorarios.publicarHorario;
import static com.ralneno.plantilla.views.horarios.PruebasHorarios.reservar;
import static com.ralneno.plantilla.views.horarios.PruebasHorarios.usuario;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.PruebasServidor;
import com.ralneno.plantilla.dao.DAOFactory;
import com.ralneno.plantilla.model.Horario;
import com.ralneno.plantilla.views.horarios.ViewHorarios;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViewReservaHorarioTest {

    /**
     * The first press creates a row for tomorrow with the user's name and device key. A freshly
     * opened screen on the same intent reads the booking back as 1 de 10. Its press then marks
     * that same row deleted rather than adding one, which unica checks by demanding exactly one
     * row.
     */
    @Test
    public void reservarYAnularCambianElServidorYElContador() throws Exception {
        PruebasServidor.arrancar();
        usuario("Ana", "0");
        publicarActividad("A1", "Pilates");
        publicarHorario("H1", "A1", "Pilates", 1, "10:00:00", 1);
        Intent intent = reservar(abrir(intentHorarios(7)), pestana(1), 0);
        ViewReservaHorario reserva = abrirReserva(intent);
        assertEquals("0 de 10", disponibles(reserva));

        reserva.findViewById(R.id.reserva_favoritos).performClick();
        esperar();
        assertEquals("1 de 10", disponibles(reserva));
        JSONObject fila = unica("H1");
        assertEquals(fechaReserva(1), fila.getString("fecha"));
        assertEquals("Ana", fila.getString("nombre"));
        assertEquals(dispositivo(), fila.getString("dispositivo"));
        assertEquals("0", fila.getString("deleted"));

        reserva = abrirReserva(intent);
        assertEquals("1 de 10", disponibles(reserva));
        reserva.findViewById(R.id.reserva_favoritos).performClick();
        esperar();
        assertEquals("0 de 10", disponibles(reserva));
        assertEquals("1", unica("H1").getString("deleted"));
    }

    /**
     * With a one-day limit, the schedule three days ahead gets no RESERVAR option, while
     * tomorrow's can be booked. Forcing the far schedule into the booking screen is still refused:
     * a toast shows no_puedes_reservar, no dialog stays open and no row for H2 reaches the server.
     */
    @Test
    public void unDiaMasAllaDelLimiteNoSeReserva() throws Exception {
        PruebasServidor.arrancar();
        usuario("Ana", "0");
        publicarActividad("A1", "Pilates");
        publicarHorario("H1", "A1", "Cerca", 1, "10:00:00", 1);
        publicarHorario("H2", "A1", "Lejos", 3, "11:00:00", 1);
        ViewHorarios horarios = abrir(intentHorarios(1));
        assertEquals(asList("INFO", "LLAMAR"), detalles(horarios, pestana(3), 0));

        Intent cerca = reservar(horarios, pestana(1), 0);
        abrirReserva(cerca).findViewById(R.id.reserva_favoritos).performClick();
        esperar();
        assertEquals(fechaReserva(1), unica("H1").getString("fecha"));

        // Index 1 is asserted to be H2 before use, so a different local order fails here instead
        // of testing the wrong schedule.
        Horario lejos = new DAOFactory(horarios).getDaoHorario().getAllHorarios().get(1);
        assertEquals("H2", lejos.getClave());
        // The Intent copy keeps every other extra of the near schedule, difference included, so
        // only the schedule changes.
        ViewReservaHorario reserva = abrirReserva(new Intent(cerca).putExtra("horario", lejos));
        reserva.findViewById(R.id.reserva_favoritos).performClick();
        esperar();
        assertEquals(reserva.getString(R.string.no_puedes_reservar), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, filas("reservas", "and horario='H2'").length());
    }

    /**
     * For an admin, the user action view is hidden and names are typed in. The added row stores an
     * empty dispositivo. Removing it needs the confirmation dialog's accept button, after which
     * the row is marked deleted and the counter drops back to 0.
     */
    @Test
    public void elAdministradorApuntaYQuitaNombres() throws Exception {
        PruebasServidor.arrancar();
        usuario("Admin", "1");
        publicarActividad("A1", "Pilates");
        publicarHorario("H1", "A1", "Pilates", 0, "10:00:00", 1);
        ViewReservaHorario reserva = abrirReserva(reservar(abrir(intentHorarios(7)), pestana(0), 0));
        assertEquals(View.GONE, reserva.findViewById(R.id.reserva_action_usuario).getVisibility());

        ((EditText) reserva.findViewById(R.id.reserva_admin_nombre)).setText("Luis Gil");
        reserva.findViewById(R.id.reserva_admin_apuntar).performClick();
        esperar();
        ListView personas = (ListView) reserva.findViewById(R.id.reserva_personas);
        View persona = personas.getAdapter().getView(0, null, personas);
        assertEquals("Luis Gil", ((TextView) persona.findViewById(R.id.reserva_nombre)).getText().toString());
        assertEquals("1 de 10", disponibles(reserva));
        assertEquals("", unica("H1").getString("dispositivo"));

        personas.performItemClick(persona, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.reserva_eliminar_aceptar).performClick();
        esperar();
        assertEquals("0 de 10", disponibles(reserva));
        assertEquals("1", unica("H1").getString("deleted"));
    }

    /**
     * Here fecha_inicio is the real date six days ahead, which lands in next week whenever that
     * weekday comes before today. For example, on a Wednesday (tab 2) it is next Tuesday, tab 1,
     * and the booking must carry that date, not this week's Tuesday.
     */
    @Test
    public void unHorarioQueEmpiezaLaSemanaQueVieneSeReservaEnSuFecha() throws Exception {
        PruebasServidor.arrancar();
        usuario("Ana", "0");
        publicarActividad("A1", "Pilates");
        publicarHorario("H1", "A1", "Pilates", fechaReserva(6), "10:00:00", 1);
        ViewReservaHorario reserva = abrirReserva(reservar(abrir(intentHorarios(7)), pestana(6), 0));
        reserva.findViewById(R.id.reserva_favoritos).performClick();
        esperar();
        assertEquals(fechaReserva(6), unica("H1").getString("fecha"));
    }

    private static ViewReservaHorario abrirReserva(Intent intent) {
        ViewReservaHorario reserva = Robolectric.buildActivity(ViewReservaHorario.class, intent).setup().get();
        esperar();
        return reserva;
    }

    private static String disponibles(ViewReservaHorario reserva) {
        return ((TextView) reserva.findViewById(R.id.reserva_disponibles)).getText().toString();
    }

    /**
     * Fails unless exactly one reservas row has this horario, counting rows with deleted 1, and
     * returns it.
     */
    private static JSONObject unica(String horario) throws Exception {
        JSONArray filas = filas("reservas", "and horario='" + horario + "'");
        assertEquals(1, filas.length());
        return filas.getJSONObject(0);
    }

    /**
     * The local device user's clave, which a booking made from this device stores as dispositivo.
     */
    private static String dispositivo() {
        return new DAOFactory(RuntimeEnvironment.getApplication()).getDaoUsuario().getUsuarioFromDispositivo().getClave();
    }
}
