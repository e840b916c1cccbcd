// Stand-in for the sharedlet host's sign-in: the signed-in user is the one named by the system
// property user.name.
package com.zenvotro.sharedlet;

import com.zenvotro.concepts.User;
import com.zenvotro.concepts.UserID;

public class SessionManager
{
	private User myUser = new User(new UserID(System.getProperty("user.name")));

	public User getMyUser()
	{
		return myUser;
	}
}
