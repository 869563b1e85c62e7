/*
 * Holds the rows received for one named table: a name plus a growable list of tuples kept in the
 * order they are added. The sync helper's parseResult fills it, and actualizaTabla walks it to
 * write rows.
 */
package com.ralneno.plantilla.dao.sincronizacion;

import java.util.ArrayList;

public class GeneralTable {

	/*****ATRIBUTOS*****/
	private String tableName;
	private ArrayList<GeneralTableTupla> tuplas;

	/*****CONSTRUCTOR*****/
	public GeneralTable(String tableName){
		this.setTableName(tableName);
		tuplas = new ArrayList<>();
	}

	/*****METODOS*****/
	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * Returns the live list, so changes made by callers alter this table.
	 */
	public ArrayList<GeneralTableTupla> getTuplas() {
		return tuplas;
	}

	public void setTuplas(ArrayList<GeneralTableTupla> tuplas) {
		this.tuplas = tuplas;
	}
	
	public void addTupla(GeneralTableTupla tupla){
		tuplas.add(tupla);
	}


}
