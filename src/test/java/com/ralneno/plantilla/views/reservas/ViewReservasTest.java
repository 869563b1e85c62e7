/*
 * Tests of the account ("Mi cuenta") and bookings ("Reservas") flows. Most tests publish client c1
 * with MAIL and a password, build the menu, and move between screens with pulsar. pulsar clicks
 * the button whose label matches and returns the next started intent, and abrir asserts the
 * intent's target class before building it. Outcomes are read from the latest alert message
 * (aviso), the latest toast, field contents, and server rows through PruebasServidor.filas.
 * conCliente sets up a session first, so that "Mi cuenta" opens ViewReservasRegister instead of
 * ViewReservasLogin.
 */
package com.ralneno.plantilla.views.reservas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.PruebasServidor;
import com.ralneno.plantilla.dao.DAOFactory;
import com.ralneno.plantilla.dao.database.DBHelper;
import com.ralneno.plantilla.utils.EncryptionHelper;
import com.ralneno.plantilla.views.menu.ViewMenu;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViewReservasTest {

    /**
     * The same address is used in the published client row and in every login and update form, so
     * the server rows can be found by it.
     */
    private static final String MAIL = "ana@laysa.example";

    @Test
    public void miCuentaSinClienteEntraYGuardaElCliente() throws Exception {
        PruebasServidor.arrancar();
        clienteEnServidor();
        ViewMenu menu = menu();
        // With no session, "Mi cuenta" must lead to ViewReservasLogin. A wrong password is
        // reported through the alert dialog, not a toast.
        ViewReservasLogin login = abrir(ViewReservasLogin.class, pulsar(menu, "Mi cuenta"));
        escribir(login, R.id.view_reservas_login_mail, MAIL);
        escribir(login, R.id.view_reservas_login_password, "otra");
        login.findViewById(R.id.view_reservas_login_login).performClick();
        PruebasServidor.esperar();
        assertEquals(login.getString(R.string.login_error), aviso());

        // The right password shows the login_ok toast, finishes the login activity and sets the
        // server device's cliente to c1.
        escribir(login, R.id.view_reservas_login_password, "secreto1");
        login.findViewById(R.id.view_reservas_login_login).performClick();
        PruebasServidor.esperar();
        assertEquals(login.getString(R.string.login_ok), ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
        assertEquals("c1", PruebasServidor.filas("dispositivos", "").getJSONObject(0).getString("cliente"));

        // The account screen is pre-filled. The server date 1990-05-17 is shown as 17-05-1990, and
        // sexo "1" selects spinner position 1.
        ViewReservasRegister cuenta = abrir(ViewReservasRegister.class, pulsar(menu, "Mi cuenta"));
        assertEquals("Ana", texto(cuenta, R.id.reservas_registro_usuario_name));
        assertEquals("17-05-1990", texto(cuenta, R.id.reservas_registro_usuario_fecha_nacimiento));
        assertEquals(1, ((Spinner) cuenta.findViewById(R.id.reservas_registro_usuario_sexo)).getSelectedItemPosition());
    }

    @Test
    public void miCuentaEntraConUnClienteSinFechaDeNacimiento() throws Exception {
        PruebasServidor.arrancar();
        PruebasServidor.publicar("clientes", PruebasServidor.fila("clave", "c1", "nombre", "Ana", "apellidos", "Ruiz",
                "fecha_nacimiento", "", "sexo", "1", "telefono", "", "mail", MAIL, "password", "secreto1", "grupo_alt", "7"));
        ViewMenu menu = menu();
        ViewReservasLogin login = abrir(ViewReservasLogin.class, pulsar(menu, "Mi cuenta"));
        escribir(login, R.id.view_reservas_login_mail, MAIL);
        escribir(login, R.id.view_reservas_login_password, "secreto1");
        login.findViewById(R.id.view_reservas_login_login).performClick();
        PruebasServidor.esperar();
        assertEquals(login.getString(R.string.login_ok), ShadowToast.getTextOfLatestToast());
        // A client with an empty birth date still logs in, and the date field is shown empty.
        assertEquals("", texto(abrir(ViewReservasRegister.class, pulsar(menu, "Mi cuenta")), R.id.reservas_registro_usuario_fecha_nacimiento));
    }

    @Test
    public void miCuentaActualizaCambiaLaContrasenaYCierraSesion() throws Exception {
        ViewMenu menu = conCliente();
        ViewReservasRegister cuenta = abrir(ViewReservasRegister.class, pulsar(menu, "Mi cuenta"));
        // The entered date 02-03-1991 must reach the server as 1991-03-02, and spinner position 0
        // as sexo "0".
        escribir(cuenta, R.id.reservas_registro_usuario_name, "Eva");
        escribir(cuenta, R.id.reservas_registro_usuario_fecha_nacimiento, "02-03-1991");
        ((Spinner) cuenta.findViewById(R.id.reservas_registro_usuario_sexo)).setSelection(0);
        cuenta.findViewById(R.id.reservas_registro).performClick();
        PruebasServidor.esperar();
        assertEquals("Actualizado", aviso());
        JSONObject fila = clienteEnServidor(MAIL);
        assertEquals("Eva 1991-03-02 0", fila.getString("nombre") + " " + fila.getString("fecha_nacimiento") + " " + fila.getString("sexo"));

        // All three attempts use the same dialog, so it must stay usable after an error. "corta"
        // is rejected as too short, a mismatched pair is rejected next, and only the matching pair
        // is saved to the server.
        cuenta.findViewById(R.id.reservas_cambiar_password).performClick();
        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertEquals(cuenta.getString(R.string.password_too_short), cambiarPassword(dialogo, "corta", "corta"));
        assertEquals(cuenta.getString(R.string.passwords_dont_match), cambiarPassword(dialogo, "nueva123", "nueva124"));
        assertEquals(cuenta.getString(R.string.password_changed), cambiarPassword(dialogo, "nueva123", "nueva123"));
        assertEquals("nueva123", clienteEnServidor(MAIL).getString("password"));
        ViewReservasInicio reservas = abrir(ViewReservasInicio.class, pulsar(menu, "Reservas"));
        // ViewReservasInicio immediately starts another activity, and its "password" extra must
        // already carry the new password.
        assertEquals("nueva123", shadowOf(reservas).getNextStartedActivity().getStringExtra("password"));

        // Closing the session shows a toast and empties cliente on the server device, and "Mi
        // cuenta" goes back to the login screen; abrir checks the class.
        cuenta.findViewById(R.id.reservas_cerrar_sesion).performClick();
        PruebasServidor.esperar();
        assertEquals(cuenta.getString(R.string.session_closed), ShadowToast.getTextOfLatestToast());
        assertEquals("", PruebasServidor.filas("dispositivos", "").getJSONObject(0).getString("cliente"));
        abrir(ViewReservasLogin.class, pulsar(menu, "Mi cuenta"));
    }

    @Test
    public void miCuentaHaceYDejaDeHacerAdministradorDelChat() throws Exception {
        ViewMenu menu = conCliente();
        // The admin row is in group 5, the same group as the device. The name is saved first so
        // the device row has a nombre to check.
        PruebasServidor.publicar("admins_chat", PruebasServidor.fila("clave", "a1", "usuario", "jefe", "password", "clave1", "grupo", "5"));
        ViewReservasRegister cuenta = abrir(ViewReservasRegister.class, pulsar(menu, "Mi cuenta"));
        escribir(cuenta, R.id.reservas_registro_usuario_name, "Eva");
        cuenta.findViewById(R.id.reservas_registro).performClick();
        PruebasServidor.esperar();
        Button admin = (Button) cuenta.findViewById(R.id.reservas_admin);
        // A wrong admin password gives admin_error. The right one gives admin_ok, relabels the
        // button, and sets admin to 1 on the device while keeping the saved name.
        assertEquals(cuenta.getString(R.string.admin_error), entrarComoAdmin(admin, "mala"));
        assertEquals(cuenta.getString(R.string.admin_ok), entrarComoAdmin(admin, "clave1"));
        assertEquals(cuenta.getString(R.string.dejar_de_ser_admin), admin.getText().toString());
        assertEquals("1 Eva", adminYNombre());

        // A single click with no dialog input reverts admin to 0, restores the button label, and
        // leaves the name in place.
        admin.performClick();
        PruebasServidor.esperar();
        assertEquals(cuenta.getString(R.string.ser_admin), admin.getText().toString());
        assertEquals("0 Eva", adminYNombre());
    }

    @Test
    public void registroRechazaCadaFormularioIncompletoYMuestraLasCondiciones() throws Exception {
        PruebasServidor.arrancar();
        ViewReservasRegister registro = registroDesdeElLogin(menu());
        assertEquals(View.VISIBLE, registro.findViewById(R.id.reservas_registro_usuario_fecha_nacimiento).getVisibility());
        escribir(registro, R.id.reservas_registro_usuario_fecha_nacimiento, "17-05-1990");
        // In every call the other fields are valid. Each message therefore comes from one broken
        // rule: unaccepted conditions, mismatched mails, mismatched passwords, an empty name, a
        // short password, and finally an empty date. No client row may reach the server.
        assertEquals(registro.getString(R.string.debes_aceptar_condiciones), registrar(registro, "Ana", MAIL, MAIL, "secreto1", "secreto1"));
        ((CheckBox) registro.findViewById(R.id.reservas_registro_acepto)).setChecked(true);
        assertEquals(registro.getString(R.string.emails_dont_match), registrar(registro, "Ana", MAIL, "otro@laysa.example", "secreto1", "secreto1"));
        assertEquals(registro.getString(R.string.passwords_dont_match), registrar(registro, "Ana", MAIL, MAIL, "secreto1", "secreto2"));
        assertEquals(registro.getString(R.string.name_email_not_found), registrar(registro, "", MAIL, MAIL, "secreto1", "secreto1"));
        assertEquals(registro.getString(R.string.password_too_short), registrar(registro, "Ana", MAIL, MAIL, "corta", "corta"));
        escribir(registro, R.id.reservas_registro_usuario_fecha_nacimiento, "");
        assertEquals(registro.getString(R.string.error_fecha), registrar(registro, "Ana", MAIL, MAIL, "secreto1", "secreto1"));
        assertEquals(0, PruebasServidor.filas("clientes", "").length());

        // The conditions link opens an ACTION_VIEW intent on the data-protection page rather than
        // an in-app activity.
        registro.findViewById(R.id.reservas_leer_condiciones).performClick();
        Intent condiciones = shadowOf(registro).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, condiciones.getAction());
        assertEquals("http://www.condiciones-servicio.example/web/lopd.html", condiciones.getDataString());
    }

    @Test
    public void registroGuardaElClienteYEnlazaElDispositivo() throws Exception {
        PruebasServidor.arrancar();
        clienteEnServidor();
        ViewMenu menu = menu();
        ViewReservasRegister registro = registroDesdeElLogin(menu);
        ((CheckBox) registro.findViewById(R.id.reservas_registro_acepto)).setChecked(true);
        escribir(registro, R.id.reservas_registro_usuario_apellidos, "Gil");
        escribir(registro, R.id.reservas_registro_usuario_fecha_nacimiento, "02-03-1991");
        ((Spinner) registro.findViewById(R.id.reservas_registro_usuario_sexo)).setSelection(1);
        // MAIL already belongs to the published c1, so registering it again gives email_not_valid.
        assertEquals(registro.getString(R.string.email_not_valid), registrar(registro, "Eva", MAIL, MAIL, "secreto2", "secreto2"));

        String mail = "eva@laysa.example";
        // The return value is ignored because success is reported by toast. The new row must hold
        // the converted date, sexo 1 from spinner position 1 and grupo_alt 7, which the form never
        // sets. The server device must also be linked to the new client's key and mail.
        registrar(registro, "Eva", mail, mail, "secreto2", "secreto2");
        assertEquals(registro.getString(R.string.user_registered), ShadowToast.getTextOfLatestToast());
        JSONObject fila = clienteEnServidor(mail);
        assertEquals("Eva Gil 1991-03-02 1 7", fila.getString("nombre") + " " + fila.getString("apellidos") + " "
                + fila.getString("fecha_nacimiento") + " " + fila.getString("sexo") + " " + fila.getString("grupo_alt"));
        JSONObject dispositivo = PruebasServidor.filas("dispositivos", "").getJSONObject(0);
        assertEquals(fila.getString("clave") + " " + mail, dispositivo.getString("cliente") + " " + dispositivo.getString("mail"));
        ViewReservasRegister cuenta = abrir(ViewReservasRegister.class, pulsar(menu, "Mi cuenta"));
        assertEquals(1, ((Spinner) cuenta.findViewById(R.id.reservas_registro_usuario_sexo)).getSelectedItemPosition());
    }

    @Test
    public void reservasEntraYAbreLaWebDeReservas() throws Exception {
        PruebasServidor.arrancar();
        clienteEnServidor();
        ViewMenu menu = menu();
        // With no saved booking credentials, Reservas opens ViewReservasInicio, and its register
        // button leads to ViewReservasRegister.
        ViewReservasInicio inicio = abrir(ViewReservasInicio.class, pulsar(menu, "Reservas"));
        inicio.findViewById(R.id.reservas_inicio_registro).performClick();
        assertEquals(ViewReservasRegister.class.getName(), shadowOf(inicio).getNextStartedActivity().getComponent().getClassName());
        escribir(inicio, R.id.reservas_inicio_usuario_mail, MAIL);
        escribir(inicio, R.id.reservas_inicio_usuario_password, "secreto1");
        inicio.findViewById(R.id.reservas_inicio_login).performClick();
        // Logging in stores the mail and the md5 of the password in the preferences file named
        // after app_name, and then starts ViewReservasWebView.
        assertEquals(MAIL, inicio.getSharedPreferences(inicio.getString(R.string.app_name), Context.MODE_PRIVATE)
                .getString(inicio.getString(R.string.preference_reserva_mail), null));
        assertEquals(EncryptionHelper.md5("secreto1"), inicio.getSharedPreferences(inicio.getString(R.string.app_name), Context.MODE_PRIVATE)
                .getString(inicio.getString(R.string.preference_reserva_password), null));

        ViewReservasWebView web = abrir(ViewReservasWebView.class, shadowOf(inicio).getNextStartedActivity());
        PruebasServidor.esperar();
        assertEquals(web.getString(R.string.login_ok), ShadowToast.getTextOfLatestToast());
        // The web view's postData is sent again to the booking login path, and the reply must be
        // the page titled Reservas.
        assertTrue(PruebasServidor.post("/utilidades/reservas/login.php", web.postData).contains("<title>Reservas</title>"));

        // With credentials now stored, a new ViewReservasInicio forwards straight to the web view
        // and finishes itself.
        ViewReservasInicio otra = Robolectric.buildActivity(ViewReservasInicio.class, pulsar(menu, "Reservas")).setup().get();
        assertEquals(ViewReservasWebView.class.getName(), shadowOf(otra).getNextStartedActivity().getComponent().getClassName());
        assertTrue(otra.isFinishing());

        // Every local clientes row loses its password, yet the next web view's postData must still
        // be accepted.
        new DBHelper(otra).getWritableDatabase().execSQL("update clientes set password=null");
        ViewReservasInicio sinPassword = Robolectric.buildActivity(ViewReservasInicio.class, pulsar(menu, "Reservas")).setup().get();
        web = abrir(ViewReservasWebView.class, shadowOf(sinPassword).getNextStartedActivity());
        assertTrue(PruebasServidor.post("/utilidades/reservas/login.php", web.postData).contains("<title>Reservas</title>"));
    }

    /**
     * Publishes c1 with a yyyy-MM-dd birth date, sexo 1 and grupo_alt 7. The tests log in with
     * this row and check it against the form fields.
     */
    private static void clienteEnServidor() throws Exception {
        PruebasServidor.publicar("clientes", PruebasServidor.fila("clave", "c1", "nombre", "Ana", "apellidos", "Ruiz",
                "fecha_nacimiento", "1990-05-17", "sexo", "1", "telefono", "600111222", "mail", MAIL,
                "password", "secreto1", "grupo_alt", "7"));
    }

    /**
     * Returns the first server client with the given mail. If there is none, getJSONObject(0)
     * throws JSONException.
     */
    private static JSONObject clienteEnServidor(String mail) throws Exception {
        return PruebasServidor.filas("clientes", "and mail='" + mail + "'").getJSONObject(0);
    }

    /**
     * Gives "admin nombre" from the first server device row, for example "1 " followed by the
     * saved name.
     */
    private static String adminYNombre() throws Exception {
        JSONObject dispositivo = PruebasServidor.filas("dispositivos", "").getJSONObject(0);
        return dispositivo.getString("admin") + " " + dispositivo.getString("nombre");
    }

    /**
     * Builds the menu and waits, so the start-up work is done before any button is pressed.
     */
    private static ViewMenu menu() {
        ViewMenu menu = Robolectric.buildActivity(ViewMenu.class).setup().get();
        PruebasServidor.esperar();
        return menu;
    }

    /**
     * Runs the same setup as the login tests and then calls getClienteDataFromEmailAndGroup with
     * MAIL and the password. The tests then expect "Mi cuenta" to open the account screen
     * directly.
     */
    private static ViewMenu conCliente() throws Exception {
        PruebasServidor.arrancar();
        clienteEnServidor();
        ViewMenu menu = menu();
        new DAOFactory(menu).getDaoClientes().getClienteDataFromEmailAndGroup(MAIL, "secreto1");
        return menu;
    }

    /**
     * Checks label1 to label9 and skips ids the layout lacks, since their labels are null. It
     * clicks every button whose label matches. getNextStartedActivity takes one intent off the
     * shadow's queue and returns null when nothing was started.
     */
    private static Intent pulsar(ViewMenu menu, String etiqueta) {
        for (int i = 1; i <= 9; i++) {
            TextView label = (TextView) menu.findViewById(menu.getResources().getIdentifier("label" + i, "id", menu.getPackageName()));
            if (label != null && etiqueta.equals(label.getText().toString())) {
                menu.findViewById(menu.getResources().getIdentifier("button" + i, "id", menu.getPackageName())).performClick();
            }
        }
        return shadowOf(menu).getNextStartedActivity();
    }

    /**
     * Comparing the component's class name first makes a wrong navigation fail on that assertion.
     * A null intent fails with a NullPointerException instead.
     */
    private static <T extends Activity> T abrir(Class<T> clase, Intent intent) {
        assertEquals(clase.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    /**
     * Without a session, this follows "Mi cuenta", then the login's sign-in button, to reach the
     * registration form.
     */
    private static ViewReservasRegister registroDesdeElLogin(ViewMenu menu) {
        ViewReservasLogin login = abrir(ViewReservasLogin.class, pulsar(menu, "Mi cuenta"));
        login.findViewById(R.id.view_reservas_login_signin).performClick();
        return abrir(ViewReservasRegister.class, shadowOf(login).getNextStartedActivity());
    }

    /**
     * Fills all five fields on every call, so no value carries over from an earlier attempt, then
     * clicks and waits. The returned alert message may be left over from an earlier step, so
     * callers expecting success check the toast instead.
     */
    private static String registrar(Activity a, String nombre, String mail, String mail2, String password, String password2) {
        escribir(a, R.id.reservas_registro_usuario_name, nombre);
        escribir(a, R.id.reservas_registro_usuario_mail, mail);
        escribir(a, R.id.reservas_registro_usuario_mail2, mail2);
        escribir(a, R.id.reservas_registro_usuario_password, password);
        escribir(a, R.id.reservas_registro_usuario_password2, password2);
        a.findViewById(R.id.reservas_registro).performClick();
        PruebasServidor.esperar();
        return aviso();
    }

    /**
     * Works on the dialog it is given rather than the latest one, so repeated calls drive the same
     * change-password dialog.
     */
    private static String cambiarPassword(Dialog dialogo, String password1, String password2) {
        ((EditText) dialogo.findViewById(R.id.password1)).setText(password1);
        ((EditText) dialogo.findViewById(R.id.password2)).setText(password2);
        dialogo.findViewById(R.id.change_password_button).performClick();
        PruebasServidor.esperar();
        return aviso();
    }

    /**
     * Each call clicks the admin button first to get a new dialog, always with user "jefe".
     */
    private static String entrarComoAdmin(Button admin, String password) {
        admin.performClick();
        Dialog dialogo = ShadowDialog.getLatestDialog();
        ((EditText) dialogo.findViewById(R.id.dialog_chat_admin_user)).setText("jefe");
        ((EditText) dialogo.findViewById(R.id.dialog_chat_admin_password)).setText(password);
        dialogo.findViewById(R.id.dialog_chat_admin_check).performClick();
        PruebasServidor.esperar();
        return aviso();
    }

    private static void escribir(Activity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

    private static String texto(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads the message of the latest AlertDialog. If no alert has been shown yet, it throws
     * instead of returning empty text.
     */
    private static String aviso() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
