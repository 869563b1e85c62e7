/*
 * Displays a single photo in a fragment and lets the user drag it with one finger and pinch-zoom
 * it with two. newInstance puts the photo and the streaming flag into the arguments, and getData
 * reads them back when onCreateView runs. setView then loads the image from a URL or a drawable
 * and sets a starting matrix. The touch listener edits the shared matrix: each gesture saves the
 * current matrix and a reference point, and every move rebuilds the matrix from that saved copy.
 */
package com.ralneno.plantilla.views.galeria;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.FloatMath;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.ralneno.laysa.R;
import com.ralneno.plantilla.dao.imagenes.ImageUtilities;
import com.ralneno.plantilla.model.Foto;

public class VistaGaleriaImagen extends Fragment {
	
	View view;
	
	ImageView image;
	
	Matrix matrix = null;
	Matrix savedMatrix = null;
	
	PointF startPoint = null;
	PointF midPoint = null;

	float oldDist = 1f;
	
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    
    int width;
	int height;
	
    /**
     * Gesture state: DRAG after the first finger touches, ZOOM once a second finger lands far
     * enough away, and NONE when any finger lifts.
     */
    int mode = NONE;

    Foto foto;
    
    Boolean streaming;
    
    
    public static VistaGaleriaImagen newInstance(Foto foto, Boolean streaming) {
    	VistaGaleriaImagen view = new VistaGaleriaImagen();
    	
    	Bundle args = new Bundle();
    	args.putSerializable("foto", foto);
    	args.putBoolean("streaming", streaming);
    	
    	view.setArguments(args);
    	
    	return view;
    }
    
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_galeria_fotos_item, container, false);
		
		getData();
		setView();
		
		return view;
	}
	

	private void getData() {
		Bundle args = getArguments();
		
		foto = (Foto) args.get("foto");
		streaming = args.getBoolean("streaming");
	}
	
	@SuppressLint("FloatMath") private void setView() {
		matrix = new Matrix();
	    savedMatrix = new Matrix();
	    
	    startPoint = new PointF();
	    midPoint = new PointF();
	    
	    Bitmap bitmap = null;
	    
		image = (ImageView) view.findViewById(R.id.galeria_imagen);
		if (streaming) {
			try {
				Picasso.with(getActivity()).load(ImageUtilities.cleanURL(foto.getFoto())).into(image);
			} catch (Exception e) {
			}
			
        } else {
        	int resID = getActivity().getResources().getIdentifier(foto.getFoto(), "drawable", getActivity().getPackageName());
			bitmap = BitmapFactory.decodeResource(getActivity().getResources(), resID);
        	image.setImageResource(resID);
        }
		
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		
		// In streaming mode there is no local bitmap to offset by
		int x = 0;
		int y = 0;
		if (bitmap != null) {
			// With the picture doubled by the scale below, this offset centers it, e.g. a
			// 400-pixel-wide bitmap on a 1080-pixel display gives x = 140, so the 800-pixel image
			// spans 140 to 940.
			x = (width / 2) - bitmap.getWidth();
			y = (height / 2) - bitmap.getHeight();
		}
		
		// midPoint is still (0,0) here, so the scale is about the top-left corner and the
		// translation then places the result.
		matrix.postScale(2f, 2f, midPoint.x, midPoint.y);
		matrix.postTranslate(x, y);
		
		image.setImageMatrix(matrix);
		
		image.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageView view = (ImageView) v;
				
				// Masking drops the pointer index bits, so secondary-pointer down and up events
				// match their constants.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						savedMatrix.set(matrix);
						startPoint.set(event.getX(), event.getY());
						mode = DRAG;
						break;
						
					case MotionEvent.ACTION_POINTER_DOWN:
						oldDist = spacing(event);
						// Fingers closer than 10 pixels are ignored, which also keeps oldDist away
						// from zero before it is used as a divisor.
						if (oldDist > 10f) {
							savedMatrix.set(matrix);
							midPoint(midPoint, event);
							mode = ZOOM;
						}
						
						break;
						
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_POINTER_UP:
						mode = NONE;
						break;
						
					case MotionEvent.ACTION_MOVE:
						if (mode == DRAG) {
							// Restoring the saved matrix first means the translation is the total
							// movement since touch-down. For example, moving from (100,100) to
							// (130,90) gives (30,-10), rather than a sum of per-event steps.
							matrix.set(savedMatrix);
							matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
						} else if (mode == ZOOM) {
							float newDist = spacing(event);
							if (newDist > 10f) {
								matrix.set(savedMatrix);
								// This is the ratio of the current to the starting finger
								// distance, e.g. 150 over 100 scales by 1.5 about the point
								// between the fingers.
								float scale = newDist / oldDist;
								matrix.postScale(scale, scale, midPoint.x, midPoint.y);
							}
						}
						
						break;
				}
				
				view.setImageMatrix(matrix);
				// Returning true consumes the event, so the rest of the gesture keeps arriving
				// here.
				return true;
			}
			
			@SuppressLint("FloatMath") private float spacing(MotionEvent event) {
				float x = event.getX(0) - event.getX(1);
				float y = event.getY(0) - event.getY(1);
				return FloatMath.sqrt(x * x + y * y);
			}
			
			private void midPoint(PointF point, MotionEvent event) {
				float x = event.getX(0) + event.getX(1);
				float y = event.getY(0) + event.getY(1);
				point.set(x / 2, y / 2);
			}
		});
	}
	
}
