/*
 * Installs the nine-button menu layout and binds nine buttons, nine labels, the unread-message
 * banner and a settings button into inherited fields. The overrides show, hide and fill that
 * banner and open the chat menu from it.
 */
package com.ralneno.plantilla.views.menu.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.utils.configuration.Modulo;
import com.ralneno.plantilla.views.chat.ViewChatMenu;

import java.util.List;

public class ViewMenu9BotonesController extends ViewMenuController {

	public ViewMenu9BotonesController(Activity activity, Context context,
			List<Modulo> listaModulos, String colorFuente, String registro) {
		super(activity, context, listaModulos, colorFuente, registro);
	}

	@Override
	public void setView() {
		// The layout must be installed before any findViewById below, or the lookups find nothing.
		activity.setContentView(R.layout.view_menu_9botones);
		// set buttons
		button1 = (ImageButton) activity.findViewById(R.id.button1);
		button2 = (ImageButton) activity.findViewById(R.id.button2);
		button3 = (ImageButton) activity.findViewById(R.id.button3);
		button4 = (ImageButton) activity.findViewById(R.id.button4);
		button5 = (ImageButton) activity.findViewById(R.id.button5);
		button6 = (ImageButton) activity.findViewById(R.id.button6);
		button7 = (ImageButton) activity.findViewById(R.id.button7);
		button8 = (ImageButton) activity.findViewById(R.id.button8);
		button9 = (ImageButton) activity.findViewById(R.id.button9);
		//set labels
		label1 = (TextView) activity.findViewById(R.id.label1);
		label2 = (TextView) activity.findViewById(R.id.label2);
		label3 = (TextView) activity.findViewById(R.id.label3);
		label4 = (TextView) activity.findViewById(R.id.label4);
		label5 = (TextView) activity.findViewById(R.id.label5);
		label6 = (TextView) activity.findViewById(R.id.label6);
		label7 = (TextView) activity.findViewById(R.id.label7);
		label8 = (TextView) activity.findViewById(R.id.label8);
		label9 = (TextView) activity.findViewById(R.id.label9);
		//set notificaciones
		mensajesNoLeidos = (TextView) activity.findViewById(R.id.messages_number);
		mensajesNoLeidosContainer = (RelativeLayout) activity.findViewById(R.id.messages_pending);
		// Tapping the banner opens the chat menu.
		mensajesNoLeidosContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchChats();
            }
        });
		//set botón ajustes
		settings = (ImageButton) activity.findViewById(R.id.menu_settings);

		// The comparison with "0" is exact. That value hides the settings button entirely (GONE,
		// no space kept). Any other string, empty included, keeps the button and routes taps to
		// launchSettings.
		if (registro.equals("0")) {
			settings.setVisibility(View.GONE);
		} else {
			settings.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					launchSettings();
				}
			});
		}
	}

	@Override
	void hideNoLeidosMessage() {
		mensajesNoLeidosContainer.setVisibility(View.GONE);
	}

	@Override
	void setNoLeidosMensaje(int cantidad) {
		// Made visible first so a banner hidden earlier reappears. For example, cantidad 7 shows
		// the mensajes_no_leidos text, a space and 7.
		mensajesNoLeidosContainer.setVisibility(View.VISIBLE);
		mensajesNoLeidos.setText(context.getString(R.string.mensajes_no_leidos) + " " + cantidad);
	}

	@Override
	void launchChats() {
		// Builds the intent from the activity and starts it through the stored context.
		context.startActivity(new Intent(activity, ViewChatMenu.class));
	}

}
