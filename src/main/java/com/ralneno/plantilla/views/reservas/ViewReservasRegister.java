/*
 * An Android screen that registers a new reservations user or, when the device already holds a
 * user with an email, lets that user edit their data, change the password, close the session or
 * toggle admin status. onCreate runs getData, which loads the stored user through DAOFactory,
 * reads the "registrocliente" module from the bundled config and lets intent extras override it.
 * setView then builds the form, hides optional fields and picks register or update mode. Each
 * action checks the form, runs DAO work in AsyncTasks that share one progressDialog, and reports
 * the outcome through launchDialog. The usuario, cliente and mode fields are set in getData and
 * read by every later handler.
 */
package com.ralneno.plantilla.views.reservas;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.LoginButton;
import com.ralneno.laysa.R;
import com.ralneno.plantilla.controller.ControllerChatAdmin;
import com.ralneno.plantilla.dao.DAOFactory;
import com.ralneno.plantilla.model.Cliente;
import com.ralneno.plantilla.model.UserLogin;
import com.ralneno.plantilla.model.Usuario;
import com.ralneno.plantilla.utils.configuration.Modulo;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewReservasRegister extends ActionBarActivity {
	
	private LoginButton loginButton;
    private UiLifecycleHelper uiHelper;
    private SimpleDateFormat dateFormatter;
    private DatePickerDialog datePickerDialog;
    
    EditText apellidos, mail, mail2, password1, password2, nombre, telefono, fechaNacimiento;
    Spinner sexo;
    Button registrar, admin, changePassword, closeSession, verCondiciones;
    CheckBox checkBox;
    ProgressDialog progressDialog;
    /**
     * Kept as fields so that their button handlers and later callbacks can dismiss them after the
     * dialog method has returned.
     */
    Dialog chatAdminDialog, changePasswordDialog;
    Usuario usuario;
    Cliente cliente;
    DAOFactory daoFactory;
    /**
     * Stays true unless getData finds a stored user with a non-empty email; it chooses between
     * register mode and update mode in setView.
     */
    Boolean registro = true;
    EditText passwordChange1, passwordChange2;
    
	/**
	 * cabecera 1 shows the header image; registroCompleto 1 shows birth date, sex and phone and
	 * makes the birth date required, while 0 hides those fields.
	 */
	int cabecera, registroCompleto;
	String imagenCabecera, fondo;
	
	/**
	 * Runs on every session state change: it logs the change and then asks the session for new
	 * read permissions with an empty list.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
			List<String> permissions = new ArrayList<String>();
			session.requestNewReadPermissions(new Session.NewPermissionsRequest(ViewReservasRegister.this, permissions));
		}
	};
	
	/**
	 * Passed to uiHelper from onActivityResult; both outcomes are only logged.
	 */
	private FacebookDialog.Callback dialogCallback = new FacebookDialog.Callback() {  
	    @Override  
	    public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {  
	        Log.d("HelloFacebook", String.format("Error: %s", error.toString()));  
	    }  
	      
	    @Override  
	    public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {  
	        Log.d("HelloFacebook", "Success!");  
	    }  
	};  

	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		Log.e("session", "change");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		getData();
		setView();
	}

	/**
	 * The date format here must match the one launchRegistrar splits on "-" when it reorders the
	 * birth date.
	 */
	private void getData() {
		dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
		
		// Helpers are created only when still null, so existing instances are kept.
		if(uiHelper == null) 
			uiHelper = new UiLifecycleHelper(this, callback);
		if(daoFactory == null)
			daoFactory =  new DAOFactory(this);
		
		// A stored user with an empty email means nobody is registered on this device; otherwise
		// the client record is loaded too, and setContentActualizable depends on it.
		usuario = daoFactory.getDaoUsuario().getUsuarioFromDispositivo();
		if(!usuario.getEmail().equals("")) {
			registro = false;
			cliente = daoFactory.getDaoClientes().getClienteFromDispositivo();
		}
		// Config values are read first, so intent extras override them. When a bundle exists but
		// lacks a key, getInt gives 0 and getString gives null. When there is no bundle, the
		// exception is swallowed and the config values stay.
		getAttributes();
		try {
			Bundle bundle = getIntent().getExtras();
			cabecera = bundle.getInt("cabecera");
			imagenCabecera = bundle.getString("cabecera_imagen");
			fondo = bundle.getString("fondo");
		} catch(Exception e) {
		} 
	}
	
	/**
	 * Scans every module and takes its settings from any whose accion is "registrocliente", so the
	 * last match wins. A missing key or a parse error ends the scan through the catch, and any
	 * fields not yet set keep their defaults, for example registroCompleto stays 0.
	 */
	private void getAttributes() {
		try {
			JSONObject jsonMenu;
			jsonMenu = new JSONObject(loadJSONFromAsset());			
			JSONArray jsonArrayModulos = jsonMenu.getJSONArray("modulos");		
			for (int i = 0; i < jsonArrayModulos.length(); i++) {
				JSONObject objectAsset = jsonArrayModulos.getJSONObject(i);
				Modulo modulo = buildModulo(objectAsset);
				if(modulo.getAccion().equals("registrocliente")) {
					registroCompleto = modulo.getProperties().getInt("registro_completo");
					cabecera = modulo.getProperties().getInt("cabecera");
					imagenCabecera = modulo.getProperties().getString("cabecera_imagen");
					fondo = modulo.getProperties().getString("fondo");
				}
			}
		} catch(Exception e) {
			
		}
	}
	
	/**
	 * Reads the whole asset in one read into a buffer sized by available(). On IOException it
	 * returns null, and the failure that null causes in getAttributes ends up in that method's
	 * catch.
	 */
	public String loadJSONFromAsset() {
	    String json = null;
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
	
	/**
	 * Every key is read with getString or getJSONObject, so one missing key throws JSONException
	 * and stops the whole module scan.
	 */
	private Modulo buildModulo(JSONObject mod) throws JSONException {
		Modulo modulo = new Modulo();
		modulo.setLocalizacion(mod.getString("localizacion"));
		modulo.setIdLocalizacion(mod.getString("id_localizacion"));
		modulo.setImagen(mod.getString("imagen"));
		modulo.setTexto(mod.getString("texto"));
		modulo.setAccion(mod.getString("accion"));
		modulo.setProperties(mod.getJSONObject("properties"));
		return modulo;
	}

	/**
	 * Views must be found before setGraphics and the mode choice use them. datePickerDialog is
	 * assigned after its listeners are attached, which works because those listeners only run
	 * after setView returns.
	 */
	private void setView() {
		setContentView(R.layout.view_reservas_registro);
		loginButton = (LoginButton)findViewById(R.id.buttonLoginFacebook);
		nombre = (EditText)findViewById(R.id.reservas_registro_usuario_name);
		apellidos= (EditText)findViewById(R.id.reservas_registro_usuario_apellidos);
		fechaNacimiento= (EditText)findViewById(R.id.reservas_registro_usuario_fecha_nacimiento);
		telefono = (EditText)findViewById(R.id.reservas_registro_usuario_telefono);
		mail = (EditText) findViewById(R.id.reservas_registro_usuario_mail);
		mail2 = (EditText) findViewById(R.id.reservas_registro_usuario_mail2);
		password1 = (EditText)findViewById(R.id.reservas_registro_usuario_password);
		password2 = (EditText)findViewById(R.id.reservas_registro_usuario_password2);
		sexo = (Spinner)findViewById(R.id.reservas_registro_usuario_sexo);
		checkBox = (CheckBox)findViewById(R.id.reservas_registro_acepto);
		admin = (Button)findViewById(R.id.reservas_admin);
		verCondiciones = (Button)findViewById(R.id.reservas_leer_condiciones);
		registrar = (Button)findViewById(R.id.reservas_registro);
		
		setGraphics();
		
		if(registroCompleto == 0) {
			fechaNacimiento.setVisibility(View.GONE);
			sexo.setVisibility(View.GONE);
			telefono.setVisibility(View.GONE);
			findViewById(R.id.reservas_registro_usuario_sexo_label).setVisibility(View.GONE);
		}
		
		// In update mode setContentActualizable wires registrar to the update action; otherwise
		// registrar starts registration.
		if(!registro) {	
			setContentActualizable();
		} else {
			registrar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					launchRegistrar();
				}
			});
		}
		
		loginButton.setReadPermissions(Arrays.asList("user_location", "user_birthday", "user_likes"));

		loginButton.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
			// callback after Graph API response with user
			// object
			@Override
			public void onUserInfoFetched(GraphUser user) {
				Log.e("fetched", "user");
			}
		});
		
		// Gaining focus opens the picker and losing focus closes it. The click handler only
		// reopens it when it is not already showing, so a tap that also gives focus does not show
		// it twice.
		fechaNacimiento.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	        @Override
	        public void onFocusChange(View v, boolean hasFocus) {
	            if (hasFocus) {
	                datePickerDialog.show();
	            } else {
	               datePickerDialog.dismiss();
	            }
	        }
	    });
		fechaNacimiento.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View view) {
	        	if(!datePickerDialog.isShowing()) {
	                datePickerDialog.show();
	            }
	        }
	    });
		
		// The picker starts at today's date.
		Calendar newCalendar = Calendar.getInstance();
		datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			
            // monthOfYear is zero-based like Calendar. Picking 5 March 1990 gives set(1990, 2, 5)
            // and writes "05-03-1990".
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                fechaNacimiento.setText(dateFormatter.format(newDate.getTime()));
            }

        },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
		
		// Any admin value other than "0" counts as admin here. Clicking with "0" opens the login
		// dialog, and any other value revokes admin status.
		if(usuario.getAdmin().equals("1")) {
			admin.setText(getString(R.string.dejar_de_ser_admin));
		}
		
		admin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(usuario.getAdmin().equals("0")) {
					launchAdminDialog();
				} else {
					revokeAdmin();
				}
			}
		});
		
		verCondiciones.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				launchCondiciones();
			}
		});
		
		hideSoftKeyBoard();
	}
	
	/**
	 * Keeps the soft keyboard closed when the screen opens.
	 */
	private void hideSoftKeyBoard() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}	

	/**
	 * Hands a fixed conditions page to whatever app handles ACTION_VIEW.
	 */
	private void launchCondiciones() {
		String url = "http://www.condiciones-servicio.example/web/lopd.html";
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}

	/**
	 * Forwarding results to uiHelper lets the SDK's login and dialog flows finish.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		uiHelper.onActivityResult(requestCode, resultCode, data, dialogCallback);
	}
	
	/**
	 * Checks run in this order: conditions accepted, emails equal, passwords equal, name and email
	 * non-empty, password long enough. The first failure shows its dialog and stops. Mismatched
	 * email or password pairs are cleared. On success three AsyncTasks run in a chain:
	 * registration, saving the new client, then local updates.
	 */
	private void launchRegistrar() {
		if(checkBox.isChecked()) {
			if(mail.getText().toString().equals(mail2.getText().toString())) {
				if(password1.getText().toString().equals(password2.getText().toString())) {
					if(!nombre.getText().toString().equals("") && !mail.getText().toString().equals("")) {
						// The length must be at least 6: "abcde" is rejected and "abcdef" passes.
						if(password1.getText().toString().length() > 5) {
							usuario = new Usuario();
							usuario.setNombre(nombre.getText().toString());
							usuario.setApellidos(apellidos.getText().toString());
							// With "Ana" and "Ruiz" the nick becomes "Ana Ruiz"; an empty surname
							// leaves a trailing space.
							usuario.setNick(usuario.getNombre()+" "+usuario.getApellidos());
							
							// the picker shows dd-MM-yyyy; it is sent as yyyy-MM-dd
							String textFechaNacimiento = "";
							if(registroCompleto==1){
								try {	
									String[] arrayFechaNacimiento = fechaNacimiento.getText().toString().split("-");
									// "05-03-1990" splits into ["05","03","1990"] and becomes
									// "1990-03-05". An empty field or a string without two dashes
									// throws, shows the date error and returns before any progress
									// dialog appears.
									textFechaNacimiento = arrayFechaNacimiento[2]+"-"+arrayFechaNacimiento[1]+"-"+arrayFechaNacimiento[0];
								}catch (Exception e) {
									launchDialog(getString(R.string.error_fecha));
									return;
								}			
							}
							usuario.setFechaNacimiento(textFechaNacimiento);
							
							usuario.setTelefono(telefono.getText().toString());
							usuario.setEmail(mail.getText().toString());
							// Sex is stored as the spinner position in text form, for example "1"
							// for the second entry.
							usuario.setSexo(String.valueOf(sexo.getSelectedItemPosition()));
							usuario.setPassword(password1.getText().toString());
							usuario.setNotificacionesChat(true);
							// One ProgressDialog is reused for all actions; it keeps the message
							// it was first created with, and later calls only re-show it.
							if(progressDialog == null) {
								progressDialog = ProgressDialog.show(this, "", "Registrando usuario");
							} else if(!progressDialog.isShowing()) {
								progressDialog.show();
							}
							new AsyncTask<Void, Void, Boolean>() {
								@Override
								protected Boolean doInBackground(Void... params) {
									return daoFactory.getDaoReservas().registraUsuario(usuario);
								}
								@Override
								protected void onPostExecute(Boolean validUser) {
									super.onPostExecute(validUser);
										// A false result from the server registration ends the
										// chain; emailNotValid closes the progress dialog.
										if(!validUser) {
											emailNotValid();
										} else {
											new AsyncTask<Void, Void, Boolean>() {
												@Override
												protected Boolean doInBackground(Void... params) {
													// Runs only after registration succeeded; a false
													// result stops the chain with the connection
													// message.
													return daoFactory.getDaoReservas().saveNuevoCliente(usuario);
												}
												@Override
												protected void onPostExecute(Boolean guardado) {
													super.onPostExecute(guardado);
													if(!guardado) {
														progressDialog.dismiss();
														launchDialog(getString(R.string.necesaria_la_conexion));
														return;
													}
													// Takes the clave from the client now stored on the
													// device, so both local updates below carry it.
													Cliente cliente = daoFactory.getDaoClientes().getClienteFromDispositivo();
													usuario.setClaveCliente(cliente.getClave());
													// Progress closes before the local updates; endView
													// runs only after both updates have returned.
													progressDialog.dismiss();
													new AsyncTask<Void, Void, Void>(){

														@Override
														protected Void doInBackground(Void... params) {
															daoFactory.getDaoUsuario().updateCliente(usuario);
															daoFactory.getDaoUsuario().updateDatosUsuario(usuario);
															return null;
														}
														@Override
														protected void onPostExecute(Void result) {
															super.onPostExecute(result);
															endView();
														}
													}.execute();
												}
											}.execute();
										}
								}
							}.execute();
						} else {
							password1.setText("");
							password2.setText("");
							launchDialog(getString(R.string.password_too_short));
						}					
					} else {
						launchDialog(getString(R.string.name_email_not_found));
					}
				} else {
					password1.setText("");
					password2.setText("");
					launchDialog(getString(R.string.passwords_dont_match));
				}
			} else {
				mail.setText("");
				mail2.setText("");
				launchDialog(getString(R.string.emails_dont_match));
			}
		} else {
			launchDialog(getString(R.string.debes_aceptar_condiciones));
		}
	}
	
	/**
	 * Closes the screen and confirms the registration with a long toast.
	 */
	private void endView() {
		finish();
		Toast.makeText(this, R.string.user_registered, Toast.LENGTH_LONG).show();
	}
	
	private void endViewWithLogout() {
		finish();
		Toast.makeText(this, R.string.session_closed, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Called only after launchRegistrar has created or shown progressDialog, so it is never null
	 * here.
	 */
	private void emailNotValid() {
		progressDialog.dismiss();
		launchDialog(getString(R.string.email_not_valid));
	}
	
	/**
	 * fondo and imagenCabecera are drawable names resolved through getIdentifier. A null fondo or
	 * a header lookup that fails throws, and the catch skips the rest, leaving the layout's
	 * defaults.
	 */
	private void setGraphics() {
		try {
			LinearLayout background = (LinearLayout)findViewById(R.id.background);
			ImageView header = (ImageView)findViewById(R.id.reservas_header);
			if(!fondo.isEmpty()) {
				background.setBackgroundResource(getResources().getIdentifier(fondo, "drawable", getPackageName()));
			}
			// The header is only made visible when cabecera is exactly 1.
			if(cabecera==1){
				header.setVisibility(View.VISIBLE);		
				header.setImageDrawable(getResources().getDrawable(getResources().getIdentifier(imagenCabecera, "drawable", getPackageName())));		
			}
		} catch(Exception e) {
			
		}
	}
	
	/**
	 * Update mode: it hides the confirmation email, both password fields and everything about
	 * conditions, fills the form from stored data, and wires the update, close-session and
	 * change-password buttons.
	 */
	private void setContentActualizable() {
		changePassword = (Button)findViewById(R.id.reservas_cambiar_password);
		closeSession = (Button)findViewById(R.id.reservas_cerrar_sesion);
		changePassword.setVisibility(View.VISIBLE);
		closeSession.setVisibility(View.VISIBLE);
		findViewById(R.id.reservas_container_condiciones).setVisibility(View.GONE);
		findViewById(R.id.reservas_leer_condiciones).setVisibility(View.GONE);
		mail2.setVisibility(View.GONE);
		password1.setVisibility(View.GONE);
		password2.setVisibility(View.GONE);
		nombre.setText(usuario.getNombre());
		// Surname and sex come from cliente, while the other fields come from usuario.
		apellidos.setText(cliente.getApellidos());
		fechaNacimiento.setText(usuario.getFechaNacimiento());
		telefono.setText(usuario.getTelefono());
		mail.setText(usuario.getEmail());
		// The stored sex is used directly as the spinner position, matching how launchActualizar
		// saves it.
		sexo.setSelection(cliente.getSexo());
		checkBox.setVisibility(View.GONE);
		admin.setVisibility(View.VISIBLE);
		registrar.setText("Actualizar");
		registrar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				launchActualizar();

			}
		});
		closeSession.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				launchCloseSession();
				
			}
		});
		changePassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				launchChangePassword();

			}
		});
	}

	/**
	 * Copies the form into cliente without any of the registration checks. The birth date is
	 * stored as shown in the field, in day-month-year order.
	 */
	private void launchActualizar() {
		cliente.setNombre(nombre.getText().toString());
		cliente.setApellidos(apellidos.getText().toString());
		cliente.setFechaNacimiento(fechaNacimiento.getText().toString());
		cliente.setSexo(sexo.getSelectedItemPosition());
		cliente.setTelefono(telefono.getText().toString());
		cliente.setMail(mail.getText().toString());
		if(progressDialog == null) {
			progressDialog = ProgressDialog.show(this, "", "Actualizando usuario");
		} else if(!progressDialog.isShowing()) {
			progressDialog.show();
		}
		
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				daoFactory.getDaoClientes().updateCliente(cliente);
				// Reloads usuario after the client update, so later admin changes save the
				// refreshed record.
				usuario = daoFactory.getDaoUsuario().getUsuarioFromDispositivo();
				return null;
			}
			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				progressDialog.dismiss();
				// The confirmation is shown without any result from updateCliente being checked.
				launchDialog("Actualizado");
			}
		}.execute();
	}
	
	/**
	 * A new dialog is built on each call. Its two fields are kept in fields so that
	 * sendChangePassword can clear them on a mismatch.
	 */
	private void launchChangePassword() {
		changePasswordDialog = new Dialog(this);
        changePasswordDialog.setContentView(R.layout.dialog_change_password);
        changePasswordDialog.setTitle("Cambiar contraseña");
        changePasswordDialog.show();
        passwordChange1 = (EditText)changePasswordDialog.findViewById(R.id.password1);
        passwordChange2 = (EditText)changePasswordDialog.findViewById(R.id.password2);
        Button changePasswordButton = (Button)changePasswordDialog.findViewById(R.id.change_password_button);	            
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendChangePassword(passwordChange1.getText().toString(), passwordChange2.getText().toString());				
			}
		});	
	}
	
	/**
	 * The stored reservation email and password are removed and committed synchronously before
	 * cerrarSesion runs in the background. The screen closes only when that task ends.
	 */
	private void launchCloseSession() {
		SharedPreferences preferences = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);				
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(getString(R.string.preference_reserva_mail));
		editor.remove(getString(R.string.preference_reserva_password));
		editor.commit();
		
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				daoFactory.getDaoUsuario().cerrarSesion();
				return null;
			}
			
			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				endViewWithLogout();
			}
		}.execute();
	}
	
	/**
	 * Uses the same rules as registration: both entries equal and at least 6 characters. A
	 * mismatch clears both fields, but a password that is too short keeps the text.
	 */
	private void sendChangePassword(String passwordText1, String passwordText2) {
		if(passwordText1.equals(passwordText2)) {
			if(passwordText1.length()>5) {
				cliente.setPassword(passwordText1);
				// The input dialog closes before the request, so only progress and the result
				// dialog remain.
				changePasswordDialog.dismiss();
				if(progressDialog == null) {
					progressDialog = ProgressDialog.show(this, "", "Actualizando contraseña");
				} else if(!progressDialog.isShowing()) {
					progressDialog.show();
				}
				new AsyncTask<Void, Void, Boolean>() {
					@Override
					protected Boolean doInBackground(Void... params) {
						return daoFactory.getDaoClientes().updatePasswordFromCliente(cliente);
					}
					
					@Override
					protected void onPostExecute(Boolean cambiada) {
						super.onPostExecute(cambiada);
						progressDialog.dismiss();
						// The returned flag picks the message: a password-changed notice or the
						// connection-required notice.
						launchDialog(getString(cambiada ? R.string.password_changed : R.string.necesaria_la_conexion));
					}
				}.execute();
			} else {
				launchDialog(getString(R.string.password_too_short));
			}
		} else {
			passwordChange1.setText("");
			passwordChange2.setText("");
			launchDialog(getString(R.string.passwords_dont_match));
		}
	}
	
	/**
	 * Collects admin credentials and hands them to checkingChatAdmin; the dialog stays open until
	 * a check succeeds.
	 */
	private void launchAdminDialog() {
		chatAdminDialog = new Dialog(this);
        chatAdminDialog.setContentView(R.layout.dialog_chat_admin_login);
        chatAdminDialog.setTitle("Administrador");
        final EditText userAdmin = (EditText)chatAdminDialog.findViewById(R.id.dialog_chat_admin_user);
        final EditText passwordAdmin = (EditText)chatAdminDialog.findViewById(R.id.dialog_chat_admin_password);
        Button checkAdmin = (Button)chatAdminDialog.findViewById(R.id.dialog_chat_admin_check);
        checkAdmin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserLogin userLogin = new UserLogin();
				userLogin.setUser(userAdmin.getText().toString());
				userLogin.setPassword(passwordAdmin.getText().toString());	
				checkingChatAdmin(userLogin);
			}
		});
        chatAdminDialog.show();  
        
	}
	
	/**
	 * Runs ControllerChatAdmin with the credentials and handles its Boolean result on the UI
	 * thread. Success marks usuario as admin, closes the login dialog and relabels the button.
	 * Failure sets "0" and leaves the dialog open. Either way updateAdminStatus saves the outcome.
	 */
	private void checkingChatAdmin(final UserLogin userLogin) {
		new ControllerChatAdmin(this) {
			@Override
			protected void onPostExecute(Boolean aBoolean) {
				super.onPostExecute(aBoolean);
				if(aBoolean) {					
					usuario.setAdmin("1");
					chatAdminDialog.dismiss();
					launchDialog(getString(R.string.admin_ok));
					admin.setText(getString(R.string.dejar_de_ser_admin));
				} else {
					launchDialog(getString(R.string.admin_error));
					usuario.setAdmin("0");
				}
				updateAdminStatus(userLogin, aBoolean);
			}
		}.execute(userLogin);
	}
	
	/**
	 * revokeAdminGruposChat runs on the calling thread. Only the user record save afterwards goes
	 * to the background.
	 */
	private void revokeAdmin() {
		daoFactory.getDaoChat().revokeAdminGruposChat();		
		usuario.setAdmin("0");
		updateDatosUsuario();
		admin.setText(getString(R.string.ser_admin));
	}
	
	/**
	 * Credentials are stored only when isAdmin is Boolean.TRUE, so false and null both skip that
	 * step. The user record is saved in every case.
	 */
	private void updateAdminStatus(UserLogin userLogin, Boolean isAdmin) {
		if(Boolean.TRUE.equals(isAdmin)) {
			SharedPreferences preferences = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);			
			
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(getString(R.string.preference_admin_user), userLogin.getUser());
			editor.putString(getString(R.string.preference_admin_password), userLogin.getPassword());
			editor.commit();
		}
		
		updateDatosUsuario();
	}
	
	/**
	 * Background save with no completion handling; callers do not wait for it to finish.
	 */
	private void updateDatosUsuario() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				daoFactory.getDaoUsuario().updateDatosUsuario(usuario);
				return null;
			}
			
		}.execute();
	}
	
	/**
	 * Shared by every message on this screen: an "Info" title, the given text and one "Aceptar"
	 * button that closes the dialog.
	 */
	private void launchDialog(String mensaje) {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();		 
		// Setting Dialog Title
		alertDialog.setTitle("Info");
 
		// Setting Dialog Message
		alertDialog.setMessage(mensaje);
		// Setting OK Button
		alertDialog.setButton("Aceptar", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}	
}
