/*
 * Implements a Swing sharedlet view for audio and text chat, with speaker volume, a microphone
 * level meter, push-to-talk, hands-free and a text chat button, all driving an AudioControl. The
 * constructor looks up services and streams, builds the UI, registers the audio event listener,
 * announces the user as not speaking, joins the meeting and starts a polling thread. That thread
 * samples microphone energy, broadcasts speaking on/off transitions on the private stream,
 * reflects connection status in the tooltip and periodically reparses the participant list. Phone
 * participants are diffed against the previous snapshot and announced on the public stream. UI
 * changes fan out to audioControlListeners, which include this view, so its own handlers mirror
 * each event.
 */
package com.zenvotro.commsharedlet;

import audiotalk.hearmevoicelib._DAXAudioTalkEventsEvent;
import audiotalk.hearmevoicelib._DAXAudioTalkEventsListener;

import com.zenvotro.concepts.User;
import com.zenvotro.concepts.UserID;
import com.zenvotro.gxo.GMS_Destination;
import com.zenvotro.gxo.GMS_ObjectMessage;
import com.zenvotro.gxo.GMS_Stream;
import com.zenvotro.gxo.GMS_StreamPublisher;
import com.zenvotro.gxo.GMS_TextMessage;
import com.zenvotro.gxo.GMS_UserDestinationSelector;
import com.zenvotro.gxo.GXO_AccessDeniedException;
import com.zenvotro.gxo.GXO_Exception;
import com.zenvotro.naming.Context;
import com.zenvotro.naming.ContextManager;
import com.zenvotro.naming.NamingException;
import com.zenvotro.sharedlet.CapabilitiesManager;
import com.zenvotro.sharedlet.CapabilityListener;
import com.zenvotro.sharedlet.CommunicationService;
import com.zenvotro.sharedlet.JavaViewRenderer;
import com.zenvotro.sharedlet.SessionManager;
import com.zenvotro.sharedlet.SharedletView;
import com.zenvotro.sharedlet.SharedletViewRenderer;
import com.zenvotro.util.io.StreamUtil;
import com.zenvotro.util.misc.LogManager;
import com.zenvotro.util.ui.ZenvotroToolTipManager;
import com.zenvotro.util.ui.VolumeIndicator;
import com.gensym.com.Variant;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Both produces and consumes AudioControlListener events: the constructor adds this view to its
 * own listener list, so every fire method also calls back into this class.
 */
public class CommunicationControlView extends JPanel implements SharedletView, Runnable, CapabilityListener, AudioControlListener, TextchatListener
{
	private SharedletViewRenderer renderer;
	private String viewId;
	private AudioControl audioControl;
	private CapabilitiesManager capabilitiesManager;
	/**
	 * Scales raw microphone energy into indicator units; an energy of 1 gives (int)2.5 = 2, which
	 * exceeds s_threshold and counts as speaking, while 0 gives 0.
	 */
	static double MIC_RATIO = 2.5;
	
	
	private JSlider speakerSlider;
	private JSlider unusedSlider;
	private VolumeIndicator micVolumeIndicator;
	private JButton textChatButton;
	private JToggleButton talkButton;
	private ImageIcon activeIcon;
	private ImageIcon inactiveIcon;
	private JCheckBox handsFreeBox;

	private Color darkColor;
	private Color backgroundColor;
	
	private Thread thread;
	/**
	 * newTextchatComing changes the icon only while both flags are false, and it sets the pending
	 * flag so later messages do not repeat the swap.
	 */
	private boolean textChatPending = false;
	private boolean textChatActive = false;
	/**
	 * Latest phone participant snapshot keyed by participant label, with the display name as
	 * value; updatePhoneUsers replaces the whole map on each refresh.
	 */
	private Hashtable phoneUsers = new Hashtable();
	private int unusedCount;
	/**
	 * Last speaking state that was broadcast, so run sends a message only on a change and not on
	 * every sample.
	 */
	private boolean micActive = false;
	/**
	 * The meter value must be strictly greater than this for the microphone to count as active.
	 */
	final static int s_threshold = 1;
	private User user;
	/**
	 * Private publisher carries the "speak" object messages; public publisher carries phone-user
	 * text messages sent to the local user's destination.
	 */
	private GMS_StreamPublisher privatePublisher;
	private GMS_StreamPublisher publicPublisher;
	private GMS_Stream publicStream;
	private Vector unusedVector = new Vector();
	private Vector unusedVector2 = new Vector();
	/**
	 * Label to display name for phone users currently known; speaking indications for labels not
	 * in this map are ignored.
	 */
	private Hashtable phoneUserNames = new Hashtable();
	/**
	 * Labels of phone users reported as speaking, each stored with the value "t".
	 */
	private Hashtable speakingPhoneUsers = new Hashtable();
	private Object lock = new String();
	private Vector <AudioControlListener> audioControlListeners = new Vector <AudioControlListener>();
	/**
	 * Set by deactivate and checked by the polling loop and refreshParticipants to end work.
	 */
	private boolean stopRequested = false;
	
