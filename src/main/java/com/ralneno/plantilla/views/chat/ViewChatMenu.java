/*
 * Shows the chat groups for the user stored on this device, after making sure that user's admin
 * status still holds. Each time the activity starts, the user is reloaded and, if marked admin,
 * re-verified with the stored credentials. Then either the private group is created, or the groups
 * are synced and messages updated, and the list is built or refreshed. Each step runs in an
 * AsyncTask and starts the next one from onPostExecute, so the order is checkingAdmin,
 * prepareChats, sync, actualizarMensajes, setView. grupoChats is the adapter's backing list and
 * allGrupoChats the unfiltered copy that the search box filters into it.
 */
package com.ralneno.plantilla.views.chat;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.controller.ControllerChatAdmin;
import com.ralneno.plantilla.dao.DAOFactory;
import com.ralneno.plantilla.model.Cliente;
import com.ralneno.plantilla.model.GrupoChat;
import com.ralneno.plantilla.model.UserLogin;
import com.ralneno.plantilla.model.Usuario;
import com.ralneno.plantilla.utils.arrayadapters.chat.ChatGrupoArrayAdapter;
import com.ralneno.plantilla.utils.configuration.Modulo;
import com.ralneno.plantilla.views.reservas.ViewReservasLogin;
import com.ralneno.plantilla.views.reservas.ViewReservasRegister;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewChatMenu extends ActionBarActivity {

    Usuario usuario;

    /**
     * The adapter's backing list, filled in place so the adapter sees every change; it stays null
     * until the first load in setView.
     */
    List<GrupoChat> grupoChats;
    /**
     * Holds every loaded group with the same elements as grupoChats, so filtering grupoChats can
     * be undone without reloading.
     */
    List<GrupoChat> allGrupoChats;
    ListView groupsList;
    ProgressDialog progressDialog;
    ChatGrupoArrayAdapter adapter;

    DAOFactory daoFactory;

    MenuItem addGroups;
    MenuItem chatAdminButton;

    EditText searchGroups;
    LinearLayout searchContainer;
    Button searchClean;

    /**
     * Cell and chat backgrounds, taken from the intent extras or from the "chat" module in
     * config_menu.json, and passed on to the adapter and to child screens.
     */
    String fondo_celda;
    String fondo_chat;

    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_menu_chat);
        // Listeners are attached once here, while data loading runs in onStart.
        setSearchGroups();
    }

    private void setSearchGroups() {
        searchContainer = (LinearLayout) findViewById(R.id.group_search_container);
        searchGroups = (EditText) findViewById(R.id.group_search);
        searchClean = (Button) findViewById(R.id.group_search_clean);

        searchGroups.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing before the first load finishes does nothing, because grupoChats is still
                // null.
                if (grupoChats != null) {
                    grupoChats.clear();
                    // Groups with a device match on its nick or name, and the others match on
                    // their description, using case-sensitive String.contains. For example "Ju"
                    // keeps a device nick "Juan" but not "juan".
                    if (s.length() > 0) {
                        for (int i = 0; i < allGrupoChats.size(); i++) {
                            GrupoChat grupoChat = allGrupoChats.get(i);
                            if (grupoChat.getDispositivo() != null) {
                                if (grupoChat.getDispositivo().getNick().contains(s.toString()) ||
                                        grupoChat.getDispositivo().getNombre().contains(s.toString())) {
                                    grupoChats.add(grupoChat);
                                }
                            } else {
                                if (grupoChat.getDescripcion().contains(s.toString())) {
                                    grupoChats.add(grupoChat);
                                }
                            }
                        }
                    } else {
                        // Empty text puts every group back in its original order.
                        for (int i = 0; i < allGrupoChats.size(); i++) {
                            grupoChats.add(allGrupoChats.get(i));
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with an empty string, which restores the
                // full list.
                searchGroups.setText("");
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Because the load runs in onStart, the admin check, sync and list refresh run again every
        // time the screen becomes visible, such as when returning from a chat.
        getData();
    }

    private void showLoading() {
        // Kept in a field so the AsyncTask callbacks can dismiss it.
        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.cargando));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_chat, menu);
        addGroups = menu.findItem(R.id.action_add);
        chatAdminButton = menu.findItem(R.id.action_settings);
        addGroups.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                launchChatGroups();
                // Returning false leaves the click unconsumed, so normal menu handling still runs
                // after the screen is launched.
                return false;
            }
        });
        chatAdminButton.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                launchChatAdminDialog();
                return false;
            }
        });
        return true;
    }

    /**
     * checkingAdmin only starts asynchronous work, so getAttributes finishes on the main thread
     * before any callback reaches setView, and the backgrounds are set before the adapter is
     * created.
     */
    private void getData() {
        daoFactory = new DAOFactory(this);
        usuario = daoFactory.getDaoUsuario().getUsuarioFromDispositivo();
        checkingAdmin();
        getAttributes();
    }

    private void prepareChats() {
        showLoading();
        // First run: the private group is created in the background and setView runs straight
        // after it, skipping the sync and the message update.
        if (!daoFactory.getDaoChat().isPrivateGroupCreated()) {
            if (searchContainer != null) {
                searchContainer.setVisibility(View.GONE);
            }
            new AsyncTask<String, Void, String>() {
                @Override
                protected String doInBackground(String... params) {
                    daoFactory.getDaoChat().createPrivateGroup();
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    setView();
                }
            }.execute();
        } else {
            // Non-admins get a hidden search box and a regular sync; admins get the search box and
            // the admin sync. Both then update messages and refresh the list.
            if (!usuario.getAdmin().equals("1")) {
                searchContainer.setVisibility(View.GONE);
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        daoFactory.getDaoChat().sincronizarGruposChat();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        actualizarMensajes();
                        // Dismissed once the sync ends, while the message update and the list
                        // refresh carry on behind it.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                }.execute();
            } else {
                searchContainer.setVisibility(View.VISIBLE);
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        daoFactory.getDaoChat().sincronizarGruposChatAsAdmin();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        actualizarMensajes();
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                }.execute();
            }
        }
    }

    /**
     * If getExtras() is null, the getString call throws and control falls back to the config
     * asset. If extras exist but lack these keys, the fields stay null and the asset is not read.
     * In the asset, the last module whose action is "chat" wins, and any parse failure is
     * swallowed, leaving the fields as they were.
     */
    private void getAttributes() {
        try {
            Bundle bundle = getIntent().getExtras();
            fondo_celda = bundle.getString("fondo_celda");
            fondo_chat = bundle.getString("fondo_chat");
        } catch (Exception e) {
            try {
                JSONObject obj = new JSONObject(loadJSONFromAsset());
                JSONArray modulos = obj.getJSONArray("modulos");
                for (int i = 0; i < modulos.length(); i++) {
                    JSONObject moduloJSON = modulos.getJSONObject(i);
                    Modulo modulo = buildModulo(moduloJSON);
                    if (modulo.getAccion().equals("chat")) {
                        fondo_celda = modulo.getProperties().getString("fondo_celda");
                        fondo_chat = modulo.getProperties().getString("fondo_chat");
                    }
                }
            } catch (Exception exc) {

            }
        }
    }


    /**
     * Runs the DAO message update off the main thread, then refreshes the list.
     */
    private void actualizarMensajes() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                daoFactory.getDaoChat().updateMensajes();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                setView();
            }
        }.execute();
    }

    /**
     * The first call builds the adapter and the click handler. Later calls reload the groups into
     * the existing lists, so the adapter keeps the same backing list.
     */
    private void setView() {
        if (adapter == null) {
            groupsList = (ListView) findViewById(R.id.group_list);
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // Loads only when nothing is loaded yet, and fills allGrupoChats as a separate
                    // list with the same elements.
                    if (grupoChats == null) {
                        grupoChats = getGruposChat();
                        allGrupoChats = new ArrayList<>();
                        for (int i = 0; i < grupoChats.size(); i++) {
                            allGrupoChats.add(grupoChats.get(i));
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // Created on the main thread with grupoChats itself, so later in-place edits
                    // show up after notifyDataSetChanged.
                    adapter = new ChatGrupoArrayAdapter(ViewChatMenu.this, R.layout.item_chat_grupo, grupoChats, fondo_celda);
                    groupsList.setAdapter(adapter);

                    groupsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // position indexes grupoChats, the filtered list, which matches what
                            // the ListView shows.
                            launchGrupoChat(position);
                        }
                    });
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }.execute();
        } else {
            // Guards against a missing factory, which getData normally creates.
            if (daoFactory == null) {
                daoFactory = new DAOFactory(this);
            }
            new AsyncTask<Void, Void, List<GrupoChat>>() {
                @Override
                protected List<GrupoChat> doInBackground(Void... params) {
                    return getGruposChat();
                }

                @Override
                protected void onPostExecute(List<GrupoChat> grupoChatsAux) {
                    super.onPostExecute(grupoChatsAux);
                    // Copies the contents instead of assigning the new list, because the adapter
                    // holds the grupoChats reference.
                    setGruposChatInAdapter(grupoChatsAux);
                    adapter.notifyDataSetChanged();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }.execute();
        }
    }

    /**
     * Uses the admin or the regular DAO query depending on whether the user's admin flag is "1".
     */
    private List<GrupoChat> getGruposChat() {
        if (preferences == null) {
            preferences = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        }
        return (usuario.getAdmin().equals("1")) ? daoFactory.getDaoChat().getGruposChatAsAdmin() : daoFactory.getDaoChat().getGruposChat();
    }

    /**
     * Does nothing before the first load, because the lists do not exist yet.
     */
    private void setGruposChatInAdapter(List<GrupoChat> grupoChatsAux) {
        if (grupoChats != null) {
            grupoChats.clear();
            allGrupoChats.clear();
            for (int i = 0; i < grupoChatsAux.size(); i++) {
                grupoChats.add(grupoChatsAux.get(i));
                allGrupoChats.add(grupoChatsAux.get(i));
            }
        }
    }

    /**
     * Reads the user again from the DAO to get the current nick. An empty nick shows an error and
     * opens the reservation login or register screen instead of the chat.
     */
    private void launchGrupoChat(int pos) {
        Usuario usuario = daoFactory.getDaoUsuario().getUsuarioFromDispositivo();
        if (!usuario.getNick().equals("")) {
            Intent intent = new Intent(this, ViewChat.class);
            intent.putExtra("grupoChat", grupoChats.get(pos));
            intent.putExtra("fondo_chat", fondo_chat);
            startActivity(intent);
        } else {
            Toast.makeText(this, getString(R.string.nick_error), Toast.LENGTH_LONG).show();
            launchChatAdminDialog();
        }
    }

    /**
     * Sizes the buffer with available() and fills it with a single read. On IOException it returns
     * null, which makes the JSONObject constructor in getAttributes fail into its catch.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {

            InputStream is = getAssets().open("config_menu.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }

    /**
     * Every key is read with a required getter, so a module missing any of them throws
     * JSONException and ends the whole loop in getAttributes.
     */
    private Modulo buildModulo(JSONObject mod) throws JSONException {
        Modulo modulo = new Modulo();
        modulo.setLocalizacion(mod.getString("localizacion"));
        modulo.setIdLocalizacion(mod.getString("id_localizacion"));
        modulo.setImagen(mod.getString("imagen"));
        modulo.setTexto(mod.getString("texto"));
        modulo.setAccion(mod.getString("accion"));
        modulo.setProperties(mod.getJSONObject("properties"));
        return modulo;
    }


    /**
     * Opens ViewReservasLogin when no Cliente is stored for the device, otherwise
     * ViewReservasRegister.
     */
    private void launchChatAdminDialog() {
        Cliente cliente = daoFactory.getDaoClientes().getClienteFromDispositivo();
        if (cliente == null) {
            startActivity(new Intent(this, ViewReservasLogin.class));
        } else {
            startActivity(new Intent(this, ViewReservasRegister.class));
        }
    }

    private void launchChatGroups() {
        Intent intent = new Intent(this, ViewChatGrupos.class);
        intent.putExtra("fondo_celda", fondo_celda);
        startActivity(intent);
    }

    /**
     * From this file it is called only when a stored admin fails verification, so previousIsAdmin
     * is true and isAdmin false, and the revoke branch runs.
     */
    private void updateAdminStatus(UserLogin userLogin, Boolean isAdmin) {
        if (preferences == null) {
            preferences = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        }
        Boolean previousIsAdmin = usuario.getAdmin().equals("1");
        if (previousIsAdmin && !isAdmin) {
            revokeAdmin();
        } else if (previousIsAdmin != isAdmin) {
            relaunchChat();
        }
    }

    /**
     * Starts a fresh instance carrying both backgrounds and finishes this one, so the menu reloads
     * under the new admin state.
     */
    private void relaunchChat() {
        Intent intent = new Intent(this, ViewChatMenu.class);
        intent.putExtra("fondo_celda", fondo_celda);
        intent.putExtra("fondo_chat", fondo_chat);
        startActivity(intent);
        finish();
    }

    /**
     * An admin user is re-checked on every start with the credentials that ViewDatosUsuario saved,
     * using empty strings when none are stored. Success goes on to prepareChats, and failure
     * revokes admin and relaunches. Non-admins skip the check.
     */
    private void checkingAdmin() {
        SharedPreferences preferences = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        if (usuario.getAdmin().equals("1")) {
            final UserLogin userLogin = new UserLogin();
            userLogin.setUser(preferences.getString(getString(R.string.preference_admin_user), ""));
            userLogin.setPassword(preferences.getString(getString(R.string.preference_admin_password), ""));
            new ControllerChatAdmin(this) {
                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    super.onPostExecute(aBoolean);
                    if (!aBoolean) {
                        updateAdminStatus(userLogin, aBoolean);
                    } else {
                        prepareChats();
                    }
                }
            }.execute(userLogin);
        } else {
            prepareChats();
        }
    }

    /**
     * Revokes group admin rights on the main thread, then sets the stored user's flag to "0" and
     * saves it in the background before relaunching the menu.
     */
    private void revokeAdmin() {
        daoFactory.getDaoChat().revokeAdminGruposChat();
        final Usuario usuario = daoFactory.getDaoUsuario().getUsuarioFromDispositivo();
        usuario.setAdmin("0");
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                daoFactory.getDaoUsuario().updateDatosUsuario(usuario);
                return null;
            }
        }.execute();
        relaunchChat();
    }
}
