/*
 * Drives CommunicationControlView against the host services in ContextManager's initial context
 * and checks its Swing controls, its AudioControl and the auditorium message streams. open gives
 * each test a fresh view, with readers on the private and public streams and every
 * AudioControlListener call recorded in told. Tests feed far-end input through AudioControl's
 * setters such as setParticipants, setSpeaking and setConnectionStatus. The context is shared by
 * all tests, so close deactivates the view and grants talk again.
 */
package com.zenvotro.commsharedlet;

import static org.junit.jupiter.api.Assertions.*;

import com.zenvotro.concepts.User;
import com.zenvotro.concepts.UserID;
import com.zenvotro.gxo.GMS_ObjectMessage;
import com.zenvotro.gxo.GMS_Stream;
import com.zenvotro.gxo.GMS_TextMessage;
import com.zenvotro.naming.Context;
import com.zenvotro.naming.ContextManager;
import com.zenvotro.sharedlet.CapabilitiesManager;
import com.zenvotro.sharedlet.CommunicationService;
import com.zenvotro.sharedlet.JavaViewRenderer;
import com.zenvotro.sharedlet.SessionManager;
import com.zenvotro.util.ui.VolumeIndicator;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JSlider;
import javax.swing.JToggleButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CommunicationControlViewTest
{
	/**
	 * The sharedlet MIME type under which talk is granted and revoked; the view must report the
	 * same one.
	 */
	static final String MIME = "application/x-sharedlet-communication";
	/**
	 * ContextManager keeps one context for the whole run, so the streams, with every reader made
	 * so far, outlast each test.
	 */
	Context context = ContextManager.getInitialContext();
	CapabilitiesManager capabilities;
	User user;
	BlockingQueue<GMS_TextMessage> privateReader, publicReader, otherReader;
	CommunicationControlView view;
	AudioControl audio;
	JToggleButton talk;
	JCheckBox handsFree;
	/**
	 * Each listener call appends "volume N", "hold b" or "handsFree b" in order; List.equals
	 * compares element by element, so a List.of in a test matches it.
	 */
	List<String> told = new Vector<String>();

	@BeforeEach
	void open() throws Exception
	{
		capabilities = (CapabilitiesManager)context.lookup("services/CapabilitiesManager");
		user = ((SessionManager)context.lookup("services/SessionManager")).getMyUser();
		// The readers must exist before the view is built, as a stream hands a message only to
		// readers present when it is sent; a later reader would miss the opening speak message.
		privateReader = stream("application/x-sharedlet-auditorium/private").createReader(user.getUserID());
		publicReader = stream("application/x-sharedlet-auditorium/public").createReader(user.getUserID());
		// Another user's reader on the public stream: it gets broadcasts but not messages sent to
		// this user alone.
		otherReader = stream("application/x-sharedlet-auditorium/public").createReader(new UserID("someone else"));
		view = new CommunicationControlView();
		audio = view.getAudioControl();
		// The talk button is picked by its name, the hands-free box as the first JCheckBox found.
		talk = find(view, JToggleButton.class, "broadcast");
		handsFree = find(view, JCheckBox.class);
		// Added after construction, so told holds only calls caused by the test itself.
		view.addAudioControlListener(new AudioControlListener() {
			public void speakerVolumeChanged(int value) { told.add("volume " + value); }
			public void holdButtonPressed(boolean value) { told.add("hold " + value); }
			public void handsFreeSelected(boolean value) { told.add("handsFree " + value); }
		});
	}

	@AfterEach
	void close()
	{
		view.deactivate();
		capabilities.setCapable(MIME, "talk", true);
	}

	GMS_Stream stream(String name) throws Exception
	{
		CommunicationService service = (CommunicationService)context.lookup("services/CommunicationService");
		GMS_Stream stream = service.findStream(name);
		// findStream gives null for a name not yet created; createStream keeps the first stream
		// made under a name.
		return stream != null ? stream : service.createStream(name);
	}

	/** The first component of that type, and of that name where one is given. */
	static <T> T find(Container container, Class<T> type, String... name)
	{
		// Each child is tested before its own children are searched, so a match inside an earlier
		// child wins over a later sibling; the container passed in is never tested, and null means
		// no match.
		for (Component child : container.getComponents()) {
			if (type.isInstance(child) && (name.length == 0 || name[0].equals(child.getName()))) {
				return type.cast(child);
			}
			T found = child instanceof Container ? find((Container)child, type, name) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// Up to 100 checks 50 ms apart, about five seconds, then one more check as an assertion,
		// so a condition that never holds fails instead of hanging.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	static GMS_TextMessage next(BlockingQueue<GMS_TextMessage> reader) throws InterruptedException
	{
		// poll gives null after five seconds without a message, which the assertion turns into a
		// failure.
		GMS_TextMessage message = reader.poll(5, TimeUnit.SECONDS);
		assertNotNull(message);
		return message;
	}

	static void assertMessage(GMS_TextMessage message, String... properties)
	{
		// Arguments alternate property name and expected value, e.g. ("messagetype", "speak",
		// "messagecontent", "f") checks two properties; a failure is labelled with the property
		// name.
		for (int i = 0; i < properties.length; i += 2) {
			assertEquals(properties[i + 1], message.getProperty(properties[i]), properties[i]);
		}
	}

	void mouse(int id)
	{
		// A left-button event at (5, 5) sent straight to the talk button; press and release are
		// separate calls so a test can act while the button is held.
		talk.dispatchEvent(new MouseEvent(talk, id, 0, InputEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
	}

	/** The far end lists the participants; the join messages that follow come back by label. */
	Map<String, GMS_TextMessage> join(String participants, int count) throws InterruptedException
	{
		// setParticipants fires ParticipantsChanged to the view, which answers with a
		// PhoneUserJoin per accepted entry; count is how many the caller expects.
		audio.setParticipants(participants);
		Map<String, GMS_TextMessage> joined = new HashMap<String, GMS_TextMessage>();
		for (int i = 0; i < count; i++) {
			GMS_TextMessage message = next(publicReader);
			assertMessage(message, "messagetype", "phoneuser", "command", "PhoneUserJoin", "isSpeaking", "f");
			joined.put(message.getProperty("label"), message);
		}
		// Any further message within 100 ms means more joins than count and fails the test.
		assertNull(publicReader.poll(100, TimeUnit.MILLISECONDS));
		return joined;
	}

	@Test
	void opensTheControl() throws Exception
	{
		// Opening the view sends a speak message with content "f" on the private stream, carrying
		// the signed-in User object.
		GMS_TextMessage speak = next(privateReader);
		assertMessage(speak, "messagetype", "speak", "messagecontent", "f");
		assertSame(user, ((GMS_ObjectMessage)speak).getObject());
		assertEquals(user.getUserID().getID(), audio.getAxUserInfo());
		// Polled instead of read once, so a tooltip set after the constructor returns still
		// passes.
		waitFor(() -> "connected".equals(view.getToolTipText()));
		assertSame(view, ((JavaViewRenderer)view.getRenderer("application/java")).getComponent());
		assertNull(view.getRenderer("text/html"));
		assertEquals("Audio and Text Chat Control", view.getID());
		assertEquals(MIME, view.getSharedletMIME());
		assertNotNull(find(view, JSlider.class));
		assertNotNull(find(view, VolumeIndicator.class));
		assertNotNull(find(view, JButton.class));
		assertNotNull(talk);
	}

	@Test
	void pushToTalk()
	{
		mouse(MouseEvent.MOUSE_PRESSED);
		assertTrue(audio.getAxMicOpen());
		assertTrue(talk.isSelected());
		mouse(MouseEvent.MOUSE_RELEASED);
		assertFalse(audio.getAxMicOpen());
		assertFalse(talk.isSelected());
		assertEquals(List.of("hold true", "hold false"), told);
	}

	@Test
	void handsFree()
	{
		handsFree.doClick();
		assertTrue(audio.getAxMicOpen());
		assertTrue(talk.isSelected());
		handsFree.doClick();
		assertFalse(audio.getAxMicOpen());
		assertFalse(talk.isSelected());
		assertEquals(List.of("handsFree true", "handsFree false"), told);

		// The view is itself an AudioControlListener, so a linked control's change must set both
		// boxes here.
		view.handsFreeSelected(true);
		assertTrue(handsFree.isSelected() && talk.isSelected());
		view.handsFreeSelected(false);
		assertFalse(handsFree.isSelected() || talk.isSelected());
		view.holdButtonPressed(true);
		assertTrue(talk.isSelected());
		view.holdButtonPressed(false);
		assertFalse(talk.isSelected());
	}

	@Test
	void releasingTalkUnderHandsFreeKeepsItPressed()
	{
		handsFree.doClick();
		// With hands-free on, releasing talk must keep the button selected and the mic open.
		mouse(MouseEvent.MOUSE_PRESSED);
		mouse(MouseEvent.MOUSE_RELEASED);
		assertTrue(talk.isSelected());
		assertTrue(audio.getAxMicOpen());
	}

	@Test
	void speakerVolume()
	{
		JSlider slider = find(view, JSlider.class);
		assertEquals(15, slider.getMaximum());
		// A slider change reaches the control's speaker volume and the listeners; a linked
		// control's change reaches the slider and the control.
		slider.setValue(7);
		assertEquals(7, audio.getAxSpeakerVolume());
		assertEquals(List.of("volume 7"), told);
		view.speakerVolumeChanged(12);
		assertEquals(12, slider.getValue());
		assertEquals(12, audio.getAxSpeakerVolume());
	}

	@Test
	void micLevelAndSpeaking() throws Exception
	{
		VolumeIndicator indicator = find(view, VolumeIndicator.class);
		// Drops the opening speak message so the next one read is the one caused by talking.
		privateReader.clear();
		// The control reports the mic level only while the mic is open; the test expects level 2
		// to show as 5, and 0 once talking stops.
		audio.setMicLevel(2);
		mouse(MouseEvent.MOUSE_PRESSED);
		waitFor(() -> indicator.getValue() == 5);
		assertMessage(next(privateReader), "messagetype", "speak", "messagecontent", "t");
		mouse(MouseEvent.MOUSE_RELEASED);
		waitFor(() -> indicator.getValue() == 0);
		assertMessage(next(privateReader), "messagetype", "speak", "messagecontent", "f");
		// No further speak message may follow within 700 ms once talking has stopped.
		assertNull(privateReader.poll(700, TimeUnit.MILLISECONDS));
	}

	@Test
	void connectionStatus() throws Exception
	{
		// Each tip's index is the connection status that must produce it, 0 to 4.
		String[] tips = { "not connected", "connecting", "ringing", "connected", "disconnected" };
		for (int status = 0; status < tips.length; status++) {
			audio.setConnectionStatus(status);
			String tip = tips[status];
			waitFor(() -> tip.equals(view.getToolTipText()));
		}
		// Out-of-range statuses must leave the tip reading "disconnected".
		view.setStatus(5);
		view.setStatus(-1);
		assertEquals("disconnected", view.getToolTipText());
	}

	@Test
	void phoneParticipants() throws Exception
	{
		// Of two entries only one joins, and "Phone caller" appears as "Phone Caller"; dropping
		// that entry later must send PhoneUserLeft for its label.
		Map<String, GMS_TextMessage> joined = join("Phone caller,1,2,3,4,L1;Alice,1,2,3,4,L2;", 1);
		assertMessage(joined.get("L1"), "name", "Phone Caller");
		audio.setParticipants("Alice,1,2,3,4,L2;");
		assertMessage(next(publicReader), "messagetype", "phoneuser", "command", "PhoneUserLeft", "label", "L1", "name", "left");
		// Joins and leaves go to this user alone, not to every reader of the stream.
		assertTrue(otherReader.isEmpty());
	}

	@Test
	void participantRules() throws Exception
	{
		// Six entries, three joins expected: ANONYMOUS and "pHoNe CaLlEr" become "Phone Caller", a
		// ten-digit name is kept under L6, the first of its two labels, while a nine-digit name, a
		// name with a letter and an entry without a label send nothing.
		Map<String, GMS_TextMessage> joined = join("ANONYMOUS,1,2,3,4,L1;pHoNe CaLlEr,1,2,3,4,L2;123456789,1,2,3,4,L3;"
			+ "12345a7890,1,2,3,4,L4;1234567890,1,2,3,4;1234567890,1,2,3,4,L6,L7;", 3);
		assertMessage(joined.get("L1"), "name", "Phone Caller");
		assertMessage(joined.get("L2"), "name", "Phone Caller");
		assertMessage(joined.get("L6"), "name", "1234567890");
	}

	@Test
	void phoneParticipantSpeaking() throws Exception
	{
		join("5551234567,1,2,3,4,L1;", 1);
		audio.setSpeaking("L1", "true");
		assertMessage(next(publicReader), "command", "speaking", "label", "L1", "name", "5551234567", "isSpeaking", "t");
	}

	@Test
	void speakingRules() throws Exception
	{
		join("5551234567,1,2,3,4,L1;", 1);
		// A label with no joined participant sends nothing; "TRUE" counts as speaking, other text
		// such as "yes" as not.
		audio.setSpeaking("L9", "true");
		assertTrue(publicReader.isEmpty());
		audio.setSpeaking("L1", "TRUE");
		assertMessage(next(publicReader), "isSpeaking", "t");
		audio.setSpeaking("L1", "yes");
		assertMessage(next(publicReader), "isSpeaking", "f");
	}

	@Test
	void textChatNotice()
	{
		JButton button = find(view, JButton.class);
		Icon inactive = button.getIcon();
		// The first notice swaps the icon; after the icon is set back by hand, a second notice
		// must leave it alone.
		view.newTextchatComing();
		assertNotSame(inactive, button.getIcon());
		button.setIcon(inactive);
		view.newTextchatComing();
		assertSame(inactive, button.getIcon());
	}

	@Test
	void talkCapability()
	{
		// Revoking talk disables both controls and mutes the speaker (1); granting again enables
		// them and unmutes (0).
		capabilities.setCapable(MIME, "talk", false);
		assertFalse(talk.isEnabled() || handsFree.isEnabled());
		assertEquals(1, audio.getAxSpeakerMute());
		capabilities.setCapable(MIME, "talk", true);
		assertTrue(talk.isEnabled() && handsFree.isEnabled());
		assertEquals(0, audio.getAxSpeakerMute());

		capabilities.setCapable(MIME, "talk", false);
		// A view built while talk is revoked must start disabled and muted; it is deactivated at
		// once because close deactivates only view.
		CommunicationControlView revoked = new CommunicationControlView();
		revoked.deactivate();
		assertFalse(find(revoked, JToggleButton.class, "broadcast").isEnabled());
		assertEquals(1, revoked.getAudioControl().getAxSpeakerMute());
	}

	@Test
	void revokingTalkUnderHandsFree()
	{
		// Revoking under hands-free must clear both selections and close the mic, and a press on
		// the disabled button must not reopen it.
		handsFree.doClick();
		capabilities.setCapable(MIME, "talk", false);
		assertFalse(handsFree.isSelected() || talk.isSelected() || audio.getAxMicOpen());
		assertFalse(talk.isEnabled() || handsFree.isEnabled());
		assertEquals(1, audio.getAxSpeakerMute());
		mouse(MouseEvent.MOUSE_PRESSED);
		assertFalse(audio.getAxMicOpen());
	}

	@Test
	void deactivate() throws Exception
	{
		waitFor(() -> "connected".equals(view.getToolTipText()));
		long start = System.currentTimeMillis();
		// Deactivating must return within two seconds and leave the meeting, status 4; a later
		// status change must not reach the tooltip, still "connected" 700 ms on.
		view.deactivate();
		assertTrue(System.currentTimeMillis() - start < 2000);
		assertEquals(4, audio.getAxConnectionStatus());
		audio.setConnectionStatus(1);
		Thread.sleep(700);
		assertEquals("connected", view.getToolTipText());
	}
}