	/**
	 * Step order matters: initServices must run before buildUi, which queries capabilitiesManager,
	 * and before setAxUserInfo, which reads user. The thread starts last, so run sees fully built
	 * fields.
	 */
	public CommunicationControlView()
	{
		super();
		this.viewId = "Audio and Text Chat Control";
		renderer = new JavaViewRenderer(this, this);
		audioControl = new AudioControl();
		initServices();
		buildUi();
		audioControl.setAxUserInfo(user.getUserID().getID());
		audioControl.add_DAXAudioTalkEventsListener(new AudioEventsListener());
		this.addAudioControlListener(this);
		// Sends an initial not-speaking state, matching micActive's starting value of false.
		broadcastMessage(user, "speak", "f");
		audioControl.callMeeting();
		thread = new Thread(this);
		LogManager.log("Communication", "start thread now");
		thread.start();
	}

	public String getID()
	{
		return viewId;
	}

	/**
	 * Only the "application/java" target gets the Java renderer; any other MIME type yields null.
	 * targetMIME must be non-null because equals is called on it.
	 */
	public SharedletViewRenderer getRenderer(String targetMIME)
	{
		if (targetMIME.equals("application/java")) {
			return renderer;
		} else {
			return null;
		}
	}

	public String getSharedletMIME()
	{
		return "application/x-sharedlet-communication";
	}

	public AudioControl getAudioControl()
	{
		return audioControl;
	}
	
	/**
	 * Appends without a duplicate check, so a listener added twice receives each event twice.
	 */
	public void addAudioControlListener(AudioControlListener listener)
	{
		audioControlListeners.addElement(listener);
	}

	/**
	 * Looks up three services by name from the initial context. Each lookup failure is logged and
	 * leaves the related field null. The publishers are null-checked before every send.
	 */
	private void initServices()
	{
		Context context = ContextManager.getInitialContext();
		
		try {
			capabilitiesManager = (CapabilitiesManager)context.lookup("services/CapabilitiesManager");
		} catch (NamingException ne) {
			LogManager.err("CommSharedlet", "Unable to locate CapabilitiesManager", ne);
		}
		capabilitiesManager.addCapabilityListener(this);


		CommunicationService communicationService = null;
		try {
			communicationService = (CommunicationService)context.lookup("services/CommunicationService");
		} catch (NamingException ne) {
			LogManager.err("CommSharedlet", "Unable to locate CommunicationService", ne);
		}

		// Create a publisher for the private and the public stream
		try {
			// Reuses an existing stream with this name and creates one only when none is found;
			// the public stream goes through the same steps.
			GMS_Stream stream = communicationService.findStream("application/x-sharedlet-auditorium/private");
			if(stream == null){
				stream = communicationService.createStream("application/x-sharedlet-auditorium/private");
			}
			privatePublisher = stream.createPublisher();

			publicStream = communicationService.findStream("application/x-sharedlet-auditorium/public");
			if(publicStream == null){
				publicStream = communicationService.createStream("application/x-sharedlet-auditorium/public");
			}
			publicPublisher = publicStream.createPublisher();
		}catch(GXO_AccessDeniedException e){
			LogManager.err("CommSharedlet", "Unable to create publisher", e);
		}catch (NamingException e) {
			LogManager.err("CommSharedlet", "Unable to find stream", e);
		}
		catch (GXO_Exception e) {
			LogManager.err("CommSharedlet", "Unable to set message listener", e);
		}

		// Look up the local user
		try
		{
			SessionManager sessionManager =(SessionManager)context.lookup("services/SessionManager");
			user = sessionManager.getMyUser();
		}
		catch( NamingException ne )
		{
			LogManager.err("CommSharedlet", "Unable to locate SessionManager", ne);
		}
	}

