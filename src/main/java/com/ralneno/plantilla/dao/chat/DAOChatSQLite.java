package com.ralneno.plantilla.dao.chat;

import android.content.Context;

import com.ralneno.plantilla.model.GrupoChat;
import com.ralneno.plantilla.model.Mensaje;

import java.util.List;

public class DAOChatSQLite implements DAOChat {

    Context context;

    public DAOChatSQLite(Context context) {
        this.context = context;
    }

    @Override
    public void sincronizarGruposChat() {
        throw new UnsupportedOperationException("Pendiente: issue Chat and user settings");
    }

    @Override
    public void updateMensajes() {
        throw new UnsupportedOperationException("Pendiente: issue Chat and user settings");
    }

    @Override
    public List<GrupoChat> getGruposChat() {
        throw new UnsupportedOperationException("Pendiente: issue Chat and user settings");
    }

    @Override
    public void insertarMensaje(Mensaje mensaje) {
        throw new UnsupportedOperationException("Pendiente: issue Chat and user settings");
    }

    @Override
    public void insertarNuevoGrupoChat(GrupoChat grupoChat) {
        throw new UnsupportedOperationException("Pendiente: issue Chat and user settings");
    }

    @Override
    public void eliminarGrupoChat(GrupoChat grupoChat) {
        throw new UnsupportedOperationException("Pendiente: issue Chat and user settings");
    }

    @Override
    public void enviarMensaje() {
        throw new UnsupportedOperationException("Pendiente: issue Chat and user settings");
    }

    @Override
    public Boolean isPrivateGroupCreated() {
        throw new UnsupportedOperationException("Pendiente: issue Chat and user settings");
    }

    @Override
    public void createPrivateGroup() {
        throw new UnsupportedOperationException("Pendiente: issue Chat and user settings");
    }

    @Override
    public void revokeAdminGruposChat() {
        throw new UnsupportedOperationException("Pendiente: issue Chat and user settings");
    }

    @Override
    public List<GrupoChat> getGruposChatAsAdmin() {
        throw new UnsupportedOperationException("Pendiente: issue Chat and user settings");
    }

    @Override
    public void sincronizarGruposChatAsAdmin() {
        throw new UnsupportedOperationException("Pendiente: issue Chat and user settings");
    }

    @Override
    public List<GrupoChat> getMoreGruposChat() {
        throw new UnsupportedOperationException("Pendiente: issue Chat and user settings");
    }

    @Override
    public List<Mensaje> getMensajesFromGrupoChat(GrupoChat grupoChat) {
        throw new UnsupportedOperationException("Pendiente: issue Chat and user settings");
    }

    @Override
    public void setMensajesLeidosFromGrupoChat(GrupoChat grupoChat) {
        throw new UnsupportedOperationException("Pendiente: issue Chat and user settings");
    }
}
