/*
 * Shows one chat group's messages, lets the user send new ones, and polls once a second while the
 * screen is started. onCreate reads the group and background name from the intent, starts a
 * background ban sync and loads the stored messages into the list. onStart and onStop start and
 * stop the poll through the shared handler, runnable and isStopped flag, and set or clear the
 * application's current group. Sending stores the message locally and refreshes the list, then
 * uploads in the background and refreshes again. A non-null baneo blocks sending and shows the
 * ban's end date.
 */
package com.ralneno.plantilla.views.chat;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.dao.DAOFactory;
import com.ralneno.plantilla.model.Baneo;
import com.ralneno.plantilla.model.GrupoChat;
import com.ralneno.plantilla.model.Mensaje;
import com.ralneno.plantilla.utils.FechaTransformer;
import com.ralneno.plantilla.utils.PlantillaApplication;
import com.ralneno.plantilla.utils.arrayadapters.chat.MensajeArrayAdapter;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class ViewChat extends ActionBarActivity {

    EditText inputComentario;
    ImageButton buttonEnviar;
    ListView listView;

    List<Mensaje> mensajeList;

    GrupoChat grupoChat;

    PlantillaApplication plantillaApplication;

    LinearLayout background;

    MensajeArrayAdapter adapter;

    DAOFactory daoFactory;

    Baneo baneo;

    String fondoChat;

    int counter;

    Handler handler = new Handler();

    /**
     * Checked by the runnable, so a run already in progress when onStop is called does not post
     * again.
     */
    Boolean isStopped = false;

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if(!isStopped){
                afficher();
            }
        }
    };

    /**
     * One poll tick, reposted every 1000 ms whether or not anything changed. A null flag counts as
     * false. While the application's new-direct-message flag is true, each tick reloads the
     * messages and marks them read. The counter goes 1, 2, 3, 4 on successive ticks, and at 4 it
     * resets to 0 and clears the flag, so each raised flag gives four refreshes.
     */
    public void afficher(){
        if (plantillaApplication.getMensajeDirectoNuevo() != null && plantillaApplication.getMensajeDirectoNuevo()) {
            updateMensajesFromGrupoChat();
            if (daoFactory != null) {
                daoFactory.getDaoChat().setMensajesLeidosFromGrupoChat(grupoChat);
            }
            // The counter is a field, so a count left over when onStop interrupts a run carries
            // into the next one.
            counter++;
            if (counter > 3) {
                counter = 0;
                plantillaApplication.setMensajeDirectoNuevo(false);
            }
        }
        handler.postDelayed(runnable, 1000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Setting the flag and removing the queued run stop the poll until the next onStart.
        isStopped = true;
        handler.removeCallbacks(runnable);
        // While the screen is stopped, the application's current group is null.
        plantillaApplication.setCurrentGrupoChat(null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        isStopped = false;
        // Starts the poll immediately on the main thread; onStop removed any pending run, so only
        // this chain posts.
        runnable.run();
        plantillaApplication.setCurrentGrupoChat(grupoChat);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        plantillaApplication = (PlantillaApplication) getApplication();
        getData();
        setView();
    }

    private void getData() {
        daoFactory = new DAOFactory(ViewChat.this);
        // The extras must be present and must hold both keys. If getExtras() returns null, this
        // line throws.
        grupoChat = (GrupoChat)getIntent().getExtras().get("grupoChat");
        fondoChat = (String)getIntent().getExtras().get("fondo_chat");
        daoFactory.getDaoChat().setMensajesLeidosFromGrupoChat(grupoChat);
        // baneo stays null until onPostExecute runs on the main thread, so enviarMensaje treats
        // the device as not banned until the sync finishes.
        new AsyncTask<Void, Void, Void>(){

            @Override
            protected Void doInBackground(Void... params) {
                daoFactory.getDaoBaneo().sincronizarBaneos();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                baneo = daoFactory.getDaoBaneo().isDispositivoBaneado();
            }
        }.execute();
        // This is the same list instance the adapter is given in setView.
        // updateMensajesFromGrupoChat changes it in place so the adapter sees the new rows.
        mensajeList = new ArrayList<>();
    }

    private void setView() {
        setContentView(R.layout.view_chat);
        setHeader();
        background = (LinearLayout) findViewById(R.id.background);
        buttonEnviar = (ImageButton) findViewById(R.id.enviar_comentario);
        inputComentario = (EditText) findViewById(R.id.input_comentario);
        listView = (ListView) findViewById(R.id.list_mensajes);

        adapter = new MensajeArrayAdapter(ViewChat.this, R.layout.item_mensaje, mensajeList);
        listView.setAdapter(adapter);

        // The background is looked up by drawable name in this package. getIdentifier returns 0
        // when no drawable has that name.
        background.setBackgroundResource(getResources().getIdentifier(fondoChat, "drawable", getPackageName()));

        buttonEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviarMensaje();
            }
        });
        // This must run after the adapter is created, because the refresh calls
        // notifyDataSetChanged on it.
        updateMensajesFromGrupoChat();
        scrollMyListViewToBottom();
    }

    private void setHeader() {
        getSupportActionBar().setTitle(grupoChat.getDescripcion());
    }

    private void enviarMensaje() {

        final InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputComentario.getWindowToken(), 0);
        String mensajeText = inputComentario.getText().toString();
        // Not banned: only non-empty text is sent. The keyboard is hidden in every case, and
        // whitespace-only text is still sent.
        if(baneo == null) {
            if (!mensajeText.equals("")) {
                Mensaje mensaje = new Mensaje();
                mensaje.setMensaje(mensajeText);
                mensaje.setClaveGrupo(grupoChat.getClave());
                inputComentario.setText("");
                // The message is stored and shown first, so it appears before the upload. After
                // the upload, the list is reloaded and marked read on the main thread.
                daoFactory.getDaoChat().insertarMensaje(mensaje);
                updateMensajesFromGrupoChat();
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        daoFactory.getDaoChat().enviarMensaje();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        updateMensajesFromGrupoChat();
                        daoFactory.getDaoChat().setMensajesLeidosFromGrupoChat(grupoChat);
                    }
                }.execute();
            }
        } else {
            try {
                // If the ban end date fails to parse, the stack trace is printed and no toast is
                // shown.
                Toast.makeText(this, getString(R.string.dispositivo_baneado) + " " + FechaTransformer.transformar(baneo.getFechaFinalBaneo()), Toast.LENGTH_LONG)
                        .show();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The list is refilled from the DAO instead of being replaced, because the adapter holds this
     * exact instance. The list then scrolls to the last row.
     */
    private void updateMensajesFromGrupoChat() {
        List<Mensaje> tempMensajeList = daoFactory.getDaoChat().getMensajesFromGrupoChat(grupoChat);
        mensajeList.clear();
        for(int i = 0; i < tempMensajeList.size(); i++){
            mensajeList.add(tempMensajeList.get(i));
        }
        adapter.notifyDataSetChanged();
        scrollMyListViewToBottom();
    }

    private void scrollMyListViewToBottom() {
        // The post defers the selection until the list has taken in the new rows. On an empty list
        // the index is -1.
        listView.post(new Runnable() {
            @Override
            public void run() {
                // Select the last row so it will scroll into view...
                listView.setSelection(adapter.getCount() - 1);
            }
        });
    }
}
