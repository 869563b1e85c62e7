package com.ralneno.plantilla.views.horarios;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.dao.DAOFactory;
import com.ralneno.plantilla.model.Actividad;
import com.ralneno.plantilla.model.Horario;
import com.ralneno.plantilla.utils.FechaTransformer;
import com.ralneno.plantilla.utils.InternetConnection;
import com.ralneno.plantilla.utils.PlantillaApplication;
import com.ralneno.plantilla.utils.pageradapters.SectionsHorarioPagerAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ViewHorarios extends ActionBarActivity implements ActionBar.TabListener {

	ActionBar actionBar;
	
	SectionsHorarioPagerAdapter mSectionsPagerAdapter;

	ViewPager mViewPager;
	
	List<Horario> allHorarios;
	List<Actividad> actividadList;

	DAOFactory daoFactory;

	ProgressDialog progressDialog;

	int numDias, maxDiasAntelacionReserva;
	String fondoCelda;
	
	SharedPreferences preferences;
	Boolean showingFavoritos;
	MenuItem favoritoMenu;	// Referencia al icono de la vista (para poder cambiarlo)
	
	HashMap<String, String> dictBackground;
	
	int downloadedActividades = 0;
	
	PlantillaApplication plantillaApplication;
	
	Boolean first = true;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_horario);

		plantillaApplication = (PlantillaApplication) getApplication();
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		// Data is reloaded on the first start and whenever the application flag says a reservation
		// changed. The flag is reset right after, so only a later change triggers the next reload.
		if(first || plantillaApplication.getCambioReserva()){
			getData();
			// Ponemos a false para poder detectar si se ha modificado
			plantillaApplication.setCambioReserva(false);
			first = false;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_horario, menu);
		//Actualizar el menu de favoritos
		favoritoMenu = menu.findItem(R.id.action_favoritos);
		favoritoMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				updateFavoritoStatus();
				// Returning false lets the normal menu handling continue after the toggle.
				return false;
			}
		});
		// showingFavoritos is read here, so getData must have run in onStart before the menu is
		// created.
		if(!showingFavoritos) favoritoMenu.setIcon(R.drawable.ic_action_not_important);
		else favoritoMenu.setIcon(R.drawable.ic_action_important);

		return true;
	}

	public void updateFavoritoStatus(){
		showingFavoritos = !showingFavoritos; 
		List<Horario> auxHorarios;
		if(showingFavoritos){
			favoritoMenu.setIcon(R.drawable.ic_action_important);
			// The list is cleared and refilled in place, not replaced, because the pager adapter
			// holds this same list object.
			allHorarios.clear();

			auxHorarios = daoFactory.getDaoHorario().getFavoritosHorarios();
		} else{
			favoritoMenu.setIcon(R.drawable.ic_action_not_important);
			allHorarios.clear();

			auxHorarios = daoFactory.getDaoHorario().getAllHorarios();
		}
		for(int i =0; i<auxHorarios.size();i++){
			allHorarios.add(auxHorarios.get(i));
		}
		// The choice is saved so that getData starts in the same mode next time.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("horarios_fav", showingFavoritos);
		editor.commit();
		mSectionsPagerAdapter.notifyDataSetChanged();
	}

	private void getData(){
		preferences = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
		showingFavoritos = preferences.getBoolean("horarios_fav", false);
		
		daoFactory = new DAOFactory(this);

		progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.cargando));

		if(!showingFavoritos){
			allHorarios = daoFactory.getDaoHorario().getAllHorarios();
		} else{
			allHorarios = daoFactory.getDaoHorario().getFavoritosHorarios();
		}

		// The calling intent must supply these extras; getExtras() is used without a null check.
		numDias = getIntent().getExtras().getInt("numero_dias");
		fondoCelda = getIntent().getExtras().getString("fondo_celda");
		maxDiasAntelacionReserva = getIntent().getExtras().getInt("maxDiasAntelacionReserva");
				
		new AsyncTask<String, Void, String>(){

			@Override
			protected String doInBackground(String... params) {

				daoFactory.getDaoActividades().sincronizaActividades();

				daoFactory.getDaoHorario().sincronizaHorarios();
				
				return null;
			}
			
			@Override
			protected void onPostExecute(String s){
				super.onPostExecute(s);

				List<Horario> auxAllHorarios;
				if(!showingFavoritos){
					auxAllHorarios = daoFactory.getDaoHorario().getAllHorarios();
				} else{
					auxAllHorarios = daoFactory.getDaoHorario().getFavoritosHorarios();
				}

				// Comprobar si ha habido cambios en los horarios. 
				// Suponiendo que no ha habido cambios de horario durante la ejecución de la aplicación simplemente restamos el número de los anteriores con el actual teniendo en cuenta si mostramos favoritos o no.
				if(auxAllHorarios.size() != allHorarios.size()){
					// The list is refilled in place so the adapter, which was built with this same
					// list object, sees the new contents.
					allHorarios.clear();
					for(int i = 0; i<auxAllHorarios.size();i++){
						allHorarios.add(auxAllHorarios.get(i));
					}
				
					getActividades();
					mSectionsPagerAdapter.notifyDataSetChanged();
				}
				if(progressDialog.isShowing()) progressDialog.dismiss();
			}

		}.execute();

		// This first pass uses local data, so the screen can be built before the background sync
		// above finishes.
		List<Horario> auxAllHorarios;
		if(!showingFavoritos){
			auxAllHorarios = daoFactory.getDaoHorario().getAllHorarios();
		} else{
			auxAllHorarios = daoFactory.getDaoHorario().getFavoritosHorarios();
		}

		// Comprobar si ha habido cambios en los horarios. 
		// Suponiendo que no ha habido cambios de horario durante la ejecución de la aplicación simplemente restamos el número de los anteriores con el actual teniendo en cuenta si mostramos favoritos o no.
		if(auxAllHorarios.size() != allHorarios.size()){
			allHorarios.clear();
			for(int i = 0; i<auxAllHorarios.size();i++){
				allHorarios.add(auxAllHorarios.get(i));
			}
		
		}


		// Hashmap que se pasa al adaptador para los fondos de las actividades
		dictBackground = new HashMap<String, String>();

		getActividades();

		setView();
	}

	private void getActividades(){
		// The loading dialog is only closed here once there is at least one schedule. With an
		// empty list it stays open until the sync ends.
		if(allHorarios.size() > 0){
			// Si se han descargado los horarios quitar la carga
			if(progressDialog.isShowing()) progressDialog.dismiss();
		}
		if(actividadList == null)
			actividadList = new ArrayList<Actividad>();
		else{
			actividadList.clear();
		}
		
		// Builds the distinct activities by key, keeping the first occurrence. The inner search
		// makes this quadratic in the number of schedules.
		for(int i =0; i<allHorarios.size(); i++){
			Actividad actividad = allHorarios.get(i).getActividad();
			Boolean existe = false;
			for(int j = 0; j<actividadList.size();j++){
				if(actividadList.get(j).getClave().equals(actividad.getClave())){
					existe = true;
					break;
				}
			}
			if(!existe) actividadList.add(actividad);
		}

		// Actualizar objetos horario con los asistentes ya reservados
		if(InternetConnection.checkInternetConnection(this)){
			for(int i = 0; i<allHorarios.size(); i++){
				final Horario horario = allHorarios.get(i);

				// Si el horario no acepta reservas no hacemos la consulta
				if(horario.getAceptaReservas() == 1){
					Calendar calendar = Calendar.getInstance();
					Date date = null;
					try {
						date = new SimpleDateFormat("yyyy-MM-dd").parse(horario.getFechaInicio());
					} catch (ParseException e) {
						e.printStackTrace();
					} catch (java.text.ParseException e) {
						e.printStackTrace();
					}
					calendar.setTime(date);
					int dayOfWeekHorario = FechaTransformer.getCurrentDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK));

					Calendar now = Calendar.getInstance();
					int dayOfWeekNow = FechaTransformer.getCurrentDayOfWeek(now.get(Calendar.DAY_OF_WEEK));

					int difference = 0;
					// Worked example with day indices: now is 3 and the schedule date is later
					// with index 5, so difference is 2. If the date is past with index 2,
					// difference is 7 - (3 - 2) = 6, the same weekday next week. A past date on
					// today's weekday gives 7. An exact match of both instants leaves it at 0.
					if(now.before(calendar)){
						// Si hoy es un jueves y la reserva se realiza para un lunes
						// lunes - jueves < 0, así que es el lunes de la semana siguiente
						difference = (dayOfWeekHorario - dayOfWeekNow + 7) % 7;
					} else if(now.after(calendar)){
						// Si hoy es un jueves y la reserva se realiza para un miercoles
						// dayOfWeekNow - dayOfWeekHorario != difference en este caso
						difference = dayOfWeekHorario > dayOfWeekNow ? dayOfWeekHorario - dayOfWeekNow : 7 - (dayOfWeekNow - dayOfWeekHorario);
					}
					
					// When difference is 7 the date is not shifted, so the reservation date sent
					// is today's.
					if(difference < 7){
						now.add(Calendar.DAY_OF_YEAR, difference);
					}
					final String fechaReserva = new SimpleDateFormat("yyyy-MM-dd").format(now.getTime());

					// Solo vamos a estudiar las opciones posibles desde hoy -> 0 a maxDiasAntelacionReserva en cuestion de días. Tenemos también el caso en el que la reserva será dentro de una semana (7 días)
					if((difference >= 0 && difference <= maxDiasAntelacionReserva) || difference == 7){
						new AsyncTask<Void, Void, Integer>(){

							@Override
							protected Integer doInBackground(Void... params) {
								return daoFactory.getDaoHorario().getAsistentes(horario, fechaReserva);
							}

							@Override
							protected void onPostExecute(Integer integer){
								super.onPostExecute(integer);
								// Actualizar el valor del horario que tenemos localmente
								for(int i = 0; i<allHorarios.size();i++){
									if(allHorarios.get(i).getClave().equals(horario.getClave())){
										allHorarios.get(i).setAsistentes(integer);
										break;
									}
								}

								// Notificar
								try{
									mSectionsPagerAdapter.notifyDataSetChanged();
								}catch(Exception e){
									
								}
							}
						}.execute();
					} else{
						allHorarios.get(i).setAceptaReservas(0);
					}	
				}
			}
		}
	}

	private void addBitmap(Actividad actividad, Bitmap result){

		downloadedActividades++;
		
		// The adapter is null until setView has run, so images finishing earlier only raise the
		// counter.
		if(mSectionsPagerAdapter != null) mSectionsPagerAdapter.notifyDataSetChanged();
	}

	private void setView(){
		// Set up the action bar.
		actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Tabs are cleared because setView runs again on each reload, and the new adapter's pages
		// would otherwise be added next to the old tabs.
		actionBar.removeAllTabs();

		// Create the adapter that will return a fragment for each day.
		mSectionsPagerAdapter = new SectionsHorarioPagerAdapter(getSupportFragmentManager(),numDias,allHorarios,dictBackground,fondoCelda);

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// When swiping between pages, select the
				// corresponding tab.
				actionBar.setSelectedNavigationItem(position);
			}
		});
		// For each of the sections in the app, add a tab to the action bar.
		for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {

			actionBar.addTab(actionBar.newTab().setCustomView(getCustomViewForDay(i)).setTabListener(this));
		}

		setCurrentWeekDayTab();
	}

	private View getCustomViewForDay(int pos){
		LayoutInflater inflater = getLayoutInflater();
		View v = inflater.inflate(R.layout.title,null);

		TextView text = (TextView) v.findViewById(R.id.title);
		text.setText(mSectionsPagerAdapter.getPageTitle(pos));

		return v;
	}

	private void setCurrentWeekDayTab(){

		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

		mViewPager.setCurrentItem(getTabFromWeekDay(day));

	}

	/**
	 * Monday maps to tab 0 and Sunday to tab 6. A weekday beyond the numDias shown days falls back
	 * to the first tab.
	 */
	private int getTabFromWeekDay(int day){
		int currentTab = 0;
		switch(day){
		case Calendar.MONDAY:
			if(numDias < 1) currentTab = 0;
			break;
		case Calendar.TUESDAY:
			if(numDias < 2) currentTab = 0;
			else currentTab = 1;
			break;
		case Calendar.WEDNESDAY:
			if(numDias < 3) currentTab = 0;
			else currentTab = 2;
			break;
		case Calendar.THURSDAY:
			if(numDias < 4) currentTab = 0;
			else currentTab = 3;
			break;
		case Calendar.FRIDAY:
			if(numDias < 5) currentTab = 0;
			else currentTab = 4;
			break;
		case Calendar.SATURDAY:
			if(numDias < 6) currentTab = 0;
			else currentTab = 5;
			break;
		case Calendar.SUNDAY:
			if(numDias < 7) currentTab = 0;
			else currentTab = 6;
			break;
		}

		return currentTab;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		// When the given tab is selected, switch to the corresponding page in
		// the ViewPager.
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

	}

}
