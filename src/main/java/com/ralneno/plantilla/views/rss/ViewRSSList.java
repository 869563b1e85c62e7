/*
 * Loads RSS items from the URL in the "url" extra on a background thread behind a progress dialog,
 * then lists them; tapping an item opens ViewRSSDescripcion. getData starts the load, and
 * onPostExecute calls setView, which dismisses the dialog, binds the adapter and sets the header.
 * listRSS is written on the background thread and read on the main thread only after
 * onPostExecute. The "cabecera" flag, the "cabecera_imagen" drawable name and "fondo_celda" also
 * come from extras.
 */
package com.ralneno.plantilla.views.rss;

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
import android.widget.TextView;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.dao.DAOFactory;
import com.ralneno.plantilla.model.RSS;
import com.ralneno.plantilla.utils.arrayadapters.rss.RSSArrayAdapterCopy;
import com.ralneno.plantilla.utils.arrayadapters.rss.RSSArrayAdapterTextoHorario;

import java.util.List;

public class ViewRSSList extends Activity {
    DAOFactory daoFactory;
    ImageView header;
    ListView listView;
    String urlRSS;
    String fondo_celda;
    TextView rss_descripcion;
    List<RSS> listRSS;
    RSSArrayAdapterCopy adapter;
    /**
     * Shown in getData, dismissed in setView and dismissed again in onDestroy.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.view_list_rss);


        getData();
    }

    @Override
    protected void onDestroy() {
        // Also covers the activity closing before the load finishes.
        progressDialog.dismiss();
        super.onDestroy();
    }

    private void getData() {

        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.cargando));
        urlRSS = getIntent().getExtras().getString("url");
        fondo_celda = getIntent().getExtras().getString("fondo_celda");

        new AsyncTask<String, Void, String>() {


            @Override
            protected String doInBackground(String... strings) {
                // Built on the background thread; daoFactory is only used inside this task.
                daoFactory = new DAOFactory(ViewRSSList.this);
                listRSS = daoFactory.getDaorss().getAllRSS(urlRSS);

                return null;
            }


            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                setView();
            }
        }.execute();


    }

    private void setView() {

        progressDialog.dismiss();
        listView = (ListView) findViewById(R.id.list_rss);
        header = (ImageView) findViewById(R.id.rss_header);

        // The field is typed RSSArrayAdapterCopy but holds an RSSArrayAdapterTextoHorario, so the
        // latter must be assignable to the former. Items use the item_evento_horario layout with
        // fondo_celda.
        adapter = new RSSArrayAdapterTextoHorario(this, R.layout.item_evento_horario, listRSS, fondo_celda);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                                // The clicked position indexes listRSS directly,
                                                // because the adapter was built from that same list.
                                                launchRSSDetalles(i);
                                            }
                                        }

        );

        setHeader();

    }


    private void launchRSSDetalles(int pos) {

        Intent intent;
        intent = new Intent(this, ViewRSSDescripcion.class);
        String srcCabecera;

        // Here "cabecera" is an int flag, while the detail screen reads its drawable name under
        // "cabecera". The name is therefore copied over from "cabecera_imagen", and the detail
        // screen sets its header whatever the flag is.
        srcCabecera = getIntent().getExtras().getString("cabecera_imagen");
        intent.putExtra("cabecera", srcCabecera);


        intent.putExtra("rss", listRSS.get(pos));

        startActivity(intent);

    }

    private void setHeader() {
        // getInt returns 0 when the extra is missing, so the header only changes when the flag is
        // exactly 1.
        if (getIntent().getExtras().getInt("cabecera") == 1) {
            String srcCabecera;
            srcCabecera = getIntent().getExtras().getString("cabecera_imagen");
            Drawable drawable;

            drawable = getResources().getDrawable(
                    getResources().getIdentifier(srcCabecera, "drawable", getPackageName()));

            header.setImageDrawable(drawable);

            header.setVisibility(View.VISIBLE);

        }
    }
}
