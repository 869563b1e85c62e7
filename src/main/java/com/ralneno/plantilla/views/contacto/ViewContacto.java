/*
 * Shows a company's contact options as a list and opens the matching external app when one is
 * tapped. onCreate first reads every value from the launching intent's extras into fields, then
 * setView builds the list from only the non-empty values, so those two calls must stay in that
 * order. The list holds localized labels. A tap is resolved by comparing the tapped label with the
 * same string resources, which picks one launcher method, and each launcher builds an intent from
 * the one field it needs.
 */
package com.ralneno.plantilla.views.contacto;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.utils.arrayadapters.contacto.ContactoArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewContacto extends ActionBarActivity {

    /**
     * getData fills these eight value fields once, from intent extras with matching keys; any of
     * them is null when its extra is absent.
     */
    String backgroundValue;
    String nombreEmpresaValue;
    String webValue;
    String emailValue;
    String telefonoValue;
    String localizacionValue;
    String paginaFacebookValue;
    String cuentaTwitterValue;

    ListView listView;
    RelativeLayout background;
    ContactoArrayAdapter adapter;
    /**
     * Labels shown in the list, in the same order as the adapter rows, so a row position indexes
     * this list directly.
     */
    List<String> list;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_contacto);
        getData();
        setView();
    }


    /**
     * Every extra is read as a plain string; backgroundValue is a drawable resource name that
     * setBackground resolves later.
     */
    private void getData(){
        Bundle bun = getIntent().getExtras();

        backgroundValue = bun.getString("background");
        nombreEmpresaValue = bun.getString("nombre_empresa");
        webValue = bun.getString("web");
        emailValue = bun.getString("email");
        telefonoValue = bun.getString("telefono");
        localizacionValue = bun.getString("localizacion");
        paginaFacebookValue = bun.getString("pagina_facebook");
        cuentaTwitterValue = bun.getString("cuenta_twitter");


    }

    private void setView(){
        getSupportActionBar().setTitle(nombreEmpresaValue);
        background = (RelativeLayout) findViewById(R.id.contacto_background);
        listView = (ListView) findViewById(R.id.list_contacto);

        list = new ArrayList<>();

        // Each option is added only when its value is neither null nor empty, always in this fixed
        // order, so positions shift: with no phone but an email set, position 0 holds the email
        // label.
        if(telefonoValue!=null && !telefonoValue.equals(""))
            list.add(getString(R.string.contacto_llamar));
        if(emailValue!=null && !emailValue.equals(""))
            list.add(getString(R.string.contacto_correo_electronico));
        if(webValue!=null && !webValue.equals(""))
            list.add(getString(R.string.contacto_web));
        if(localizacionValue!=null && !localizacionValue.equals(""))
            list.add(getString(R.string.contacto_donde_estamos));
        if(paginaFacebookValue!=null && !paginaFacebookValue.equals(""))
            list.add(getString(R.string.contacto_facebook));
        if(cuentaTwitterValue!=null && !cuentaTwitterValue.equals(""))
            list.add(getString(R.string.contacto_twitter));



        adapter = new ContactoArrayAdapter(this, R.layout.item_contacto, list);
        listView.setAdapter(adapter);

        setBackground();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                launchContacto(position);
            }
        });
    }

    private void launchContacto(int position){
        // The position comes from the list's click callback and indexes the list that backs the
        // adapter, so it stays in range.
        String text = list.get(position);

        // Dispatch goes by label text rather than position because positions depend on which
        // values were present; a label that matches none of the resources does nothing.
        if(text.equals(getString(R.string.contacto_llamar))){
            llamarTelefono();
        }
        else if(text.equals(getString(R.string.contacto_correo_electronico))){
            enviarCorreoInfo();
        }
        else if(text.equals(getString(R.string.contacto_web))){
            launchWeb();
        }
        else if(text.equals(getString(R.string.contacto_donde_estamos))){
            launchMap();
        }
        else if(text.equals(getString(R.string.contacto_facebook))){
            launchFacebookPage();
        }
        else if(text.equals(getString(R.string.contacto_twitter))){
            launchTwitter();
        }
    }

    private void llamarTelefono(){
        // ACTION_CALL places the call directly instead of opening the dialer with the number
        // filled in.
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + telefonoValue));
        startActivity(intent);
    }

    private void enviarCorreoInfo(){
        Intent i = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to mail apps; when no app can handle it, the
        // toast below is shown instead.
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{emailValue});
        i.putExtra(Intent.EXTRA_SUBJECT, "App "+getString(R.string.app_name));
        try {
            startActivity(Intent.createChooser(i, "Contacto"));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, getString(R.string.correo_no_configurado),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void launchMap(){
        // Using 0,0 as the point with a q= query asks the maps app to search for the location
        // text, and setPackage limits the intent to that one app package.
        Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + localizacionValue);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        startActivity(mapIntent);
    }

    private void launchWeb(){
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(webValue));
        startActivity(i);
    }

    private void launchFacebookPage(){
        // The stored value is a page name or path appended to the site root.
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.facebook.com/"+paginaFacebookValue)));
    }

    private void launchTwitter(){
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name="+cuentaTwitterValue));
            startActivity(intent);
        }
        catch (Exception e){
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://twitter.com/"+cuentaTwitterValue)));
        }
    }

    private void setBackground(){
        // getIdentifier returns 0 when no drawable has that name, and setBackgroundResource(0)
        // clears the background instead of failing.
        int id=this.getResources().getIdentifier(backgroundValue, "drawable", this.getPackageName());
        background.setBackgroundResource(id);
    }



}
