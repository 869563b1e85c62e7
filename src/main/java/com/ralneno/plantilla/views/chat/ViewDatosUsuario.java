/*
 * Lets the device user edit their profile and claim or drop chat admin rights. The user is loaded
 * once from the DAO into the form. Saving first validates the nick if it changed, then copies the
 * fields into the Usuario, persists it in the background and closes the screen. Ticking the admin
 * box opens a login dialog checked by ControllerChatAdmin; on success the credentials go to
 * SharedPreferences, where ViewChatMenu re-verifies them on each start. changedAdminByCode stops
 * checkbox changes made by code from reaching the admin listener.
 */
package com.ralneno.plantilla.views.chat;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.controller.ControllerChatAdmin;
import com.ralneno.plantilla.dao.DAOFactory;
import com.ralneno.plantilla.dao.registro.ValidadorNic;
import com.ralneno.plantilla.model.UserLogin;
import com.ralneno.plantilla.model.Usuario;

public class ViewDatosUsuario extends Activity {

    DAOFactory daoFactory;
    Usuario usuario;
    EditText usuarioNombre;
    EditText usuarioNick;
    EditText usuarioEmail;
    EditText usuarioTelefono;
    EditText usuarioFechaNacimiento;
    CheckBox usuarioNotificaciones;

    Button usuarioActualizar;
    ProgressDialog progressDialog;

