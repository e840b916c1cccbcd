// Replacement for the sharedlet host's message server: a stream delivers each message to its
// readers, to all of them or to one user's.
package com.zenvotro.gxo;

import com.zenvotro.concepts.UserID;

import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class GMS_Stream
{
	private Vector<UserID> readerUsers = new Vector<UserID>();
	private Vector<BlockingQueue<GMS_TextMessage>> readers = new Vector<BlockingQueue<GMS_TextMessage>>();

	public GMS_StreamPublisher createPublisher() throws GXO_AccessDeniedException
	{
		return new GMS_StreamPublisher(this);
	}

	/**
	 * A reader for the given user: it receives what is broadcast and what is sent to that user.
	 */
	public synchronized BlockingQueue<GMS_TextMessage> createReader(UserID user)
	{
		BlockingQueue<GMS_TextMessage> reader = new LinkedBlockingQueue<GMS_TextMessage>();
		readerUsers.addElement(user);
		readers.addElement(reader);
		return reader;
	}

	public GMS_Destination findDestination(GMS_UserDestinationSelector selector)
	{
		return new GMS_Destination(selector.userID);
	}

	/** Delivers to every reader when to is null, else to the readers of that user. */
	synchronized void deliver(GMS_TextMessage message, UserID to)
	{
		for (int i = 0; i < readers.size(); i++) {
			if (to == null || to.equals(readerUsers.elementAt(i))) {
				readers.elementAt(i).add(message);
			}
		}
	}
}
