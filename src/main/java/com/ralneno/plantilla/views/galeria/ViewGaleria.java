/*
 * Shows a grid of photo thumbnails and opens a full gallery at the tapped photo. onCreate reads
 * the intent extras through getData. In local mode the comma-separated "fotos" extra becomes Foto
 * items named after drawables, and setView builds the grid at once. In streaming mode a
 * FotoSearcherController runs, and its onPostExecute fills fotos and then calls setView. setView
 * keeps listaBotones in the same order as fotos, which launchGallery relies on to turn a tapped
 * button into an index.
 */
package com.ralneno.plantilla.views.galeria;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.ralneno.laysa.R;
import com.ralneno.plantilla.dao.DAOFactory;
import com.ralneno.plantilla.dao.fotos.FotoSearcherController;
import com.ralneno.plantilla.dao.imagenes.ImageUtilities;
import com.ralneno.plantilla.model.Foto;

import java.util.ArrayList;
import java.util.List;

public class ViewGaleria extends Activity {

	DAOFactory daoFactory;
	String fotosValue;
	public ArrayList<Foto> fotos;
	
	Boolean streaming;
	
	LinearLayout container;
	
	ArrayList<LinearLayout> containers;
	ArrayList<ImageButton> listaBotones;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
         
		getData();
		// In streaming mode fotos is still unset here, so the grid is built later from the search
		// callback instead.
		if (!streaming) {
			setView();
		}
	}

	
	private void getData() {
		streaming = getIntent().getExtras().getBoolean("streaming");
		
		fotosValue = getIntent().getExtras().getString("fotos");
		
		if (!streaming) {
			daoFactory = new DAOFactory(this);
			getFotosFromJSONValue();
		} else {
			new FotoSearcherController() {
				
				@Override
				protected void onPostExecute(List<Foto> result) {
					super.onPostExecute(result);
					fotos = (ArrayList<Foto>) result;
					
					setView();
				}
				
			}.execute("");
		}
	}
	
	
	private void getFotosFromJSONValue(){
		fotos = new ArrayList<Foto>();
		
		String[] fotosArray = fotosValue.split(",");
		
		for(int i = 0 ; i < fotosArray.length ; i++){
			// Extensions are removed so the names can be looked up as drawable resources, e.g.
			// "a.jpg,b.png" yields "a" and "b". replace drops every occurrence, not only a
			// trailing one.
			String fotoSource = fotosArray[i].replace(".jpg", "").replace(".png", "");
			Foto item = new Foto();
			item.setFoto(fotoSource);
			fotos.add(item);
		}
	}
	
	
	private void setView() {
		setContentView(R.layout.view_galeria);
		
		containers = new ArrayList<LinearLayout>();
		listaBotones = new ArrayList<ImageButton>();
		
		container = (LinearLayout) findViewById(R.id.imagenes_container);
		
        final int imagesPerRow = 4;
		
		for (int i = 0 ; i < fotos.size() ; i++) {
			final ImageButton image = new ImageButton(this);
	        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(loadDP(70), loadDP(70));
	        params.leftMargin = 5;
	        params.rightMargin = 5;
	        params.topMargin = 5;
	        params.bottomMargin = 5;
	        image.setLayoutParams(params);
	        
	        image.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					launchGallery(image);
				}
			});
	        
	        
	        
	        if (streaming) {
	        	try {
	        		Picasso.with(this).load(ImageUtilities.cleanURL(fotos.get(i).getFoto())).into(image);
				} catch (Exception e) {
				}
	        	
	        } else {
	        	// getIdentifier returns 0 when no drawable has that name.
	        	int resID = getResources().getIdentifier(fotos.get(i).getFoto(), "drawable", getPackageName());
	        	image.setImageResource(resID);
	        }
	        
	        listaBotones.add(image);
	        
	        // Every fourth button starts a new horizontal row and the rest go into the last row,
	        // e.g. six photos give rows holding indexes 0-3 and 4-5.
	        if (i % imagesPerRow == 0) {
	        	LinearLayout c = new LinearLayout(this);
	        	c.setOrientation(LinearLayout.HORIZONTAL);
	        	c.setPadding(5, 5, 5, 5);
	        	c.addView(image);
	        	containers.add(c);
	        	container.addView(c);
	        } else {
	        	LinearLayout c = containers.get(containers.size()-1);
	        	c.addView(image);
	        }
		}
	}
	
	private void launchGallery(ImageButton image) {
		Intent intent = new Intent(this, VistaGaleria.class);
		// The button's position in listaBotones equals its photo's position in fotos, since both
		// lists were filled in the same loop.
		int index = listaBotones.indexOf(image);
		
		intent.putExtra("streaming", streaming);
		intent.putExtra("index", index);
		intent.putExtra("list", fotos);
		
		startActivity(intent);
	}
	
	private int loadDP(int dp) {
		float scale = getResources().getDisplayMetrics().density;
		// Converts dp to pixels rounded to the nearest whole value, e.g. 70 dp at density 2.0
		// gives 140.5, which the cast turns into 140.
		return (int) (dp * scale + 0.5f);
	}
	
}
