/*
 * Installs the four-button menu layout and binds four buttons, four labels and the unread-message
 * banner into inherited fields. The overrides show, hide and fill that banner and open the chat
 * menu from it.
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

/**
 * Four-button menu. It binds the four labels but no settings button, so registro has no effect here.
 */
public class ViewMenu4BotonesController extends ViewMenuController {

	
	public ViewMenu4BotonesController(Activity activity, Context context, List<Modulo> listaModulos ,String colorFuente,String registro) {
		super(activity, context, listaModulos, colorFuente, registro);
	}

	@Override
	public void setView() {
		// Every lookup below searches this layout, so it has to be installed first.
		activity.setContentView(R.layout.view_menu_4botones);
		button1 = (ImageButton) activity.findViewById(R.id.button1);
		button2 = (ImageButton) activity.findViewById(R.id.button2);
		button3 = (ImageButton) activity.findViewById(R.id.button3);
		button4 = (ImageButton) activity.findViewById(R.id.button4);
		label1 = (TextView) activity.findViewById(R.id.label1);
		label2 = (TextView) activity.findViewById(R.id.label2);
		label3 = (TextView) activity.findViewById(R.id.label3);
		label4 = (TextView) activity.findViewById(R.id.label4);
		mensajesNoLeidos = (TextView) activity.findViewById(R.id.messages_number);
		mensajesNoLeidosContainer = (RelativeLayout) activity.findViewById(R.id.messages_pending);
		// Tapping the unread-message banner opens the chat menu.
		mensajesNoLeidosContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchChats();
            }
        });
	}

	@Override
	void hideNoLeidosMessage() {
		// GONE, so the hidden banner takes no space.
		mensajesNoLeidosContainer.setVisibility(View.GONE);
	}

	@Override
	void setNoLeidosMensaje(int cantidad) {
		// The banner is shown before its text is filled, so a banner hidden earlier reappears. For
		// example, cantidad 3 shows the mensajes_no_leidos text, a space and 3.
		mensajesNoLeidosContainer.setVisibility(View.VISIBLE);
		mensajesNoLeidos.setText(context.getString(R.string.mensajes_no_leidos) + " " + cantidad);
	}

	@Override
	void launchChats() {
		// The intent is built from the activity but started through the stored context.
		context.startActivity(new Intent(activity, ViewChatMenu.class));
	}
}
