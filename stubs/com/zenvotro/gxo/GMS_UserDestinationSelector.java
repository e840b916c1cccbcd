// Replacement for the sharedlet host's message server: selects the destination of one user.
package com.zenvotro.gxo;

import com.zenvotro.concepts.UserID;

public class GMS_UserDestinationSelector
{
	UserID userID;

	public void setUserID(UserID userID)
	{
		this.userID = userID;
	}
}
