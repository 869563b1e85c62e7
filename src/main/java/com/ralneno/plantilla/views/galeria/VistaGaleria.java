/*
 * Full-screen gallery activity. It reads the photo list, a streaming flag (default false) and a
 * start index (default 0) from its intent. It then gives the list and the flag to a
 * GaleriaPagerAdapter on a ViewPager and moves to that index. getData must run before setView,
 * because the adapter is built from the fields getData fills.
 */
package com.ralneno.plantilla.views.galeria;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.model.Foto;
import com.ralneno.plantilla.utils.pageradapters.GaleriaPagerAdapter;

import java.util.ArrayList;

/**
 * Galería a pantalla completa: una página por foto del extra "list", empezando en la del extra
 * "index".
 */
public class VistaGaleria extends FragmentActivity {

	ViewPager pager;
	GaleriaPagerAdapter adapter;
	ArrayList<Foto> fotos;
	Boolean streaming;
	int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The no-title feature must be requested before setContentView; Android refuses it once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.view_vista_galeria);

		getData();
		setView();
	}

	@SuppressWarnings("unchecked")
	private void getData() {
		fotos = (ArrayList<Foto>) getIntent().getSerializableExtra("list");
		streaming = getIntent().getBooleanExtra("streaming", false);
		index = getIntent().getIntExtra("index", 0);
	}

	private void setView() {
		pager = (ViewPager) findViewById(R.id.galeria_pager);

		adapter = new GaleriaPagerAdapter(getSupportFragmentManager(), fotos, streaming);
		pager.setAdapter(adapter);
		// ViewPager clamps an index outside the page range to the nearest valid page.
		pager.setCurrentItem(index);
	}
}
