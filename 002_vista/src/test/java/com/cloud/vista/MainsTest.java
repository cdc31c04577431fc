/*
 * Runs the command-line mains, each in its own JVM in a fresh temporary folder, and checks their
 * exit codes and the files they leave. The preview mains run in this JVM instead, and showing
 * finds and closes the window each one opens.
 */
package com.cloud.vista;

import static com.cloud.vista.TestSupport.*;
import static org.junit.Assert.*;

import com.cloud.vista.common.SystemSetting;
import com.cloud.vista.ui.HelpWindow;
import com.cloud.vista.ui.PlayControl;
import com.cloud.vista.ui.VisualOperation;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The command-line mains, each run in a folder of its own as its workspace.
 */
public class MainsTest {

	static File dir() throws Exception {
		return Files.createTempDirectory("main").toFile();
	}

	@Test
	public void job15RemoveCorruptedExploration() throws Exception {
		File dir = dir();
		// The exploration and its subset have frames files but no config.json, and the main must
		// delete the whole folder.
		write(new File(dir, "explorations/test/test/frames.data"), "0|1|1\t1\n");
		write(new File(dir, "explorations/test/test/s1/frames.data"), "0|1|1\t1\n");
		assertEquals(0, java(dir, "com.cloud.vista.ui.ExploreManager").code);
		assertFalse(new File(dir, "explorations/test/test").exists());
	}

	@Test
	public void job16BuildJson() throws Exception {
		File dir = dir();
		Ran r = java(dir, "com.cloud.vista.common.BuildJson");
		assertEquals(r.out, 0, r.code);
		// BuildJson's main must not print an exception and must write a config.json with alpha
		// rows.
		assertFalse(r.out, r.out.contains("Exception"));
		assertTrue(read(new File(dir, "explorations/kddcup.big.std/test.1/config.json")).contains("\"nalpha\""));
	}

	@Test
	public void job17Config() throws Exception {
		File dir = dir();
		write(new File(dir, "config.txt"), "PRIVATE_KEY_FILE=/keys/id_rsa\n");
		Ran r = java(dir, "com.cloud.vista.common.Config");
		assertTrue(r.out.contains("/keys/id_rsa"));
		String written = read(new File(dir, "config.txt"));
		assertTrue(written.contains("PRIVATE_KEY_FILE=/keys/id_rsa"));
		// Config's main keeps the key path given in config.txt and writes a default port of 22
		// beside it.
		assertTrue(written.contains("SERVER_HOST_PORT=22"));
	}

	@Test
	public void job18SpeedTest() throws Exception {
		File dir = dir();
		// Two frames of cells, in the format the app loads.
		write(new File(dir, "frames.data"), "0|1|1\t1\n0|2|1\t4\n1|1|1\t1\n");
		Ran r = java(dir, "com.cloud.vista.Exploration");
		assertEquals(r.out, 0, r.code);
	}

	static Window showing(final Class<?> type) throws Exception {
		final Window[] found = new Window[1];
		waitFor(() -> {
			// A window matches if it is of the given type or contains a component of it; it must
			// also be showing. The match is disposed so later previews start from a clear screen.
			for (Window w : Window.getWindows())
				if (w.isShowing() && (type.isInstance(w) || !find(w, type).isEmpty()))
					found[0] = w;
			return found[0] != null;
		}, 30);
		found[0].dispose();
		return found[0];
	}

	@Test
	public void job19Previews() throws Exception {
		HelpWindow.main(null);
		showing(HelpWindow.class);
		PlayControl.main(null);
		showing(PlayControl.class);
		VisualOperation.main(null);
		showing(VisualOperation.class);
		// SystemSetting's main runs on its own thread, so this one can go on to look for its
		// window.
		new Thread(() -> SystemSetting.main(null)).start();
		showing(SystemSetting.class);
	}
}
