// Replacement for the sharedlet host's message server: makes messages and sends them on its stream.
package com.zenvotro.gxo;

public class GMS_StreamPublisher
{
	private GMS_Stream stream;

	GMS_StreamPublisher(GMS_Stream stream)
	{
		this.stream = stream;
	}

	/** Type 1 makes a text message, type 3 an object message. */
	public GMS_TextMessage createMessage(short priority, short type) throws GXO_Exception
	{
		if (type == 1) {
			return new GMS_TextMessage();
		} else if (type == 3) {
			return new GMS_ObjectMessage();
		}
		throw new GXO_Exception("Unknown message type " + type);
	}

	public GMS_UserDestinationSelector createDestinationSelector(String kind) throws GXO_Exception
	{
		if (!kind.equals("GMS_UserDestinationSelector")) {
			throw new GXO_Exception("Unknown destination selector " + kind);
		}
		return new GMS_UserDestinationSelector();
	}

	public void broadcast(GMS_TextMessage message)
	{
		stream.deliver(message, null);
	}

	public void sendMessage(GMS_TextMessage message, GMS_Destination destination)
	{
		stream.deliver(message, destination.userID);
	}
}
