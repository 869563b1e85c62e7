/*
 * Declares registering a user and saving a new client, each returning success.
 */
package com.ralneno.plantilla.dao.reservas;

import com.ralneno.plantilla.model.Usuario;

public interface DAOReservas {
    public Boolean registraUsuario(Usuario usuario);
    public Boolean saveNuevoCliente(Usuario usuario);
}
