package com.ralneno.plantilla.dao.horarios;

import android.content.Context;

import com.ralneno.plantilla.model.Horario;
import com.ralneno.plantilla.model.Reserva;

import java.util.List;

public class DAOHorarioSQLite implements DAOHorario {

    Context context;

    public DAOHorarioSQLite(Context context) {
        this.context = context;
    }

    @Override
    public List<Horario> getAllHorarios() {
        throw new UnsupportedOperationException("Pendiente: issue Schedules and bookings");
    }

    @Override
    public List<Horario> getFavoritosHorarios() {
        throw new UnsupportedOperationException("Pendiente: issue Schedules and bookings");
    }

    @Override
    public void sincronizaHorarios() {
        throw new UnsupportedOperationException("Pendiente: issue Schedules and bookings");
    }

    @Override
    public int getAsistentes(Horario horario, String fechaReserva) {
        throw new UnsupportedOperationException("Pendiente: issue Schedules and bookings");
    }

    @Override
    public List<Reserva> getReservasFromHorario(Horario horario, String fecha) {
        throw new UnsupportedOperationException("Pendiente: issue Schedules and bookings");
    }

    @Override
    public List<Reserva> addToReservas(Horario horario, Reserva reserva, String fecha, Boolean isAdmin) {
        throw new UnsupportedOperationException("Pendiente: issue Schedules and bookings");
    }

    @Override
    public List<Reserva> deleteReserva(Horario horario, Reserva reserva, String fecha) {
        throw new UnsupportedOperationException("Pendiente: issue Schedules and bookings");
    }

    @Override
    public void deleteReservaAsAdmin(Horario horario, Reserva reserva, String fecha) {
        throw new UnsupportedOperationException("Pendiente: issue Schedules and bookings");
    }
}
