// Stand-in for the sharedlet host's naming: a table of the objects bound under names.
package com.zenvotro.naming;

import java.util.Hashtable;

public class Context
{
	private Hashtable<String, Object> bindings = new Hashtable<String, Object>();

	public void bind(String name, Object object)
	{
		bindings.put(name, object);
	}

	public Object lookup(String name) throws NamingException
	{
		Object object = bindings.get(name);
		if (object == null) {
			throw new NamingException("Nothing bound under " + name);
		}
		return object;
	}
}
