/*
 * Lists events chosen by the tipo_lista extra, with a row adapter chosen by tipo_item and an
 * optional header image named in the extras. The rows from local storage appear first, then a
 * background task syncs activities and events, runs the same query again and rebuilds the list
 * through setView. A progress dialog covers the load, and tapping a row opens ViewEvento with that
 * event and the comentarios flag.
 */
package com.ralneno.plantilla.views.eventos;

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
import com.ralneno.plantilla.model.Evento;
import com.ralneno.plantilla.utils.arrayadapters.evento.EventoArrayAdapter;
import com.ralneno.plantilla.utils.arrayadapters.evento.EventoArrayAdapterImagenTexto;
import com.ralneno.plantilla.utils.arrayadapters.evento.EventoArrayAdapterTexto;
import com.ralneno.plantilla.utils.arrayadapters.evento.EventoArrayAdapterTextoHora;
import com.ralneno.plantilla.utils.arrayadapters.evento.EventoArrayAdapterTextoHorario;
import com.ralneno.plantilla.utils.arrayadapters.evento.EventoArrayAdapterTextoHorarioBuffer;

import java.util.ArrayList;
import java.util.List;

public class ViewListEventos extends Activity {

    ListView listView;
    DAOFactory daoFactory;
    List<Evento> eventosList;
    ImageView header;
    EventoArrayAdapter adapter;

    /**
     * tipoItemEvento starts at 3 but getData always replaces it, and getInt yields 0 for a missing
     * key.
     */
    int tipoItemEvento = 3,
        tipoLista,
        comentarios;

    String fondo_celda;

    ProgressDialog progressDialog;
	 
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_list_eventos);
        getData();
        
	}

    @Override
    protected void onDestroy() {
        // The progress dialog is dismissed so it is not left attached to a destroyed activity.
        progressDialog.dismiss();
        super.onDestroy();
    }

    private void getData()  {
        tipoItemEvento = getIntent().getExtras().getInt("tipo_item");
        tipoLista = getIntent().getExtras().getInt("tipo_lista");
        fondo_celda = getIntent().getExtras().getString("fondo_celda");
        comentarios = getIntent().getExtras().getInt("comentarios");
        // The dialog is shown before the first load, and setView dismisses it at once if local
        // storage already has events, otherwise it stays up until the sync finishes.
        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.cargando));
        daoFactory = new DAOFactory(this);
        // Values 0, 1, 2 and 5 each select one DAO query, and the same mapping is repeated after
        // the sync.
        if (tipoLista == 0) {
            eventosList = daoFactory.getDaoEventos().getHistoricoEventos();
        } else if (tipoLista == 1) {
            eventosList = daoFactory.getDaoEventos().getSiguientesEventos();
        } else if (tipoLista == 2) {
            eventosList = daoFactory.getDaoEventos().getAllEventos();
        } else if (tipoLista == 5) {
            eventosList = daoFactory.getDaoEventos().getAllEventosBlog();
        }

        setView();

        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... strings) {
                // Activities are synced before events.
                daoFactory.getDaoActividades().sincronizaActividades();
                daoFactory.getDaoEventos().sincronizaEventos();
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // After the sync the same query runs again and the whole adapter is rebuilt,
                // rather than updating the existing one.
                List<Evento> auxEventosList = null;

                if (tipoLista == 0) {
                    auxEventosList = daoFactory.getDaoEventos().getHistoricoEventos();
                } else if (tipoLista == 1) {
                    auxEventosList = daoFactory.getDaoEventos().getSiguientesEventos();
                } else if (tipoLista == 2) {
                    auxEventosList = daoFactory.getDaoEventos().getAllEventos();
                } else if (tipoLista == 5) {
                    auxEventosList = daoFactory.getDaoEventos().getAllEventosBlog();
                }

                eventosList = auxEventosList;
                setView();

                // The isShowing check is needed because setView may already have dismissed the
                // dialog.
                if (progressDialog.isShowing()) progressDialog.dismiss();
            }
        }.execute();
    }
    
    private void setLista() {
	}
    
    private void setView() {
    	// setView runs twice, before and after the sync, and each run looks up the views again and
    	// replaces the adapter and the click listener.
    	header = (ImageView) findViewById(R.id.eventos_header);
    	listView = (ListView) findViewById(R.id.list_eventos);

        if (eventosList.size() > 0) progressDialog.dismiss();

        setHeader();

        // Cases 1 and 2 use the same adapter class with the image on the left or on the right, and
        // the default case keeps the previous adapter, which is null on the first call.
        switch (tipoItemEvento) {
            case 0:
                adapter = new EventoArrayAdapterTexto(this, R.layout.item_evento_simple, eventosList,
                        fondo_celda);
                break;
            case 1:
                adapter = new EventoArrayAdapterImagenTexto(this,
                        R.layout.item_evento_imagen_izquierda, eventosList,
                        fondo_celda);
                break;
            case 2:
                adapter = new EventoArrayAdapterImagenTexto(this,
                        R.layout.item_evento_imagen_derecha, eventosList,
                        fondo_celda);
                break;
            case 3:
                adapter = new EventoArrayAdapterTextoHorario(this,
                        R.layout.item_evento_horario, eventosList,
                        fondo_celda);
                break;
            case 4:
                List<Actividad> actividadList = new ArrayList<Actividad>();
                for (int i = 0; i < eventosList.size(); i++) {
                    Actividad actividad = eventosList.get(i).getActividad();
                    Boolean existe = false;
                    for (int j = 0; j < actividadList.size(); j++) {
                        if (actividadList.get(j).getClave().equals(actividad.getClave())) {
                            existe = true;
                            break;
                        }
                    }
                    if (!existe) {
                        actividadList.add(actividad);
                    }
                }
                adapter = new EventoArrayAdapterTextoHorarioBuffer(this, R.layout.item_evento_horario,
                        eventosList, fondo_celda);
                break;
            case 5:
                adapter = new EventoArrayAdapterTextoHora(this,
                        R.layout.item_evento_horario_cabecera_opcional, eventosList, fondo_celda);
                break;
            default:
                break;
        }

        listView.setAdapter(adapter);

        /* Listeners */
        listView.setOnItemClickListener (new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes eventosList, the same list that backs the adapter.
                launchEvento(i);
            }
        });
    }

    private void setHeader() {
        /* 0 -> Desactivada, 1 -> activada */
        if (getIntent().getExtras().getInt("cabecera") == 1) {
            String srcCabecera = getIntent().getExtras().getString("cabecera_imagen");
            Drawable drawable = getResources().getDrawable(getResources().getIdentifier(srcCabecera, "drawable", getPackageName()));
            header.setImageDrawable(drawable);
            header.setVisibility(View.VISIBLE);
        }
    }
    
    private void launchEvento(int pos) {
		Intent intent = new Intent(this, ViewEvento.class);
		// The event goes in the intent as an extra, so Evento must be Serializable or Parcelable.
		intent.putExtra("evento",eventosList.get(pos));
        intent.putExtra("comentarios", comentarios);
		startActivity(intent);
	}
}
