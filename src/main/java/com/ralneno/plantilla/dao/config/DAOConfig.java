/*
 * Declares config sync and whether registering interest is mandatory.
 */
package com.ralneno.plantilla.dao.config;

public interface DAOConfig {

    public void sincronizaConfig();

    public Boolean mandatoryRegisterMeInteresa();

}
