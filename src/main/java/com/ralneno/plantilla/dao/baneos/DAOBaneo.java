package com.ralneno.plantilla.dao.baneos;

import com.ralneno.plantilla.model.Baneo;

/**
 * Bans are synced from the server into local storage and then checked on the device.
 */
public interface DAOBaneo {

    /** Obtiene los baneos de la web y los inserta en el móvil */
    public void sincronizarBaneos();

    /** Devuelve el baneo aplicable al móvil de los almacenados en el móvil */
    public Baneo isDispositivoBaneado();
}
