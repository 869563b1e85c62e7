package com.ralneno.plantilla.dao.horarios;

import com.ralneno.plantilla.model.Horario;
import com.ralneno.plantilla.model.Reserva;

import java.util.List;

/**
 * Reservations belong to a schedule together with a date string in yyyy-MM-dd form. The same
 * horario holds separate reservations for each date.
 */
public interface DAOHorario {

    /** Devuelve todos los horarios */
    List<Horario> getAllHorarios();

    /** Devuelve los horarios de las actividades favoritas */
    List<Horario> getFavoritosHorarios();

    /** Sincroniza los horarios con el servidor */
    void sincronizaHorarios();

    /** Devuelve el número de asistentes de un horario en una fecha (yyyy-MM-dd) */
    int getAsistentes(Horario horario, String fechaReserva);

    /** Devuelve las reservas de un horario en una fecha (yyyy-MM-dd) */
    List<Reserva> getReservasFromHorario(Horario horario, String fecha);

    /** Añade una reserva y devuelve las reservas actualizadas */
    List<Reserva> addToReservas(Horario horario, Reserva reserva, String fecha, Boolean isAdmin);

    /** Elimina la reserva del dispositivo y devuelve las reservas actualizadas */
    List<Reserva> deleteReserva(Horario horario, Reserva reserva, String fecha);

    /** Elimina una reserva como administrador */
    void deleteReservaAsAdmin(Horario horario, Reserva reserva, String fecha);
}
