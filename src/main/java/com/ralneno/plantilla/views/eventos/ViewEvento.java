/*
 * Shows one event as a full-screen header image and title over a two-page pager, with buttons
 * below that switch pages. onCreate reads the event and a comments flag from intent extras before
 * the layout is built. The evento field stays package-visible because fragments hosted here read
 * it from the activity. When the flag is not 1, the tab buttons' container is hidden and the pager
 * adapter is told comments are disabled. Page changes go through the pager whether they come from
 * a swipe or a button, and the pager's listener recolours the buttons.
 */
package com.ralneno.plantilla.views.eventos;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ralneno.laysa.R;
import com.ralneno.plantilla.dao.imagenes.ImageUtilities;
import com.ralneno.plantilla.model.Evento;
import com.ralneno.plantilla.utils.pageradapters.SectionsEventoPagerAdapter;

public class ViewEvento extends ActionBarActivity {

    SectionsEventoPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;

    /**
     * A value of 1 enables the comments page; any other value disables it, including 0 when the
     * extra is missing, since getInt defaults to 0.
     */
    int comentarios;
    Evento evento;

    ImageView header;
    TextView titulo;
    LinearLayout containerSections;

    Button infoTab;
    Button comentarioTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getEvento();
        setView();
    }

    private void getEvento(){
        // Must run before setView, which reads evento for the header and title, and before the
        // pager creates fragments that read this field.
        evento = (Evento) getIntent().getExtras().get("evento");
        comentarios =  getIntent().getExtras().getInt("comentarios");

    }

    private void setView(){
        // The action bar is hidden before setContentView; the title goes into the layout's own
        // text view instead.
        getSupportActionBar().hide();

        setContentView(R.layout.view_evento);

        header = (ImageView) findViewById(R.id.evento_header);
        titulo = (TextView) findViewById(R.id.evento_titulo);

        Boolean comentariosEnabled = false;

        if(comentarios==1){
            comentariosEnabled = true;
        }

        else{
            // Hiding the container hides both tab buttons, which leaves only swiping to move
            // between pages.
            containerSections = (LinearLayout) findViewById(R.id.container_sections);
            containerSections.setVisibility(View.GONE);
        }



        // Create the adapter that will return a fragment for each section.
        mSectionsPagerAdapter = new SectionsEventoPagerAdapter(getSupportFragmentManager(), comentariosEnabled);

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // Only onPageSelected does any work. It runs for swipes and for setCurrentItem calls from
        // the buttons, so the button colours follow the pager either way.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateBottomBar(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });




        infoTab = (Button) findViewById(R.id.boton_info);
        comentarioTab = (Button) findViewById(R.id.boton_comentarios);

        infoTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Indices 0 and 1 are the info and comments pages, matching the cases in
                // updateBottomBar.
                changeTab(0);
            }
        });

        comentarioTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeTab(1);
            }
        });

        loadImageHeader();
        titulo.setText(evento.getTitulo());

    }

    private void changeTab(int tab){
        mViewPager.setCurrentItem(tab);
    }

    private void updateBottomBar(int position){
        // Both buttons turn gray first so that for position 0 or 1 exactly one ends white; any
        // other position leaves both gray.
        infoTab.setTextColor(getResources().getColor(R.color.gray));
        comentarioTab.setTextColor(getResources().getColor(R.color.gray));

        switch (position){
            case 0:
                infoTab.setTextColor(getResources().getColor(R.color.white));
                break;
            case 1:
                comentarioTab.setTextColor(getResources().getColor(R.color.white));
                break;
            default:
                break;
        }
    }

    private void loadImageHeader(){
        String url = "http://backend.example/web/_lib/file/img13/";

        // The event's own image file name is preferred; when it is null or empty, the image of the
        // event's activity is appended instead.
        if(evento.getImagen()!=null && !evento.getImagen().equals(""))
            url+= evento.getImagen();
        else
            url+=evento.getActividad().getImagen();

        // fetch downloads the image into Picasso's cache without a target; the second request then
        // loads the same cleaned URL into the header view.
        Picasso.with(this)
                .load(ImageUtilities.cleanURL(url))
                .fetch();

        Picasso.with(this)
                .load(ImageUtilities.cleanURL(url))
                .into(header);
    }


}
