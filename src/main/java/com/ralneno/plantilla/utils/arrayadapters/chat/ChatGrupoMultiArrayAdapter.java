/*
 * Multi-select adapter for chat groups in which each row has a check button that marks
 * subscription. The constructor loads the subscribed groups from the chat DAO into
 * grupoChatsSuscrito. bind draws the check from that list, and tapping the button toggles
 * membership and redraws it. Membership is decided by comparing clave values, not object identity.
 */
package com.ralneno.plantilla.utils.arrayadapters.chat;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.dao.DAOFactory;
import com.ralneno.plantilla.model.GrupoChat;

import java.util.List;

public class ChatGrupoMultiArrayAdapter extends ArrayAdapter<GrupoChat>{
    Context context;
    int layoutResourceId;
    List<GrupoChat> grupoChats;
    String fondo_celda;
    DAOFactory daoFactory;
    /**
     * Public so callers can read the selection after the user toggles rows; taps change this list
     * in place.
     */
    public List<GrupoChat> grupoChatsSuscrito;

    public ChatGrupoMultiArrayAdapter(Context context, int layoutResourceId, List<GrupoChat> grupoChats, String fondo_celda) {
        super(context, layoutResourceId, grupoChats);

        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.grupoChats = grupoChats;
        this.fondo_celda = fondo_celda;

        daoFactory = new DAOFactory(context);
        grupoChatsSuscrito = daoFactory.getDaoChat().getGruposChat();
    }

    @Override
    public View getView(final int position, final View convertView, ViewGroup parent) {
        View row = convertView;

        GrupoChat grupoChat = grupoChats.get(position);
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
        }

        RelativeLayout backgroundLayout             = (RelativeLayout) row.findViewById(R.id.chat_grupo_background);
        TextView descripcion   = (TextView) row.findViewById(R.id.chat_grupo_descripcion);

        // A new listener is set on every getView, replacing the one a recycled row had, so the tap
        // always refers to the position being shown.
        final ImageButton selected = (ImageButton) row.findViewById(R.id.chat_grupo_selected);
        selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectGrupo(position, selected);
            }
        });
        bind(grupoChat, backgroundLayout, descripcion, selected);

        return row;

    }

    private void bind(GrupoChat grupoChat, RelativeLayout backgroundLayout, TextView descripcion, ImageButton selected) {

        int id = context.getResources().getIdentifier(fondo_celda, "drawable", context.getPackageName());
        backgroundLayout.setBackgroundResource(id);
        descripcion.setText(grupoChat.getDescripcion());
        // check marks a subscribed group and check_no an unsubscribed one, matched by clave.
        if(containsGrupo(grupoChatsSuscrito, grupoChat))
            selected.setImageResource(R.drawable.check);
        else
            selected.setImageResource(R.drawable.check_no);
    }

    /**
     * Toggles one group: if its clave is already in the list, matching entries are removed and the
     * icon set to check_no; otherwise the group is added and the icon set to check.
     */
    private void selectGrupo(int position, ImageButton selected) {
        GrupoChat grupoChat = grupoChats.get(position);
        if(containsGrupo(grupoChatsSuscrito, grupoChat)){
            // Removal compares clave values, so it also removes a different GrupoChat object that
            // has the same key.
            for(int i = 0; i< grupoChatsSuscrito.size(); i++){
                if(grupoChatsSuscrito.get(i).getClave().equals(grupoChat.getClave()))
                    grupoChatsSuscrito.remove(i);
            }
            selected.setImageResource(R.drawable.check_no);
        }else {
            grupoChatsSuscrito.add(grupoChat);
            selected.setImageResource(R.drawable.check);
        }
    }

    /**
     * Linear search by clave: for a list with keys A and B and a group with key B, it returns true
     * at index 1; an empty list returns false.
     */
    private Boolean containsGrupo(List<GrupoChat> grupoChats, GrupoChat grupoChat) {
        for(int i = 0; i<grupoChats.size(); i++){
            if(grupoChats.get(i).getClave().equals(grupoChat.getClave()))
                return true;
        }
        return false;
    }
}
