// Stand-in for the sharedlet host's naming: thrown when a name is not bound.
package com.zenvotro.naming;

public class NamingException extends Exception
{
	public NamingException(String message)
	{
		super(message);
	}
}
