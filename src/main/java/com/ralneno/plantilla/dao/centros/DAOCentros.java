package com.ralneno.plantilla.dao.centros;

import com.ralneno.plantilla.model.Centro;

import java.util.List;

/**
 * Centres are synced from the server and then read from local storage.
 */
public interface DAOCentros {
    /** Realiza la sincronización entre el servidor y el móvil de los centros */
    public void sincronizaCentros();

    /** Retorna todos los centros almacenados en el móvil */
    public List<Centro> getAllCentros();
}
