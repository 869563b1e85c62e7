/*
 * Lets the user choose which chat groups to subscribe to and saves the choice when Back is
 * pressed. onCreate reads the cell background name, shows a loading dialog and fetches the
 * available groups on a background thread. When they arrive, the dialog is dismissed and the
 * adapter is built over them. Back compares the adapter's subscribed groups with the stored groups
 * by clave, inserts the added ones, deletes the dropped ones, and then finishes.
 */
package com.ralneno.plantilla.views.chat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.dao.DAOFactory;
import com.ralneno.plantilla.model.GrupoChat;
import com.ralneno.plantilla.utils.arrayadapters.chat.ChatGrupoMultiArrayAdapter;

import java.util.List;

public class ViewChatGrupos extends Activity {

    DAOFactory daoFactory;

    ListView groupsList;

    String fondoCelda;

    ChatGrupoMultiArrayAdapter adapter;

    ProgressDialog progressDialog;

    List<GrupoChat> grupoChatList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_chat_grupos);
        getData();
    }

    private void showLoading() {
        progressDialog = ProgressDialog.show(ViewChatGrupos.this, "", getResources().getString(R.string.cargando));
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the screen stays open until the background save
        // completes and onPostExecute calls finish.
        new AsyncTask<Void,Void,Void>(){

            @Override
            protected Void doInBackground(Void... params) {
                List<GrupoChat> gruposChatNuevos = adapter.grupoChatsSuscrito;
                List<GrupoChat> gruposChatAntiguos = daoFactory.getDaoChat().getGruposChat();
                // Example: stored {A, B} and subscribed {B, C} inserts C, deletes A and leaves B
                // alone.
                for(int i = 0; i < gruposChatNuevos.size(); i++){
                    GrupoChat actualizado = gruposChatNuevos.get(i);
                    if(!containsGrupo(gruposChatAntiguos, actualizado)){
                        daoFactory.getDaoChat().insertarNuevoGrupoChat(actualizado);
                    }
                }
                for(int i = 0; i < gruposChatAntiguos.size(); i++){
                    GrupoChat antiguo = gruposChatAntiguos.get(i);
                    if(!containsGrupo(gruposChatNuevos, antiguo)){
                        daoFactory.getDaoChat().eliminarGrupoChat(antiguo);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                ViewChatGrupos.this.finish();
            }
        }.execute();
    }

    private void getData() {
        fondoCelda = getIntent().getExtras().getString("fondo_celda");
        daoFactory = new DAOFactory(ViewChatGrupos.this);
        showLoading();
        new AsyncTask<Void, Void, List<GrupoChat>>(){

            @Override
            protected List<GrupoChat> doInBackground(Void... params) {
                return daoFactory.getDaoChat().getMoreGruposChat();
            }

            @Override
            protected void onPostExecute(List<GrupoChat> grupoChats) {
                super.onPostExecute(grupoChats);
                // The list is stored before setView, which passes it to the adapter.
                grupoChatList = grupoChats;
                setView();
            }
        }.execute();
    }

    private void setView() {
        // Dismisses the dialog opened by showLoading, if there is one.
        if(progressDialog != null){
            progressDialog.dismiss();
        }
        groupsList = (ListView) findViewById(R.id.group_list);
        adapter = new ChatGrupoMultiArrayAdapter(ViewChatGrupos.this, R.layout.item_chat_grupo_multi, grupoChatList, fondoCelda);
        groupsList.setAdapter(adapter);
    }

    /**
     * Groups match when their clave values are equal. This is a linear scan, so the sync loops
     * compare every new group with every old one.
     */
    private Boolean containsGrupo(List<GrupoChat> grupoChats, GrupoChat grupoChat) {
        for (int i = 0; i < grupoChats.size(); i++) {
            if(grupoChats.get(i).getClave().equals(grupoChat.getClave())){
                return true;
            }
        }
        return false;
    }
}
