/*
 * Installs the circle menu layout and binds five buttons, five labels and the unread-message
 * banner into inherited fields, making the banner open the chat menu. No settings button is looked
 * up, so registro is not consulted here.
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

public class ViewMenuBotonesCirculoController extends ViewMenuController {

	public ViewMenuBotonesCirculoController(Activity activity, Context context,
			List<Modulo> listaModulos, String colorFuente, String registro) {
		super(activity, context, listaModulos, colorFuente, registro);
	}

	@Override
	public void setView() {
		// Installed before the lookups, which search this layout.
		activity.setContentView(R.layout.view_menu_botones_circulo);
		// set buttons
		button1 = (ImageButton) activity.findViewById(R.id.button1);
		button2 = (ImageButton) activity.findViewById(R.id.button2);
		button3 = (ImageButton) activity.findViewById(R.id.button3);
		button4 = (ImageButton) activity.findViewById(R.id.button4);
		button5 = (ImageButton) activity.findViewById(R.id.button5);
		//set labels
		label1 = (TextView) activity.findViewById(R.id.label1);
		label2 = (TextView) activity.findViewById(R.id.label2);
		label3 = (TextView) activity.findViewById(R.id.label3);
		label4 = (TextView) activity.findViewById(R.id.label4);
		label5 = (TextView) activity.findViewById(R.id.label5);
		//set notificaciones
		mensajesNoLeidos = (TextView) activity.findViewById(R.id.messages_number);
		mensajesNoLeidosContainer = (RelativeLayout) activity.findViewById(R.id.messages_pending);
		// Banner taps open the chat menu.
		mensajesNoLeidosContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				launchChats();
			}
		});
	}

	@Override
	void hideNoLeidosMessage() {
		// GONE removes the banner without leaving space.
		mensajesNoLeidosContainer.setVisibility(View.GONE);
	}

	@Override
	void setNoLeidosMensaje(int cantidad) {
		// The banner is shown before its text is filled, so a hidden banner reappears. For
		// example, cantidad 5 shows the mensajes_no_leidos text, a space and 5.
		mensajesNoLeidosContainer.setVisibility(View.VISIBLE);
		mensajesNoLeidos.setText(context.getString(R.string.mensajes_no_leidos) + " " + cantidad);
	}

	@Override
	void launchChats() {
		// The intent is built from the activity and started via the stored context.
		context.startActivity(new Intent(activity, ViewChatMenu.class));
	}

}
