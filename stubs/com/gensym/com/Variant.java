// Stand-in for the COM bridge's variant: one value passed with a COM event.
package com.gensym.com;

public class Variant
{
	private Object value;

	public Variant(Object value)
	{
		this.value = value;
	}

	public String toString()
	{
		return String.valueOf(value);
	}
}
