// Stand-in for the conference audio control's COM bridge: one event and its arguments.
package audiotalk.hearmevoicelib;

import com.gensym.com.Variant;

import java.util.EventObject;

public class _DAXAudioTalkEventsEvent extends EventObject
{
	private Variant[] arguments;

	public _DAXAudioTalkEventsEvent(Object source, Variant[] arguments)
	{
		super(source);
		this.arguments = arguments;
	}

	public Variant[] getArguments()
	{
		return arguments;
	}
}
