// Stand-in of the Dravivo runtime (the host program that loads this plug-in), not the runtime itself:
// the topics of the runtime's events.
package com.dravivo.core.event;

public class EventConstants
{
	public static String ModelLoadedTopic() {
		return "com/dravivo/events/model/loaded";
	}
}
