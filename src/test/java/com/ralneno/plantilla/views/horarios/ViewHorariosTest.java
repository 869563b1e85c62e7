/*
 * Exercises the schedules screen ViewHorarios under Robolectric, against the test server started
 * by PruebasServidor.arrancar. Each test publishes activities, schedules and bookings, opens the
 * screen through PruebasHorarios or from the menu, then reads the weekday tabs, their rows as
 * "title|attendees" and the details dialog. Days are offsets from today: the asserted tab is
 * pestana(k), fecha_inicio from the int overload is this week's date for that weekday, and booking
 * dates are fechaReserva(k), the real date k days ahead.
 */
package com.ralneno.plantilla.views.horarios;

import static com.ralneno.plantilla.PruebasServidor.fila;
import static com.ralneno.plantilla.PruebasServidor.publicar;
import static com.ralneno.plantilla.views.horarios.PruebasHorarios.abrir;
import static com.ralneno.plantilla.views.horarios.PruebasHorarios.detalles;
import static com.ralneno.plantilla.views.horarios.PruebasHorarios.elegir;
import static com.ralneno.plantilla.views.horarios.PruebasHorarios.fechaReserva;
import static com.ralneno.plantilla.views.horarios.PruebasHorarios.filas;
import static com.ralneno.plantilla.views.horarios.PruebasHorarios.intentHorarios;
import static com.ralneno.plantilla.views.horarios.PruebasHorarios.pestana;
import static com.ralneno.plantilla.views.horarios.PruebasHorarios.publicarActividad;
import static com.ralneno.plantilla.views.horarios.PruebasHorarios.publicarHorario;
import static com.ralneno.plantilla.views.horarios.PruebasHorarios.pulsarFavoritos;
import static com.ralneno.plantilla.views.horarios.PruebasHorarios.reservar;
import static com.ralneno.plantilla.views.horarios.PruebasHorarios.usuario;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.widget.TextView;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.PruebasServidor;
import com.ralneno.plantilla.dao.DAOFactory;
import com.ralneno.plantilla.dao.sincronizacion.SincronizationHelper;
import com.ralneno.plantilla.model.Actividad;
import com.ralneno.plantilla.model.Horario;
import com.ralneno.plantilla.views.actividades.ViewActividadSimple;
import com.ralneno.plantilla.views.horarios.reservas.ViewReservaHorario;
import com.ralneno.plantilla.views.menu.ViewMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ViewHorariosTest {

    /**
     * Reaches the screen as a user does: the menu's button3 starts an activity whose intent is
     * opened, so the extras come from the menu, not intentHorarios. H1 has acepta_reservas 0 and
     * shows an empty attendee text. H2 shows 1/10 because R2 has deleted 1, leaving only R1, and
     * 10 is the maximo_numero that publicarHorario always sets.
     */
    @Test
    public void muestraUnaPestanaPorDiaConSusHorariosYAsistentes() throws Exception {
        PruebasServidor.arrancar();
        publicarActividad("A1", "Pilates");
        publicarHorario("H1", "A1", "Pilates suave", 0, "10:00:00", 0);
        // With Monday as tab 0, on a Saturday (tab 5) k=2 gives tab 0, so fecha_inicio is this
        // week's Monday, five days earlier, while R1 and R2 use the real date two days ahead.
        publicarHorario("H2", "A1", "Pilates fuerte", 2, "18:00:00", 1);
        publicar("reservas", fila("clave", "R1", "horario", "H2", "fecha", fechaReserva(2), "dispositivo", "D1", "nombre", "Ana", "deleted", 0),
                fila("clave", "R2", "horario", "H2", "fecha", fechaReserva(2), "dispositivo", "D2", "nombre", "Eva", "deleted", 1));

        ViewMenu menu = Robolectric.buildActivity(ViewMenu.class).setup().get();
        PruebasServidor.esperar();
        menu.findViewById(R.id.button3).performClick();
        ViewHorarios horarios = abrir(shadowOf(menu).getNextStartedActivity());

        ActionBar barra = horarios.getSupportActionBar();
        assertEquals(7, barra.getTabCount());
        assertEquals("Lunes", ((TextView) barra.getTabAt(0).getCustomView().findViewById(R.id.title)).getText().toString());
        assertEquals("Domingo", ((TextView) barra.getTabAt(6).getCustomView().findViewById(R.id.title)).getText().toString());
        assertEquals(pestana(0), horarios.mViewPager.getCurrentItem());
        assertEquals(asList("Pilates suave|"), filas(horarios, pestana(0)));
        assertEquals(asList("Pilates fuerte|1/10"), filas(horarios, pestana(2)));
    }

    /**
     * A1 is stored as a favourite locally. Pressing the favourites action hides Zumba. A second,
     * separate screen then opens already filtered, so the choice outlives the screen that made it,
     * and pressing there restores both rows, ordered 10:00 before 11:00.
     */
    @Test
    public void favoritosCambiaLaListaYSeRecuerda() throws Exception {
        PruebasServidor.arrancar();
        publicarActividad("A1", "Pilates");
        publicarActividad("A2", "Zumba");
        publicarHorario("H1", "A1", "Pilates", 0, "10:00:00", 0);
        publicarHorario("H2", "A2", "Zumba", 0, "11:00:00", 0);
        new SincronizationHelper(RuntimeEnvironment.getApplication()).registerDevice();
        Actividad favorita = new Actividad();
        favorita.setClave("A1");
        new DAOFactory(RuntimeEnvironment.getApplication()).getDaoActividades().addToFavoritas(favorita);

        ViewHorarios horarios = abrir(intentHorarios(7));
        assertEquals(asList("Pilates|", "Zumba|"), filas(horarios, pestana(0)));
        pulsarFavoritos(horarios);
        assertEquals(asList("Pilates|"), filas(horarios, pestana(0)));

        ViewHorarios otra = abrir(intentHorarios(7));
        assertEquals(asList("Pilates|"), filas(otra, pestana(0)));
        pulsarFavoritos(otra);
        assertEquals(asList("Pilates|", "Zumba|"), filas(otra, pestana(0)));
    }

    /**
     * A bookable schedule within the limit offers INFO, LLAMAR and RESERVAR. Option 0 starts
     * ViewActividadSimple with Actividad A1 as an extra. Option 2 starts ViewReservaHorario with
     * the Horario and a difference of 7, the number passed as maxDiasAntelacionReserva.
     */
    @Test
    public void elDetalleAbreLaActividadYLaReserva() throws Exception {
        PruebasServidor.arrancar();
        publicarActividad("A1", "Pilates");
        publicarHorario("H1", "A1", "Pilates", 1, "10:00:00", 1);
        ViewHorarios horarios = abrir(intentHorarios(7));

        assertEquals(asList("INFO", "LLAMAR", "RESERVAR"), detalles(horarios, pestana(1), 0));
        Intent info = elegir(horarios, 0);
        assertEquals(ViewActividadSimple.class.getName(), info.getComponent().getClassName());
        assertEquals("A1", ((Actividad) info.getSerializableExtra("actividad")).getClave());

        // Pressing the row again shows a new details dialog, which elegir picks up as the latest
        // one.
        detalles(horarios, pestana(1), 0);
        Intent reserva = elegir(horarios, 2);
        assertEquals(ViewReservaHorario.class.getName(), reserva.getComponent().getClassName());
        assertEquals("H1", ((Horario) reserva.getSerializableExtra("horario")).getClave());
        assertEquals(7, reserva.getIntExtra("difference", -1));
    }

    /**
     * Checks view recycling: row 0's view, showing 1/10, is passed as convertView for row 1. Row 1
     * must come back with an empty attendee text, not the leftover count. H2's hour "10:00" has no
     * seconds and H2 has no bookings.
     */
    @Test
    public void unaFilaRecicladaConHoraSinSegundosYSinAsistentesNoGuardaLosDeLaAnterior() throws Exception {
        PruebasServidor.arrancar();
        publicarActividad("A1", "Pilates");
        publicarHorario("H1", "A1", "Pilates", 2, "09:00:00", 1);
        publicarHorario("H2", "A1", "Zumba", 2, "10:00", 1);
        publicar("reservas", fila("clave", "R1", "horario", "H1", "fecha", fechaReserva(2), "dispositivo", "D1", "nombre", "Ana", "deleted", 0));
        ViewHorarios horarios = abrir(intentHorarios(7));

        assertEquals(asList("Pilates|1/10", "Zumba|"), filas(horarios, pestana(2)));
        for (android.support.v4.app.Fragment f : horarios.getSupportFragmentManager().getFragments()) {
            if (f instanceof ViewHorarioDia && ((ViewHorarioDia) f).indexDia == pestana(2) && f.getView() != null) {
                android.widget.ListAdapter adapter = ((ViewHorarioDia) f).listView.getAdapter();
                // Calling the adapter directly is what lets a used view be supplied; filas above
                // never recycles.
                android.view.View fila = adapter.getView(1, adapter.getView(0, null, null), null);
                assertEquals("", ((TextView) fila.findViewById(R.id.horario_asistentes)).getText().toString());
            }
        }
    }

    /**
     * A fecha_inicio six days ago falls on tomorrow's weekday (−6 + 7 = 1), so the schedule shows
     * on tomorrow's tab with R1 counted. With a one-day limit, tomorrow is allowed, and booking
     * from that row adds a second booking on tomorrow's date, not on the start date.
     */
    @Test
    public void unHorarioYaEmpezadoCuentaYReservaLaSesionDeManana() throws Exception {
        PruebasServidor.arrancar();
        usuario("Eva", "0");
        publicarActividad("A1", "Pilates");
        publicarHorario("H1", "A1", "Pilates", fechaReserva(-6), "10:00:00", 1);
        publicar("reservas", fila("clave", "R1", "horario", "H1", "fecha", fechaReserva(1), "dispositivo", "D1", "nombre", "Ana", "deleted", 0));
        ViewHorarios horarios = abrir(intentHorarios(1));
        assertEquals(asList("Pilates|1/10"), filas(horarios, pestana(1)));

        ViewReservaHorario reserva = Robolectric.buildActivity(ViewReservaHorario.class, reservar(horarios, pestana(1), 0)).setup().get();
        PruebasServidor.esperar();
        reserva.findViewById(R.id.reserva_favoritos).performClick();
        PruebasServidor.esperar();
        assertEquals(2, PruebasServidor.filas("reservas", "and fecha='" + fechaReserva(1) + "'").length());
    }

    /**
     * With no schedules, the loading dialog must not stay open. Once data exists, a screen that
     * has finished loading is recreated, as on a configuration change, and the new instance must
     * still list the schedule.
     */
    @Test
    public void sinHorariosSeCierraLaCargaYAlRecrearseSiguenLosHorarios() throws Exception {
        PruebasServidor.arrancar();
        abrir(intentHorarios(7));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        publicarActividad("A1", "Pilates");
        publicarHorario("H1", "A1", "Pilates", 0, "10:00:00", 0);
        ActivityController<ViewHorarios> pantalla = Robolectric.buildActivity(ViewHorarios.class, intentHorarios(7)).setup();
        PruebasServidor.esperar();
        pantalla.recreate();
        PruebasServidor.esperar();
        assertEquals(asList("Pilates|"), filas(pantalla.get(), pestana(0)));
    }
}
