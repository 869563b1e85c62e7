/*
 * Adapter for chat groups whose row text depends on whether the device's user is an admin. The
 * user is read once from the DAO in the constructor. getView reuses or inflates the row, reassigns
 * the shared view fields and calls bind, which sets the background, the description and type
 * texts, and an unread-count badge.
 */
package com.ralneno.plantilla.utils.arrayadapters.chat;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.dao.DAOFactory;
import com.ralneno.plantilla.model.GrupoChat;
import com.ralneno.plantilla.model.Usuario;

import java.util.List;

public class ChatGrupoArrayAdapter extends ArrayAdapter<GrupoChat>{
    Context context;
    int layoutResourceId;
    List<GrupoChat> grupoChats;
    RelativeLayout backgroundLayout;
    TextView descripcion;
    TextView tipo;
    TextView numNoLeidos;
    String fondo_celda;
    Usuario usuario;

    public ChatGrupoArrayAdapter(Context context, int layoutResourceId, List<GrupoChat> grupoChats, String fondo_celda) {
        super(context, layoutResourceId, grupoChats);

        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.grupoChats = grupoChats;
        this.fondo_celda = fondo_celda;

        // The user is loaded once here, so a later change to admin status is not seen by this
        // adapter.
        DAOFactory daoFactory = new DAOFactory(context);
        usuario = daoFactory.getDaoUsuario().getUsuarioFromDispositivo();
    }

    @Override
    public View getView(final int position, final View convertView, ViewGroup parent) {
        View row = convertView;

        GrupoChat grupoChat = grupoChats.get(position);
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
        }

        backgroundLayout             = (RelativeLayout) row.findViewById(R.id.chat_grupo_background);
        descripcion   = (TextView) row.findViewById(R.id.chat_grupo_descripcion);
        tipo      = (TextView) row.findViewById(R.id.chat_grupo_tipo);
        numNoLeidos = (TextView) row.findViewById(R.id.chat_grupo_num_no_leidos);

        bind(grupoChat);

        return row;

    }

    private void bind(GrupoChat grupoChat) {

        int id = context.getResources().getIdentifier(fondo_celda, "drawable", context.getPackageName());
        backgroundLayout.setBackgroundResource(id);

        // Only the exact string "1" grants admin, so "0", "true" or any other value takes the
        // non-admin branch.
        Boolean isAdmin = false;
        if(usuario.getAdmin().equals("1"))
            isAdmin = true;

        if(isAdmin){
            // Admins see group chats (type "1") by description; any other type is shown through
            // its device, with the nick in the type field and the name in the description.
            if(grupoChat.getTipo().equals("1")){
                descripcion.setText(grupoChat.getDescripcion());
                tipo.setText(context.getString(R.string.tipo_chat_grupo));
            }else {
                // When the chat has no device, neither text is set in this branch.
                if(grupoChat != null && grupoChat.getDispositivo() != null){
                    tipo.setText(grupoChat.getDispositivo().getNick());
                    descripcion.setText(grupoChat.getDispositivo().getNombre());
                }
            }
        }else {
            // Non-admins always see the description; the type label is the group text for "1" and
            // the admin text for anything else.
            descripcion.setText(grupoChat.getDescripcion());
            if(grupoChat.getTipo().equals("1")){
                tipo.setText(context.getString(R.string.tipo_chat_grupo));
            }else {
                tipo.setText(context.getString(R.string.tipo_chat_admin));
            }
        }

        // An unread count of "5" shows the badge with "5"; exactly "0" clears and hides it, and
        // GONE also frees its layout space.
        if(!grupoChat.getNoLeidos().equals("0")){
            numNoLeidos.setText(grupoChat.getNoLeidos());
            numNoLeidos.setVisibility(View.VISIBLE);
        }else {
            numNoLeidos.setText("");
            numNoLeidos.setVisibility(View.GONE);

        }

    }

}
