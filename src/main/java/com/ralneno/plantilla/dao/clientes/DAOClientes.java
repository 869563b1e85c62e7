package com.ralneno.plantilla.dao.clientes;

import com.ralneno.plantilla.model.Cliente;

/**
 * Client login checks, copying a client into local storage, and pushing password or profile
 * changes to the server.
 */
public interface DAOClientes {

    /** Comprueba si es un cliente válido */
    Boolean isClienteValido(String mail, String password);

    /** Obtiene un cliente completo a partir de su dispositivo */
    Cliente getClienteFromDispositivo();

    /** Obtiene un cliente completo a partir de su mail y grupo y lo inserta en la tabla clientes atribuyendole la password */
    void getClienteDataFromEmailAndGroup(String mail, String password);

    /** Actualiza la password de un cliente en el servidor */
    Boolean updatePasswordFromCliente(Cliente cliente);

    /** Actualiza los datos personales de un cliente en el servidor */
    void updateCliente(Cliente cliente);
}
