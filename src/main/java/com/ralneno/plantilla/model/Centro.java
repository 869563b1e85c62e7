package com.ralneno.plantilla.model;

/**
 * Centro del cliente.
 */
public class Centro {

}
