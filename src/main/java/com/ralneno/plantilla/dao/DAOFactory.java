/*
 * Hands out one data-access object per feature, creating each lazily on first request and caching
 * it in a field so later calls on the same factory return the same instance. Most implementations
 * are built from the stored Context and backed by SQLite. Comments go through a
 * synchronization-library class, reservations and YouTube through API classes, and RSS through an
 * internet class. The RSS and YouTube objects take no Context. Callers depend only on the DAO
 * interfaces, so changing a backing store means changing one constructor call here.
 */
package com.ralneno.plantilla.dao;

import android.content.Context;

import com.ralneno.plantilla.dao.actividades.DAOActividades;
import com.ralneno.plantilla.dao.actividades.DAOActividadesSQLite;
import com.ralneno.plantilla.dao.baneos.DAOBaneo;
import com.ralneno.plantilla.dao.baneos.DAOBaneoSQLite;
import com.ralneno.plantilla.dao.centros.DAOCentros;
import com.ralneno.plantilla.dao.centros.DAOCentrosSQLite;
import com.ralneno.plantilla.dao.chat.DAOChat;
import com.ralneno.plantilla.dao.chat.DAOChatSQLite;
import com.ralneno.plantilla.dao.clientes.DAOClientes;
import com.ralneno.plantilla.dao.clientes.DAOClientesSQLite;
import com.ralneno.plantilla.dao.comentarios.DAOComentarios;
import com.ralneno.plantilla.dao.comentarios.DAOComentariosLibSincronizacion;
import com.ralneno.plantilla.dao.config.DAOConfig;
import com.ralneno.plantilla.dao.config.DAOConfigSQLite;
import com.ralneno.plantilla.dao.eventos.DAOEventos;
import com.ralneno.plantilla.dao.eventos.DAOEventosSQLite;
import com.ralneno.plantilla.dao.fotos.DAOFotos;
import com.ralneno.plantilla.dao.fotos.DAOFotosSQLite;
import com.ralneno.plantilla.dao.horarios.DAOHorario;
import com.ralneno.plantilla.dao.horarios.DAOHorarioSQLite;
import com.ralneno.plantilla.dao.ofertas.DAOOfertas;
import com.ralneno.plantilla.dao.ofertas.DAOOfertasSQLite;
import com.ralneno.plantilla.dao.reservas.DAOReservas;
import com.ralneno.plantilla.dao.reservas.DAOReservasAPI;
import com.ralneno.plantilla.dao.rss.DAORSS;
import com.ralneno.plantilla.dao.rss.DAORSSInternet;
import com.ralneno.plantilla.dao.usuario.DAOUsuario;
import com.ralneno.plantilla.dao.usuario.DAOUsuarioSQLite;
import com.ralneno.plantilla.dao.youtube.DAOYoutube;
import com.ralneno.plantilla.dao.youtube.DAOYoutubeAPI;

public class DAOFactory {

	private DAOUsuario daoUsuario;
	private DAOActividades daoActividades;
	private DAOFotos daoFotos;
	private DAOEventos daoEventos;
	private DAOComentarios daoComentarios;
	private DAORSS daorss;
	private DAOHorario daoHorario;
	private DAOChat daoChat;
	private DAOOfertas daoOfertas;
	private DAOCentros daoCentros;
	private DAOBaneo daoBaneo;
	private DAOReservas daoReservas;
	private DAOClientes daoClientes;
	private DAOConfig daoConfig;
	private DAOYoutube daoYoutube;
	/**
	 * Passed to every Context-taking DAO constructor below; it is held for the factory's lifetime.
	 */
	private Context context;
	
	public DAOFactory(Context context){
		this.context=context;
	}

	public DAOActividades getDaoActividades() {
		// Caching is per factory instance, so two separate factories each build their own DAOs.
		if(daoActividades==null){
			daoActividades=new DAOActividadesSQLite(context);
		}
		return daoActividades;
	}

	public DAOFotos getDaoFotos() {
		if(daoFotos==null){
			daoFotos=new DAOFotosSQLite(context);
		}
		return daoFotos;
	}

	public DAOEventos getDaoEventos() {
		if(daoEventos==null){
			daoEventos= new DAOEventosSQLite(context);
		}
		return daoEventos;
	}

	/**
	 * Comments come from a class named for the synchronization library rather than from a SQLite
	 * DAO.
	 */
	public DAOComentarios getDaoComentarios() {
		if(daoComentarios==null){
			daoComentarios= new DAOComentariosLibSincronizacion(context);
		}
		return daoComentarios;
	}

	/**
	 * Unlike the SQLite-backed getters, the RSS DAO is constructed without the Context.
	 */
	public DAORSS getDaorss() {
		if(daorss==null){
			daorss=new DAORSSInternet();
		}
		return daorss;
	}

	public DAOHorario getDaoHorario() {
		if(daoHorario==null){
			daoHorario=new DAOHorarioSQLite(context);
		}
		return daoHorario;
	}

	public DAOUsuario getDaoUsuario() {
		if(daoUsuario==null){
			daoUsuario=new DAOUsuarioSQLite(context);
		}
		return daoUsuario;
	}

	public DAOChat getDaoChat(){

		if(daoChat==null){
			daoChat= new DAOChatSQLite(context);
		}
		return daoChat;

	}

	public DAOOfertas getDaoOfertas() {

		if(daoOfertas==null){
			daoOfertas=new DAOOfertasSQLite(context);
		}
		return daoOfertas;

	}

	public DAOCentros getDaoCentros() {

		if(daoCentros==null){
			daoCentros=new DAOCentrosSQLite(context);
		}
		return daoCentros;
	}

	public DAOBaneo getDaoBaneo() {

		if(daoBaneo==null){
			daoBaneo=new DAOBaneoSQLite(context);
		}
		return daoBaneo;
	}

	/**
	 * Reservations use an API-backed implementation that still receives the Context.
	 */
	public DAOReservas getDaoReservas(){
		if(daoReservas==null){
			daoReservas=new DAOReservasAPI(context);
		}
		return daoReservas;
	}

	public DAOClientes getDaoClientes(){
		if(daoClientes==null){
			daoClientes= new DAOClientesSQLite(context);
		}
		return daoClientes;
	}

	public DAOConfig getDaoConfig() {
		if(daoConfig==null){
			daoConfig= new DAOConfigSQLite(context);
		}
		return daoConfig;
	}

	/**
	 * YouTube data comes from an API class built without the Context, like the RSS one.
	 */
	public DAOYoutube getDaoYoutube() {
		if(daoYoutube==null){
			daoYoutube= new DAOYoutubeAPI();
		}

		return daoYoutube;
	}

}
