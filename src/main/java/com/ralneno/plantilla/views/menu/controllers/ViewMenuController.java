/*
 * Base for the main menu screen: a subclass's setView binds up to nine button and label slots plus
 * an unread-message badge, then setContent walks the module list and gives each module's slot a
 * drawable background, a coloured label and a click listener chosen by the module's action string.
 * Each listener builds an Intent from that module's properties and starts the matching screen, or
 * hands off to an external viewer or mail chooser, or toggles looping audio. Chat modules also
 * start a background refresh whose result drives the subclass's badge hooks, so setView must run
 * before setContent.
 */
package com.ralneno.plantilla.views.menu.controllers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.dao.DAOFactory;
import com.ralneno.plantilla.model.GrupoChat;
import com.ralneno.plantilla.utils.InternetConnection;
import com.ralneno.plantilla.utils.configuration.Modulo;
import com.ralneno.plantilla.views.actividades.ViewListActividades;
import com.ralneno.plantilla.views.chat.ViewChatMenu;
import com.ralneno.plantilla.views.chat.ViewDatosUsuario;
import com.ralneno.plantilla.views.contacto.ViewContacto;
import com.ralneno.plantilla.views.eventos.ViewListEventos;
import com.ralneno.plantilla.views.galeria.ViewGaleria;
import com.ralneno.plantilla.views.horarios.ViewHorarios;
import com.ralneno.plantilla.views.ofertas.ViewOfertas;
import com.ralneno.plantilla.views.reservas.ViewReservasInicio;
import com.ralneno.plantilla.views.reservas.ViewReservasLogin;
import com.ralneno.plantilla.views.reservas.ViewReservasRegister;
import com.ralneno.plantilla.views.rss.ViewRSSList;
import com.ralneno.plantilla.views.webview.ViewWeb;
import com.ralneno.plantilla.views.youtube.ViewYoutubeVideos;

import java.util.List;

import org.json.JSONException;

/**
 * Subclasses supply the layout and the badge hooks; the fields are package-private so subclasses
 * in this package can fill them from setView.
 */
public abstract class ViewMenuController {

    Context context;
    Activity activity;
    List<Modulo> moduloList;
    /**
     * Passed to Color.parseColor for every label, so it must be in a form that method accepts,
     * such as "#RRGGBB", or label setup throws IllegalArgumentException.
     */
    String fontColor;

    //region Botones pantallas imagenes
    View button1;
    View button2;
    View button3;
    View button4;
    View button5;
    View button6;
    View button7;
    View button8;
    View button9;
    TextView label1;
    TextView label2;
    TextView label3;
    TextView label4;
    TextView label5;
    TextView label6;
    TextView label7;
    TextView label8;
    TextView label9;

    /**
     * Badge views, driven only from the chat branch of setConfigurationToView through the abstract
     * hooks.
     */
    TextView mensajesNoLeidos;
    RelativeLayout mensajesNoLeidosContainer;
    String registro;
    //endregion

    ImageButton settings;

    //region Musica
    MediaPlayer mediaPlayer;
    //endregion

    DAOFactory daoFactory;

    public ViewMenuController(Activity activity, Context context, List<Modulo> moduloList, String fontColor, String registro) {
        this.activity = activity;
        this.context = context;
        this.moduloList = moduloList;
        this.fontColor = fontColor;
        this.registro = registro;

        // One factory built here is shared by the chat refresh and the customer lookup in
        // launchRegistroCliente.
        daoFactory = new DAOFactory(context);
    }

    /**
     * Must set the layout and fill the slot and badge fields before setContent runs, because
     * setContent and the chat refresh dereference them.
     */
    public abstract void setView();

    public void setContent(){
        // Slots follow each module's location, not its list position; a location outside 1 to 9
        // matches no case and is skipped, and when two modules share a location the later one
        // overwrites the slot's text, background and listener.
        for(int i=0; i<moduloList.size(); i++){

            Modulo modulo = moduloList.get(i);
            int localizacion = Integer.valueOf(modulo.getLocalizacion());
            switch (localizacion){
                case 1:
                    setConfigurationToViewTextView(modulo, button1, label1);
                    break;
                case 2:
                    setConfigurationToViewTextView(modulo, button2, label2);
                    break;
                case 3:
                    setConfigurationToViewTextView(modulo, button3, label3);
                    break;
                case 4:
                    setConfigurationToViewTextView(modulo, button4, label4);
                    break;
                case 5:
                    setConfigurationToViewTextView(modulo, button5, label5);
                    break;
                case 6:
                    setConfigurationToViewTextView(modulo, button6, label6);
                    break;
                case 7:
                    setConfigurationToViewTextView(modulo, button7, label7);
                    break;
                case 8:
                    setConfigurationToViewTextView(modulo, button8, label8);
                    break;
                case 9:
                    setConfigurationToViewTextView(modulo, button9, label9);
                    break;
            }
        }
    }

