package com.zenvotro.commsharedlet;

import com.zenvotro.sharedlet.JavaViewRenderer;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * The start: does the host's part for the communication control view. The view's images lie
 * beside this class.
 */
public class AudioTalkInApplication
{
	public static void main(String[] args)
	{
		final CommunicationControlView view = new CommunicationControlView();
		JFrame frame = new JFrame(view.getID());
		frame.getContentPane().add(((JavaViewRenderer)view.getRenderer("application/java")).getComponent());
		// Dispose rather than exit, so windowClosed fires and the view is deactivated before the
		// program ends.
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				view.deactivate();
			}
		});
		frame.pack();
		frame.setVisible(true);
	}
}
