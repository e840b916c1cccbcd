package com.zenvotro.commsharedlet;

/**
 * Told when a new text chat message comes in.
 */
public interface TextchatListener
{
	/**
	 * Carries no message; listeners only learn that one arrived.
	 */
	public void newTextchatComing();
}
