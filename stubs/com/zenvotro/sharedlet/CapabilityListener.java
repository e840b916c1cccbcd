// Stand-in for the sharedlet host: what the capabilities manager tells its listeners.
package com.zenvotro.sharedlet;

import com.zenvotro.concepts.UserID;

public interface CapabilityListener
{
	void modeChanged(short newMode);
	void roleChanged(String newRole);
	void remoteCapabilityChanged(String capability, boolean allowed, UserID userId);
	void capabilityChanged(String capability, boolean allowed);
}