    CheckBox usuarioAdmin;
    Dialog chatAdminDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_datos_usuario);
        getData();
        // getData must run first, because setContent reads usuario.
        setView();
    }


    private void getData() {
        daoFactory = new DAOFactory(this);
        usuario = daoFactory.getDaoUsuario().getUsuarioFromDispositivo();
    }

    private void setView() {
        usuarioNombre = (EditText) findViewById(R.id.usuario_nombre);
        usuarioNick = (EditText) findViewById(R.id.usuario_nick);
        usuarioEmail = (EditText) findViewById(R.id.usuario_email);
        usuarioTelefono = (EditText) findViewById(R.id.usuario_telefono);
        usuarioFechaNacimiento = (EditText) findViewById(R.id.usuario_fecha_nacimiento);
        usuarioNotificaciones = (CheckBox) findViewById(R.id.usuario_notificaciones);
        usuarioActualizar = (Button) findViewById(R.id.usuario_actualizar);
        usuarioAdmin = (CheckBox) findViewById(R.id.usuario_admin);

        usuarioActualizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateUsuario();
            }
        });
        usuarioAdmin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Skips the handling when the box was changed by code rather than by the user.
                if (!changedAdminByCode) {
                    if (isChecked) {
                        // The box goes back to unchecked until the dialog's check succeeds. The
                        // flag keeps this reset from reaching revokeAdmin.
                        changedAdminByCode = true;
                        usuarioAdmin.setChecked(false);
                        changedAdminByCode = false;
                        launchAdminDialog();
                    } else {
                        // Unticking revokes straight away, but the Usuario's admin flag is only
                        // saved when the update button runs enviaUpdateUsuario.
                        revokeAdmin();
                    }
                }
            }
        });
        setContent();
    }

    private void setContent() {
        usuarioNombre.setText(usuario.getNombre());
        usuarioNick.setText(usuario.getNick());
        usuarioEmail.setText(usuario.getEmail());
        usuarioTelefono.setText(usuario.getTelefono());
        usuarioFechaNacimiento.setText(usuario.getFechaNacimiento());
        usuarioNotificaciones.setChecked(usuario.getNotificacionesChat());
        // Setting the box from the stored value must not open the login dialog or revoke admin, so
        // the listener is muted around it.
        changedAdminByCode = true;
        if (usuario.getAdmin().equals("1")) {
            usuarioAdmin.setChecked(true);
        } else {
            usuarioAdmin.setChecked(false);
        }
        changedAdminByCode = false;
    }

    private void updateUsuario() {
        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.cargando));
        // The loading dialog opens first and is closed either in validarNic or after the save. An
        // unchanged nick skips validation.
        if (!usuario.getNick().equals(usuarioNick.getText().toString())) {
            new ValidadorNic(this) {
                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    validarNic(s);
                }
            }.execute(usuarioNick.getText().toString());
        } else {
            enviaUpdateUsuario();
        }
    }

    // Suppresses the admin checkbox listener while the state is set from code
    Boolean changedAdminByCode = false;

    /**
     * Revokes group admin rights through the DAO and clears the flag on the in-memory user only.
     */
    private void revokeAdmin() {
        daoFactory.getDaoChat().revokeAdminGruposChat();
        usuario.setAdmin("0");
    }

    /**
     * Any response without a "0" character is treated as a duplicate: the dialog closes, a toast
     * shows and the form stays open. Otherwise the save goes ahead.
     */
    private void validarNic(String existe) {
        Log.e("respuesta registro", existe);
        if (!existe.contains("0")) {
            progressDialog.dismiss();
            Toast.makeText(this, getString(R.string.nic_no_valido_duplicado), Toast.LENGTH_LONG).show();
        } else {
            enviaUpdateUsuario();
        }
    }

    /**
     * Copies every field into usuario, admin flag included as already set, saves it in the
     * background, then on the main thread confirms and closes the activity.
     */
    private void enviaUpdateUsuario() {
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                usuario.setNombre(usuarioNombre.getText().toString());
                usuario.setNick(usuarioNick.getText().toString());
                usuario.setEmail(usuarioEmail.getText().toString());
                usuario.setTelefono(usuarioTelefono.getText().toString());
                usuario.setFechaNacimiento(usuarioFechaNacimiento.getText().toString());
                usuario.setNotificacionesChat(usuarioNotificaciones.isChecked());
                daoFactory.getDaoUsuario().updateDatosUsuario(usuario);
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                progressDialog.dismiss();
                Toast.makeText(ViewDatosUsuario.this, getString(R.string.datos_usuario_actualizados), Toast.LENGTH_LONG).show();
                finish();
            }
        }.execute();
    }

    /**
     * A new dialog is built on each call. Its button packs the typed user and password into a
     * UserLogin for checking.
     */
    private void launchAdminDialog() {
        chatAdminDialog = new Dialog(this);
        chatAdminDialog.setContentView(R.layout.dialog_chat_admin_login);
        chatAdminDialog.setTitle("Administrador");

        final EditText userAdmin = (EditText) chatAdminDialog.findViewById(R.id.dialog_chat_admin_user);
        final EditText passwordAdmin = (EditText) chatAdminDialog.findViewById(R.id.dialog_chat_admin_password);
        Button checkAdmin = (Button) chatAdminDialog.findViewById(R.id.dialog_chat_admin_check);

        checkAdmin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserLogin userLogin = new UserLogin();
                userLogin.setUser(userAdmin.getText().toString());
                userLogin.setPassword(passwordAdmin.getText().toString());
                checkingChatAdmin(userLogin);
            }
        });
        chatAdminDialog.show();
    }

    /**
     * On success the user is marked admin, the dialog closes and the box is ticked silently. On
     * failure the dialog stays open and the box stays unticked. Either way the result goes to
     * updateAdminStatus.
     */
    private void checkingChatAdmin(final UserLogin userLogin) {

        new ControllerChatAdmin(this) {
            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                if (aBoolean) {
                    Toast.makeText(ViewDatosUsuario.this, getString(R.string.admin_ok), Toast.LENGTH_SHORT).show();
                    usuario.setAdmin("1");
                    chatAdminDialog.dismiss();
                    changedAdminByCode = true;
                    usuarioAdmin.setChecked(true);
                    changedAdminByCode = false;
                } else {
                    Toast.makeText(ViewDatosUsuario.this, getString(R.string.admin_error), Toast.LENGTH_SHORT).show();
                }
                updateAdminStatus(userLogin, aBoolean);
            }
        }.execute(userLogin);

    }

    /**
     * Only successful logins are stored, under the preference keys that ViewChatMenu reads.
     * commit() writes them synchronously before returning.
     */
    private void updateAdminStatus(UserLogin userLogin, Boolean isAdmin) {
        if (!isAdmin) {
            return;
        }
        SharedPreferences preferences = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(getString(R.string.preference_admin_user), userLogin.getUser());
        editor.putString(getString(R.string.preference_admin_password), userLogin.getPassword());
        editor.commit();
    }


    private void saveAdmin() {

    }
}
