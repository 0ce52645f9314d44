// Stand-in of the Dravivo runtime (the host program that loads this plug-in), not the runtime itself:
// logs to stderr; trace and debug lines only with -Ddravivo.log.trace=true.
package com.dravivo.logging;

public class LogManager implements ILogManager
{
	@Override
	public ILogNode getLogNode(final String name) {
		return new ILogNode() {
			@Override
			public boolean isTraceEnabled() {
				return Boolean.getBoolean("dravivo.log.trace");
			}

			@Override
			public void trace(String message) {
				if (isTraceEnabled())
					log("TRACE", message);
			}

			@Override
			public void debug(String message) {
				if (isTraceEnabled())
					log("DEBUG", message);
			}

			@Override
			public void warn(String message) {
				log("WARNING", message);
			}

			private void log(String level, String message) {
				System.err.println(level + " - " + name + ": " + message);
			}
		};
	}
}
