// Stand-in for the sharedlet host's message server: its failures.
package com.zenvotro.gxo;

public class GXO_Exception extends Exception
{
	public GXO_Exception(String message)
	{
		super(message);
	}
}
