package com.obnodor.visionx.loader;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.List;

import jvx.rad.remote.AbstractConnection;
import jvx.rad.type.bean.Bean;

/**
 * Special {@link ClassLoader} which fetches all classes and resources from the server.
 */
public final class DirectClassLoader extends ClassLoader
{
	/** The connection that is used to load classes. */
	private AbstractConnection connection = null;
	
	/** The application name of this class loader. */
	private String applicationName;
	
	/**
	 * Constructs a new {@link DirectClassLoader} instance. 
	 * 
	 * @param pParent the parent classloader to delegate calls to
	 * @param pApplicationName name of the application
	 */
	public DirectClassLoader(ClassLoader pParent, String pApplicationName)
	{
	    super(pParent);
	    
	    applicationName = pApplicationName;
	}
	
	/**
     * {@inheritDoc}
     */
    @Override
	protected Class<?> findClass(String pName) throws ClassNotFoundException
    {
		// Without a connection nothing is fetched and ClassNotFoundException is thrown;
		// setConnection can supply one after construction.
		if (connection != null)
		{
			byte[] data = null;
			
			try
			{
				// The class name becomes a resource path, e.g. "a.b.C" is requested as
				// "a/b/C.class".
				data = (byte[])connection.call("resourceAccess", "getResource", applicationName, pName.replace(".", "/") + ".class");
			}
			catch (Throwable t)
			{
				// Any failure of the remote call surfaces as an unchecked exception, not as
				// ClassNotFoundException.
				throw new RuntimeException(t);
			}
			
			// A null answer from the server is the only case reported as a missing class.
			if (data == null)
			{
				throw new ClassNotFoundException(pName);
			}
			
			return defineClass(pName, data, 0, data.length);
		}
		
		throw new ClassNotFoundException(pName);
	}
	
    /**
     * {@inheritDoc}
     */
    @Override
	public URL findResource(String pName)
	{
		if (connection != null)
		{
			byte[] data = null;
			
			try
			{
				data = (byte[])connection.call("resourceAccess", "getResource", applicationName, pName);
				
				if (data == null)
				{
					return null;
				}
				
				// The fetched bytes are handed to the URL's stream handler; "jvx", "remote" and
				// port 0 only form the URL.
				return new URL("jvx", "remote", 0, pName, new ByteURLStreamHandler(data));
			}
			catch (Throwable t)
			{
				throw new RuntimeException(t);
			}
		}
		
		return null;
	}
	
    /**
     * {@inheritDoc}
     */
    @Override
	public Enumeration<URL> findResources(String pName) throws IOException
	{
		if (connection != null)
		{
			try
			{
				List<Bean> lstResources = (List<Bean>)connection.call("resourceAccess", "getResources", applicationName, pName);
			
				return new ResourceUrlEnumeration(this, lstResources);
			}
			catch (Throwable t)
			{
				throw new RuntimeException(t);
			}
		}
		
		// Without a connection an empty enumeration is returned, never null.
		return new EmptyUrlEnumeration(this);
	}	
	
	/**
	 * Sets the connection for classloading.
	 * 
	 * @param pConnection a connection
	 */
	public void setConnection(AbstractConnection pConnection)
	{
		connection = pConnection;
	}
}
