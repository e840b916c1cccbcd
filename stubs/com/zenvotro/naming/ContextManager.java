// Stand-in for the sharedlet host: its initial context holds the host's services. The host grants
// the talk capability when it starts.
package com.zenvotro.naming;

import com.zenvotro.sharedlet.CapabilitiesManager;
import com.zenvotro.sharedlet.CommunicationService;
import com.zenvotro.sharedlet.SessionManager;

public class ContextManager
{
	private static Context initialContext;

	public static synchronized Context getInitialContext()
	{
		if (initialContext == null) {
			CapabilitiesManager capabilitiesManager = new CapabilitiesManager();
			capabilitiesManager.setCapable("application/x-sharedlet-communication", "talk", true);
			initialContext = new Context();
			initialContext.bind("services/CapabilitiesManager", capabilitiesManager);
			initialContext.bind("services/CommunicationService", new CommunicationService());
			initialContext.bind("services/SessionManager", new SessionManager());
		}
		return initialContext;
	}
}
