/*
 * Declares offer operations: syncing from the server, listing, and checking, adding or removing an
 * offer as a favourite.
 */
package com.ralneno.plantilla.dao.ofertas;

import com.ralneno.plantilla.model.Oferta;

import java.util.List;

public interface DAOOfertas {
    public void sincronizaOfertas();
    public List<Oferta> getAllOfertas();
    public Boolean isFavorita(Oferta oferta);
    public void addToFavoritas(Oferta oferta);
    public void deleteFromFavoritas(Oferta oferta);
}
