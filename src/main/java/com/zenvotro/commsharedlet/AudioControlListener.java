package com.zenvotro.commsharedlet;

/**
 * Told of the audio control panel's changes, so that linked controls show the same states.
 */
public interface AudioControlListener
{
	public void speakerVolumeChanged(int value);
	/**
	 * True when the talk button is pressed, false when it is released.
	 */
	public void holdButtonPressed(boolean value);
	public void handsFreeSelected(boolean value);
}
