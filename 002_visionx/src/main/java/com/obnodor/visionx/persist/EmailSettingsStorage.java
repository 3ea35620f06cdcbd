/*
 * Maps five mail columns one to one onto the SMTP nodes of each application's config.xml, through
 * the mappings of AbstractFlatXmlStorage. The constructor is the whole configuration.
 */
package com.obnodor.visionx.persist;

/**
 * The storage of the mail settings of the applications: the SMTP server that an application
 * sends mails with, stored in its <code>config.xml</code>.
 */
public class EmailSettingsStorage extends AbstractFlatXmlStorage
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a new instance.
	 */
	public EmailSettingsStorage()
	{
		super("config.xml");

		setWriteEmpty(false);

		// Each column maps to exactly one node path, e.g. PORT to /application/mail/smtp/port.
		addMapping("HOST", "/application/mail/smtp/host");
		addMapping("PORT", "/application/mail/smtp/port");
		addMapping("USERNAME", "/application/mail/smtp/username");
		addMapping("PASSWORD", "/application/mail/smtp/password");
		addMapping("DEFAULT_SENDER", "/application/mail/smtp/defaultsender");
	}

}	// EmailSettingsStorage
