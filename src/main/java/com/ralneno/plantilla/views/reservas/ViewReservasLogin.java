/*
 * Handles reservation login. It takes header and background settings from the intent extras, or
 * falls back to the "registrocliente" module of the config_menu.json asset. Tapping login shows a
 * progress dialog and checks the credentials on a background thread. checkLogin then either shows
 * an error dialog and clears the password, or shows a toast, starts a background fetch of the
 * client data and finishes. The sign-in button opens ViewReservasRegister with the same settings
 * and closes this screen. getData must run before setView, because setGraphics reads the fields it
 * fills.
 */
package com.ralneno.plantilla.views.reservas;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.dao.DAOFactory;
import com.ralneno.plantilla.utils.configuration.Modulo;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewReservasLogin extends ActionBarActivity {

    EditText mail;
    EditText password;
    Button signin;
    Button login;

    DAOFactory daoFactory;

    /**
     * Snapshots of the form taken when login is tapped. Both background tasks read these instead
     * of the EditTexts, so they are set before the first task starts.
     */
    String emailValue;
    String passwordValue;

    int cabecera;
    String imagenCabecera;
    String fondo;

    ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getData();
        setView();

    }

    /**
     * Método para recoger los datos del configurador.
     */
    private void getData() {
        // Any exception, such as a null bundle when no extras were passed, switches to the asset
        // fallback. Missing keys alone do not throw.
        try {
            Bundle bundle = getIntent().getExtras();

            cabecera = bundle.getInt("cabecera");
            imagenCabecera = bundle.getString("cabecera_imagen");
            fondo = bundle.getString("fondo");
        } catch (Exception e) {
            getAttributes();
        }
    }

    private void getAttributes() {
        String json;
        JSONArray modulos;
        try {
            json = loadJSONFromAsset();
            JSONObject jsonObject = new JSONObject(json);

            modulos = jsonObject.getJSONArray("modulos");

            // The loop does not stop at a match, so the last "registrocliente" module wins. Every
            // module is still built, so one module missing a key ends the scan through the catch
            // below.
            for (int i = 0; i < modulos.length(); i++) {
                JSONObject moduloJSON = modulos.getJSONObject(i);
                Modulo modulo = buildModulo(moduloJSON);

                if (modulo.getAccion().equals("registrocliente")) {
                    cabecera = modulo.getProperties().getInt("cabecera");
                    imagenCabecera = modulo.getProperties().getString("cabecera_imagen");
                    fondo = modulo.getProperties().getString("fondo");
                }
            }
        } catch (Exception e) {
        }
    }

    public String loadJSONFromAsset() {
        String json = null;
        try {

            InputStream is = getAssets().open("config_menu.json");

            // The buffer is sized from available() and filled by a single read call.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
            // Returning null makes the JSON parse in getAttributes fail inside its try block.
            return null;
        }
        return json;
    }

    /**
     * Método utilizado para construir un modulo con los parametros de un modulo del config_menu
     *
     * @param mod
     * @return modulo
     * @throws JSONException
     */
    private Modulo buildModulo(JSONObject mod) throws JSONException {

        Modulo modulo = new Modulo();

        // getString and getJSONObject throw JSONException when a key is missing, so every module
        // must carry all six keys.
        modulo.setLocalizacion(mod.getString("localizacion"));
        modulo.setIdLocalizacion(mod.getString("id_localizacion"));
        modulo.setImagen(mod.getString("imagen"));
        modulo.setTexto(mod.getString("texto"));
        modulo.setAccion(mod.getString("accion"));

        JSONObject properties = mod.getJSONObject("properties");

        modulo.setProperties(properties);

        return modulo;
    }


    /**
     * Método que establece la vista.
     */
    private void setView() {
        getSupportActionBar().hide();

        setContentView(R.layout.view_reservas_login);
        mail = (EditText) findViewById(R.id.view_reservas_login_mail);
        password = (EditText) findViewById(R.id.view_reservas_login_password);
        login = (Button) findViewById(R.id.view_reservas_login_login);
        signin = (Button) findViewById(R.id.view_reservas_login_signin);
        signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchSignIn();
            }
        });

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchLogin();
            }
        });
        setGraphics();
    }

    /**
     * Método que se encarga de configurar los diferentes elementos gráficos
     * de la vista según el configurador.
     */
    private void setGraphics() {
        try {
            LinearLayout background = (LinearLayout) findViewById(R.id.background);
            ImageView header = (ImageView) findViewById(R.id.reservas_header);

            // A null fondo throws here, and the catch then skips the header setup as well.
            if (!fondo.isEmpty()) {
                background.setBackgroundResource(getResources().getIdentifier(fondo, "drawable", getPackageName()));
            }

            if (cabecera == 1) {
                header.setVisibility(View.VISIBLE);
                header.setImageDrawable(getResources().getDrawable(getResources().getIdentifier(imagenCabecera, "drawable", getPackageName())));
            }
        } catch (Exception e) {
        }
    }


    /**
     * Método para lanzar la activity ViewReservasRegister.
     */
    private void launchSignIn() {
        Intent intent = new Intent(this, ViewReservasRegister.class);

        intent.putExtra("cabecera", cabecera);
        intent.putExtra("cabecera_imagen", imagenCabecera);
        intent.putExtra("fondo", fondo);

        startActivity(intent);
        // Finishing here means going back from the register screen does not return to this form.
        this.finish();
    }


    /**
     * Método para hacer login
     */
    private void launchLogin() {
        // The dialog is created once and reused. It is shown again only if a previous login hid
        // it.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, "", "Comprobando usuario");
        } else if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

        emailValue = mail.getText().toString();
        passwordValue = password.getText().toString();

        if (daoFactory == null) {
            daoFactory = new DAOFactory(this);
        }

        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                // Runs on a background thread. onPostExecute then delivers the result on the UI
                // thread.
                return daoFactory.getDaoClientes().isClienteValido(emailValue, passwordValue);
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                checkLogin(aBoolean);
            }
        }.execute();
    }

    /**
     * Comprueba el valor de login y manda un mensaje en funcion del valor obtenido
     * @param aBoolean true: usuario valido, false: usuario invalido
     */
    private void checkLogin(Boolean aBoolean) {
        // Assumes launchLogin already created the dialog, which holds because checkLogin is
        // reached only from that task.
        progressDialog.dismiss();
        // Comparing the Boolean with false unboxes it, so a null result would throw a
        // NullPointerException.
        if (aBoolean == false) {
            launchDialog(getString(R.string.login_error));

            password.setText("");
        } else {
            Toast.makeText(this, getString(R.string.login_ok), Toast.LENGTH_LONG).show();

            // The fetch is started and not awaited. The activity finishes right after, and the
            // task relies only on the emailValue and passwordValue snapshots.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    daoFactory.getDaoClientes().getClienteDataFromEmailAndGroup(emailValue, passwordValue);
                    return null;
                }
            }.execute();

            finish();
        }
    }

    private void launchDialog(String mensaje) {
        final AlertDialog alertDialog;
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Info");
        alertDialog.setMessage(mensaje);
        // The single button only closes the dialog, so the user stays on the form with the
        // password cleared.
        alertDialog.setButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }


}
