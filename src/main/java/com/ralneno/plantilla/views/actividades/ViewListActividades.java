/*
 * Lists activities from the local store at once, then synchronizes them in the background and
 * rebuilds the list from the refreshed data. Intent extras choose the row adapter and layout
 * (tipo_item), the cell background (fondo_celda) and an optional header image. A progress dialog
 * covers loading. It closes as soon as a built list is non-empty, or once the sync finishes.
 * Tapping a row opens ViewActividadSimple with the chosen Actividad.
 */
package com.ralneno.plantilla.views.actividades;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.dao.DAOFactory;
import com.ralneno.plantilla.model.Actividad;
import com.ralneno.plantilla.utils.arrayadapters.actividad.ActividadArrayAdapter;
import com.ralneno.plantilla.utils.arrayadapters.actividad.ActividadArrayAdapterImagenFijaTexto;
import com.ralneno.plantilla.utils.arrayadapters.actividad.ActividadArrayAdapterImagenTexto;
import com.ralneno.plantilla.utils.arrayadapters.actividad.ActividadArrayAdapterImagenTextoGrupo;

import java.util.List;

public class ViewListActividades extends Activity {

    ListView listView;
    ImageView header;

    List<Actividad> actividadList;
    ActividadArrayAdapter adapter;

    DAOFactory daoFactory;

    /**
     * Values 0 to 4 select an adapter in setView; any other value leaves adapter as it was.
     */
    int tipoItem;
    String fondo_celda;

    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_list_actividades);

        getData();
    }

    @Override
    protected void onDestroy() {
        // The dialog always exists here because getData creates it during onCreate.
        progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Obtiene toda la información necesaria del DAO y llama al setView
     */
    private void getData() {
        progressDialog = ProgressDialog.show(this,  "",getResources().getString(R.string.cargando));

        tipoItem = getIntent().getExtras().getInt("tipo_item");
        fondo_celda = getIntent().getExtras().getString("fondo_celda");

        daoFactory = new DAOFactory(this);
        // First list comes from the local store, so rows appear before the sync finishes.
        actividadList = daoFactory.getDaoActividades().getAllActividades();

        setView();

        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... strings) {
                // Runs off the main thread in doInBackground. onPostExecute then runs on the main
                // thread and can rebuild the views.
                daoFactory.getDaoActividades().sincronizaActividades();
                return null;
            }

            @Override
            protected void onPostExecute(String data) {
                super.onPostExecute(data);

                // Rereads the list after the sync and rebuilds the whole view, including a new
                // adapter.
                actividadList = daoFactory.getDaoActividades().getAllActividades();
                setView();

                // The dialog may already be closed, because setView dismisses it whenever the list
                // is non-empty.
                if(progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }.execute();
    }

    /**
     * Vincula elementos de la UI y los dota de funcionalidad
     */
    private void setView() {

        // With an empty local list the dialog stays up until the sync completes and onPostExecute
        // closes it.
        if (actividadList.size() > 0){
            progressDialog.dismiss();
        }

        listView = (ListView) findViewById(R.id.list_actividades);

        header = (ImageView) findViewById(R.id.actividades_header);
        setHeader();

        // For example, tipo_item 2 gives the grouped adapter with the right-image group row
        // layout.
        switch (tipoItem) {
            case 0:
                adapter = new ActividadArrayAdapterImagenTexto(this, R.layout.item_actividad_imagen_izquierda, actividadList, fondo_celda);
                break;
            case 1:
                adapter = new ActividadArrayAdapterImagenTexto(this, R.layout.item_actividad_imagen_derecha, actividadList, fondo_celda);
                break;
            case 2:
                adapter = new ActividadArrayAdapterImagenTextoGrupo(this, R.layout.item_actividad_imagen_derecha_grupo, actividadList, fondo_celda);
                break;
            case 3:
                adapter = new ActividadArrayAdapterImagenTextoGrupo(this, R.layout.item_actividad_imagen_izquierda_grupo, actividadList, fondo_celda);
                break;
            case 4:
                adapter = new ActividadArrayAdapterImagenFijaTexto(this, R.layout.item_actividad_imagen_izquierda_fija, actividadList, fondo_celda);
                break;
            default:
                break;
        }

        listView.setAdapter(adapter);

        // Positions index actividadList, the same list the adapter was built from, so a tap maps
        // to the shown row.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                launchActividad(position);
            }
        });
    }

    /**
     * Settea la cabecera si se ha indicado en el intent
     */
    private void setHeader() {
        // Only a cabecera extra of 1 shows the header. cabecera_imagen is a drawable resource
        // name, resolved to its id in this app's package.
        if (getIntent().getExtras().getInt("cabecera") == 1) {
            String srcCabecera = getIntent().getExtras().getString("cabecera_imagen");
            Drawable drawable = getResources().getDrawable(
                    getResources().getIdentifier(srcCabecera, "drawable", getPackageName()));
            header.setImageDrawable(drawable);
            header.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Lanza el activity de la actividad seleccionada
     * @param pos
     */
    private void launchActividad(int pos) {
        Intent intent = new Intent(this, ViewActividadSimple.class);
        // Passing the object as an extra requires Actividad to be Serializable or Parcelable.
        intent.putExtra("actividad", actividadList.get(pos));
        startActivity(intent);
    }


}
