package com.ralneno.plantilla.dao.fotos;

import com.ralneno.plantilla.model.Foto;

/**
 * Photo upload. The photo is stored locally before it is sent.
 */
public interface DAOFotos {

    /** Guarda la foto y la envía al servidor */
    void postFoto(Foto foto);
}
