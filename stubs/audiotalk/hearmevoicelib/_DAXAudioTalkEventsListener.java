// Stand-in for the conference audio control's COM bridge: the events the control fires.
package audiotalk.hearmevoicelib;

import java.util.EventListener;

public interface _DAXAudioTalkEventsListener extends EventListener
{
	void TunneledMessageIndication(_DAXAudioTalkEventsEvent e);
	void QueParticipantsChanged(_DAXAudioTalkEventsEvent e);
	void PositionInQueHasChanged(_DAXAudioTalkEventsEvent e);
	void ParticipantsChanged(_DAXAudioTalkEventsEvent e);
	void ParticipantSpeakingIndication(_DAXAudioTalkEventsEvent e);
	void ParticipantIsMuted(_DAXAudioTalkEventsEvent e);
	void FloorRequested(_DAXAudioTalkEventsEvent e);
	void ConnectionStatusChanged(_DAXAudioTalkEventsEvent e);
	void ConferenceMessageReceived(_DAXAudioTalkEventsEvent e);
}
