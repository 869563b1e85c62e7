package com.ralneno.plantilla.views.actividades;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.ralneno.laysa.R;
import com.ralneno.plantilla.dao.DAOFactory;
import com.ralneno.plantilla.dao.imagenes.ImageUtilities;
import com.ralneno.plantilla.model.Actividad;
import com.ralneno.plantilla.model.Cliente;
import com.ralneno.plantilla.views.reservas.ViewReservasRegister;

/**
 * Screen for a single Actividad: header image, title, HTML description in a WebView, a favourite
 * toggle and sharing. The favourite change is written to the database only in onStop.
 */
public class ViewActividadSimple extends Activity {

    ImageView header;
    TextView titulo;
    Button actividadFavorito, actividadShare;
    ImageButton actividadFavoritoEstrella;
    WebView webView;
    Actividad actividad;
    DAOFactory daoFactory;
    ProgressBar progress;

    Boolean favouriteStateChanged = false;
    Boolean isFavorito = false;
    Boolean cargado = false;
    /**
     * Null means not checked yet. Once set, both flags are reused for the rest of this activity's
     * life.
     */
    Boolean registered = null;
    Boolean mandatoryRegisterMeInteresa = null;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history. Resetting cargado lets the next finished page
        // receive the description again.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            cargado = false;
            return true;
          }
          return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_actividad_simple_informacion);

        // Order matters. getActividad creates daoFactory and actividad, which setView and
        // checkIsFavorito use, and setView binds the star button that checkIsFavorito updates.
        getActividad();
        setView();
        checkIsFavorito();
    }

    /**
     * Cuando salimos del activity, guardamos el estado de favoritos en la BBDD (solo si se ha modificado el estado)
     */
    @Override
    public void onStop() {
        super.onStop();

        // Writes only if the state was toggled. Toggling twice still writes, with the final value
        // of isFavorito, on a background thread.
        if(favouriteStateChanged) {
            // Se cambia el estado del favourite
            new AsyncTask<String, Void, String>() {
                @Override
                protected String doInBackground(String... strings) {

                    if(isFavorito) { // Le hemos dado a favoritos y por lo tanto el estado es ON
                        daoFactory.getDaoActividades().addToFavoritas(actividad);
                    } else { // Sale el nuevo estado OFF
                        daoFactory.getDaoActividades().deleteFromFavoritas(actividad);
                    }

                    return null;
                }
            }.execute();
        }
    }

    /**
     * Obtiene la Actividad pasada en el intent. Si no trae sus detalles, los obtiene a traves del DAO
     */
    private void getActividad() {

        daoFactory = new DAOFactory(this);

        // The intent must carry an "actividad" extra.
        actividad = (Actividad) getIntent().getExtras().get("actividad");

        // A null short description is taken to mean the details have not been loaded yet.
        if(actividad.getDescorta() == null) {
            actividad  = daoFactory.getDaoActividades().getDetallesFromActividad(actividad);
        }

    }

    /**
     * Comprueba si la actividad está incluida en favoritos
     */
    private void checkIsFavorito() {

        isFavorito = daoFactory.getDaoActividades().isFavorita(actividad);

        setFavoritoState(isFavorito);
    }

    /**
     * Vincula elementos de la UI y los dota de funcionalidad
     */
    private void setView() {
        header = (ImageView) findViewById(R.id.actividad_header);
        titulo = (TextView) findViewById(R.id.actividad_titulo);
        actividadFavorito = (Button) findViewById(R.id.actividad_favoritos);
        actividadShare = (Button) findViewById(R.id.actividad_share);
        actividadFavoritoEstrella = (ImageButton) findViewById(R.id.actividad_estrella);

        loadImageHeader();

        titulo.setText(actividad.getDescorta());

        progress = (ProgressBar) findViewById(R.id.progressBar);

        webView = (WebView) findViewById(R.id.actividad_descripcion);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The description is written only once per load; cargado stops later page finishes
                // from writing it again.
                if (!cargado) {
                    // The text is placed inside a single-quoted JavaScript string, which is why
                    // buildHTML escapes it.
                    view.loadUrl("javascript:document.write('" + buildHTML() + "');");
                    cargado = true;
                }
            }
        });
        // Base page; the description is written into it in onPageFinished.
        webView.loadUrl("file:///android_asset/html/inyectable.html");
        webView.setWebChromeClient(new MyChromeViewClient());

        View.OnClickListener addFavoritoListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeFavoritoState();
            }
        };

        actividadFavorito.setOnClickListener(addFavoritoListener);
        actividadFavoritoEstrella.setOnClickListener(addFavoritoListener);

        actividadShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchShare();
            }
        });
    }

    /**
     * Construye el HTML y limpia las comillas y saltos de linea
     * @return
     */
    private String buildHTML() {
        // Assumes the description is not null.
        String html = actividad.getDescripcion();

        // Backslashes must be doubled first. Otherwise the ones added for quotes below would be
        // doubled too. For example, a\b becomes a\\b and it's becomes it\'s.
        html = html.replace(Character.toString('\\'), Character.toString('\\') + Character.toString('\\'));
        html = html.replace("\"", Character.toString('\\')+"\"");
        html = html.replace("'", Character.toString('\\')+"'");

        // A raw line break would end the JavaScript string literal. U+2028 and U+2029 are also
        // JavaScript line terminators, so all of them are removed.
        html = html.replace("\n", "");
        html = html.replace("\r", "");
        html = html.replace("\u2028", "");
        html = html.replace("\u2029", "");

        return html;
    }

    /**
     * Cambia el estado del favorito
     */
    private void changeFavoritoState() {

        // Si es necesario el registro, lo valida
        if(mandatoryRegisterMeInteresa ==  null) {
            if(daoFactory == null) {
                daoFactory = new DAOFactory(this);
            }

            // The configuration is read once per activity and then cached.
            mandatoryRegisterMeInteresa = daoFactory.getDaoConfig().mandatoryRegisterMeInteresa();
        }

        if(mandatoryRegisterMeInteresa) { // Hay que registrarse primero
            // Si ya se ha comprobado el registro, lo usa el que se ha validado anteriormente

            if(registered == null) {

                // Validacion del cliente
                Cliente cliente = daoFactory.getDaoClientes().getClienteFromDispositivo();

                if(cliente != null) {
                    // Counts as registered only with a non-empty mail.
                    if(!cliente.getMail().equals("")) {
                        registered = true;
                    } else {
                        registered = false;
                    }
                } else {
                    registered = false;
                }

            }

            // Continua o lanza registro
            if(registered) {
                executeChangeFavoritoState();
            } else {
                launchRegister();
            }

        } else { // No hace falta registrarse para utilizar la funcionalidad
            executeChangeFavoritoState();
        }

    }

    /**
     * Cambia el estado del favorito a nivel visual. La escritura en BBDD se hará cuando se cierre el activity
     */
    private void executeChangeFavoritoState() {
        // Changes only the in-memory and on-screen state; onStop persists it.
        favouriteStateChanged = true;
        isFavorito = !isFavorito;
        setFavoritoState(isFavorito);
    }

    /**
     * Lanza el activity de registro e informa el por que se ha lanzado
     */
    private void launchRegister() {

        Toast.makeText(this, getString(R.string.es_necesario_registrarse), Toast.LENGTH_LONG).show();

        Intent intent = new Intent(this, ViewReservasRegister.class);
        startActivity(intent);
        // Finishing still runs onStop, so any toggle made earlier is saved.
        this.finish();
    }

    /**
     * Cambian el estado gráfico del favorito
     * @param favoritoSelected
     */
    private void setFavoritoState(Boolean favoritoSelected) {
        if(favoritoSelected) {
            actividadFavoritoEstrella.setImageResource(R.drawable.favorito_on);
        } else {
            actividadFavoritoEstrella.setImageResource(R.drawable.favorito_off);
        }
    }

    /**
     * Carga la imagen de la cabecera desde el servidor
     */
    private void loadImageHeader() {
        // SERVER
        String url = "http://www.plataforma.example/web/_lib/file/img13/" + actividad.getImagen(); // Archivo de la carpeta de imagenes
        // fetch warms Picasso's cache; the next call loads the same URL into the header.
        Picasso.with(this).load(ImageUtilities.cleanURL(url)).fetch();
        Picasso.with(this).load(ImageUtilities.cleanURL(url)).into(header); // Carga la imagen y la enlaza con el objeto
    }

    /**
     * Lanza el shareIntent para compartir el contenido en otras redes
     */
    private void launchShare() {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Consulta la información sobre " + actividad.getDescorta() + " en " + getString(R.string.app_link));

        startActivity(Intent.createChooser(shareIntent, "Comparte en"));
    }

    /**
     * Actualiza el valor del progress
     * @param progress
     */
    public void setValue(int progress) {
        this.progress.setProgress(progress);
    }

    /**
     * Clase que modifica la UI del PROGRESS dependiendo del estado del WEBVIEW
     */
    private class MyChromeViewClient extends WebChromeClient {
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress < 100 && progress.getVisibility() == ProgressBar.INVISIBLE) {
                progress.setVisibility(ProgressBar.VISIBLE);
            } else if (newProgress == 100) {
                progress.setVisibility(ProgressBar.INVISIBLE);
            }
            setValue(newProgress);
            super.onProgressChanged(view, newProgress);
        }
    }

}