	/**
	 * Lays out a fixed 150x65 panel in two rows. The top row holds the speaker icon and slider,
	 * the microphone icon and meter, and the text chat button spanning both rows. The bottom row
	 * holds the hands-free box and the talk button. Initial enable and mute state follow the
	 * "talk" capability.
	 */
	private void buildUi()
	{
		setLayout(new GridBagLayout());
		Dimension newSize = new Dimension(150,65);
		setPreferredSize(newSize);
		setMaximumSize(newSize);
		setMinimumSize(newSize);
		Font dialogFont = new Font("Dialog", Font.PLAIN, 12);
	    micVolumeIndicator = new VolumeIndicator(1, this.getBackground().brighter(), 8, 15, 0, 0);
	    speakerSlider = new JSlider();
		darkColor = this.getBackground().darker();
		backgroundColor = this.getBackground();
		talkButton = new JToggleButton("Talk", false);
		talkButton.setName("broadcast");
		talkButton.setFocusPainted(false);
		setButtonBorder(talkButton,false);
		handsFreeBox = new JCheckBox();
		handsFreeBox.setSelected(false);
		talkButton.setPreferredSize(new Dimension(40,20));
		talkButton.setMinimumSize(talkButton.getPreferredSize());
		handsFreeBox.setPreferredSize(new Dimension(100,20));
		handsFreeBox.setFocusPainted(false);
		talkButton.setFont(dialogFont);
		handsFreeBox.setFont(dialogFont);
		talkButton.setToolTipText("Hold Button To Talk");
		// Pressing starts talking only while the button is enabled. The fired event reaches
		// holdButtonPressed on this view, which draws the pressed border.
		talkButton.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if(talkButton.isEnabled()){
					audioControl.startTalking();
					fireHoldButtonPressed(true);
				}
			}

