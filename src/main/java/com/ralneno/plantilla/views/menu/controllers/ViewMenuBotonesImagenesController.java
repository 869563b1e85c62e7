/*
 * Concrete menu controller for the six-slot image layout: setView sets the layout and binds six
 * button containers, their labels and the unread-message badge into the fields the base class
 * reads, after which the base class's setContent fills those slots from the module list. The three
 * badge hooks show or hide the pending-messages container, and tapping that container opens the
 * chat menu.
 */
package com.ralneno.plantilla.views.menu.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.utils.configuration.Modulo;
import com.ralneno.plantilla.views.chat.ViewChatMenu;

import java.util.List;

public class ViewMenuBotonesImagenesController extends ViewMenuController {

    public ViewMenuBotonesImagenesController(Activity activity, Context context, List<Modulo> moduloList, String fontColor, String registro) {
        super(activity, context, moduloList, fontColor, registro);
    }

    @Override
    public void setView() {
        // setContentView has to come first because every findViewById below searches the layout it
        // installs; this layout provides slots one to six only.
        activity.setContentView(R.layout.view_menu_botones_imagen);
        button1 = (LinearLayout) activity.findViewById(R.id.button1);
        button2 = (LinearLayout) activity.findViewById(R.id.button2);
        button3 = (LinearLayout) activity.findViewById(R.id.button3);
        button4 = (LinearLayout) activity.findViewById(R.id.button4);
        button5 = (LinearLayout) activity.findViewById(R.id.button5);
        button6 = (LinearLayout) activity.findViewById(R.id.button6);
        label1 = (TextView) activity.findViewById(R.id.label1);
        label2 = (TextView) activity.findViewById(R.id.label2);
        label3 = (TextView) activity.findViewById(R.id.label3);
        label4 = (TextView) activity.findViewById(R.id.label4);
        label5 = (TextView) activity.findViewById(R.id.label5);
        label6 = (TextView) activity.findViewById(R.id.label6);

        mensajesNoLeidos = (TextView) activity.findViewById(R.id.messages_number);
        mensajesNoLeidosContainer = (RelativeLayout) activity.findViewById(R.id.messages_pending);
        // The badge opens the chat menu through launchChats, which adds no extras, unlike the chat
        // module button handled in the base class.
        mensajesNoLeidosContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchChats();
            }
        });
    }

    @Override
    void hideNoLeidosMessage() {
        // Called when the summed unread count is zero, so the badge takes no space in the layout.
        mensajesNoLeidosContainer.setVisibility(View.GONE);
    }

    @Override
    void setNoLeidosMensaje(int number) {
        mensajesNoLeidosContainer.setVisibility(View.VISIBLE);
        // Shows the localized prefix, a space and the count; a total of 5 becomes the prefix
        // followed by " 5".
        mensajesNoLeidos.setText(context.getString(R.string.mensajes_no_leidos)+ " "+ number);
    }

    @Override
    void launchChats() {
        context.startActivity(new Intent(activity, ViewChatMenu.class));
    }
}
