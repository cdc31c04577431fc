/*
 * Starts a local SSH server whose workspace holds RR.jar and a 300-row data set ds5, writes
 * config.txt to point at it, and opens the app once against it. The jobs run in name order, so
 * job06FailuresLeaveNoFramesFile runs before job06VisualizeBuildsOnTheCloud, and job09 subsets the
 * exploration that job06VisualizeBuildsOnTheCloud left shown. stop shuts the server down after the
 * last job.
 */
package com.cloud.vista;

import static com.cloud.vista.TestSupport.*;
import static org.junit.Assert.*;

import com.cloud.vista.common.BuildJson;
import com.cloud.vista.common.Config;
import com.cloud.vista.mapred.CloudManager;
import com.cloud.vista.ui.ExploreManager;
import com.cloud.vista.ui.VisualExplorer;
import com.cloud.vista.ui.VisualOperation;
import com.cloud.vista.widgets.Point;

import java.awt.event.MouseEvent;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.swing.JProgressBar;
import javax.swing.JTree;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Explorations built on the cloud server stand-in (stubs/cloud-server), which the app reaches
 * through config.txt.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CloudBuildTest {

	static File ws, server;
	static JTree tree;

	/**
	 * Binding to port 0 lets the system pick an unused port; the socket is closed at once so the
	 * port can be handed on.
	 */
	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		ws = workspace();
		File remote = Files.createTempDirectory("server").toFile();
		server = new File(remote, "sshd");
		// The start command's output becomes the first lines of config.txt, ahead of the three
		// workspace roots added below.
		Ran started = exec(remote, stub("cloud-server"), "start", server.getPath(), "" + freePort());
		assertEquals(started.out, 0, started.code);
		new File(remote, "workspace").mkdirs();
		// Placed at the remote root plus RR.jar, where Config.SERVER_JAR_FILE points once the root
		// is read.
		Files.copy(new File("../001_part/target/RR.jar").toPath(), new File(remote, "workspace/RR.jar").toPath());
		dataSet(new File(remote, "hdfs/ds5"), 300, null);
		write(new File(ws, "config.txt"), started.out + "LOCAL_WORKSPACE_ROOT=" + ws + "/\nREMOTE_WORKSPACE_ROOT="
				+ remote + "/workspace/\nREMOTE_HDFS_DATASET_ROOT=" + remote + "/hdfs/\n");
		new File(ws, "explorations/ds5").mkdirs();

		new CloudVista();
		tree = find(CloudVista.exploreManager, JTree.class).get(0);
	}

	@AfterClass
	public static void stop() throws Exception {
		exec(ws, stub("cloud-server"), "stop", server.getPath());
	}

	static void waitForFrames(final Exploration before) throws Exception {
		// Waits up to 180 s until a different exploration than before is current, has frames and
		// the tree is enabled again.
		waitFor(() -> ExploreManager.currentExplore != before && ExploreManager.currentExplore.getActualFrameCnt() > 0
				&& tree.isEnabled(), 180);
	}

	@Test
	public void job06VisualizeBuildsOnTheCloud() throws Exception {
		clickNode(tree, MouseEvent.BUTTON3, "ds5");
		answer("e1");
		menu(tree, "New");
		field(CloudVista.exploreManager, "Number of dimensions of dataset. ").setText("5");
		field(CloudVista.exploreManager, "Points density of visual frame window.").setText("2");
		save(CloudVista.exploreManager).doClick();

		clickNode(tree, MouseEvent.BUTTON3, "ds5", "e1");
		menu(tree, "Visualize");
		waitForFrames(null);
		Exploration e = ExploreManager.currentExplore;
		// The server's job must yield ten frames, each holding all 300 rows of ds5.
		assertEquals(10, e.getActualFrameCnt());
		for (int i = 0; i < 10; i++)
			assertEquals(300, count(e.getVisualFrame(i)));
		// The progress window's two bars end at 100 after the job's last progress line.
		for (JProgressBar bar : find(CloudVista.windowProgress, JProgressBar.class))
			assertEquals(100, bar.getValue());
	}

	static void assertFails(Exploration e, String cause) {
		// The build must return false, log an error that names the exploration and the cause, and
		// leave no local frames file.
		assertFalse(CloudManager.buildExploreAndFetchFile(e));
		String log = ExploreManager.txtPaneLogging.getText();
		assertTrue(log, log.contains("ERROR: Building " + e.getFullName() + " on the cloud failed") && log.contains(cause));
		assertFalse(new File(e.getLocalDataFileName()).exists());
	}

	@Test
	public void job06FailuresLeaveNoFramesFile() throws Exception {
		Exploration e = new Exploration("nods", "e", "");
		BuildJson.buildJsonFile(e.getLocalJsonFile(), e);
		// No data set named nods exists on the server, so hadoop fails on its input path.
		assertFails(e, "Input path does not exist");

		int port = Config.SERVER_HOST_PORT;
		// A free port has no listener, so the connection is refused; each case restores Config
		// before the next.
		Config.SERVER_HOST_PORT = freePort();
		assertFails(e, "Connection refused");
		Config.SERVER_HOST_PORT = port;

		String key = Config.PRIVATE_KEY_FILE;
		Config.PRIVATE_KEY_FILE = key + ".missing";
		// A key path that does not exist yields a message that names the path.
		assertFails(e, key + ".missing");
		Config.PRIVATE_KEY_FILE = key;
	}

	@Test
	public void job09SubsetOfTheShownFrame() throws Exception {
		Exploration shown = ExploreManager.currentExplore;
		VisualExplorer v = VisualOperation.visualWindow;
		VisualExplorer.setCurrentViewID(3);
		VisualExplorer.setScaleFactor(2);
		// The translation is the screen position of data (0,0), so mouse offsets from it divided
		// by the scale 2 give data coordinates.
		int x = Math.round(VisualExplorer.getTransX()), y = Math.round(VisualExplorer.getTransY());

		v.mouseX = x;
		v.mouseY = y;
		v.mousePressed();
		v.mouseX = x + 9;
		v.mouseY = y + 50;
		// A drag of 9 by 50 pixels is below the size a subset needs.
		v.mouseReleased();
		assertTrue(ExploreManager.txtPaneLogging.getText().contains("WARN: Selected subset too small, ignored!"));

		// corners at data (60.5, 30.5) and (-50.5, -40.5), between cells, dragged up and left; at
		// resolution 2 the subset's rectangle is twice that in projection units
		v.mouseX = x + 121;
		v.mouseY = y + 61;
		v.mousePressed();
		v.mouseX = x - 101;
		v.mouseY = y - 81;
		answer("s1");
		v.mouseReleased();
		waitForFrames(shown);

		JSONObject ss = new JSONObject(read(new File(ws, "explorations/ds5/e1/s1/config.json")));
		assertEquals("SS", ss.getString("op_type"));
		assertEquals(5, ss.getInt("ndim"));
		assertEquals(shown.getResolution(), ss.getDouble("resolution"), 0);
		assertEquals(shown.getScale(), ss.getDouble("scale"), 0);
		JSONArray row0 = ss.getJSONArray("nalpha").getJSONArray(0);
		for (int i = 0; i < 5; i++)
			assertEquals(shown.getAlpha(3)[i], row0.getDouble(i), 0);
		// Corners are stored as minimum and maximum, whatever the drag direction: the drag from
		// (121, 61) to (-101, -81) gives x from -101 to 121 and y from -81 to 61.
		assertEquals(-101, ss.getDouble("xstart"), 0);
		assertEquals(121, ss.getDouble("xend"), 0);
		assertEquals(-81, ss.getDouble("ystart"), 0);
		assertEquals(61, ss.getDouble("yend"), 0);

		int inside = 0;
		// Counts frame 3's points inside the rectangle. The corners lie between cells, so no cell
		// sits on the edge.
		for (Point p : shown.getVisualFrame(3).getVisualFramePoints())
			if (p.getPointX() > -50.5 && p.getPointX() < 60.5 && p.getPointY() > -40.5 && p.getPointY() < 30.5)
				inside += p.getPointDensity();
		assertTrue(inside > 0 && inside < 300);
		Exploration subset = ExploreManager.currentExplore;
		assertEquals(10, subset.getActualFrameCnt());
		for (int i = 0; i < 10; i++)
			assertEquals(inside, count(subset.getVisualFrame(i)));
	}
}
