// Replacement for the maker's level indicator: a row of bars, lit in proportion to the value
// within its range.
package com.zenvotro.util.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

public class VolumeIndicator extends JComponent
{
	private int gap;
	private Color litColor;
	private int bars;
	private int maximum;
	private int minimum;
	private int value;
	private Dimension barSize = new Dimension(6, 16);

	public VolumeIndicator(int gap, Color litColor, int bars, int maximum, int minimum, int value)
	{
		this.gap = gap;
		this.litColor = litColor;
		this.bars = bars;
		this.maximum = maximum;
		this.minimum = minimum;
		this.value = value;
	}

	public void setBarPreferredSize(Dimension barSize)
	{
		this.barSize = barSize;
	}

	public void setValue(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}

	protected void paintComponent(Graphics g)
	{
		int lit = bars * (Math.min(Math.max(value, minimum), maximum) - minimum) / (maximum - minimum);
		int top = Math.max(0, (getHeight() - barSize.height) / 2);
		for (int i = 0; i < bars; i++) {
			g.setColor(i < lit ? litColor : getBackground().darker());
			g.fillRect(i * (barSize.width + gap), top, barSize.width, barSize.height);
		}
	}
}
