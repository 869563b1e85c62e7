/*
 * Shows the attendees of one schedule's next session. The device's user can sign up or cancel, and
 * an admin can add named entries or remove any entry. onCreate runs getData, which reads the
 * device user, the Horario and a day limit from the intent extras, works out the session date and
 * starts a background load; setView then wires the widgets, and the load's onPostExecute fills the
 * list through setListView. Each add or remove first edits listReserva and refreshes the adapter,
 * then a background DAO call returns the server's list, which updateList copies back in. isIn,
 * fechaReserva, difference and listReserva are shared state across these steps.
 */
package com.ralneno.plantilla.views.horarios.reservas;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.ralneno.laysa.R;
import com.ralneno.plantilla.dao.DAOFactory;
import com.ralneno.plantilla.dao.imagenes.ImageUtilities;
import com.ralneno.plantilla.model.Horario;
import com.ralneno.plantilla.model.Reserva;
import com.ralneno.plantilla.model.Usuario;
import com.ralneno.plantilla.utils.FechaTransformer;
import com.ralneno.plantilla.utils.PlantillaApplication;
import com.ralneno.plantilla.utils.arrayadapters.horario.ReservaHorarioArrayAdapter;
import com.ralneno.plantilla.views.chat.ViewDatosUsuario;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ViewReservaHorario extends ActionBarActivity {

	Usuario usuario;
	ProgressDialog progressDialog;
	TextView titulo, disponibles;
	ImageView header;
	EditText reservaAdminNombre;
	ListView listView;
	Button reservaMeApunto, reservaAdminApuntar;
	LinearLayout adminPanelControl, userPanelControl;
	ImageButton reservaEstrella;
	DAOFactory daoFactory;
	Horario horario;
	Reserva reserva;
	Dialog dialog;
	ReservaHorarioArrayAdapter adapter;
	List<Reserva> listReserva;
	/**
	 * isIn is true while the device user's own entry is in the list; it picks the star icon and
	 * whether launchMeApunto adds or removes. isAdmin is set once in getData.
	 */
	Boolean isIn = false, isAdmin, hasChanged = false;
	String fechaReserva;
	/**
	 * difference is the day count to the next session, rewritten by every getFechaSesion call.
	 * maxNumDiasDiferenciaReserva comes from the "difference" extra; Bundle.getInt gives 0 when
	 * that extra is absent.
	 */
	int difference = 0, maxNumDiasDiferenciaReserva = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_reserva_horario);
		getData();
		setView();
	}
	
	private void getData() {
		// This dialog stays up until setListView runs after the load.
		progressDialog = ProgressDialog.show(this, "", getString(R.string.cargando_asistentes));
		daoFactory = new DAOFactory(this);
		usuario = daoFactory.getDaoUsuario().getUsuarioFromDispositivo();
		// Only the exact string "1" makes the user an admin; any other value means a normal user.
		if (usuario.getAdmin().equals("1")) {
			isAdmin = true;
		}
		else {
			isAdmin = false;
		}
		Bundle bundle = getIntent().getExtras();
		horario = (Horario) bundle.get("horario");
		maxNumDiasDiferenciaReserva = bundle.getInt("difference");
		// The date must be set before the task starts, because doInBackground reads this field;
		// the call also sets difference.
		fechaReserva = getFechaSesion();
		new AsyncTask<Void, Void, List<Reserva>>() {
			@Override
			protected List<Reserva> doInBackground(Void... params) {
				return daoFactory.getDaoHorario().getReservasFromHorario(horario, fechaReserva);
			}
			// This runs on the UI thread after onCreate has already run setView, so listView and
			// disponibles are found by then.
			protected void onPostExecute(List<Reserva> result) {
				super.onPostExecute(result);
				listReserva = result;
				setListView();
			}
		}.execute();
	}

	private void setView() {
		getSupportActionBar().hide();
		titulo = (TextView) findViewById(R.id.reserva_titulo);
		disponibles = (TextView) findViewById(R.id.reserva_disponibles);
		header = (ImageView) findViewById(R.id.reserva_header);
		reservaMeApunto = (Button) findViewById(R.id.reserva_favoritos);
		reservaEstrella = (ImageButton) findViewById(R.id.reserva_estrella);
		listView = (ListView) findViewById(R.id.reserva_personas);
		adminPanelControl = (LinearLayout) findViewById(R.id.reserva_admin_control);
		userPanelControl = (LinearLayout) findViewById(R.id.reserva_action_usuario);
		reservaAdminNombre = (EditText) findViewById(R.id.reserva_admin_nombre);
		reservaAdminApuntar = (Button) findViewById(R.id.reserva_admin_apuntar);
		// setContent needs titulo and reservaEstrella to be looked up first.
		setContent();
		// The button and the star share one listener, so both toggle the user's own booking.
		OnClickListener onclick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				launchMeApunto();
			}
		};
		reservaMeApunto.setOnClickListener(onclick);
		reservaEstrella.setOnClickListener(onclick);
		// Admins see only the admin panel and other users only the user panel.
		if (isAdmin) {
            userPanelControl.setVisibility(View.GONE);
        }
        else {
        	adminPanelControl.setVisibility(View.GONE);
        }
		reservaAdminApuntar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Names of two characters or fewer are ignored without a message; "Al" adds
				// nothing, "Ana" is added.
				if (reservaAdminNombre.getText().toString().length() > 2) {
					addToReservasAdmin();
				}
			}
		});
	}
	
	private void setContent() {
		titulo.setText(horario.getTitulo());
		// isIn is still false here, so the star starts off until setListView finds the user in the
		// loaded list.
		setFavoritoState();
		loadImageHeader();
	}
	
	private void setFavoritoState() {
		if (isIn) {
			reservaEstrella.setImageResource(R.drawable.favorito_on);
		}
		else {
			reservaEstrella.setImageResource(R.drawable.favorito_off);
		}
	}
	
	@SuppressWarnings("deprecation")
	private void loadImageHeader() {
		String url = "http://media.example/web/_lib/file/img13/" + horario.getActividad().getImagen();
		// fetch loads the image into Picasso's cache and the second call shows it in header; both
		// use the same cleaned URL.
		Picasso.with(this).load(ImageUtilities.cleanURL(url)).fetch();
		Picasso.with(this).load(ImageUtilities.cleanURL(url)).into(header);
	}
	
	private void launchMeApunto() {
		// A user with an empty name gets a message, this screen closes, and the user-data screen
		// opens instead.
		if (usuario.getNombre().equals("")) {
			Toast.makeText(ViewReservaHorario.this, getString(R.string.sin_nombre), Toast.LENGTH_LONG).show();
			finish();
			startActivity(new Intent(this, ViewDatosUsuario.class));
		}
		else {
			if (isIn == false) {
				addToReservas();
			}
			else {
				removeReserva();
			}
		}
	}

	private void setListView() {
		// The adapter is built once around listReserva, so later changes must mutate that same
		// list and notify the adapter.
		if (adapter == null) {
			adapter = new ReservaHorarioArrayAdapter(this, R.layout.item_horario_reserva, listReserva);
		}
		listView.setAdapter(adapter);
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// The user is matched by getClave. Entries with no usuario are names added by an admin and
		// never match.
		for (int i = 0; i < listReserva.size(); i++) {
			Reserva reserva = listReserva.get(i);
			if (reserva.getUsuario() != null) {
				if (reserva.getUsuario().getClave().equals(usuario.getClave())) {
					isIn = true;
					setFavoritoState();
					break;
				}
			}
		}
		if (isAdmin) {
			// Only admins get the tap-to-remove handler on list rows.
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					removeReservaAsAdmin(position);
				}
			});
		}
		// The counter shows the current count against horario's maximum, for example "4 de 10".
		disponibles.setText(listReserva.size() + " de " + horario.getMaximoNumero());
	}
	
	private void addToReservas() {
		// Every booking change sets the application's reservation-changed flag before anything
		// else.
		PlantillaApplication plantillaApplication = (PlantillaApplication) getApplication();
        plantillaApplication.setCambioReserva(true);
		progressDialog = ProgressDialog.show(this, "", getString(R.string.reserva_tramitando));
		// getFechaSesion recalculates difference from the current time before the check below.
		String fechaSesion = getFechaSesion();
		// A difference of 7 only happens when today is the schedule's weekday, so the session is
		// today and booking is allowed. For example, with a limit of 3, a difference of 5 is
		// refused and 7 is allowed.
		if (difference > maxNumDiasDiferenciaReserva && difference != 7) {
			progressDialog.dismiss();
			Toast.makeText(this, getString(R.string.no_puedes_reservar), Toast.LENGTH_SHORT).show();
		}
		else {
			// The screen is updated at once; updateList later replaces the list with the server's
			// copy.
			isIn = true;
			setFavoritoState();
			final Reserva reserva = new Reserva();
			reserva.setUsuario(usuario);
			reserva.setHorario(horario);
			listReserva.add(reserva);
			adapter.notifyDataSetChanged();
			// The field keeps this date so that a later removeReserva sends the same date.
			fechaReserva = fechaSesion;
			this.reserva = reserva;
			disponibles.setText(listReserva.size() + " de " + horario.getMaximoNumero());
			new AsyncTask<Void, Void, List<Reserva>>() {
				@Override
				protected List<Reserva> doInBackground(Void... params) {
					return daoFactory.getDaoHorario().addToReservas(horario, reserva, fechaReserva, isAdmin);
				}
				protected void onPostExecute(List<Reserva> result) {
					super.onPostExecute(result);
					updateList(result);
				}
			}.execute();
		}
	}
	
	private void addToReservasAdmin() {
	    PlantillaApplication plantillaApplication = (PlantillaApplication) getApplication();
        plantillaApplication.setCambioReserva(true);
		String fechaSesion = getFechaSesion();
		if (difference > maxNumDiasDiferenciaReserva && difference != 7) {
			Toast.makeText(this, getString(R.string.no_puedes_reservar), Toast.LENGTH_SHORT).show();
		}
		else {
			isIn = !isIn;
			setFavoritoState();
			final Reserva reserva = new Reserva();
			// The entry carries only a name and no usuario, so removeReservaAsAdmin shows this
			// name when it is removed.
			reserva.setNombre(reservaAdminNombre.getText().toString());
			reserva.setHorario(horario);
			listReserva.add(reserva);
			adapter.notifyDataSetChanged();
			// This local copy shadows the field, so admin additions leave the field fechaReserva
			// unchanged.
			final String fechaReserva = fechaSesion;
			new AsyncTask<Void, Void, List<Reserva>>() {
				@Override
				protected List<Reserva> doInBackground(Void... params) {
					return daoFactory.getDaoHorario().addToReservas(horario, reserva, fechaReserva, isAdmin);
				}
				protected void onPostExecute(List<Reserva> result) {
					super.onPostExecute(result);
					updateList(result);
				}
			}.execute();
			// The counter counts the local entry at once, before the server answers.
			disponibles.setText(listReserva.size() + " de " + horario.getMaximoNumero());
			reservaAdminNombre.setText("");
			// After the name field is cleared, the keyboard is hidden.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(reservaAdminNombre.getWindowToken(), 0);
		}
	}
	
	private void removeReserva() {
	    PlantillaApplication plantillaApplication = (PlantillaApplication) getApplication();
        plantillaApplication.setCambioReserva(true);
		// updateList closes this dialog when the delete returns; if nothing matched, it is closed
		// at the end of this method.
		progressDialog = ProgressDialog.show(this, "", getString(R.string.reserva_cancelando));
		for (int i = 0; i < listReserva.size(); i++) {
			final Reserva reserva = listReserva.get(i);
			reserva.setHorario(horario);
			if (reserva.getUsuario() != null) {
				if (reserva.getUsuario().getClave().equals(usuario.getClave())) {
					// The entry is removed by index and the loop breaks at once, so no shifted
					// index is visited.
					listReserva.remove(i);
					adapter.notifyDataSetChanged();
					isIn = false;
					setFavoritoState();
					this.reserva = reserva;
					disponibles.setText(listReserva.size() + " de " + horario.getMaximoNumero());
					new AsyncTask<Void, Void, List<Reserva>>() {
						@Override
						protected List<Reserva> doInBackground(Void... params) {
							// The date sent is the field value: the next session's date from
							// getData, or the date computed by the last addToReservas call.
							return daoFactory.getDaoHorario().deleteReserva(horario, reserva, fechaReserva);
						}
						protected void onPostExecute(List<Reserva> result) {
							super.onPostExecute(result);
							updateList(result);
						}
					}.execute();
					break;
				}
			}
		}
		// isIn is still true only when no entry matched; then no delete was sent and the dialog is
		// closed here.
		if (isIn) {
			progressDialog.dismiss();
		}
	}
	
	private void removeReservaAsAdmin(final int position) {
	    PlantillaApplication plantillaApplication = (PlantillaApplication) getApplication();
        plantillaApplication.setCambioReserva(true);
        // The dialog is kept in a field so that both button listeners can dismiss it.
        dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_reserva_eliminar);
		// The entry is captured when the dialog opens, and the delete removes that same entry.
		final Reserva reserva = listReserva.get(position);
		TextView header = (TextView) dialog.findViewById(R.id.reserva_eliminar_text);
		Button eliminar = (Button) dialog.findViewById(R.id.reserva_eliminar_aceptar);
		Button cancelar = (Button) dialog.findViewById(R.id.reserva_eliminar_cancelar);
		String nombre = "";
		// User entries show the user's name; admin-added entries show their stored name.
		if (reserva.getUsuario() != null) {
			nombre = reserva.getUsuario().getNombre();
		}
		else {
			nombre = reserva.getNombre();
		}
		header.setText(getString(R.string.vas_a_eliminar) + " " + nombre);
		eliminar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The entry is removed by object, not by position, so it is the same entry the
				// dialog showed.
				listReserva.remove(reserva);
				adapter.notifyDataSetChanged();
				// The result of the admin delete is discarded, so the list is not reloaded from
				// the server and the counter uses the local list.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						daoFactory.getDaoHorario().deleteReservaAsAdmin(horario, reserva, fechaReserva);
						return null;
					}
				}.execute();
				disponibles.setText(listReserva.size() + " de " + horario.getMaximoNumero());
			}
		});
		cancelar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Date (yyyy-MM-dd) of the schedule's next session, worked out as ViewHorarios does. Leaves in
	 * difference the number of days until it.
	 */
	private String getFechaSesion() {
		Calendar calendarHorario = Calendar.getInstance();
		Date date = null;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd").parse(horario.getFechaInicio());
		} 
		catch (ParseException e) {
			e.printStackTrace();
		}
		calendarHorario.setTime(date);
		// Both weekdays go through the same FechaTransformer mapping, so subtracting one from the
		// other gives a day gap.
		int dayOfWeekHorario = FechaTransformer.getCurrentDayOfWeek(calendarHorario.get(Calendar.DAY_OF_WEEK));
		Calendar calendarActual = Calendar.getInstance();
		int dayOfWeekActual = FechaTransformer.getCurrentDayOfWeek(calendarActual.get(Calendar.DAY_OF_WEEK));
		/* Si la fecha del dispositivo es anterior, puede o bien coincidir la semana o bien ser una semana anterior.
		 * En ese caso se le compara con el dia de la semana del horario */
		if (calendarActual.before(calendarHorario)) {
			// Worked example: today's value is 2 and the schedule's value is 5, so the difference
			// is 3. A schedule whose start falls in a later week on an earlier weekday counts to
			// that weekday of the next week.
			difference = (dayOfWeekHorario - dayOfWeekActual + 7) % 7;
		}
		/* Si el dia actual es posterior al dia del horario la diferencia será "7 - (valor del dia actual - valor del dia del horario)" */
		else if (calendarActual.after(calendarHorario)) {
			// Worked example: the schedule started on a day whose value is 2 and today's value is
			// 5, so 7 - (5 - 2) = 4 days until the next occurrence; with a later weekday, the
			// days until it this week.
			difference = dayOfWeekHorario > dayOfWeekActual ? dayOfWeekHorario - dayOfWeekActual : 7 - (dayOfWeekActual - dayOfWeekHorario);
		}
		// Days are added only below 7, so a difference of 7 keeps today's date. For example, a
		// difference of 3 on the 10th gives the 13th.
		if (difference < 7) {
			calendarActual.add(Calendar.DAY_OF_YEAR, difference);
		}
		// The same yyyy-MM-dd pattern used for parsing formats the date that is sent to the DAO
		// calls.
		return new SimpleDateFormat("yyyy-MM-dd").format(calendarActual.getTime());
	}

	private void updateList(List<Reserva> listReservas) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// The contents are copied into the existing list rather than replacing the reference,
		// because the adapter holds that list object.
		listReserva.clear();
		for (int i = 0; i < listReservas.size(); i++) {
			listReserva.add(listReservas.get(i));
		}
		adapter.notifyDataSetChanged();
		disponibles.setText(listReserva.size() + " de " + horario.getMaximoNumero());
	}
	
}
