// Replacement for the sharedlet host's message server: a message made of text properties.
package com.zenvotro.gxo;

import java.util.Hashtable;

public class GMS_TextMessage
{
	private Hashtable<String, String> properties = new Hashtable<String, String>();

	public void setProperty(String name, String value)
	{
		properties.put(name, value);
	}

	public String getProperty(String name)
	{
		return properties.get(name);
	}
}
