// Replacement for the sharedlet host's message server: the readers of one user on a stream.
package com.zenvotro.gxo;

import com.zenvotro.concepts.UserID;

public class GMS_Destination
{
	final UserID userID;

	GMS_Destination(UserID userID)
	{
		this.userID = userID;
	}
}
