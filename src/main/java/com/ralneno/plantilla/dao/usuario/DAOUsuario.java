package com.ralneno.plantilla.dao.usuario;

import com.ralneno.plantilla.model.Usuario;

/**
 * Access to the user stored on this device and to the client linked to it.
 */
public interface DAOUsuario {

    /** Devuelve los datos del usuario guardados en el dispositivo */
    Usuario getUsuarioFromDispositivo();

    /** Guarda los datos del usuario en el dispositivo y los envía al servidor */
    void updateDatosUsuario(Usuario usuario);

    /** Recupera el cliente asociado al mail del dispositivo si aún no está guardado */
    void traspasaDispositivoToCliente();

    /** Guarda los datos personales del usuario en su cliente local */
    void updateCliente(Usuario usuario);

    /** Borra los datos del cliente del dispositivo */
    void cerrarSesion();
}
