/*
 * Builds the start menu from the bundled config_menu.json asset and starts the work each launch
 * needs. onCreate fixes the order: getData starts the version check and the one-time device
 * transfer, then parses the asset into fields and a Modulo list; setView turns tipo_entrada into a
 * layout controller fed with those values; setImages decorates that layout; registrarUsuario
 * registers the device and connects to GCM. With a network connection, the version check ends in
 * getConfigApp, after any version updates have been passed to the helper.
 */
package com.ralneno.plantilla.views.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.dao.DAOFactory;
import com.ralneno.plantilla.dao.sincronizacion.SincronizationHelper;
import com.ralneno.plantilla.dao.sincronizacion.controller.GetVersionController;
import com.ralneno.plantilla.dao.sincronizacion.controller.GetVersionUpdatesController;
import com.ralneno.plantilla.utils.ControllerErrorReporting;
import com.ralneno.plantilla.utils.GCMHelper;
import com.ralneno.plantilla.utils.InternetConnection;
import com.ralneno.plantilla.utils.VersionChecker;
import com.ralneno.plantilla.utils.configuration.Modulo;
import com.ralneno.plantilla.views.menu.controllers.ViewMenu4BotonesController;
import com.ralneno.plantilla.views.menu.controllers.ViewMenu6BotonesController;
import com.ralneno.plantilla.views.menu.controllers.ViewMenu9BotonesController;
import com.ralneno.plantilla.views.menu.controllers.ViewMenuBotonesCirculoController;
import com.ralneno.plantilla.views.menu.controllers.ViewMenuBotonesImagenesController;
import com.ralneno.plantilla.views.menu.controllers.ViewMenuController;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewMenu extends Activity {

	/**
	 * Filled in the order of the asset's "modulos" array and handed whole to the chosen
	 * controller.
	 */
	List<Modulo> listaModulos;

	ImageView imageTop;
	ImageView imageLeft;
	ImageView imageRight;
	ImageView imageBottom;
	RelativeLayout background;
	ViewMenuController viewMenuController;
	/**
	 * Image flags read verbatim from the asset; setImages acts only on the exact value "si".
	 */
	String resourceImageTop, resourceImageLeft, resourceImageRight, resourceImageBottom, resourceImageBackground;
	String repiteBackground, colorFuente;
	/**
	 * Value of tipo_entrada; it picks the controller in setView, and 4 skips setImages. It stays 0
	 * if the asset fails to parse before it is read.
	 */
	int tipoVistaMenu;
	SincronizationHelper helper;
	/**
	 * Created on first need by checkRegistered or getConfigApp, whichever runs first, then shared
	 * by both.
	 */
	DAOFactory daoFactory;
    ProgressDialog progressDialog;
    /**
     * Passed to every controller; the six- and nine-button controllers hide their settings button
     * when it equals "0".
     */
    String registro;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before any setContentView call, which happens inside setView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must precede setView, which builds the controller from tipoVistaMenu, listaModulos,
		// colorFuente and registro.
		getData();
		setView();
		// setImages looks views up in the layout the controller just installed, so it has to
		// follow setView; type 4 skips it.
		if (tipoVistaMenu != 4) {
			setImages();
		}
		registrarUsuario();
	}
	
	


	private void getData() {
		// Both only start asynchronous work, so the parsing below does not wait for them.
		checkVersion();
		checkRegistered();
		try {
			this.listaModulos = new ArrayList<>();
			// A malformed asset throws JSONException, which is only logged; fields assigned before
			// the failure keep their values and the rest stay unset.
			JSONObject jsonObject = new JSONObject(loadJSONFromAsset());
			tipoVistaMenu = jsonObject.getInt("tipo_entrada");
			resourceImageTop = jsonObject.getString("image_top");
			resourceImageLeft = jsonObject.getString("image_left");
			resourceImageRight = jsonObject.getString("image_right");
			resourceImageBottom = jsonObject.getString("image_bottom");
			resourceImageBackground = jsonObject.getString("image_background");
			repiteBackground = jsonObject.getString("repite_background");
			colorFuente = jsonObject.getString("color_fuente");
			registro = jsonObject.getString("registro");
			JSONArray modulos = jsonObject.getJSONArray("modulos");
			// A module missing a key throws out of buildModulo and ends the loop: earlier modules
			// stay in the list, later ones are dropped.
			for (int i = 0; i < modulos.length(); i++) {
				JSONObject modulo = modulos.getJSONObject(i);
				this.listaModulos.add(buildModulo(modulo));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the whole asset with a single read into a buffer sized by available() and decodes it
	 * as UTF-8; returns null after logging if opening or reading fails.
	 */
	public String loadJSONFromAsset() {
        String json;
        try {
            InputStream is = getAssets().open("config_menu.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

	
	private void setView() {
		// Mapping: 0 gives ViewMenu4BotonesController, 1 ViewMenu6BotonesController, 2
		// ViewMenu9BotonesController, 3 ViewMenuBotonesCirculoController and 4
		// ViewMenuBotonesImagenesController. For example, "tipo_entrada": 2 selects the
		// nine-button controller. The activity serves as both the Activity and the Context
		// argument.
		switch(tipoVistaMenu){
			case 0:
				viewMenuController = new ViewMenu4BotonesController(this, this, listaModulos, colorFuente, registro);
				break;
			case 1:
				viewMenuController = new ViewMenu6BotonesController(this, this, listaModulos, colorFuente, registro);
				break;
			case 2:
				viewMenuController = new ViewMenu9BotonesController(this, this, listaModulos, colorFuente, registro);
				break;
			case 3:
				viewMenuController = new ViewMenuBotonesCirculoController(this, this, listaModulos, colorFuente, registro);
				break;
			case 4:
				viewMenuController = new ViewMenuBotonesImagenesController(this, this, listaModulos, colorFuente, registro);
				break;
		}
		// setView installs the layout and binds its views, so it runs before setContent.
		viewMenuController.setView();
		viewMenuController.setContent();
	}

	private void setImages() {
		background = (RelativeLayout) findViewById(R.id.background);
		imageTop = (ImageView) findViewById(R.id.image_header);
		imageLeft = (ImageView) findViewById(R.id.image_left);
		imageRight = (ImageView) findViewById(R.id.image_right);
		imageBottom = (ImageView) findViewById(R.id.image_bottom);

		// Each slot changes only when its flag is exactly "si"; otherwise the view keeps what the
		// layout gives it.
		if (resourceImageTop.equals("si")) {
			setImageToResource(imageTop, R.drawable.image_top);
		}
		if (resourceImageLeft.equals("si")) {
			setImageToResource(imageLeft, R.drawable.image_left);
		}
		if (resourceImageRight.equals("si")) {
			setImageToResource(imageRight, R.drawable.image_right);
		}
		if (resourceImageLeft.equals("si")) {
			setImageToResource(imageLeft, R.drawable.image_left);
		}
		if (resourceImageBottom.equals("si")) {
			setImageToResource(imageBottom, R.drawable.image_bottom);
		}
		if (resourceImageBackground.equals("si")) {
			// A value of "no" stretches the drawable as a plain background; any other value tiles
			// it on both axes through a repeating BitmapDrawable.
			if (repiteBackground.equals("no")) {
				background.setBackgroundResource(R.drawable.image_background);
			} else {
				BitmapDrawable navigationBackground = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.image_background));
				navigationBackground.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				background.setBackgroundDrawable(navigationBackground);
			}
		}
	}

	/**
	 * Also forces the view visible, so the image shows even if the layout starts the view hidden.
	 */
	private void setImageToResource(ImageView imageView, int resource) {
		imageView.setImageResource(resource);
		imageView.setVisibility(View.VISIBLE);
	}

	/**
	 * All six keys are required: a missing key, or a "properties" value that is not an object,
	 * throws JSONException back to getData.
	 */
	private Modulo buildModulo(JSONObject modulo) throws JSONException {
		Modulo mod = new Modulo();
		mod.setLocalizacion(modulo.getString("localizacion"));
		mod.setIdLocalizacion(modulo.getString("id_localizacion"));
		mod.setImagen(modulo.getString("imagen"));
		mod.setTexto(modulo.getString("texto"));
		mod.setAccion(modulo.getString("accion"));
		mod.setProperties(modulo.getJSONObject("properties"));
		return mod;
	}

	/**
	 * A JSONException from registerDevice is only logged; the GCM connection below is attempted
	 * either way.
	 */
	private void registrarUsuario() {
		SincronizationHelper sincronizationHelper = new SincronizationHelper(this);
		try {
			sincronizationHelper.registerDevice();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		GCMHelper gcmHelper = new GCMHelper(this, this);
		gcmHelper.connectToGCM();
	}

    /**
     * Skipped entirely without a connection. Otherwise it initialises the helper once with the
     * database name, reads the local version and asks the server for its version in a background
     * task. getConfigApp is reached only from that task's callbacks.
     */
    private void checkVersion() {
        if (InternetConnection.checkInternetConnection(this)) {
            if (helper == null) {
                helper = new SincronizationHelper(this);
                helper.initHelperClass(getString(R.string.database_name));
            }
            final int currentVersion = helper.getVersionApp();
            new GetVersionController() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected void onPostExecute(final Integer i) {
                    super.onPostExecute(i);
                    // Example: with local version 3 and server version 5, updates are downloaded
                    // starting from 3. The resulting list and 5 are then passed to executeUpdates
                    // before config is refreshed. Equal versions refresh config directly.
                    if (currentVersion != i) {

                        progressDialog = ProgressDialog.show(ViewMenu.this, "", getResources().getString(R.string.cargando));
                        // Descargamos versiones nuevas
                        new GetVersionUpdatesController() {
                            @Override
                            protected void onPostExecute(List<String> strings) {
                                super.onPostExecute(strings);
                                if(progressDialog.isShowing())
                                    progressDialog.dismiss();

                                helper.executeUpdates(strings, i);
                                getConfigApp();

                            }
                        }.execute(currentVersion);
                    }else{
						Log.e("actualizo", "esta OK");
						getConfigApp();
					}

                }
            }.execute();

            new VersionChecker(this) {
                // No utilizamos el resultado de esta comprobación
                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    super.onPostExecute(aBoolean);
                }
            }.execute();

        }

        // Si no hay internet no comprobamos la versión de la app
    }

    /**
     * Non-cancelable prompt: "Actualizar" opens the store page through launchActualizar, and
     * "Continuar" just closes the dialog.
     */
    private void showNewAppVersion(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

// set title
        alertDialogBuilder.setTitle("Nueva versi\u00f3n disponible");

// set dialog message
        alertDialogBuilder
                .setMessage("Por favor, actualice a la \u00faltima versi\u00f3n en Google Play. Es posible que algunas nuevas funcionalidades" +
                        " afecten a su versi\u00f3n actual en el caso de no hacerlo.")
                .setCancelable(false)
                .setPositiveButton("Actualizar",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        launchActualizar();
                    }
                })
                .setNegativeButton("Continuar",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });

// create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

// show it
        alertDialog.show();
    }

    private void launchActualizar(){
        final Intent actualizar = new Intent(Intent.ACTION_VIEW);
        actualizar.setData(Uri.parse("market://details?id=" + getApplicationContext().getPackageName()));
        startActivity(actualizar);
    }

    /**
     * The flag is committed synchronously before the transfer task starts, so later launches skip
     * the transfer whatever its outcome.
     */
    private void checkRegistered() {

			SharedPreferences prefs = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
			if (!prefs.getBoolean(getString(R.string.preference_check_registered), false)) {
				if (daoFactory == null)
					daoFactory = new DAOFactory(this);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(getString(R.string.preference_check_registered), true);
				editor.commit();
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... unused) {
						daoFactory.getDaoUsuario().traspasaDispositivoToCliente();
						return null;
					}
				}.execute();
			}

    }

	/**
	 * Starts the config sync on a background AsyncTask and starts error reporting right after,
	 * without waiting for the sync to finish.
	 */
	private void getConfigApp() {
		Log.e("actualizando", "cfg");


		// Actualizamos APP-CONFIG

		if (daoFactory == null)
			daoFactory = new DAOFactory(this);

		new AsyncTask<Void, Void, Void>(){
			@Override
			protected Void doInBackground(Void... unused) {
				daoFactory.getDaoConfig().sincronizaConfig();
				return null;
			}
		}.execute();


		// Activamos el sistema de detección de errores
		new ControllerErrorReporting(this).execute();

	}
}
