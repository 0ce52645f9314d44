// Stand-in of the Dravivo runtime's start (the host's part), not the runtime itself: it starts the
// document exporter on an app folder as the runtime does, runs one microflow and writes the files.
package com.dravivo.launcher;

import com.dravivo.core.component.ICore;
import com.dravivo.core.component.MxRuntime;
import com.dravivo.core.event.EventConstants;
import com.dravivo.documentexporter.DocumentGenerator;
import com.dravivo.logging.LogManager;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.IDravivoObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;

import org.osgi.service.event.Event;

public class Launcher
{
	/**
	 * The runtime's order: the component is created, handed the log manager and the runtime and
	 * activated (which registers its model classes); then the model is read and the model-loaded
	 * event is sent.
	 */
	public static MxRuntime start(File appFolder) throws IOException {
		MxRuntime runtime = new MxRuntime(appFolder);
		DocumentGenerator generator = new DocumentGenerator();
		generator.setLogManager(new LogManager());
		generator.setMxRuntime(runtime);
		generator.initialize();
		runtime.loadModel();
		generator.handleEvent(new Event(EventConstants.ModelLoadedTopic(), new HashMap<String, Object>()));
		return runtime;
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.err.println("usage: Launcher <app folder> <microflow> <output folder> [object id ...]");
			System.exit(2);
		}
		MxRuntime runtime = start(new File(args[0]));
		ICore core = runtime.getMainComponent().core();
		IContext context = core.createSystemContext();
		Object[] parameters = new Object[args.length - 3];
		for (int i = 3; i < args.length; i++)
			parameters[i - 3] = core.retrieveId(context, core.createDravivoIdentifier(Long.parseLong(args[i])));
		core.execute(context, args[1], parameters);

		File output = new File(args[2]);
		output.mkdirs();
		for (IDravivoObject file : runtime.getStoredFiles()) {
			File target = new File(output, (String) file.getValue(context, "Name"));
			try (InputStream content = core.getFileDocumentContent(context, file)) {
				Files.copy(content, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			System.out.println("Wrote " + target);
		}
	}
}
