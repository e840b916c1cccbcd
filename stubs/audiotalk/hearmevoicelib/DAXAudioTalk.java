// Stand-in for the conference audio control, a Windows device reached through a COM bridge; nothing
// like it runs here. It keeps the control's state; its far-end inputs (participants, speaking, mic
// level, connection status) are set by whoever drives it and fire the events the device would.
package audiotalk.hearmevoicelib;

import com.gensym.com.Variant;

import java.util.Vector;

public class DAXAudioTalk
{
	private Vector<_DAXAudioTalkEventsListener> listeners = new Vector<_DAXAudioTalkEventsListener>();
	private String userInfo;
	private int speakerVolume;
	private byte speakerMute;
	private volatile boolean micOpen;
	private volatile int micLevel;
	// 0 not connected, 1 connecting, 2 ringing, 3 connected, 4 disconnected
	private volatile int connectionStatus;
	private volatile String participants = "";

	public void add_DAXAudioTalkEventsListener(_DAXAudioTalkEventsListener listener)
	{
		listeners.addElement(listener);
	}

	public void setAxUserInfo(String userInfo) { this.userInfo = userInfo; }
	public String getAxUserInfo() { return userInfo; }
	public void setAxSpeakerVolume(int volume) { speakerVolume = volume; }
	public int getAxSpeakerVolume() { return speakerVolume; }
	public void setAxSpeakerMute(byte mute) { speakerMute = mute; }
	public byte getAxSpeakerMute() { return speakerMute; }
	public void setAxMicOpen(boolean open) { micOpen = open; }
	public boolean getAxMicOpen() { return micOpen; }
	public int getAxMicEnergy() { return micOpen ? micLevel : 0; }
	public int getAxConnectionStatus() { return connectionStatus; }
	/** One "name,f2,f3,f4,f5,label;" entry per participant. */
	public String getAxParticipants() { return participants; }

	/** Joins the meeting as the user set by setAxUserInfo. */
	public void joinMeeting()
	{
		connectionStatus = 3;
	}

	public void leaveMeeting()
	{
		micOpen = false;
		connectionStatus = 4;
	}

	// The far end's inputs.

	public void setParticipants(String participants)
	{
		this.participants = participants;
		for (_DAXAudioTalkEventsListener listener : new Vector<_DAXAudioTalkEventsListener>(listeners)) {
			listener.ParticipantsChanged(new _DAXAudioTalkEventsEvent(this, new Variant[0]));
		}
	}

	/** speaking is the device's flag, "true" or "false". */
	public void setSpeaking(String label, String speaking)
	{
		Variant[] arguments = { new Variant(label), new Variant(speaking) };
		for (_DAXAudioTalkEventsListener listener : new Vector<_DAXAudioTalkEventsListener>(listeners)) {
			listener.ParticipantSpeakingIndication(new _DAXAudioTalkEventsEvent(this, arguments));
		}
	}

	public void setMicLevel(int level) { micLevel = level; }
	public void setConnectionStatus(int status) { connectionStatus = status; }
}
