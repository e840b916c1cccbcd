// Replacement for the sharedlet host's message server: a stream delivers each message to its
// readers, to all of them or to one user's.
package com.zenvotro.gxo;

import com.zenvotro.concepts.UserID;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class GMS_Stream
{
	private Hashtable<BlockingQueue<GMS_TextMessage>, UserID> readers = new Hashtable<BlockingQueue<GMS_TextMessage>, UserID>();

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
		readers.put(reader, user);
		return reader;
	}

	public GMS_Destination findDestination(GMS_UserDestinationSelector selector)
	{
		return new GMS_Destination(selector.userID);
	}

	/** Delivers to every reader when to is null, else to the readers of that user. */
	synchronized void deliver(GMS_TextMessage message, UserID to)
	{
		for (Map.Entry<BlockingQueue<GMS_TextMessage>, UserID> reader : readers.entrySet()) {
			if (to == null || to.equals(reader.getValue())) {
				reader.getKey().add(message);
			}
		}
	}
}