    /**
     * For slots that carry a label: the button gets its background and listener first, then the
     * label gets the module's text in the menu font colour.
     */
    public void setConfigurationToViewTextView(final Modulo modulo, View button, TextView textView){
        setConfigurationToView(modulo, button);

        textView.setText(modulo.getTexto());
        textView.setTextColor(Color.parseColor(fontColor));
    }

    public void setConfigurationToView(final Modulo modulo, View button) {

        // The drawable is found by the name from getImagen; when no drawable has that name
        // getIdentifier returns 0, and setBackgroundResource(0) leaves the view without a
        // background.
        button.setBackgroundResource(activity.getResources().getIdentifier(
                modulo.getImagen(), "drawable", activity.getPackageName()));

        // Action strings are compared exactly, case included; an action matching none of the
        // branches keeps its background but gets no click listener.
        if(modulo.getAccion().equals("galeria")){
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchGaleria(modulo);
                }
            });
        }else if(modulo.getAccion().equals("actividades")){
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchActividades(modulo);
                }
            });
        }else if(modulo.getAccion().equals("html")){
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchWebView(modulo);
                }
            });
        }else if(modulo.getAccion().equals("url")){
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchWebURL(modulo);
                }
            });
        }else if(modulo.getAccion().equals("eventos")){
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchEventos(modulo);
                }
            });
        }else if(modulo.getAccion().equals("mail")){
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchMail(modulo);
                }
            });
        }else if(modulo.getAccion().equals("pagina_facebook")){
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchFacebookPage(modulo);
                }
            });
        }else if(modulo.getAccion().equals("lista_rss")){
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchRSSView(modulo);
                }
            });
        }else if(modulo.getAccion().equals("contacto")){
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchContacto(modulo);
                }
            });
        }else if(modulo.getAccion().equals("sonidos")){
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchSonidos(modulo);
                }
            });
        }else if(modulo.getAccion().equals("horarios")){
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchHorarios(modulo);
                }
            });
        }else if(modulo.getAccion().equals("chat")){
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchChat(modulo);
                }
            });

            // Actualiza los mensajes en segundo plano y muestra el total de no leídos
            new AsyncTask<Void, Void, Void>(){
                @Override
                protected Void doInBackground(Void... params) {
                    // Any failure during the refresh is swallowed so that onPostExecute still
                    // counts from what the chat DAO already holds.
                    try {
                        daoFactory.getDaoChat().updateMensajes();
                    }catch (Exception e){

                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // Runs on the UI thread after the refresh and sums each group's unread value:
                    // groups with 2, 0 and 3 give 5, which shows the badge with 5, while a total
                    // of 0 hides it.
                    List<GrupoChat> grupoChatList = daoFactory.getDaoChat().getGruposChat();
                    int counter = 0;
                    for(int i=0;i<grupoChatList.size();i++)
                        counter = counter + Integer.valueOf(grupoChatList.get(i).getNoLeidos());
                    if(counter>0)
                        setNoLeidosMensaje(counter);
                    else
                        hideNoLeidosMessage();
                }
            }.execute();
        }else if(modulo.getAccion().equals("ofertas")){
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchOfertas(modulo);
                }
            });
        }else if(modulo.getAccion().equals("reservas")){
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchReservas(modulo);
                }
            });
        }else if(modulo.getAccion().equals("registrocliente")) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchRegistroCliente(modulo);
                }
            });

        }else if(modulo.getAccion().equals("youtube")){
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchCanalYoutube(modulo);
                }
            });
        }
    }

    /**
     * Every launcher copies keys from the module's properties into extras inside one try; the
     * first missing or mistyped key throws JSONException and skips the remaining extras, yet the
     * screen is still started with those already added.
     */
    private void launchActividades(Modulo modulo) {
        Intent intent = new Intent(activity, ViewListActividades.class);
        try {
            intent.putExtra("cabecera", modulo.getProperties().getInt("cabecera"));
            intent.putExtra("cabecera_imagen", modulo.getProperties().getString("cabecera_imagen"));
            intent.putExtra("fondo_celda", modulo.getProperties().getString("fondo_celda"));
            intent.putExtra("tipo_item", modulo.getProperties().getInt("tipo_item"));
        }catch (JSONException e){
            e.printStackTrace();
        }
        activity.startActivity(intent);
    }

    private void launchGaleria(Modulo modulo){
        Intent intent = new Intent(activity, ViewGaleria.class);
        int streamingValue = 0;
        try {
            streamingValue = modulo.getProperties().getInt("streaming");
            intent.putExtra("fotos", modulo.getProperties().getString("fotos"));
        }catch (JSONException e){
            e.printStackTrace();
        }

        // Turns the integer flag into a boolean: 0 gives false and any other value, such as 1 or
        // 2, gives true; if streaming could not be read the variable stays 0, so false.
        if(streamingValue==0)
            intent.putExtra("streaming", false);
        else
            intent.putExtra("streaming", true);

        activity.startActivity(intent);
    }

    private void launchWebView(Modulo modulo){
        Intent intent = new Intent(activity, ViewWeb.class);
        try {
            intent.putExtra("url", modulo.getProperties().getString("url"));
        }catch (JSONException e){
            e.printStackTrace();
        }
        activity.startActivity(intent);
    }

    private void launchWebURL(Modulo modulo){
        String url = null;
        String interno = "";
        try {
            url = modulo.getProperties().getString("url");
            interno = modulo.getProperties().getString("interno");
        }catch (JSONException e){
            e.printStackTrace();
        }
        // "0" hands the address to an external viewer through ACTION_VIEW; any other value,
        // including the empty default left when interno is missing, loads it inside ViewWeb.
        if(interno.equals("0")){
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            activity.startActivity(i);
        }else{
            Intent intent = new Intent(activity, ViewWeb.class);
            intent.putExtra("url", url);
            activity.startActivity(intent);
        }
    }

    private void launchEventos(Modulo modulo){
        Intent intent = new Intent(activity, ViewListEventos.class);
        try {
            intent.putExtra("cabecera", modulo.getProperties().getInt("cabecera"));
            intent.putExtra("cabecera_imagen", modulo.getProperties().getString("cabecera_imagen"));
            intent.putExtra("fondo_celda", modulo.getProperties().getString("fondo_celda"));
            intent.putExtra("tipo_item", modulo.getProperties().getInt("tipo_item"));
            intent.putExtra("tipo_lista", modulo.getProperties().getInt("tipo_lista"));

            intent.putExtra("comentarios", modulo.getProperties().getInt("comentarios"));
        }catch (JSONException e){
            e.printStackTrace();
        }
        activity.startActivity(intent);
    }

    private void launchMail(Modulo modulo){
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        // The MIME type marks the content as an email message for the chooser; the subject is the
        // app's name and the single recipient comes from the mail property.
        i.setType("message/rfc822");
        try {
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{modulo.getProperties().getString("mail")});
        }catch (JSONException e){
            e.printStackTrace();
        }
        i.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        try {
            // If no installed app can take the intent, the ActivityNotFoundException is caught and
            // a toast is shown instead.
            activity.startActivity(Intent.createChooser(i, "Enviar correo"));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, "No está configurado el correo electrónico", Toast.LENGTH_SHORT).show();
        }
    }

    private void launchFacebookPage(Modulo modulo){
        try {
            // getPackageInfo throws when that package is not installed; that, or a missing
            // id_pagina, falls through to opening the page's web address with ACTION_VIEW.
            activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("fb://profile/" + modulo.getProperties().getString("id_pagina"))));
        }catch(Exception e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.facebook.com/" + modulo.getProperties().getString("id_pagina"))));
            }catch (JSONException e1){
                e1.printStackTrace();
            }
        }
    }

    private void launchRSSView(Modulo modulo){
        // The RSS list opens only when a connection is available; otherwise a toast says a
        // connection is needed and nothing is started.
        if(InternetConnection.checkInternetConnection(context)){
            Intent intent = new Intent(activity, ViewRSSList.class);
            try {
                intent.putExtra("cabecera", modulo.getProperties().getInt("cabecera"));
                intent.putExtra("url", modulo.getProperties().getString("url"));
                intent.putExtra("cabecera_imagen", modulo.getProperties().getString("cabecera_imagen"));
                intent.putExtra("fondo_celda", modulo.getProperties().getString("fondo_celda"));
            }catch (JSONException e){
                e.printStackTrace();
            }
            activity.startActivity(intent);
        }else{
            Toast.makeText(context, R.string.necesaria_la_conexion, Toast.LENGTH_SHORT).show();
        }
    }

    private void launchContacto(Modulo modulo) {

        Intent intent = new Intent(activity, ViewContacto.class);
        try {
            intent.putExtra("background", modulo.getProperties().getString("background"));
            intent.putExtra("nombre_empresa", modulo.getProperties().getString("nombre_empresa"));
            intent.putExtra("web", modulo.getProperties().getString("web"));
            intent.putExtra("email", modulo.getProperties().getString("email"));
            intent.putExtra("telefono", modulo.getProperties().getString("telefono"));

            intent.putExtra("localizacion", modulo.getProperties().getString("localizacion"));
            intent.putExtra("pagina_facebook", modulo.getProperties().getString("pagina_facebook"));
            intent.putExtra("cuenta_twitter", modulo.getProperties().getString("cuenta_twitter"));
        }catch (JSONException e){
            e.printStackTrace();
        }
        activity.startActivity(intent);

    }

    private void launchSonidos(Modulo modulo){
        // The first tap creates a looping player for the raw resource and starts it; later taps
        // reuse that same player, pausing it when it is playing and resuming it when it is paused.
        if(mediaPlayer==null){
            int resID = context.getResources().getIdentifier("la_madruga", "raw", context.getPackageName());
            mediaPlayer = MediaPlayer.create(context, resID);
            mediaPlayer.setLooping(true);
            mediaPlayer.setVolume(100, 100);
            mediaPlayer.start();
        }else if(mediaPlayer.isPlaying()){
            mediaPlayer.pause();
        }else{
            mediaPlayer.start();
        }
    }

    private void launchHorarios(Modulo modulo) {
        Intent intent = new Intent(activity, ViewHorarios.class);
        try {
            intent.putExtra("numero_dias", modulo.getProperties().getInt("numero_dias"));
            intent.putExtra("fondo_celda", modulo.getProperties().getString("fondo_celda"));
            // The property max_dias_antelacion_reserva is passed under the extra name
            // maxDiasAntelacionReserva, so the two names differ.
            intent.putExtra("maxDiasAntelacionReserva", modulo.getProperties().getInt("max_dias_antelacion_reserva"));
        }catch (JSONException e){
            e.printStackTrace();
        }
        activity.startActivity(intent);
    }

    private void launchChat(Modulo modulo){
        Intent intent = new Intent(activity, ViewChatMenu.class);
        try {
            // This button path passes the cell and chat backgrounds, which the badge path through
            // launchChats does not.
            intent.putExtra("fondo_celda",  modulo.getProperties().getString("fondo_celda"));
            intent.putExtra("fondo_chat",   modulo.getProperties().getString("fondo_chat"));
        }catch (JSONException e){
            e.printStackTrace();
        }
        activity.startActivity(intent);
    }

    private void launchOfertas(Modulo modulo){
        Intent intent = new Intent(activity, ViewOfertas.class);
        try {
            intent.putExtra("cabecera",         modulo.getProperties().getInt("cabecera"));
            intent.putExtra("cabecera_imagen",  modulo.getProperties().getString("cabecera_imagen"));
            intent.putExtra("fondo_celda",      modulo.getProperties().getString("fondo_celda"));
        }catch (JSONException e){
            e.printStackTrace();
        }
        activity.startActivity(intent);
    }

    private void launchReservas(Modulo modulo) {
        Intent intent = new Intent(activity, ViewReservasInicio.class);
        try {
            intent.putExtra("cabecera", modulo.getProperties().getInt("cabecera"));
            intent.putExtra("cabecera_imagen", modulo.getProperties().getString("cabecera_imagen"));
            intent.putExtra("fondo", modulo.getProperties().getString("fondo"));
        }catch (JSONException e){
            e.printStackTrace();
        }
        activity.startActivity(intent);
    }

    private void launchRegistroCliente(Modulo modulo) {
        // Guards the customer lookup below, which needs a factory.
        if(daoFactory==null)
            daoFactory = new DAOFactory(context);

        Intent intent;

        // With no customer stored for this device the login screen opens; with one stored, the
        // register screen opens, and both get the same three extras.
        if(daoFactory.getDaoClientes().getClienteFromDispositivo()==null)
            intent = new Intent(activity, ViewReservasLogin.class);
        else
            intent = new Intent(activity, ViewReservasRegister.class);

        try {
            intent.putExtra("cabecera", modulo.getProperties().getInt("cabecera"));
            intent.putExtra("cabecera_imagen", modulo.getProperties().getString("cabecera_imagen"));
            intent.putExtra("fondo", modulo.getProperties().getString("fondo"));
        }catch (JSONException e){
            e.printStackTrace();
        }
        activity.startActivity(intent);
    }

    private void launchCanalYoutube(Modulo modulo) {
        Intent intent = new Intent(activity, ViewYoutubeVideos.class);
        try {
            intent.putExtra("canal", modulo.getProperties().getString("canal"));
        }catch (JSONException e){
            e.printStackTrace();
        }
        activity.startActivity(intent);
    }

    /**
     * Opens the user-data screen; it is started from context, not from activity.
     */
    public void launchSettings() {
        context.startActivity(new Intent(context, ViewDatosUsuario.class));
    }

    /**
     * Badge hooks invoked from the chat refresh on the UI thread; implementations act on the views
     * their setView bound.
     */
    abstract void hideNoLeidosMessage();
    abstract void launchChats();
    abstract void setNoLeidosMensaje(int number);

}
