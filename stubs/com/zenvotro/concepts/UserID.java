// Stand-in for the sharedlet host's user identity.
package com.zenvotro.concepts;

public class UserID
{
	private String id;

	public UserID(String id)
	{
		this.id = id;
	}

	public String getID()
	{
		return id;
	}

	public boolean equals(Object other)
	{
		return other instanceof UserID && id.equals(((UserID)other).id);
	}

	public int hashCode()
	{
		return id.hashCode();
	}
}
