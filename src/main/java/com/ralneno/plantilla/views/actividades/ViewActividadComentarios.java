/*
 * Shows a comments page from a server in a WebView, lets the user post text comments or pick a
 * photo, and saves each post through the DAOs as a record marked for later synchronization.
 * onCreateView builds the DAO factory and sync helper, then binds the widgets and starts a
 * repeating timer. onStart loads the page, and the timer reloads it every 15 seconds until
 * onDestroyView cancels it. A picked photo goes through onActivityResult to uploadImage, which
 * starts an upload and writes a Foto row and an empty Comentario row that share one key. Both
 * WebView clients drive the single progress bar.
 */
package com.ralneno.plantilla.views.actividades;

import android.app.Activity;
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
import android.widget.ProgressBar;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.dao.DAOFactory;
import com.ralneno.plantilla.dao.imagenes.ImageUploader;
import com.ralneno.plantilla.dao.imagenes.ImageUtilities;
import com.ralneno.plantilla.dao.sincronizacion.SincronizationHelper;
import com.ralneno.plantilla.model.Comentario;
import com.ralneno.plantilla.model.Foto;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class ViewActividadComentarios extends Fragment {

    View view;
    Context context;
    EditText inputComentario;
    ImageButton buttonEnviaComentario, buttonSubeFoto;
    WebView webView;
    DAOFactory daoFactory;
    ProgressBar progress;
    TimerTask task;
    Timer timer;
    SincronizationHelper helper;
    Handler vistaHandler;
    /**
     * Request code sent with the chooser, so onActivityResult can tell this result from any other.
     */
    private static final int SELECT_IMAGE = 5;

    /**
     * Milliseconds; used both as the first delay and as the period of the refresh timer.
     */
    private final int TIMER = 15000;

    public ViewActividadComentarios() {
    }

    /**
     * Devuelve una nueva instancia del fragmento
     * @return
     */
    public static ViewActividadComentarios newInstance() {
        return new ViewActividadComentarios();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_evento_comentarios, container, false);

        context = getActivity();

        // Built before the view is bound, so daoFactory and helper already exist when a send or
        // upload listener fires.
        initHelpers();

        setView();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer was created in setView during onCreateView; cancelling it stops reloads of a
        // WebView whose view is gone.
        timer.cancel();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Loads the page on every start; later reloads come from the timer and from the delayed
        // refreshes after a post.
        refreshWeb();
    }

    /**
     * Refresca el WEBVIEW con la informacion del timer
     */
    private void refreshWeb() {
        String url = "http://www.plataforma.example/web/comentarios/index.php?id_calendario=1&id_usuario=1";
        webView.loadUrl(url);
    }

    /**
     * Actualiza el valor del progress
     * @param progress
     */
    public void setValue(int progress) {
        // Values run from 0 to 100, matching setMax(100) in setView and the WebChromeClient
        // progress range.
        this.progress.setProgress(progress);
    }

    /**
     * Constructores de helper y manager relacionados con la sincronizacion
     */
    private void initHelpers() {
        daoFactory = new DAOFactory(context);
        helper = new SincronizationHelper(context);
        helper.initHelperClass(context.getString(R.string.database_name));
    }

    /**
     * Vincula elementos de la UI y los dota de funcionalidad
     */
    private void setView() {
        inputComentario = (EditText) view.findViewById(R.id.input_comentario);
        buttonEnviaComentario = (ImageButton) view.findViewById(R.id.enviar_comentario);
        buttonSubeFoto = (ImageButton) view.findViewById(R.id.button_sube_foto);
        webView = (WebView) view.findViewById(R.id.webview_directo);
        progress = (ProgressBar) view.findViewById(R.id.progressBar);
        // Kept hidden until a page load starts, when MyWebViewClient or MyChromeViewClient shows
        // it.
        progress.setVisibility(View.INVISIBLE);
        progress.setMax(100);

        //listeners
        buttonEnviaComentario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enviaComentario();
            }
        });

        // Called once for each created view; the matching cancel is in onDestroyView.
        setTimer();

        buttonSubeFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                subeFoto();
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyChromeViewClient());

    }

    /**
     * Metodo encargado de refrescar la vista cada X segundos definidos en TIMER
     */
    private void setTimer() {
        // Timer para refrescar la vista con el WEB cada 15 segundos
        vistaHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                refreshWeb();
            }
        };

        // TimerTask.run executes on the Timer's own thread and cannot touch the WebView, so it
        // only posts an empty message. vistaHandler was created with no arguments on the main
        // thread, so handleMessage runs refreshWeb on the UI thread.
        task = new TimerTask() {
            @Override
            public void run() {
                vistaHandler.sendMessage(new Message());
            }
        };

        timer = new Timer();
        // With TIMER at 15000, the page reloads at 15 s, 30 s, 45 s and so on after the view is
        // created.
        timer.schedule(task, TIMER, TIMER);

    }


    /**
     * Envia el comentario y lo guarda en la tabla para la sincronizacion
     */
    private void enviaComentario() {
        // Only an exactly empty field is skipped. Text such as " " is not equal to "" and is still
        // saved.
        if(!inputComentario.getText().toString().equals("")) {
            Comentario comentario = new Comentario();
            // A new random UUID keys each comment, and enviado "0" with deleted "0" stores it as a
            // live, unsent record.
            comentario.setClave(UUID.randomUUID().toString());
            comentario.setComentario(inputComentario.getText().toString());
            comentario.setDeleted("0");
            comentario.setEnviado("0");
            comentario.setFecha_hora(helper.fechaActual());
            comentario.setId_calendario("1"); // Hay que tener en cuenta que he hardcodeado esto
            comentario.setId_dispositivo(helper.getIdDispositivo());
            comentario.setTimestamp(helper.fechaActual());

            daoFactory.getDaoComentarios().postComentario(comentario);

            // Refresca con un pequeño retardo
            Handler handler = new Handler();

            // A no-argument Handler posts to the calling UI thread, so the page reloads 600 ms
            // after the local insert.
            handler.postDelayed(new Runnable() {
                public void run() {
                    refreshWeb();
                }
            }, 600);
        }

        // Campo EDTtext

        InputMethodManager imm = (InputMethodManager)context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Hiding the keyboard and clearing the field run whether or not a comment was saved.
        imm.hideSoftInputFromWindow(inputComentario.getWindowToken(), 0);
        inputComentario.setText("");
    }

    /**
     * Abre el dialogo para seleccionar la imagen
     */
    private void subeFoto() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        // Image picker through a chooser; the result returns to onActivityResult with
        // SELECT_IMAGE.
        startActivityForResult(Intent.createChooser(intent,
                "Seleccione una imagen"), SELECT_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled pick or another request code leaves nothing uploaded or stored.
        if (requestCode == SELECT_IMAGE && resultCode == Activity.RESULT_OK) {
            Uri selectedImageUri = data.getData();

            uploadImage(selectedImageUri);
        }
    }

    /**
     * Prepara la imagen para el registros y la envia mediante imageUploader
     * La llama cuando se ha seleccionado una imagen
     * @param selectedImageUri
     */
    private void uploadImage(Uri selectedImageUri) {
        // May be a real file path or, through getPath's fallback, the path that
        // ImageUtilities.copiaImagen returns.
        String selectedPath1 = getPath(selectedImageUri);

        // The same UUID is the upload name and, with ".jpg" appended, the file name stored in the
        // Foto record, so both refer to one image.
        final String nombreFoto = UUID.randomUUID().toString();

        // The upload runs asynchronously and reloads the page in onPostExecute. The rows below are
        // written immediately without waiting for it.
        new ImageUploader(context) {
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                refreshWeb();
            }
        }.execute(selectedPath1, nombreFoto);

        String claveFoto = UUID.randomUUID().toString();
        // idComentario links the records: it becomes Foto.idForanea and the clave of the empty
        // comment inserted below.
        String idComentario = UUID.randomUUID().toString();

        Foto foto = new Foto();
        foto.setClave(claveFoto);
        foto.setTipo("evento");
        foto.setFoto(nombreFoto + ".jpg");
        foto.setIdForanea(idComentario);
        foto.setTimestamp(helper.fechaActual());
        foto.setDeleted("0");
        foto.setIdDispositivo(helper.getIdDispositivo());
        foto.setEnviado("0");

        daoFactory.getDaoFotos().postFoto(foto);

        // Insertamos otro registro en comentarios asociado a la foto
        Comentario comentario = new Comentario();
        // A comment with empty text stands for the photo post in the comments table.
        comentario.setClave(idComentario);
        comentario.setComentario("");
        comentario.setDeleted("0");
        comentario.setEnviado("0");
        comentario.setFecha_hora(helper.fechaActual());
        comentario.setId_calendario("1"); // Hay que tener en cuenta que he hardcodeado esto
        comentario.setId_dispositivo(helper.getIdDispositivo());
        comentario.setTimestamp(helper.fechaActual());

        daoFactory.getDaoComentarios().postComentario(comentario);

        // Refresca con un pequeño retardo
        Handler handler = new Handler();

        // This refresh runs after 600 ms whatever the upload's state; the upload's onPostExecute
        // triggers another one when it finishes.
        handler.postDelayed(new Runnable() {
            public void run() {
                refreshWeb();
            }
        }, 600);

    }

    /**
     * Obtiene la ruta del archivo a partir de la uri
     * @param uri
     * @return
     */
    public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        // Asks the provider for the MediaStore DATA column, the file path behind the URI.
        Cursor cursor = getActivity().managedQuery(uri, projection, null, null, null);
        // A null cursor gives -1, so the test below returns the copy before the cursor is ever
        // dereferenced.
        int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        // Falls back to a copy when the column is missing, there is no row, or the path is null.
        // For example, a URI whose provider has no DATA column gives index -1 and takes the copy.
        if (column_index < 0 || !cursor.moveToFirst() || cursor.getString(column_index) == null) {
            return ImageUtilities.copiaImagen(context, uri);
        }
        return cursor.getString(column_index);
    }



    /**
     * Clase que gestiona el WEBVIEW
     */
    private class MyWebViewClient extends WebViewClient {
        /**
         * Shows the bar at 0 when a page starts and hides it at 100 when it finishes.
         */
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }
        public void onPageFinished(WebView view, String url) {
            progress.setVisibility(View.INVISIBLE);
            progress.setProgress(100);

            super.onPageFinished(view, url);
        }
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progress.setVisibility(View.VISIBLE);
            progress.setProgress(0);

            super.onPageStarted(view, url, favicon);
        }

    }

    /**
     * Clase que modifica la UI del PROGRESS dependiendo del estado del WEBVIEW
     */
    private class MyChromeViewClient extends WebChromeClient {
        public void onProgressChanged(WebView view, int newProgress) {
            // For example, 40 while the bar is hidden makes it visible at 40, and 100 hides it.
            // The value is set in every case.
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
