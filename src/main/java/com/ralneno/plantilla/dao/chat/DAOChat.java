package com.ralneno.plantilla.dao.chat;

import com.ralneno.plantilla.model.GrupoChat;
import com.ralneno.plantilla.model.Mensaje;

import java.util.List;

/**
 * Chat groups and messages, covering syncing with the server, local reads, inserts and pending
 * sends.
 */
public interface DAOChat {

    /** Actualiza todos los grupos de chat */
    void sincronizarGruposChat();

    /** Actualiza todos los mensajes */
    void updateMensajes();

    /** Devuelve una lista con los grupos de chat publicos */
    List<GrupoChat> getGruposChat();

    /** Inserta un mensaje */
    void insertarMensaje(Mensaje mensaje);

    /** Inserta un grupo nuevo - actualiza */
    void insertarNuevoGrupoChat(GrupoChat grupoChat);

    /** Elimina un grupo de chat */
    void eliminarGrupoChat(GrupoChat grupoChat);

    /** Realiza todos los envios pendientes */
    void enviarMensaje();

    /** Comprueba si ya se ha creado el grupo privado */
    Boolean isPrivateGroupCreated();

    /** Crea el grupo privado */
    void createPrivateGroup();

    void revokeAdminGruposChat();

    List<GrupoChat> getGruposChatAsAdmin();

    void sincronizarGruposChatAsAdmin();

    List<GrupoChat> getMoreGruposChat();

    List<Mensaje> getMensajesFromGrupoChat(GrupoChat grupoChat);

    void setMensajesLeidosFromGrupoChat(GrupoChat grupoChat);
}
