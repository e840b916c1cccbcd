// Stand-in for the sharedlet host's message server: a use of a stream that is not allowed.
package com.zenvotro.gxo;

public class GXO_AccessDeniedException extends GXO_Exception
{
	public GXO_AccessDeniedException(String message)
	{
		super(message);
	}
}
