// Stand-in for the sharedlet host's capabilities manager: a table of the capabilities granted per
// sharedlet MIME type; granting or revoking one tells every listener.
package com.zenvotro.sharedlet;

import java.util.Hashtable;
import java.util.Vector;

public class CapabilitiesManager
{
	private Hashtable<String, Boolean> capabilities = new Hashtable<String, Boolean>();
	private Vector<CapabilityListener> listeners = new Vector<CapabilityListener>();

	public void addCapabilityListener(CapabilityListener listener)
	{
		listeners.addElement(listener);
	}

	public boolean isCapable(String mime, String capability)
	{
		return capabilities.getOrDefault(mime + " " + capability, false);
	}

	public void setCapable(String mime, String capability, boolean allowed)
	{
		capabilities.put(mime + " " + capability, allowed);
		for (CapabilityListener listener : new Vector<CapabilityListener>(listeners)) {
			listener.capabilityChanged(capability, allowed);
		}
	}
}
