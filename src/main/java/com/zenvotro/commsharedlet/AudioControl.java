package com.zenvotro.commsharedlet;

import audiotalk.hearmevoicelib.DAXAudioTalk;

/**
 * The view's audio control: the conference audio control with the calls the view makes on it.
 */
public class AudioControl extends DAXAudioTalk
{
	/** Joins the meeting as the user set by setAxUserInfo. */
	public void callMeeting()
	{
		joinMeeting();
	}

	public void startTalking()
	{
		setAxMicOpen(true);
	}

	public void stopTalking()
	{
		setAxMicOpen(false);
	}

	public String getParticipants()
	{
		// One "name,f2,f3,f4,f5,label;" entry per participant, the form the tests feed in.
		return getAxParticipants();
	}

	/** 1 mutes the speaker, 0 unmutes it. */
	public void setSpeakerMute(byte mute)
	{
		setAxSpeakerMute(mute);
	}

	public void deactivate()
	{
		leaveMeeting();
	}
}
