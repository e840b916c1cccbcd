// Stand-in for the sharedlet host: the "application/java" rendering, the component the host shows.
package com.zenvotro.sharedlet;

import java.awt.Component;

public class JavaViewRenderer implements SharedletViewRenderer
{
	private Component component;

	public JavaViewRenderer(SharedletView view, Component component)
	{
		this.component = component;
	}

	public Component getComponent()
	{
		return component;
	}
}