			// Release stops talking unless hands-free is on.
			public void mouseReleased(MouseEvent e) {
					if(!handsFreeBox.isSelected()){
						audioControl.stopTalking();
					}
					// Release is still announced when hands-free keeps talking;
					// holdButtonPressed(false) then leaves the button selected because the box is
					// checked.
					fireHoldButtonPressed(false);
				}
			}
		);

		try{
			// Icons are read as bytes from resources next to the AudioTalkInApplication class; a
			// read failure is logged and the icon fields keep their prior values.
			activeIcon = new ImageIcon(StreamUtil.inputStreamToBytes(AudioTalkInApplication.class.getResourceAsStream("TextChat_Active.gif")));
			inactiveIcon = new ImageIcon(StreamUtil.inputStreamToBytes(AudioTalkInApplication.class.getResourceAsStream("TextChat_Inactive.gif")));
		}catch(IOException iex){
			LogManager.err("Audio talk","can not load in image file");
		}
		textChatButton = new JButton(inactiveIcon);
		// The button is sized to the icon plus 4 pixels in each dimension.
		textChatButton.setPreferredSize(new Dimension(inactiveIcon.getIconWidth()+4,activeIcon.getIconHeight()+4));
		textChatButton.setMinimumSize(textChatButton.getPreferredSize());
		textChatButton.setToolTipText("Text Chat");
		setButtonBorder(textChatButton,false);	

		JLabel micIcon = null;
	    JLabel speakerIcon = null;
		handsFreeBox.setText("Hands Free");
		handsFreeBox.setToolTipText("Check To Stay Talking");
		handsFreeBox.setSelected(false);
		// Checking starts talking and latches the talk button pressed; unchecking stops talking
		// and releases it. Listeners are notified, and this view's handsFreeSelected returns early
		// because the box already matches.
		handsFreeBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae) {
				if(handsFreeBox.isSelected()){
					audioControl.startTalking();
					fireHandsFreeSelected(true);
					talkButton.setSelected(true);
					setButtonBorder(talkButton,true);
				}else{
					audioControl.stopTalking();
					fireHandsFreeSelected(false);
					talkButton.setSelected(false);
					setButtonBorder(talkButton,false);
				}
			}
		});
		micVolumeIndicator.setBarPreferredSize(new Dimension(6,16));
		micVolumeIndicator.setToolTipText("Microphone Volume");
		speakerSlider.setOrientation(SwingConstants.HORIZONTAL);
		// With JSlider's default minimum of 0, the slider and setAxSpeakerVolume use the range 0
		// to 15.
		speakerSlider.setMaximum(0xf);
		speakerSlider.addChangeListener(
		new ChangeListener() {
		public void stateChanged(ChangeEvent e) {
			                onSpeakerVolumeChanged(e);
					}
				}
				);
		speakerSlider.setToolTipText("Speaker Volume");
                micVolumeIndicator.setPreferredSize( new Dimension(72,18));
                micVolumeIndicator.setMinimumSize(micVolumeIndicator.getPreferredSize());
                speakerSlider.setPreferredSize( new Dimension(80,16));
                speakerSlider.setMinimumSize( speakerSlider.getPreferredSize());
		ImageIcon micIconImg = null ;
		ImageIcon speakerIconImg = null ;
		try{
			micIconImg = new ImageIcon( StreamUtil.inputStreamToBytes(AudioTalkInApplication.class.getResourceAsStream("mic.gif") ));
			speakerIconImg = new ImageIcon(StreamUtil.inputStreamToBytes(AudioTalkInApplication.class.getResourceAsStream("speaker.gif") ));
		}catch(IOException iex){
			LogManager.err("Audio talk","can not load in image file");
		}
            	micIcon = new JLabel(micIconImg);
		micIcon.setPreferredSize( new Dimension(micIconImg.getIconWidth(),micIconImg.getIconHeight()));
            	speakerIcon = new JLabel(speakerIconImg);
		speakerIcon.setPreferredSize( new Dimension(speakerIconImg.getIconWidth(),speakerIconImg.getIconHeight()));
		Container topContainer = new JPanel( new GridBagLayout());
		topContainer.setPreferredSize(new Dimension(140,36));
        topContainer.setMinimumSize(topContainer.getPreferredSize());
		addToGrid(topContainer, speakerIcon, 0, 0, 1, 1,
		GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0, 0, 2, 0, 0, 0);
		addToGrid(topContainer, speakerSlider, 1, 0, 1, 1, GridBagConstraints.HORIZONTAL,
		GridBagConstraints.NORTHWEST, 1, 0, 0, 1, 0, 1);
		addToGrid(topContainer, micIcon, 0, 1, 1, 1,
			GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0, 0, 2, 0, 0, 0);
		addToGrid(topContainer, micVolumeIndicator, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1, 0, 0, 4, 0, 4);
		// The text chat button sits in column 2 and spans both top rows, so it is centred beside
		// the speaker and microphone controls.
		addToGrid(topContainer, textChatButton, 2, 0, 1, 2, GridBagConstraints.NONE, GridBagConstraints.CENTER, 0, 0, 0, 2, 0, 0);

            	Container bottomContainer = new JPanel( new GridBagLayout());
		bottomContainer.setPreferredSize(new Dimension(140,22));
        bottomContainer.setMinimumSize(bottomContainer.getPreferredSize());
		addToGrid(bottomContainer, handsFreeBox,0,0,1,1,GridBagConstraints.NONE,GridBagConstraints.NORTHWEST, 0,0,1,0,1,0);
                addToGrid(bottomContainer, talkButton,1,0,1,1,GridBagConstraints.NONE,GridBagConstraints.NORTHWEST,0,0,1,5,1,0);

		// Both sub-panels take horizontal weight 1, so only the slider and meter columns stretch
		// when the panel widens.
		addToGrid(this, topContainer,0,0,1,1,GridBagConstraints.HORIZONTAL,GridBagConstraints.NORTHWEST,1,0,2,3,0,3);
		addToGrid(this, bottomContainer,0,1,1,1,GridBagConstraints.HORIZONTAL,GridBagConstraints.NORTHWEST,1,0,0,3,2,3);

		
		
		// The talk capability enables the controls and unmutes the speaker (mute byte 0).
		// Otherwise the controls are disabled and the speaker is muted (1). capabilityChanged
		// applies the same mapping later.
		if(capabilitiesManager.isCapable("application/x-sharedlet-communication", "talk")){
			handsFreeBox.setEnabled(true);
			talkButton.setEnabled(true);
			audioControl.setSpeakerMute((byte)0);
		} else {
			handsFreeBox.setEnabled(false);
			talkButton.setEnabled(false);
			audioControl.setSpeakerMute((byte)1);
		}
		// Moves these components from Swing's shared tooltip manager to a separate manager with a
		// 2000 ms initial delay, so only the latter shows their tooltips.
		ToolTipManager.sharedInstance().unregisterComponent(talkButton);
		ToolTipManager.sharedInstance().unregisterComponent(textChatButton);
		ToolTipManager.sharedInstance().unregisterComponent(handsFreeBox);
		ToolTipManager.sharedInstance().unregisterComponent(micVolumeIndicator);
		ToolTipManager.sharedInstance().unregisterComponent(speakerSlider);
		ToolTipManager.sharedInstance().unregisterComponent(this); 

		ZenvotroToolTipManager tooltipManager = new ZenvotroToolTipManager();
		tooltipManager.setInitialDelay(2000);
		tooltipManager.registerComponent(talkButton);
		tooltipManager.registerComponent(textChatButton);
		tooltipManager.registerComponent(handsFreeBox);
		tooltipManager.registerComponent(micVolumeIndicator);
		tooltipManager.registerComponent(speakerSlider); 
		tooltipManager.registerComponent(this); 	}


	/**
	 * Pushes the slider value to the audio control first, then informs listeners, including this
	 * view.
	 */
	private void onSpeakerVolumeChanged(ChangeEvent e)
	{
		audioControl.setAxSpeakerVolume(speakerSlider.getValue());
		fireSpeakerVolumeChanged(speakerSlider.getValue());
	}


	/**
	 * Each listener receives the slider's current value read at dispatch time.
	 */
	public void fireSpeakerVolumeChanged(int value)
	{
		for (int i = 0; i < audioControlListeners.size(); i++) {
			audioControlListeners.elementAt(i).speakerVolumeChanged(speakerSlider.getValue());
		}
	}


	/**
	 * The equality check ends the echo. For example, an external 7 while the slider is at 3 calls
	 * setValue(7), which leads to onSpeakerVolumeChanged, sets volume 7 and fires 7 again. This
	 * view then sees 7 equal to 7 and stops.
	 */
	public void speakerVolumeChanged(int value)
	{
		if(value != speakerSlider.getValue()) {
			speakerSlider.setValue( value );
		}
	}


	/**
	 * Index loop over a Vector; each elementAt call is individually synchronized.
	 */
	public void fireHoldButtonPressed(boolean value)
	{
		for (int i = 0; i < audioControlListeners.size(); i++) {
			audioControlListeners.elementAt(i).holdButtonPressed(value);
		}
	}


	public void fireHandsFreeSelected(boolean value)
	{
		for (int i = 0; i < audioControlListeners.size(); i++) {
			audioControlListeners.elementAt(i).handsFreeSelected(value);
		}
	}
	
	
	/**
	 * A press always shows the button as pressed. A release shows it raised only when hands-free
	 * is off; with hands-free on it stays pressed.
	 */
	public void holdButtonPressed(boolean value)
	{
		if (value) {
			talkButton.setSelected(true);
			setButtonBorder(talkButton, true);
		} else {
			if (!handsFreeBox.isSelected()) {
				talkButton.setSelected(false);
				setButtonBorder(talkButton,false);
			} else {
				talkButton.setSelected(true);
				setButtonBorder(talkButton, true);
			}
		}
	}

	
	/**
	 * Returns early when the box already matches, so the echo of a local click does nothing.
	 * JCheckBox.setSelected does not fire ActionListeners, so this only mirrors the display and
	 * never calls startTalking or stopTalking.
	 */
	public void handsFreeSelected(boolean value)
	{
		if (value && handsFreeBox.isSelected()) {
			return;
		}
		if (!value && !handsFreeBox.isSelected()) {
			return;
		}
		if (value) {
			// selected
			handsFreeBox.setSelected(true);
			talkButton.setSelected(true);
			setButtonBorder(talkButton, true);
		} else {
			// unselected
			handsFreeBox.setSelected(false);
			talkButton.setSelected(false);
			setButtonBorder(talkButton, false);
		}
	}

	
	/**
	 * Runs on the polling thread and on audio event callbacks. Nothing happens after stop is
	 * requested, and a null participant string leaves the current snapshot unchanged.
	 */
	private void refreshParticipants()
	{
		if(!stopRequested){
			String participants = audioControl.getParticipants();
			if (participants != null) {
				Hashtable users = parseParticipants(participants);
				updatePhoneUsers(users);
			}
		}
	}

	
	/**
	 * Records are separated by ';' and fields by ','. StringTokenizer drops empty fields, so an
	 * empty field shifts later positions. Only phone users are kept: the first field is "Phone
	 * caller" or "anonymous" (case-insensitive), or exactly ten ASCII digits. The sixth field is
	 * their label. For example, "5551234567,a,b,c,d,L1;Alice,x" yields {L1=5551234567}. Records
	 * with fewer than six fields are dropped, and a repeated label keeps the last record.
	 */
	private Hashtable parseParticipants(String participants)
	{
		StringTokenizer stringTokenizer, userTokenizer;
		String token, label;
		Hashtable users = new Hashtable();
		int i;
		boolean phoneUser;
		stringTokenizer = new StringTokenizer(participants, ";");
		
		while (stringTokenizer.hasMoreTokens()) {
			token = stringTokenizer.nextToken();
			userTokenizer = new StringTokenizer(token, ",");
	
			if (userTokenizer.hasMoreTokens()) {
				token = userTokenizer.nextToken();
	
				phoneUser = false;
				// an incoming phone caller may show up as "anonymous"
				if (token.equalsIgnoreCase("Phone caller") || token.equalsIgnoreCase("anonymous")) {
					phoneUser = true;
					// Both spellings are normalised to one display name.
					token = "Phone Caller";
				} else { 
	                // a 10-digit name is treated as a phone number
	                if (token.length() == 10) {
						phoneUser = true;
						for (i = 0; i < 10; i++) {
							if (token.charAt(i) < '0' || token.charAt(i) > '9') {
								phoneUser = false;
								break;
							}
						}
					}
				}
				if (phoneUser) {
					// skip to the sixth field, which is the participant label
					for (i = 0; i < 4; i++) {
						if (userTokenizer.hasMoreTokens()) {
							userTokenizer.nextToken();
						}
					}
					if (userTokenizer.hasMoreTokens()) {
						label = userTokenizer.nextToken();
						users.put(label, token);
					}
				}
			}
		}
		return users;
	}

	/**
	 * True when Long.parseLong accepts the text, which includes a leading minus sign. Empty text
	 * and values outside long range return false.
	 */
	public boolean isDigit(String str){
		try{
			Long.parseLong(str);
			return true;
		}catch (NumberFormatException e){
			return false;
		}
	}
	

	/**
	 * Diffs the new snapshot against phoneUsers under its lock, swaps in the new map, then sends
	 * messages outside the lock. For example, old {A,B} and new {B,C} send a join for C and a left
	 * message for A, while B is unchanged.
	 */
	private void updatePhoneUsers(Hashtable users)
	{
		Enumeration keys;
		int i;
		Vector addedKeys = new Vector();
		Vector removedKeys = new Vector();	
		Vector joinNames = new Vector();
			
		synchronized (phoneUsers) {
			// find keys in users but not in phoneUsers... these are new users that joined
	        keys = users.keys();
			while (keys.hasMoreElements()) {
				String key = (String)keys.nextElement();
				if (!phoneUsers.containsKey(key)) {
					addedKeys.addElement(key);
					joinNames.addElement(users.get(key));
				}
			}
			
			// find keys in phoneUsers but not in users... these are users that left
			keys = phoneUsers.keys();
			while (keys.hasMoreElements()) {
				String key = (String)keys.nextElement();
				if (!users.containsKey(key)) {
					removedKeys.addElement(key);
				}
			}
			// The new map becomes the baseline for the next diff.
			phoneUsers = users;
		}
			
		for(i = 0; i < addedKeys.size(); i++){	
			synchronized(phoneUserNames){
				phoneUserNames.put(addedKeys.elementAt(i), joinNames.elementAt(i));
			}
			if(speakingPhoneUsers.contains(addedKeys.elementAt(i))){
				sendPhoneUserMessage("PhoneUserJoin", (String)addedKeys.elementAt(i), (String)joinNames.elementAt(i), "t");
			}else{
				sendPhoneUserMessage("PhoneUserJoin", (String)addedKeys.elementAt(i), (String)joinNames.elementAt(i), "f");
			}
		}

		// A departed label is cleared from both the name and speaking maps before the left
		// message, so later speaking indications for it are ignored.
		for( i = 0; i < removedKeys.size(); i++){
			synchronized(phoneUserNames){
				phoneUserNames.remove(removedKeys.elementAt(i));
			}	
			synchronized(speakingPhoneUsers){
				speakingPhoneUsers.remove(removedKeys.elementAt(i));
			}
			sendPhoneUserMessage("PhoneUserLeft", (String)removedKeys.elementAt(i), "left", "f");
		}
	}

	/**
	 * Sends a text message to the destination of the local user's ID on the public stream, rather
	 * than broadcasting it. It returns quietly when no public publisher exists, and send failures
	 * are logged.
	 */
	private void sendPhoneUserMessage(String command, String label, String name, String isSpeaking)
	{
		GMS_TextMessage message = null;
		if(publicPublisher == null){
			return;
		}
		try {
			message = (GMS_TextMessage) publicPublisher.createMessage((short) 0, (short) 1);
			message.setProperty("messagetype", "phoneuser");
			message.setProperty("label", label);
			message.setProperty("name", name);
			message.setProperty("command", command);
			message.setProperty("isSpeaking", isSpeaking);
			GMS_UserDestinationSelector userSelector = (GMS_UserDestinationSelector)publicPublisher.createDestinationSelector("GMS_UserDestinationSelector");
			userSelector.setUserID(user.getUserID());
			GMS_Destination dest = publicStream.findDestination(userSelector);
			publicPublisher.sendMessage(message, dest);
		} catch (GXO_Exception gxoe) {
			LogManager.err("commSharedlet", "Unable to broadcast the phone user msg", gxoe);
		}
	}
	

	/**
	 * The value "true" in any case becomes "t" and is recorded; any other value becomes "f" and
	 * clears the label. The name sent comes from phoneUserNames.
	 */
	private void handleSpeaking(String label, String isSpeaking){
		String speaking;
		if(isSpeaking.toLowerCase().equals("true")){
			speaking="t";
			synchronized(speakingPhoneUsers){
				speakingPhoneUsers.put(label, speaking);
			}
		}else{
			speaking="f";
			if(speakingPhoneUsers.containsKey(label)){
				synchronized(speakingPhoneUsers){
					speakingPhoneUsers.remove(label);
				}
			}
		}
		sendPhoneUserMessage("speaking", label, (String)phoneUserNames.get(label), speaking);
	}


	/**
	 * The loop ends only when stopRequested is set; an interrupted sleep is logged and the loop
	 * continues.
	 */
	public void run() {
		// oldStatus starts at -1, so the first reading updates the tooltip unless the control
		// itself reports -1.
		int status=-1, oldStatus=-1;
		int i=0;
		while(!stopRequested){
			i++;
			// The meter value is the scaled energy, and the same value is then compared with
			// s_threshold below.
			micVolumeIndicator.setValue((int)(MIC_RATIO * audioControl.getAxMicEnergy()));
			micVolumeIndicator.repaint(100);
			if(micVolumeIndicator.getValue() > s_threshold){
				if(!micActive){
					micActive = true;
					broadcastMessage(user, "speak", "t");
				}
			}else{
				if(micActive){
					micActive = false;
					broadcastMessage(user, "speak", "f");
				}
			}
			try{
				Thread.sleep(300);
			}catch(InterruptedException iex){
				LogManager.err("commsharedlet", "Audio Control", iex);
			}
			status = audioControl.getAxConnectionStatus();
			if(status != oldStatus){
				setStatus(status);
			}
			oldStatus = status;
			// poll the participant list roughly every 20 iterations
			if(i>20){
				i=0;
				refreshParticipants();
			}	
		}	
	}
	/**
	 * Codes 0 to 4 map to tooltip texts; any other code leaves the current tooltip in place.
	 */
	public void setStatus(int status)
	{
		if(status == 0)
			setToolTipText("not connected");
		else if(status == 1)
			setToolTipText("connecting");
		else if(status == 2)
			setToolTipText("ringing");
		else if(status == 3)
			setToolTipText("connected");
		else if(status == 4)
			setToolTipText("disconnected");
	}

	/**
	 * Locking on the button keeps two concurrent notifications from both changing the icon.
	 */
	public void newTextchatComing()
	{
		synchronized(textChatButton){
			if(!textChatActive && !textChatPending){
				// show the active icon to signal a new message
				textChatButton.setIcon(activeIcon);
				textChatPending = true;
				textChatButton.repaint(100);
			}
		}
	}

	public void modeChanged(short newMode){}
	public void roleChanged(String newRole){}
	public void remoteCapabilityChanged(String capability, boolean allowed, UserID userId){}
	/**
	 * Only the "talk" capability is handled. On revocation the controls are deselected and
	 * stopTalking is called explicitly, because setSelected fires no ActionListener. After that,
	 * enable state and speaker mute follow the allowed flag.
	 */
	public void capabilityChanged(String capability, boolean allowed){
		if(capability.equals("talk")){
			if(!allowed){
				handsFreeBox.setSelected(false);
				talkButton.setSelected(false);
				setButtonBorder(talkButton,false);
				audioControl.stopTalking();
			}
			handsFreeBox.setEnabled(allowed);
			talkButton.setEnabled(allowed);
			audioControl.setSpeakerMute(allowed?(byte)0:(byte)1);
		}
	}

	/**
	 * Wraps the User object with type and content properties and broadcasts it on the private
	 * stream. It returns quietly when no private publisher exists, and failures are logged.
	 */
	public void broadcastMessage(User user, String messageType, String content)
	{
		GMS_ObjectMessage msg  = null;
		if(privatePublisher == null){
			return;
		}
		try	{	
			msg = (GMS_ObjectMessage) privatePublisher.createMessage((short) 0, (short) 3);
			msg.setObject(user);
			msg.setProperty("messagetype", messageType);
			msg.setProperty("messagecontent", content);
			
			privatePublisher.broadcast(msg);
		} catch (GXO_Exception gxoe) {
			LogManager.err("auditorium", "Unable to broadcast " + user, gxoe);
		}
	}

	/**
	 * Lowered bevel means pressed and raised means released. Colours come from the button's own
	 * background, and the local variable shadows the field of the same name.
	 */
	public void setButtonBorder(JComponent button, boolean value)
	{
		BevelBorder border;
		Color backgroundColor = button.getBackground();
		Color highlightInner = button.getBackground().brighter().brighter();
		Color shadowOuter = button.getBackground().darker().darker();
		if(value){
			border = new BevelBorder(BevelBorder.LOWERED, highlightInner,
				backgroundColor, shadowOuter, backgroundColor);
		}else{
			border = new BevelBorder(BevelBorder.RAISED, highlightInner,
				backgroundColor, shadowOuter, backgroundColor);
		}
		button.setBorder(border);
	}


	/**
	 * The container must use GridBagLayout or the cast fails. Insets are set only when the four
	 * values sum above zero; otherwise the default zero insets remain.
	 */
	private void addToGrid(Container container, Component child, int x, int y, int width, int height, int fill, int anchor, 
		double weightX, double weightY, int top, int left, int bottom, int right)
	{
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = x; 
		c.gridy = y;
		c.gridwidth = width; 
		c.gridheight = height;
		c.fill = fill;
		c.anchor = anchor;
		c.weightx = weightX;  
		c.weighty = weightY;  
		if (top + left + bottom + right > 0) 
			c.insets = new Insets(top, left, bottom, right);
		((GridBagLayout)container.getLayout()).setConstraints(child, c);
		container.add(child);
	}


	private void stopRunning()
	{
		stopRequested = true;
	}


	/**
	 * Waits up to 10 checks of 500 ms, about 5 s, for run to exit after the flag is set. Because
	 * one loop pass sleeps 300 ms, the first or second check normally succeeds. Otherwise the
	 * thread is stopped forcibly. The audio control is deactivated only afterwards, so the loop no
	 * longer calls it.
	 */
	public void deactivate()
	{
		stopRunning();
		int i=0;
		while (thread.isAlive() && i < 10) {
			i++;
			try {
				Thread.sleep(500);
			} catch (InterruptedException ex1) {
				LogManager.err("Communication", " can not stop thread", ex1);
			}
		}
		if (i >= 10) {
			LogManager.err(0, "Communication", "Unable to release communication control co-operatively.");
        	thread.stop();
            LogManager.log(0, "Communication", "thread is forced to stop");
		} else {
        	LogManager.log("Communication", "thread stop now");
		}
		audioControl.deactivate();
        LogManager.log("Communication", "Deactivated");
	}

	/**
	 * Setup happens entirely in the constructor, so activation has nothing further to do.
	 */
	public void activate()
	{
	}
	
	public void loadDocument(URL url)
	{
	}

	/**
	 * Of the audio events, only participant changes and speaking indications are acted on; the
	 * rest are accepted and ignored.
	 */
	class AudioEventsListener implements  _DAXAudioTalkEventsListener
	{
		public void TunneledMessageIndication(_DAXAudioTalkEventsEvent e ){}
		public void QueParticipantsChanged(_DAXAudioTalkEventsEvent e ){}
		public void PositionInQueHasChanged(_DAXAudioTalkEventsEvent e){}
		/**
		 * Refreshes on this event thread in addition to the periodic refresh in run.
		 */
		public void ParticipantsChanged(_DAXAudioTalkEventsEvent e){
			refreshParticipants();
		}
		/**
		 * Argument 0 is the participant label and argument 1 the speaking flag as text. Only
		 * labels already known as phone users are forwarded.
		 */
		public void ParticipantSpeakingIndication(_DAXAudioTalkEventsEvent e){
			Variant []arguments = e.getArguments();
			String label = arguments[0].toString();
			String isSpeaking = arguments[1].toString();
			if(phoneUserNames.containsKey(label)){
				handleSpeaking(label, isSpeaking);
			}
		}
		public void ParticipantIsMuted(_DAXAudioTalkEventsEvent e){}
		public void FloorRequested(_DAXAudioTalkEventsEvent e){}
		public void ConnectionStatusChanged(_DAXAudioTalkEventsEvent e){}
		public void ConferenceMessageReceived(_DAXAudioTalkEventsEvent e ){}
	}
}
