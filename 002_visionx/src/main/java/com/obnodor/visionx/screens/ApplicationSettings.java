package com.obnodor.visionx.screens;

import com.obnodor.visionx.Session;
import com.obnodor.visionx.persist.ConnectionPoolStorage;
import com.obnodor.visionx.persist.EmailSettingsStorage;
import com.obnodor.visionx.persist.TranslationStorage;

import jvx.rad.model.SortDefinition;
import jvx.rad.persist.DataSourceException;
import jvx.rad.persist.IStorage;

/**
 * This class represents the session.
 */
public class ApplicationSettings extends Session 
{
	/**
	 * Get the {@link TranslationStorage}
	 * @return the {@link TranslationStorage}
	 * @throws DataSourceException if opening the {@link TranslationStorage} fails
	 */
	public TranslationStorage getTranslation() throws DataSourceException
	{
		// Created on first use and cached in the session under "translation". Later calls return
		// the same opened storage, sorted by TEXT.
		TranslationStorage lTranslation = (TranslationStorage)get("translation");

		if (lTranslation == null)
		{
			lTranslation = new TranslationStorage();
			lTranslation.setDefaultSort(new SortDefinition(new String[] { "TEXT" }));
			// If open fails, nothing is cached and the next call tries again.
			lTranslation.open();
			put("translation", lTranslation);
		}
		
		return lTranslation;
	}
	
	/**
	 * Gets the email settings. 
	 * @return the settings
	 * @throws Exception if anything goes wrong
	 */
	public IStorage getEmailSettings() throws Exception
	{
		// Same lazy pattern: one opened storage per session, cached under "emailSettings".
		EmailSettingsStorage lSettings = (EmailSettingsStorage)get("emailSettings");

		if (lSettings == null)
		{
			lSettings = new EmailSettingsStorage();
			lSettings.open();
			put("emailSettings", lSettings);
		}
		
		return lSettings;
	}
	/**
	 * Gets the connection pool. 
	 * @return the settings
	 * @throws Exception if anything goes wrong
	 */
    public IStorage getConnectionPool() throws Exception
    {
        // Same lazy pattern, cached under "connectionPool".
        ConnectionPoolStorage lSettings = (ConnectionPoolStorage)get("connectionPool");

        if (lSettings == null)
        {
        	lSettings = new ConnectionPoolStorage();
            lSettings.open();
            put("connectionPool", lSettings);
        }
        
        return lSettings;
    }
}
