/*
 * Declares the operations on activities: listing them, loading one activity's details,
 * synchronizing them, and checking, adding and removing favourites.
 */
package com.ralneno.plantilla.dao.actividades;

import com.ralneno.plantilla.model.Actividad;

import java.util.List;

public interface DAOActividades {
	
	public List<Actividad> getAllActividades();
	public Actividad getDetallesFromActividad(Actividad actividad);
	public void sincronizaActividades();
	public Boolean isFavorita(Actividad actividad);
	public void addToFavoritas(Actividad actividad);
	public void deleteFromFavoritas(Actividad actividad);

}
