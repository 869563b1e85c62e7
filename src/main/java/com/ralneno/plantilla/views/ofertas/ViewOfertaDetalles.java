/*
 * Shows one offer received in the launching Intent under "oferta": its title, a header image
 * loaded with Picasso, and its HTML description in a WebView, plus buttons to toggle it as a
 * favourite and to share it. The favourite state is read from the DAO once at creation. Either
 * favourite button then only flips it in memory, and onStop writes it back on a background thread
 * if it was touched. onCreate's order matters: getData must run before setView because setContent
 * reads oferta, and checkIsFavorito must run after setView because it updates the buttons.
 */
package com.ralneno.plantilla.views.ofertas;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ralneno.laysa.R;
import com.ralneno.plantilla.dao.DAOFactory;
import com.ralneno.plantilla.dao.imagenes.ImageUtilities;
import com.ralneno.plantilla.model.Oferta;

public class ViewOfertaDetalles extends Activity {


    TextView titulo;
    ImageView imagen;
    WebView descripcion;
    Button ofertaFavorito;
    Button ofertaShare;
    ImageButton ofertaFavoritoEstrella;
    Oferta oferta;
    /**
     * Set by any toggle and never cleared. Tapping twice leaves isFavorito at its starting value
     * but still causes a write in onStop, which stores that same state again.
     */
    Boolean favouriteStateChanged=false;
    Boolean isFavorito = false;

    DAOFactory daoFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getData();
        setView();
        checkIsFavorito();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The flag stays true, so every later stop, for example after returning from the share
        // chooser, repeats the write of the current state.
        if(favouriteStateChanged) {
            daoFactory = new DAOFactory(this);
            new AsyncTask<String, Void, String>() {

                @Override
                protected String doInBackground(String... strings) {
                    // isFavorito is read when the background task runs, not when it is scheduled.
                    if(isFavorito) {
                        daoFactory.getDaoOfertas().addToFavoritas(oferta);
                    }
                    else {
                        daoFactory.getDaoOfertas().deleteFromFavoritas(oferta);
                    }
                    return null;
                }
            }.execute();
        }
    }

    private void checkIsFavorito(){
        daoFactory = new DAOFactory(this);
        // This corrects the star and label that setContent drew from the initial false value.
        isFavorito = daoFactory.getDaoOfertas().isFavorita(oferta);
        setFavoritoState(isFavorito);
    }

    private void getData(){
        // putExtra in ViewOfertas only compiles for Serializable or Parcelable types, so the cast
        // receives an Oferta rebuilt from the extras.
        oferta = (Oferta) getIntent().getExtras().get("oferta");
    }

    private void setView(){
        setContentView(R.layout.view_oferta_detalles);
        imagen = (ImageView) findViewById(R.id.oferta_imagen);
        titulo = (TextView) findViewById(R.id.oferta_titulo);
        descripcion = (WebView) findViewById(R.id.oferta_descripcion);
        ofertaFavorito = (Button) findViewById(R.id.oferta_favoritos);
        ofertaShare = (Button) findViewById(R.id.oferta_share);
        ofertaFavoritoEstrella = (ImageButton) findViewById(R.id.oferta_estrella);
        setContent();


        View.OnClickListener addFavoritoListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFavoritoState();
            }
        };

        ofertaFavorito.setOnClickListener(addFavoritoListener);
        ofertaFavoritoEstrella.setOnClickListener(addFavoritoListener);

        ofertaShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
    }

    /**
     * setFavoritoState here uses isFavorito's default of false, because the stored state is loaded
     * only afterwards.
     */
    private void setContent(){
        setFavoritoState(isFavorito);
        loadImageHeader();
        titulo.setText(oferta.getTitulo());
        descripcion.getSettings().setJavaScriptEnabled(true);
        // Loads the description as an HTML string with an empty base URL, rather than fetching a
        // page.
        descripcion.loadDataWithBaseURL("", oferta.getDescripcion(), "text/html", "UTF-8", "");
    }

    private void changeFavoritoState() {
        favouriteStateChanged = true;
        // Flips only the in-memory value; the DAO is updated in onStop.
        isFavorito = !isFavorito ;
        setFavoritoState(isFavorito);
    }

    /**
     * The label is the opposite action: a favourite shows the "no me interesa" text and a
     * non-favourite the "me interesa" text.
     */
    private void setFavoritoState(Boolean favoritoSelected) {
        if (favoritoSelected) {
            ofertaFavoritoEstrella.setImageResource(R.drawable.favorito_on);
            ofertaFavorito.setText(getString(R.string.actividad_no_me_interesa));
        } else {
            ofertaFavoritoEstrella.setImageResource(R.drawable.favorito_off);
            ofertaFavorito.setText(getString(R.string.actividad_me_interesa));
        }
    }

    private void loadImageHeader(){
        // The offer's image name is appended to a fixed base path, and the result passes through
        // ImageUtilities.cleanURL before loading.
        String url = "http://www.ofertas-server.example/web/_lib/file/img13/";
        if(oferta.getImagen()!=null && !oferta.getImagen().equals(""))
            url+=oferta.getImagen();
        else
            url+=oferta.getImagen();

        // fetch() starts a download into Picasso's cache; the next line loads the same cleaned URL
        // into the header view.
        Picasso.with(this).load(ImageUtilities.cleanURL(url)).fetch();
        Picasso.with(this).load(ImageUtilities.cleanURL(url)).into(imagen);
    }

    private void share(){
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("text/plain");
        String shareText = "OFERTA "+getString(R.string.app_name)+": "+oferta.getTitulo()+". Más información en ";
        // Falls back to the app_link string when the offer link is null or empty. Example: title
        // "2x1" with no link gives "OFERTA <app_name>: 2x1. Más información en <app_link>".
        if(oferta.getLink()!=null && !oferta.getLink().equals("")) {
            shareText+=oferta.getLink();
        }
        else{
            shareText+=getString(R.string.app_link);
        }
        i.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(Intent.createChooser(i, "Comparte en"));

    }


}
