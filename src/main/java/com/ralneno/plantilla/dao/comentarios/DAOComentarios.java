/*
 * Declares the one operation used to store a Comentario.
 */
package com.ralneno.plantilla.dao.comentarios;

import com.ralneno.plantilla.model.Comentario;

public interface DAOComentarios {

    public void postComentario(Comentario comentario);

}
