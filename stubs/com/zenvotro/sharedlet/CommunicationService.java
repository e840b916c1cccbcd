// Stand-in for the sharedlet host's communication service: the message streams by name.
package com.zenvotro.sharedlet;

import com.zenvotro.gxo.GMS_Stream;
import com.zenvotro.naming.NamingException;

import java.util.Hashtable;

public class CommunicationService
{
	private Hashtable<String, GMS_Stream> streams = new Hashtable<String, GMS_Stream>();

	public GMS_Stream findStream(String name) throws NamingException
	{
		return streams.get(name);
	}

	public synchronized GMS_Stream createStream(String name)
	{
		streams.putIfAbsent(name, new GMS_Stream());
		return streams.get(name);
	}
}
