// Stand-in for the sharedlet host's user.
package com.zenvotro.concepts;

public class User
{
	private UserID userID;

	public User(UserID userID)
	{
		this.userID = userID;
	}

	public UserID getUserID()
	{
		return userID;
	}

	public String toString()
	{
		return userID.getID();
	}
}
