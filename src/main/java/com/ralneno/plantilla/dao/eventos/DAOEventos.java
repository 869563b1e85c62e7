/*
 * Declares the event queries (all, upcoming, past, blog window, by key), the per-event favourite
 * flag with its add and remove, and event sync with the server.
 */
package com.ralneno.plantilla.dao.eventos;

import com.ralneno.plantilla.model.Evento;

import java.util.List;

public interface DAOEventos {

    public List<Evento> getAllEventos();

    public List<Evento> getAllEventosBlog();

    public List<Evento> getSiguientesEventos();

    public List<Evento> getHistoricoEventos();

    public Evento getEventoFromClave(String clave);

    public Boolean isFavorito(Evento evento);

    public void addToFavoritos(Evento evento);

    public void deleteFromFavoritos(Evento evento);

    public void sincronizaEventos();

}
