/*
 * Lists offers and opens a detail screen for the tapped one. The cell background, header flag and
 * header image name come from the Intent extras; if reading them throws, they are taken from the
 * "ofertas" module in the config_menu.json asset instead. The list first shows offers already
 * stored in the DAO, then a background sync runs and the same list object is refilled and the
 * adapter notified. A tap passes the Oferta at that position to ViewOfertaDetalles.
 */
package com.ralneno.plantilla.views.ofertas;

import android.app.Activity;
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
import com.ralneno.plantilla.model.Oferta;
import com.ralneno.plantilla.utils.arrayadapters.oferta.OfertaArrayAdapter;
import com.ralneno.plantilla.utils.configuration.Modulo;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewOfertas extends Activity {

    /**
     * Owned jointly with the adapter, which wraps this exact list object.
     */
    List<Oferta> ofertaList;
    ListView listView;
    OfertaArrayAdapter adapter;
    DAOFactory daoFactory;
    String fondoCelda;
    int cabecera;
    String srcCabecera;

    ImageView header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getData();
        setView();
    }

    private void getData(){
        Bundle extras = getIntent().getExtras();

        // A Bundle returns null or 0 for missing keys, so the JSON fallback mainly runs when the
        // Intent carries no extras and extras is null.
        try{
            fondoCelda = extras.getString("fondo_celda");
            cabecera = getIntent().getExtras().getInt("cabecera");
            srcCabecera = getIntent().getExtras().getString("cabecera_imagen");
        }
        catch(Exception e){
            try {
                JSONObject obj = new JSONObject(loadJSONFromAsset());
                // Getting Array of modulos
                JSONArray modulos = obj.getJSONArray("modulos");



                // looping through all modulos
                for(int i = 0; i < modulos.length(); i++){
                    JSONObject c = modulos.getJSONObject(i);
                    Modulo modulo = buildModulo(c);
                    // There is no break, so when several modules have accion "ofertas" the last
                    // one wins. A module missing a required key makes buildModulo throw and ends
                    // the loop, keeping any values already set.
                    if(modulo.getAccion().equals("ofertas")){
                        fondoCelda = modulo.getProperties().getString("fondo_celda");
                        cabecera = modulo.getProperties().getInt("cabecera");
                        srcCabecera = modulo.getProperties().getString("cabecera_imagen");
                    }
                }
            }
            catch(Exception exception){

            }
        }



        if(daoFactory==null)
            daoFactory = new DAOFactory(this);
        // Must be a non-null list before setView builds the adapter around it.
        ofertaList = daoFactory.getDaoOfertas().getAllOfertas();

        // Started before setView, but onPostExecute runs on the main thread only after onCreate
        // returns, so the adapter exists by then.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                daoFactory.getDaoOfertas().sincronizaOfertas();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                setDataToListView();
            }
        }.execute();
    }


    private void setView(){
        setContentView(R.layout.view_ofertas);
        header = (ImageView) findViewById(R.id.ofertas_header);
        setHeader();
        listView = (ListView) findViewById(R.id.list_ofertas);
        adapter = new OfertaArrayAdapter(this, R.layout.item_oferta, ofertaList, fondoCelda);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                launchOferta(position);
            }
        });
    }

    private void setHeader(){
        // Only the value 1 shows the header. srcCabecera must name a drawable in this package,
        // because getIdentifier returns 0 for an unknown name and getDrawable(0) throws.
        if(cabecera==1){
            Drawable drawable = getResources().getDrawable(getResources().getIdentifier(srcCabecera, "drawable", getPackageName()));
            header.setImageDrawable(drawable);
            header.setVisibility(View.VISIBLE);
        }
    }

    private void launchOferta(int position){
        Intent intent = new Intent(this, ViewOfertaDetalles.class);
        // The position indexes ofertaList directly, which matches the rows because the adapter
        // shows this same list.
        intent.putExtra("oferta", ofertaList.get(position));
        startActivity(intent);
    }

    private void setDataToListView(){
        List<Oferta> tmpList = daoFactory.getDaoOfertas().getAllOfertas();
        // Refilled in place rather than replaced, so the adapter keeps pointing at the list it
        // displays.
        ofertaList.clear();
        for(int i=0; i<tmpList.size();i++){
            ofertaList.add(tmpList.get(i));
        }
        adapter.notifyDataSetChanged();
    }


    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getAssets().open("config_menu.json");
            // The buffer is sized from available() and filled with a single read call. An
            // IOException returns null, which the caller's catch absorbs.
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
     * All six keys are required, because getString and getJSONObject throw JSONException when a
     * key is absent.
     */
    private Modulo buildModulo(JSONObject mod) throws JSONException {
        Modulo modulo= new Modulo();
        modulo.setLocalizacion(mod.getString("localizacion"));
        modulo.setIdLocalizacion(mod.getString("id_localizacion"));
        modulo.setImagen(mod.getString("imagen"));
        modulo.setTexto(mod.getString("texto"));
        modulo.setAccion(mod.getString("accion"));
        modulo.setProperties(mod.getJSONObject("properties"));


        return modulo;
    }
}
