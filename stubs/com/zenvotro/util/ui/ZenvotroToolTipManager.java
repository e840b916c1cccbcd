// Replacement for the maker's tooltip manager: a registered component shows its tooltip text once
// the mouse has rested on it for the initial delay, and hides it when the mouse leaves.
package com.zenvotro.util.ui;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.Timer;

public class ZenvotroToolTipManager extends MouseAdapter
{
	private Timer timer = new Timer(750, e -> showTip());
	private JComponent component;
	private Point point;
	private Popup popup;

	public ZenvotroToolTipManager()
	{
		timer.setRepeats(false);
	}

	public void setInitialDelay(int milliseconds)
	{
		timer.setInitialDelay(milliseconds);
	}

	public void registerComponent(JComponent component)
	{
		component.addMouseListener(this);
		component.addMouseMotionListener(this);
	}

	public void mouseEntered(MouseEvent e)
	{
		mouseMoved(e);
	}

	public void mouseMoved(MouseEvent e)
	{
		if (popup == null) {
			component = (JComponent)e.getComponent();
			point = e.getPoint();
			timer.restart();
		}
	}

	public void mouseExited(MouseEvent e)
	{
		timer.stop();
		if (popup != null) {
			popup.hide();
			popup = null;
		}
	}

	private void showTip()
	{
		String text = component.getToolTipText();
		if (text != null && component.isShowing()) {
			JToolTip tip = component.createToolTip();
			tip.setTipText(text);
			Point screen = component.getLocationOnScreen();
			popup = PopupFactory.getSharedInstance().getPopup(component, tip, screen.x + point.x, screen.y + point.y + 20);
			popup.show();
		}
	}
}
