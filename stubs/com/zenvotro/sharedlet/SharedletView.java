// Stand-in for the sharedlet host: what the host calls on a view it loads.
package com.zenvotro.sharedlet;

import java.net.URL;

public interface SharedletView
{
	String getID();
	SharedletViewRenderer getRenderer(String targetMIME);
	String getSharedletMIME();
	void activate();
	void deactivate();
	void loadDocument(URL url);
}
