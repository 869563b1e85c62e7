/*
 * Shows the entry screen for reservations and decides at startup whether to go straight to the
 * reservation web view or show an email and password form. getData reads the header and background
 * settings from the intent extras and looks for a client stored on the device. If that client has
 * a non-empty password, the activity hands over to ViewReservasWebView and finishes. Otherwise
 * setView shows the form. There, login saves the credentials to shared preferences, may start a
 * background client fetch, and then opens the web view. Register forwards the same three settings
 * to ViewReservasRegister.
 */
package com.ralneno.plantilla.views.reservas;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.dao.DAOFactory;
import com.ralneno.plantilla.dao.sincronizacion.SincronizationHelper;
import com.ralneno.plantilla.model.Cliente;
import com.ralneno.plantilla.utils.EncryptionHelper;

public class ViewReservasInicio extends ActionBarActivity {

    EditText mail;
    EditText password;
    Button login;
    Button register;

    DAOFactory daoFactory;
    SharedPreferences preferences;

    SincronizationHelper sincronizationHelper;

    /**
     * Header flag: only the value 1 makes setGraphics show the header image. It is forwarded
     * unchanged to the register screen.
     */
    int cabecera;
    String imagenCabecera;
    String fondo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is hidden before any layout is set, and this also covers the path that
        // finishes without ever showing a layout.
        getSupportActionBar().hide();
        getData();
    }

    /**
     * Método para recoger los datos del configurador.
     */
    private void getData() {
        if (daoFactory == null) {
            daoFactory = new DAOFactory(this);
        }

        // getExtras returns null when the activity is started without extras, so the reads below
        // would throw a NullPointerException. Missing keys give 0 or null instead.
        Bundle bundle = getIntent().getExtras();

        cabecera = bundle.getInt("cabecera");
        imagenCabecera = bundle.getString("cabecera_imagen");
        fondo = bundle.getString("fondo");

        preferences = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
        Cliente cliente = daoFactory.getDaoClientes().getClienteFromDispositivo();

        // The password is taken from the stored client first and from the saved preference
        // otherwise, with "" as the default. Only a non-empty result skips the form.
        if (cliente != null) {
            String password;
            if (cliente.getPassword() != null) {
                password = cliente.getPassword();
            } else {
                password = preferences.getString(getString(R.string.preference_reserva_password), "");
            }

            if (!password.equals("")) {
                launchReservas(cliente.getMail(), cliente.getPassword());
            } else {
                setView();
            }

        } else {
            setView();
        }
    }

    /**
     * Método que establece la vista.
     */
    private void setView() {
        // The layout is set only on the form path, so the widget fields stay null when the
        // activity goes straight to the web view.
        setContentView(R.layout.view_reservas_inicio);

        mail = (EditText) findViewById(R.id.reservas_inicio_usuario_mail);
        password = (EditText) findViewById(R.id.reservas_inicio_usuario_password);
        login = (Button) findViewById(R.id.reservas_inicio_login);
        register = (Button) findViewById(R.id.reservas_inicio_registro);

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchRegister();
            }
        });

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preferences are written before launchReservas, because launchReservas finishes
                // this activity.
                saveLoginData();
                launchReservas(mail.getText().toString(), password.getText().toString());
            }
        });

        setGraphics();
    }

    /**
     * Método para lanzar la activity ViewReservasRegister.
     */
    private void launchRegister() {
        Intent intent = new Intent(this, ViewReservasRegister.class);
        intent.putExtra("cabecera", cabecera);
        intent.putExtra("cabecera_imagen", imagenCabecera);
        intent.putExtra("fondo", fondo);

        startActivity(intent);
    }

    /**
     * Método para lanzar la aplicación de reservas.
     * @param mail
     * @param password
     */
    private void launchReservas(String mail, String password) {
        Intent intent = new Intent(this, ViewReservasWebView.class);
        intent.putExtra("mail", mail);
        intent.putExtra("password", password);

        startActivity(intent);
        finish();
    }

    /**
     * Método para guardar las preferencias de los datos del usuario.
     */
    private void saveLoginData() {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(getString(R.string.preference_reserva_mail), mail.getText().toString());
        // The preference holds the MD5 digest of the typed password, while launchReservas receives
        // the plain text.
        editor.putString(getString(R.string.preference_reserva_password), EncryptionHelper.md5(password.getText().toString()));

        // commit writes synchronously on the UI thread and returns whether the write succeeded.
        editor.commit();

        checkIfExistsClient();
    }

    /**
     * Método que se encarga de configurar los diferentes elementos gráficos
     * de la vista según el configurador.
     */
    private void setGraphics() {
        LinearLayout background = (LinearLayout) findViewById(R.id.background);
        ImageView header = (ImageView) findViewById(R.id.reservas_header);

        // fondo must not be null here, or isEmpty throws. The name is turned into a drawable id at
        // run time.
        if (!fondo.isEmpty()){
            background.setBackgroundResource(getResources().getIdentifier(fondo, "drawable", getPackageName()));
        }

        if (cabecera == 1){
            header.setVisibility(View.VISIBLE);
            // getIdentifier returns 0 for an unknown name, and getDrawable(0) then throws
            // Resources.NotFoundException.
            header.setImageDrawable(getResources().getDrawable(getResources().getIdentifier(imagenCabecera, "drawable", getPackageName())));
        }
    }

    /**
     * Comprueba si el cliente está guardado en el dispositivo; si la consulta falla,
     * intenta recoger sus datos
     */
    private void checkIfExistsClient() {
        if (daoFactory == null){
            daoFactory = new DAOFactory(this);
        }

        try {
            // The returned client is not used. Only an exception from this call leads to
            // requestClient.
            daoFactory.getDaoClientes().getClienteFromDispositivo();

        } catch (Exception e) {
            Log.e("exception", e.getMessage());
            requestClient();
        }
    }

    /**
     * Intenta recoger los datos del cliente a partir de su mail y contraseña
     */
    private void requestClient() {
        if (sincronizationHelper == null) {
            this.sincronizationHelper = new SincronizationHelper(this);
            // The helper is created and pointed at the app database once per activity instance.
            sincronizationHelper.initHelperClass(getString(R.string.database_name));
        }

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // Runs off the UI thread, using the mail and plain password currently typed in the
                // form.
                daoFactory.getDaoClientes().getClienteDataFromEmailAndGroup(mail.getText().toString(), password.getText().toString());
                return null;
            }
        }.execute();
    }


}
