/*
 * Shows an event's comment thread as a web page and lets a registered device post a text comment
 * or a photo. onCreateView sets up the sync helper and DAO factory first, then takes the event
 * from the hosting ViewEvento, then wires the views, because refreshWeb needs both the helper's
 * device id and the event key. While online, a Timer fires every 15 seconds and hands off through
 * a Handler to reload the page; onStart reloads it once more, and onDestroyView cancels the timer.
 * New comments and photo records are stored through the DAOs with enviado set to "0", and the page
 * is reloaded 600 ms later.
 */
package com.ralneno.plantilla.views.eventos;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.dao.DAOFactory;
import com.ralneno.plantilla.dao.imagenes.ImageUploader;
import com.ralneno.plantilla.dao.imagenes.ImageUtilities;
import com.ralneno.plantilla.dao.sincronizacion.SincronizationHelper;
import com.ralneno.plantilla.model.Comentario;
import com.ralneno.plantilla.model.Evento;
import com.ralneno.plantilla.model.Foto;
import com.ralneno.plantilla.utils.InternetConnection;
import com.ralneno.plantilla.views.registro.ViewRegistro;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ViewEventoComentarios#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ViewEventoComentarios extends Fragment{
    /**
     * onCreateView sets view and context at its start, and every later setup step uses them.
     */
    View view;
    Context context;

    DAOFactory daoFactory;
    Evento evento;
    SincronizationHelper helper;

    WebView webView;
    ProgressBar progress;
    EditText inputComentario;
    ImageButton buttonEnviaComentario;
    ImageButton buttonSubeFoto;

    ProgressDialog progressDialog;

    /**
     * Milliseconds between page reloads, also used as the delay before the first reload.
     */
    private final int TIMER = 15000;
    /**
     * Request code for the image picker, matched in onActivityResult.
     */
    private static final int SELECT_IMAGE = 5;

    /**
     * The Handler and task together move each timer tick from the Timer's own thread onto the
     * thread that created the Handler, where the WebView may be touched.
     */
    Handler vistaHandler;
    TimerTask task;
    Timer timer;

    public ViewEventoComentarios() {
        // Required empty public constructor
    }

    public static ViewEventoComentarios newInstance() {
        return new ViewEventoComentarios();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view =  inflater.inflate(R.layout.fragment_evento_comentarios, container, false);
        context = getActivity();

        initHelpers();
        getEvento();
        setView();

        return view;
    }

    private void getEvento(){
        // The cast to the host activity means this fragment works only inside ViewEvento, whose
        // onCreate has already set the evento field.
        ViewEvento vista =(ViewEvento) getActivity();
        evento = vista.evento;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // timer is null when the view was created offline, because setTimer never ran in that
        // case.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs after onCreateView, so webView and helper already exist, and it loads the page
        // at once instead of waiting for the first timer tick.
        refreshWeb();
    }

    private void refreshWeb() {
        // When offline, nothing is loaded and the current page stays as it is.
        if (InternetConnection.checkInternetConnection(context)) {
            String url = "http://backend.example/web/comentarios/index.php?id_calendario="
                    + evento.getClave() +"&id_usuario=" + helper.getIdDispositivo();
            webView.loadUrl(url);
        }
    }

    /**
     * The chrome client calls this with values from 0 to 100, matching the bar's max set in
     * setView.
     */
    public void setValue(int progress) {
        this.progress.setProgress(progress);
    }


    private void initHelpers(){
        daoFactory = new DAOFactory(context);
        helper = new SincronizationHelper(context);
        // The database name comes from string resources; this call must run before helper is asked
        // for the device id or nick.
        helper.initHelperClass(context.getString(R.string.database_name));
    }

    private void setView(){


        inputComentario = (EditText) view.findViewById(R.id.input_comentario);
        buttonEnviaComentario = (ImageButton) view.findViewById(R.id.enviar_comentario);
        buttonSubeFoto = (ImageButton) view.findViewById(R.id.button_sube_foto);

        webView = (WebView) view.findViewById(R.id.webview_directo);
        // JavaScript is enabled, and the offline message below depends on it because it is written
        // through a javascript: URL.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyChromeViewClient());
        progress = (ProgressBar) view.findViewById(R.id.progressBar);
        progress.setVisibility(View.INVISIBLE);
        progress.setMax(100);

        buttonEnviaComentario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enviaComentario();
            }
        });

        // Online state is checked only once, here. When offline, the input area is hidden and no
        // timer starts, so the timer never reloads the page.
        if(InternetConnection.checkInternetConnection(context)) {

            setTimer();

        }
        else{
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.comentarios_container);
            layout.setVisibility(View.GONE);
            webView.loadUrl("javascript:document.write('<h5>No hay conexión a Internet</h5>');");
        }

        buttonSubeFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                subeFoto();
            }
        });


    }

    private void setTimer(){
        // Created inside onCreateView, so the no-argument constructor binds it to the main
        // thread's looper and handleMessage runs there.
        vistaHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                refreshWeb();
            }
        };

        task = new TimerTask() {
            @Override
            public void run() {
                vistaHandler.sendMessage(new Message());
            }
        };

        timer = new Timer();

        // With 15000 as both delay and period, reloads happen at 15 s, 30 s, 45 s and so on after
        // the view is built.
        timer.schedule(task, TIMER, TIMER);
    }

    private void enviaComentario(){

        // An empty nick means the device has not registered, so the user is sent to ViewRegistro
        // instead of posting.
        if(!helper.getNickDispositivo().equals("")) {

            // An empty input stores nothing, but the keyboard is still hidden and the field
            // cleared below.
            if (!inputComentario.getText().toString().equals("")) {
                Comentario comentario = new Comentario();

                // Each comment gets a random UUID as its key and is stored with enviado "0"; the
                // timestamp and the date-time both take the helper's current date.
                comentario.setClave(UUID.randomUUID().toString());
                comentario.setComentario(inputComentario.getText().toString());
                comentario.setDeleted("0");
                comentario.setEnviado("0");
                comentario.setFecha_hora(helper.fechaActual());
                comentario.setId_calendario(evento.getClave());
                comentario.setId_dispositivo(helper.getIdDispositivo());
                comentario.setTimestamp(helper.fechaActual());

                daoFactory.getDaoComentarios().postComentario(comentario);

                // The reload runs 600 ms after the comment is stored, not at once.
                Handler hanlder = new Handler();
                hanlder.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshWeb();
                    }
                }, 600);

            }

            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputComentario.getWindowToken(), 0);

            inputComentario.setText("");
        }
        else{
            Toast.makeText(context, getString(R.string.debes_registrarte), Toast.LENGTH_SHORT).show();
            startActivity(new Intent(context, ViewRegistro.class));
        }
    }


    private void subeFoto(){
        // Same registration check as in enviaComentario.
        if(!helper.getNickDispositivo().equals("")) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Seleccione una imagen"), SELECT_IMAGE);
        }
        else{
            Toast.makeText(context, getString(R.string.debes_registrarte), Toast.LENGTH_SHORT).show();
            startActivity(new Intent(context, ViewRegistro.class));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == SELECT_IMAGE && resultCode == Activity.RESULT_OK) {
            // Only a successful result with this request code is handled; a cancelled picker does
            // nothing.
            Uri selectedImageUri = data.getData();
            uploadImage(selectedImageUri);
        }

    }

    private void uploadImage(Uri selectedImageUri){
        // The dialog stays up until the delayed reload in postFoto dismisses it.
        progressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.subiendo_foto));

        String selectedPath1 = getPath(selectedImageUri);

        // The same random name goes to the uploader and, with ".jpg" appended, into the Foto
        // record, which ties the uploaded file to the stored record.
        final String nombreFoto = UUID.randomUUID().toString();
        ImageUploader uploader = new ImageUploader(context) {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                // The records are stored only once the uploader reaches onPostExecute.
                postFoto(nombreFoto);

            }
        };

        uploader.execute(selectedPath1, nombreFoto);

    }

    private void postFoto(String nombreFoto){
        // The comment key is created first so the photo's idForanea can point at the comment
        // stored just after it; that comment has empty text, so the photo stands as its content.
        String idFOTO = UUID.randomUUID().toString();
        String idComentario = UUID.randomUUID().toString();
        Foto foto = new Foto();

        foto.setClave(idFOTO);
        foto.setTipo("evento");
        foto.setFoto(nombreFoto+".jpg");
        foto.setIdForanea(idComentario);
        foto.setTimestamp(helper.fechaActual());
        foto.setDeleted("0");
        foto.setIdDispositivo(helper.getIdDispositivo());
        foto.setEnviado("0");


        daoFactory.getDaoFotos().postFoto(foto);
        Comentario comentario = new Comentario();

        comentario.setClave(idComentario);
        comentario.setComentario("");
        comentario.setDeleted("0");
        comentario.setEnviado("0");
        comentario.setFecha_hora(helper.fechaActual());
        comentario.setId_calendario(evento.getClave());
        comentario.setId_dispositivo(helper.getIdDispositivo());
        comentario.setTimestamp(helper.fechaActual());



        daoFactory.getDaoComentarios().postComentario(comentario);

        Handler hanlder = new Handler();
        hanlder.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshWeb();
                // The dialog from uploadImage is dismissed only here, after the reload has
                // started.
                progressDialog.dismiss();
            }
        }, 600);



    }

    public String getPath(Uri uri) {
        // Asks the content provider for the file path column of the picked image.
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = getActivity().managedQuery(uri, projection, null, null, null);
        // -1 marks a null cursor or a missing column. Because that test comes first in the next
        // condition, moveToFirst and getString are never called on a null cursor.
        int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if (column_index < 0 || !cursor.moveToFirst() || cursor.getString(column_index) == null) {
            // When no usable path is found, this returns whatever copiaImagen returns for the URI.
            return ImageUtilities.copiaImagen(context, uri);
        }
        return cursor.getString(column_index);
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {

            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url){

            // Page start and page finish bracket each load: the bar shows from 0 and hides at 100.
            progress.setVisibility(View.INVISIBLE);
            progress.setProgress(100);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progress.setVisibility(View.VISIBLE);
            progress.setProgress(0);
            super.onPageStarted(view, url, favicon);
        }



    }

    private class MyChromeViewClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar shows again for any partial progress and hides at 100, and the value is
            // updated on every call either way.
            if(newProgress < 100 && progress.getVisibility() == View.INVISIBLE){
                progress.setVisibility(View.VISIBLE);
            }
            else if (newProgress == 100){
                progress.setVisibility(View.INVISIBLE);
            }
            setValue(newProgress);
            super.onProgressChanged(view, newProgress);
        }
    }
}
