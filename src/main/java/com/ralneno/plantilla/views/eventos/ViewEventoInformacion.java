/*
 * Shows one event, taken from the hosting ViewEvento activity, with its date, schedule and
 * description, plus buttons to add it to the device calendar, open its address in a maps app, open
 * its web link, share it, and mark it as a favourite. onCreateView reads the event, finds the
 * views and wires the listeners, then loads the stored favourite state. Favourite taps only flip
 * an in-memory flag and the star image, and onStop writes the final state in a background task,
 * and only if a tap flipped it. When the configuration requires registration, a tap needs a device
 * client with a non-empty mail, otherwise it opens the registration screen and closes this
 * activity.
 */
package com.ralneno.plantilla.views.eventos;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.dao.DAOFactory;
import com.ralneno.plantilla.model.Cliente;
import com.ralneno.plantilla.model.Evento;
import com.ralneno.plantilla.utils.CalendarHelper;
import com.ralneno.plantilla.utils.FechaTransformer;
import com.ralneno.plantilla.views.reservas.ViewReservasRegister;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ViewEventoInformacion extends Fragment {

    View view;
    TextView horario;
    TextView descripcion;
    ImageButton eventoAgenda, eventoMapa, eventoInfo;
    Button eventoFavorito, eventoShare;
    ImageButton eventoFavoritoEstrella;
    Evento evento;
    DAOFactory daoFactory;
    Boolean isFavorito = false;
    Boolean favouriteStateChanged = false;
    Boolean registered = null;
    Boolean mandatoryRegisterMeInteresa = null;
    
    public static ViewEventoInformacion newInstance() {
        return new ViewEventoInformacion();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_evento_informacion, container, false);
		// getEvento must run before setView, which reads the event's address and link to hide
		// buttons, and checkFavorito runs last because it sets the star image that setView looks
		// up.
		getEvento();
		setView();
        checkFavorito();
		return view;
	}

    @Override
    public void onStop() {
        super.onStop();

        // isFavorito holds the final state here, so two taps that return to the starting state
        // still cause a write of that same state.
        if (favouriteStateChanged) {
            // The DAO add or delete runs off the UI thread, using the daoFactory and evento held
            // by this fragment.
            new AsyncTask<String, Void, String>() {
                @Override
                protected String doInBackground(String... strings) {
                    if (isFavorito) {
                        daoFactory.getDaoEventos()
                                .addToFavoritos(evento);
                    } else {
                        daoFactory.getDaoEventos()
                                .deleteFromFavoritos(evento);
                    }
                    return null;
                }
            }.execute();
        }
    }

    private void checkFavorito() {
        // This daoFactory is the one later used by onStop, and changeFavoritoState only creates
        // its own when this one is still null.
        daoFactory = new DAOFactory(getActivity());
        isFavorito = daoFactory.getDaoEventos().isFavorito(evento);
        setFavoritoState(isFavorito);
    }
    
    private void getEvento() {
    	// The cast requires that the host activity is ViewEvento, otherwise it throws
    	// ClassCastException.
    	ViewEvento viewEvento = (ViewEvento) getActivity();
    	evento = viewEvento.evento;
    }
    
    private void setView() {
    	horario = (TextView) view.findViewById(R.id.evento_horario);
		descripcion = (TextView) view.findViewById(R.id.evento_descripcion);
		eventoAgenda = (ImageButton) view.findViewById(R.id.evento_agenda);
		eventoMapa = (ImageButton) view.findViewById(R.id.evento_mapa);
		eventoInfo = (ImageButton) view.findViewById(R.id.evento_enlace);
		eventoFavoritoEstrella = (ImageButton) view.findViewById(R.id.evento_estrella);

		// An empty address or link hides the map or web button, so its listener can never be
		// triggered.
		if (evento.getDireccion().equals("")) eventoMapa.setVisibility(View.GONE);
        if (evento.getLink().equals("")) eventoInfo.setVisibility(View.GONE);

		setContent();
		
		eventoFavorito = (Button) view.findViewById(R.id.evento_favoritos);
        eventoShare = (Button) view.findViewById(R.id.evento_share);

        /* Listeners */
        View.OnClickListener addFavoritoListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFavoritoState();
            }
        };

		// The text button and the star share one listener, so either one toggles the same state.
		eventoFavorito.setOnClickListener(addFavoritoListener);
        eventoFavoritoEstrella.setOnClickListener(addFavoritoListener);

        eventoShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchShare();
            }
        });
    }

    private void setContent() {

        String fechaValue = "";
        // If the start date cannot be parsed, the schedule view is set to an empty string instead
        // of a partial value.
        try {
            fechaValue = FechaTransformer.transformarFecha(evento.getFechaInicio()) + " " + evento.getHorario();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        horario.setText(fechaValue);

        descripcion.setText(evento.getDescripcion());

        checkAPILevel();

        eventoAgenda.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                addToAgenda();
            }
        });

        eventoMapa.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                showMap();
            }
        });

        eventoInfo.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                launchWebURL();
            }
        });
    }

    /* Agenda solo si dispositivo >= ICE CREAM SANDWICH */
    private void checkAPILevel() {
        // The calendar button is hidden on devices below API level 14.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            eventoAgenda.setVisibility(View.GONE);
        }
    }

    private void addToAgenda(){

        CalendarHelper calendarHelper = new CalendarHelper(getActivity());

        Calendar cal = Calendar.getInstance();
        // Start date and start hour are joined with a space and must match yyyy-MM-dd HH:mm, and
        // any parse failure returns before the calendar entry and the toast.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            cal.setTime(sdf.parse(evento.getFechaInicio() + " " + evento.getHoraInicio()));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        calendarHelper.addToCalendar(evento.getTitulo(), evento.getDescripcion(), cal);
        Toast.makeText(getActivity(), getString(R.string.evento_agenda), Toast.LENGTH_LONG).show();
    }

    private void showMap() {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/maps?q=" + evento.getDireccion()));
        // The intent is limited to that maps package, with the raw address appended to the query
        // text.
        intent.setPackage("com.google.android.apps.maps");
        startActivity(intent);
    }

    private void launchWebURL() {
        try {
            String url = evento.getLink();
            if (!url.contains("http://") && !url.contains("https://")) url = "http://" + url;
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error al abrir la web " + evento.getLink(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void changeFavoritoState() {
        // The configuration flag is read on the first tap only and then cached for the life of the
        // fragment.
        if (mandatoryRegisterMeInteresa == null) {
            if (daoFactory == null) daoFactory = new DAOFactory(getActivity());
            mandatoryRegisterMeInteresa = daoFactory.getDaoConfig().mandatoryRegisterMeInteresa();
        }

        if (mandatoryRegisterMeInteresa) {
            // The registration status is worked out once and cached: it is true only when a device
            // client exists and its mail is not empty.
            if (registered == null) {
                Cliente cliente = daoFactory.getDaoClientes().getClienteFromDispositivo();
                Boolean isRegistered = false;
                if (cliente != null) {
                    if (!cliente.getMail().equals("")) {
                        isRegistered = true;
                    } else {
                        isRegistered = false;
                    }
                } else {
                    isRegistered = false;
                }
                registered = isRegistered;
            }

            if (registered) {
                executeChangeFavoritoState();
            } else {
                // An unregistered user gets no toggle and is sent to registration instead.
                launchRegister();
            }
        } else {
            executeChangeFavoritoState();
        }
    }

    private void executeChangeFavoritoState() {
        // This only marks the change, and the DAO write is left to onStop.
        favouriteStateChanged = true;
        isFavorito = !isFavorito;
        setFavoritoState(isFavorito);
    }

    private void launchRegister() {
        Toast.makeText(getActivity(), getString(R.string.es_necesario_registrarse),
                Toast.LENGTH_LONG).show();
        Intent intent = new Intent(getActivity(), ViewReservasRegister.class);
        getActivity().startActivity(intent);
        // Finishing the host activity means the event screen does not stay behind the registration
        // screen.
        getActivity().finish();
    }

    private void setFavoritoState(Boolean favoritoSelected) {
        if (favoritoSelected) eventoFavoritoEstrella.setImageResource(R.drawable.favorito_on);
        else eventoFavoritoEstrella.setImageResource(R.drawable.favorito_off);
    }

    private void launchShare() {
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("text/plain");
        String shareText = "Consulta la información sobre " + evento.getTitulo();
        // With title T, schedule H and link "" the text is "Consulta la información sobre T, H en
        // " followed by the app_link string. With a null schedule, " en " is left out and the link
        // follows the title directly, and a literal "null" link counts as no link.
        if (evento.getHorario() != null) shareText += ", " + evento.getHorario() + " en ";

        if (evento.getLink() != null) {
            if (evento.getLink().equals("null") || evento.getLink().equals("")) {
                shareText += getString(R.string.app_link);
            } else {
                shareText += evento.getLink();
            }
        } else {
            shareText += getString(R.string.app_link);
        }

        i.putExtra(android.content.Intent.EXTRA_TEXT, shareText);

        startActivity(Intent.createChooser(i, "Comparte en"));
    }
}
