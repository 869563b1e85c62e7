/*
 * Registers the device's nickname and email. The nickname field is prefilled from
 * SincronizationHelper and the email from the first device account whose name matches Android's
 * email pattern. The accept checkbox enables the submit button. Submitting checks that the
 * nickname is not empty and the email contains "@". A changed nickname is then checked
 * asynchronously with ValidadorNic, while an unchanged one skips that check. Accepted values are
 * stored with updateDatosDispositivo and the screen closes.
 */
package com.ralneno.plantilla.views.registro;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.dao.registro.ValidadorNic;
import com.ralneno.plantilla.dao.sincronizacion.SincronizationHelper;

import java.util.regex.Pattern;

public class ViewRegistro extends Activity {

    EditText nic;
    EditText email;
    String emailText;
    Button button, privacidad;

    CheckBox checkBox;

    SincronizationHelper sincronizationHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both calls must come before setView, which reads emailText and the helper's stored
        // nickname.
        getEmail();
        initHelpers();
        setView();
    }

    private void initHelpers(){
        sincronizationHelper = new SincronizationHelper(this);
        sincronizationHelper.initHelperClass(getString(R.string.database_name));
    }

    private void setView(){
        setContentView(R.layout.view_registro);
        nic = (EditText) findViewById(R.id.vista_edit_nic);
        email = (EditText) findViewById(R.id.vista_edit_email);
        button = (Button) findViewById(R.id.vista_edit_usuario_button);
        checkBox = (CheckBox) findViewById(R.id.registro_checkbox);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Follows only checkbox clicks; before the first click the button keeps its state
                // from the layout.
                button.setEnabled(checkBox.isChecked());
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validarUsuario();
            }
        });

        privacidad = (Button) findViewById(R.id.vista_edit_usuario_privacidad);
        privacidad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchPrivacidad();
            }
        });

        nic.setText(sincronizationHelper.getNickDispositivo());
        email.setText(emailText);
    }

    private void validarUsuario() {
        final String nicText = nic.getText().toString();
        // Shadows the emailText field; the field only holds the prefilled account email.
        final String emailText = email.getText().toString();

        if (nicText.equals("")) {
            Toast.makeText(this, getString(R.string.nic_no_valido_vacio), Toast.LENGTH_LONG).show();
        } else if (!emailText.contains("@")) {
            Toast.makeText(this, getString(R.string.email_no_valido), Toast.LENGTH_LONG).show();
        } else if (!nicText.equals(sincronizationHelper.getNickDispositivo())) {
            new ValidadorNic(ViewRegistro.this) {
                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    validarNic(s);
                }
            }.execute(nicText);
        } else {
            // "0" is the same value validarNic accepts as "not taken", so an unchanged nickname
            // goes straight to saving.
            validarNic("0");
        }
    }

    private void launchPrivacidad(){
        Intent intent = new Intent(this, ViewCondiciones.class);
        startActivity(intent);
    }

    private void validarNic(String existe) {
        // The fields are read again at callback time, so edits made during the asynchronous check
        // are what get saved.
        final String nicText = nic.getText().toString();
        final String emailText = email.getText().toString();
        Log.e("respuesta registro", existe);
        // This is a substring test: any response containing the character 0 is accepted, and any
        // other shows the duplicate message.
        if (!existe.contains("0")) {
            Toast.makeText(this, getString(R.string.nic_no_valido_duplicado), Toast.LENGTH_LONG).show();
        } else {
            actualizarUsuario(nicText, emailText);
        }
    }

    private void actualizarUsuario(String nicText, String emailText) {
        // This is the only place the data is stored, and the activity closes right after without
        // setting a result.
        sincronizationHelper.updateDatosDispositivo(nicText, emailText);
        finish();
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    private void getEmail() {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        AccountManager accountManager = AccountManager.get(this);
        Account[] accounts = accountManager.getAccounts();
        // The first matching account wins. If none matches, emailText stays null and setText shows
        // an empty field.
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                emailText = account.name;
                break;
            }
        }
    }
}
