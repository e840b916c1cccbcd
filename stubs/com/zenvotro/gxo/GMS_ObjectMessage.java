// Replacement for the sharedlet host's message server: a message that also carries an object.
package com.zenvotro.gxo;

public class GMS_ObjectMessage extends GMS_TextMessage
{
	private Object object;

	public void setObject(Object object)
	{
		this.object = object;
	}

	public Object getObject()
	{
		return object;
	}
}
