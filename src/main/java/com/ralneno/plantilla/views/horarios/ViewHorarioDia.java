/*
 * Shows one day's list of schedule entries and offers actions for a tapped entry. Data comes
 * either straight from the constructor fields or, after recreation, from the arguments bundle in
 * getData, which also records whether there is an internet connection. Tapping a row opens a
 * dialog whose options map by position to launchInfo, launchLlamar and, when allowed,
 * launchReservar; each of these dismisses the dialog afterwards. launchLlamar reads the bundled
 * config_menu.json through loadJSONFromAsset and buildModulo to find the phone number to dial.
 */
package com.ralneno.plantilla.views.horarios;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.model.Horario;
import com.ralneno.plantilla.utils.InternetConnection;
import com.ralneno.plantilla.utils.arrayadapters.horario.HorarioArrayAdapter;
import com.ralneno.plantilla.utils.arrayadapters.horario.HorarioArrayAdapterTextoHorarioBuffer;
import com.ralneno.plantilla.utils.arrayadapters.horario.HorarioDetalleArrayAdapter;
import com.ralneno.plantilla.utils.configuration.Modulo;
import com.ralneno.plantilla.views.actividades.ViewActividadSimple;
import com.ralneno.plantilla.views.chat.ViewChatMenu;
import com.ralneno.plantilla.views.horarios.reservas.ViewReservaHorario;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ViewHorarioDia extends Fragment {

	Context context;
	View view;
	int indexDia;
	List<Horario> horariosDia;
	HashMap<String, String> dictBackground;
	String fondoCelda;
	HorarioArrayAdapter adapter;
	ListView listView;
	Dialog detallesDialog;
	Boolean hasConnection;
	
	/**
	 * Data is passed through the constructor and kept in the arguments too, from which getData
	 * reads it when the system recreates the fragment through the empty constructor.
	 */
	@SuppressLint("ValidFragment")
	public ViewHorarioDia(int indexDia, List<Horario> horariosDia, HashMap<String, String> dictBackground, String fondoCelda) {
		this.indexDia = indexDia;
		this.horariosDia = horariosDia;
		this.dictBackground = dictBackground;
		this.fondoCelda = fondoCelda;
		Bundle arguments = new Bundle();
		arguments.putInt("indexDia", indexDia);
		// The list is copied into an ArrayList because putSerializable needs a Serializable value,
		// and the List type alone is not one.
		arguments.putSerializable("horariosDia", new ArrayList<Horario>(horariosDia));
		arguments.putSerializable("dictBackground", dictBackground);
		arguments.putString("fondoCelda", fondoCelda);
		setArguments(arguments);
	}
	
	public ViewHorarioDia() {
		
	}
	
	public static ViewHorarioDia newInstance(int indexDia, List<Horario> horariosDia, HashMap<String, String> dictBackground, String fondoCelda) {
    	return new ViewHorarioDia(indexDia, horariosDia, dictBackground, fondoCelda);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_horario_dia, container, false);
		
		context = getActivity();
		
		getData();
		setView();
		
		return view;
	}


	
	@SuppressWarnings("unchecked")
	private void getData() {
		// A null horariosDia means the empty constructor was used, as when the system recreates
		// the fragment, so the fields are restored from the arguments. Otherwise the constructor
		// values are kept.
		if (horariosDia == null && getArguments() != null) {
			indexDia = getArguments().getInt("indexDia");
			horariosDia = (List<Horario>) getArguments().getSerializable("horariosDia");
			dictBackground = (HashMap<String, String>) getArguments().getSerializable("dictBackground");
			fondoCelda = getArguments().getString("fondoCelda");
		}
		// This is checked once per view creation, and the RESERVAR option in the dialog depends on
		// this snapshot.
		hasConnection = InternetConnection.checkInternetConnection(context);
	}
	
	private void setView() {
		listView = (ListView) view.findViewById(R.id.list_horarios);

		adapter = new HorarioArrayAdapterTextoHorarioBuffer(getActivity(), R.layout.item_horario, horariosDia, dictBackground, fondoCelda);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				launchDetallesHorario(position);
			}

		});		
	}
	
	
	private void launchDetallesHorario(int position) {
		
		final Horario horario = horariosDia.get(position);
		
	    detallesDialog = new Dialog(context);
	    detallesDialog.setContentView(R.layout.dialog_horario_detalles);
	    detallesDialog.setTitle("Detalles");

	    ListView listHorarioDetalles = (ListView) detallesDialog.findViewById(R.id.list_horario_detalles);
	    
	    List<String> detalles = new ArrayList<String>();
	    detalles.add("INFO");
	    detalles.add("LLAMAR");
	    // RESERVAR is offered only for entries whose getAceptaReservas is 1 while a connection was
	    // present at view creation, so when shown its position is 2.
	    if (horario.getAceptaReservas() == 1 && hasConnection) {
	    	detalles.add("RESERVAR");
    	}
	    
	    HorarioDetalleArrayAdapter adapterDetalle = new HorarioDetalleArrayAdapter(context, R.layout.item_horario_detalles, detalles);
	    listHorarioDetalles.setAdapter(adapterDetalle);
	    
	    listHorarioDetalles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				if (position == 0) {
					launchInfo(horario);
				} else if (position == 1) {
					launchLlamar();
				} else if (position == 2) {
					// The connection is checked again at tap time because it may have dropped
					// after the dialog's options were chosen.
					if (InternetConnection.checkInternetConnection(context)) {
						launchReservar(horario);
					} else {
						Toast.makeText(context, getString(R.string.necesaria_la_conexion), Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	    
	    detallesDialog.show();
	}
	
	
	private void launchInfo(Horario horario) {
		// The dialog is dismissed whether the activity starts or the attempt throws.
		try {
			Intent intent = new Intent(context, ViewActividadSimple.class);
			intent.putExtra("actividad", horario.getActividad());
			
			startActivity(intent);
			
			detallesDialog.dismiss();
			
		} catch (Exception e) {
			detallesDialog.dismiss();
		}
	}

	private void launchChat() {
		startActivity(new Intent(context, ViewChatMenu.class));
		detallesDialog.dismiss();
	}

	private void launchLlamar() {
		try {
			JSONObject jsonObject = new JSONObject(loadJSONFromAsset());
			
			JSONArray mods = jsonObject.getJSONArray("modulos");
			
			// Scans the modules in order and dials the phone property of the first one whose
			// action is "contacto". If none matches, nothing is started.
			for (int i = 0 ; i < mods.length() ; i++) {
				JSONObject mod = mods.getJSONObject(i);
				
				Modulo modulo = buildModulo(mod);
				
				if (modulo.getAccion().equals("contacto")) {
					// ACTION_CALL places the call directly and needs the CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL);
					intent.setData(Uri.parse("tel:"+ modulo.getProperties().getString("telefono")));
					
					startActivity(intent);
					
					break;
				}
			}
		} catch (Exception e) {
		}
		
		// This line is reached whether or not a number was found and whether or not the
		// configuration parsed, because every exception above is caught.
		detallesDialog.dismiss();
	}
	
	public String loadJSONFromAsset() {
        String json = null;
        try {
    
            InputStream is = context.getAssets().open("config_menu.json");
    
            // available() is taken as the asset size, and the bytes are read in one call and then
            // decoded as UTF-8. On an IOException the method returns null.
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
	
	private Modulo buildModulo(JSONObject mod) throws JSONException {
		// All six keys must be present; a missing one throws JSONException, which launchLlamar
		// catches.
		Modulo modulo = new Modulo();
		modulo.setLocalizacion(mod.getString("localizacion"));
		modulo.setIdLocalizacion(mod.getString("id_localizacion"));
		modulo.setImagen(mod.getString("imagen"));
		modulo.setTexto(mod.getString("texto"));
		modulo.setAccion(mod.getString("accion"));
		modulo.setProperties(mod.getJSONObject("properties"));
		
		return modulo;
	}
	
	
	private void launchReservar(Horario horario) {
		try {
			Intent intent = new Intent(context, ViewReservaHorario.class);
			intent.putExtra("horario", horario);
			// The cast requires the hosting activity to be ViewHorarios, whose
			// maxDiasAntelacionReserva is passed to the reservation screen as "difference".
			intent.putExtra("difference", ((ViewHorarios) getActivity()).maxDiasAntelacionReserva);
			
			startActivity(intent);
			
		} catch (Exception e) {
		}
		
		detallesDialog.dismiss();
	}

	
}
