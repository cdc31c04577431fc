/*
 * Drives the CloudVista desktop app through its Swing components and the sketch's static fields,
 * and checks the files its actions write into the workspace. start creates the workspace with a
 * ten-frame exploration ds/e1 and opens the app once; every job shares that app, its tree and its
 * manager. NAME_ASCENDING makes the jobs run in their numeric order, and later jobs rely on
 * earlier ones: job04 re-saves e1, job06 visualizes it, and job07 and job08 work on the frames
 * job06 left shown. job12 alone starts a separate JVM.
 */
package com.cloud.vista;

import static com.cloud.vista.TestSupport.*;
import static org.junit.Assert.*;

import com.cloud.vista.common.BuildJson;
import com.cloud.vista.common.Config;
import com.cloud.vista.common.Logging;
import com.cloud.vista.ui.ExploreManager;
import com.cloud.vista.ui.VisualExplorer;
import com.cloud.vista.ui.VisualOperation;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JTree;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The desktop app's jobs, run in one app on a workspace of its own.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppTest {

	/**
	 * Set once in start and used by every job; the jobs never reopen the app.
	 */
	static File ws;
	static JTree tree;
	static ExploreManager manager;

	@BeforeClass
	public static void start() throws Exception {
		ws = workspace();
		exploration("ds", "e1");
		StringBuilder frames = new StringBuilder();
		for (int f = 0; f < 10; f++)
			frames.append(f + "|" + f + "|0\t1\n" + f + "|0|" + f + "\t3\n" + f + "|-5|-5\t10\n");
		write(new File(ws, "explorations/ds/e1/frames.data"), frames.toString());

		new CloudVista();
		manager = CloudVista.exploreManager;
		tree = find(manager, JTree.class).get(0);
	}

	static Exploration exploration(String ds, String name) {
		// Writes config.json for a five-dimensional exploration with ten alpha rows of zeros; an
		// empty third argument makes it a top-level exploration rather than a subset.
		Exploration e = new Exploration(ds, name, "");
		e.setDimension(5);
		e.setNalphas(new double[10][5]);
		BuildJson.buildJsonFile(e.getLocalJsonFile(), e);
		return e;
	}

	static JSONObject json(String path) throws Exception {
		return new JSONObject(read(new File(ws, "explorations/" + path + "/config.json")));
	}

	@Test
	public void job01Start() throws Exception {
		// The help and save buttons must lie fully within the screen's width.
		int screen = Toolkit.getDefaultToolkit().getScreenSize().width;
		for (Component c : new Component[] { button(manager, "help.jpg"), save(manager) })
			assertTrue(c.isShowing() && c.getLocationOnScreen().x + c.getWidth() <= screen);
		assertTrue(VisualOperation.visualWindow.isShowing());
		assertTrue(ExploreManager.txtPaneLogging.isShowing());
		// a cloud build's thread and the sketch's thread log at the same time
		Thread build = new Thread(() -> {
			for (int i = 0; i < 300; i++)
				Logging.log("build " + i, Logging.LOG_INFO);
		});
		// An exception thrown on the build thread would not fail the test by itself. The handler
		// records it, and join makes sure the thread has ended before the check.
		final Throwable[] failed = new Throwable[1];
		build.setUncaughtExceptionHandler((t, e) -> failed[0] = e);
		build.start();
		for (int i = 0; i < 300; i++)
			Logging.log("sketch " + i, Logging.LOG_INFO);
		build.join();
		assertNull(failed[0]);
		assertEquals("Datasets", tree.getModel().getRoot().toString());
		List<JButton> buttons = find(CloudVista.operator, JButton.class);
		buttons.addAll(find(manager, JButton.class));
		// Every icon button must have loaded an image of non-zero width; the icon's description
		// names the file that failed.
		for (JButton b : buttons)
			if (b.getIcon() != null)
				assertTrue(((ImageIcon) b.getIcon()).getDescription(), b.getIcon().getIconWidth() > 0);
	}

	@Test
	public void job02Browse() throws Exception {
		// A left click loads e1, so the form shows the five dimensions written in start, and the
		// test expects operation type RR.
		clickNode(tree, MouseEvent.BUTTON1, "ds", "e1");
		assertEquals(5, manager.getDimension());
		assertEquals("RR", manager.getOperationType());

		// ds2/x1 is created after the tree was built, so it has no node until Refresh, and
		// afterwards the log records its path.
		new File(ws, "explorations/ds2/x1").mkdirs();
		assertNull(clickNode(tree, MouseEvent.BUTTON3, "ds2", "x1"));
		clickNode(tree, MouseEvent.BUTTON3);
		menu(tree, "Refresh");
		assertNotNull(clickNode(tree, MouseEvent.BUTTON3, "ds2", "x1"));
		assertTrue(ExploreManager.txtPaneLogging.getText().contains("Selected node --->>> [Datasets, ds2, x1]"));
	}

	@Test
	public void job03New() throws Exception {
		// a name whose config.json can't be read is refused, and the file is kept
		write(new File(ws, "explorations/ds/bad/config.json"), "{");
		clickNode(tree, MouseEvent.BUTTON3, "ds");
		answer("bad");
		menu(tree, "New");
		// No exploration is opened for editing when the name is refused.
		assertNull(ExploreManager.altExplore);
		assertEquals("{", read(new File(ws, "explorations/ds/bad/config.json")));
		save(manager).doClick();

		clickNode(tree, MouseEvent.BUTTON3, "ds");
		answer("e2");
		menu(tree, "New");
		// The new exploration's config.json carries the typed name.
		assertEquals("e2", json("ds/e2").getString("name"));
		assertTrue(field(manager, "Number of dimensions of dataset. ").isEnabled());
		assertNotNull(clickNode(tree, MouseEvent.BUTTON1, "ds", "e2"));
		save(manager).doClick();
		// The tree must be usable again after Save, since later jobs click its nodes.
		assertTrue(tree.isEnabled());
	}

	@Test
	public void job04EditSave() throws Exception {
		clickNode(tree, MouseEvent.BUTTON3, "ds", "e1");
		menu(tree, "Edit");
		field(manager, "Number of dimensions of dataset. ").setText("7");
		field(manager, "Points density of visual frame window.").setText("2.5");
		save(manager).doClick();
		assertEquals(7, json("ds/e1").getInt("ndim"));
		assertEquals(2.5, json("ds/e1").getDouble("resolution"), 0);
		// Raising ndim to 7 resizes every alpha row; the tenth row now has 7 entries.
		assertEquals(7, json("ds/e1").getJSONArray("nalpha").getJSONArray(9).length());

		// a subset keeps its loaded alphas: BuildJson starts its walk from the shown frame's row
		Exploration s = new Exploration("ds", "e1", "s1");
		s.setExploreType("SS");
		s.setDimension(5);
		s.setStepLength(0);
		s.setNalphas(new double[10][5]);
		s.setNalphas(new double[] { 0.25, 0.25, 0.25, 0.25, 0.25 }, 0);
		// View 0 makes BuildJson start from row 0, the row that holds the 0.25 values.
		VisualExplorer.setCurrentViewID(0);
		BuildJson.buildJsonFile(s.getLocalJsonFile(), s);
		menu(tree, "Refresh");
		clickNode(tree, MouseEvent.BUTTON3, "ds", "e1", "s1");
		menu(tree, "Edit");
		save(manager).doClick();
		// Edit followed by Save must write row 0 back unchanged.
		assertEquals("[0.25,0.25,0.25,0.25,0.25]", json("ds/e1/s1").getJSONArray("nalpha").getJSONArray(0).toString());
	}

	@Test
	public void job05Delete() throws Exception {
		// Delete on a folder without config.json, after e1 was shown, keeps e1; the dialog answer
		// then goes to the delete of e3
		clickNode(tree, MouseEvent.BUTTON1, "ds", "e1");
		clickNode(tree, MouseEvent.BUTTON3, "ds2", "x1");
		// The queued answer is meant for the later Delete of e3, not for x1.
		answer(null);
		menu(tree, "Delete");
		assertTrue(new File(ws, "explorations/ds/e1/config.json").exists());

		exploration("ds", "e3");
		menu(tree, "Refresh");
		clickNode(tree, MouseEvent.BUTTON3, "ds", "e3");
		menu(tree, "Delete");
		// The whole e3 folder is removed and its node is gone after Refresh.
		assertFalse(new File(ws, "explorations/ds/e3").exists());
		assertNull(clickNode(tree, MouseEvent.BUTTON1, "ds", "e3"));
	}

	@Test
	public void job06VisualizeLocalFrames() throws Exception {
		clickNode(tree, MouseEvent.BUTTON3, "ds", "e1");
		menu(tree, "Visualize");
		// Waits up to 30 s for all ten frames to load and for the tree to be enabled again.
		waitFor(() -> ExploreManager.currentExplore != null && ExploreManager.currentExplore.getActualFrameCnt() == 10
				&& tree.isEnabled(), 30);
		final VisualExplorer v = VisualOperation.visualWindow;
		// Screen positions of the densest cell and of the origin cell; only frame 0 has a cell at
		// (0,0).
		final float[] dense = VisualExplorer.dataPointToScreenPoint(-5, -5);
		final float[] sparse = VisualExplorer.dataPointToScreenPoint(0, 0);
		// The frame is redrawn and its pixels reloaded on each poll, because drawing happens on
		// the sketch's own thread.
		waitFor(() -> {
			v.redraw();
			v.loadPixels();
			// pixels is row-major, so the index is row times width plus column; each value is
			// ARGB, red at bits 16-23, green at 8-15, blue at 0-7.
			int d = v.pixels[(int) dense[1] * v.width + (int) dense[0]];
			int s = v.pixels[(int) sparse[1] * v.width + (int) sparse[0]];
			// red for the densest cell, orange for a sparser one, on the blue background
			return (d >> 16 & 0xff) > 200 && (d >> 8 & 0xff) < 64 && (s >> 8 & 0xff) > 128 && (s & 0xff) < 64;
		}, 30);
	}

	@Test
	public void job07Play() throws Exception {
		final JButton play = button(VisualOperation.visualPlayControl, "play.jpg");
		VisualExplorer.setCurrentViewID(0);
		click(play, MouseEvent.BUTTON1);
		// Play must advance the view by at least two frames within 30 s before it is pressed
		// again.
		waitFor(() -> VisualExplorer.currentViewID >= 2, 30);
		click(play, MouseEvent.BUTTON1);
		assertTrue(VisualExplorer.play);

		click(button(VisualOperation.visualPlayControl, "last.jpg"), MouseEvent.BUTTON1);
		assertEquals(9, VisualExplorer.currentViewID);
		click(button(VisualOperation.visualPlayControl, "fast-back.jpg"), MouseEvent.BUTTON1);
		// Fast-back and fast-forward move two frames each: 9 to 7, then back to 9.
		assertEquals(7, VisualExplorer.currentViewID);
		click(button(VisualOperation.visualPlayControl, "fast-forward.jpg"), MouseEvent.BUTTON1);
		assertEquals(9, VisualExplorer.currentViewID);
		click(button(VisualOperation.visualPlayControl, "first.jpg"), MouseEvent.BUTTON1);
		assertEquals(0, VisualExplorer.currentViewID);
	}

	@Test
	public void job08ZoomPan() {
		VisualOperation op = CloudVista.operator;
		JButton zoomIn = button(op, "zoomIn.jpg");
		assertEquals("Zoom In.", zoomIn.getToolTipText());
		assertEquals("Zoom Out.", button(op, "zoomOut.jpg").getToolTipText());
		JSlider slider = find(op, JSlider.class).get(0);

		click(zoomIn, MouseEvent.BUTTON1);
		// One zoom-in sets the tick and the slider to 1 and raises the scale above 1; two
		// zoom-outs then take the slider to -1.
		assertEquals(1, VisualExplorer.getTickValue());
		assertEquals(1, slider.getValue());
		assertTrue(VisualExplorer.getScaleFactor() > 1);
		click(button(op, "zoomOut.jpg"), MouseEvent.BUTTON1);
		click(button(op, "zoomOut.jpg"), MouseEvent.BUTTON1);
		assertEquals(-1, slider.getValue());
		click(button(op, "zoomFit.jpg"), MouseEvent.BUTTON1);
		// Zoom-fit resets the scale to exactly 1.
		assertEquals(1.0, VisualExplorer.getScaleFactor(), 0);
		slider.setValue(4);
		click(slider, MouseEvent.BUTTON1);
		// After a click the sketch's tick follows the slider's value.
		assertEquals(slider.getValue(), VisualExplorer.getTickValue());
		assertNotEquals(0, slider.getValue());
		// a dragged thumb or a key sets the value without a click
		slider.setValue(-3);
		assertEquals(-3, VisualExplorer.getTickValue());

		float x = VisualExplorer.getTransX(), y = VisualExplorer.getTransY();
		click(button(op, "up.jpg"), MouseEvent.BUTTON1);
		click(button(op, "left.jpg"), MouseEvent.BUTTON1);
		// Each arrow button moves the translation by 30: up and left subtract 30 from y and x.
		assertEquals(y - 30, VisualExplorer.getTransY(), 0);
		assertEquals(x - 30, VisualExplorer.getTransX(), 0);
		click(button(op, "down.jpg"), MouseEvent.BUTTON1);
		click(button(op, "down.jpg"), MouseEvent.BUTTON1);
		click(button(op, "right.jpg"), MouseEvent.BUTTON1);
		// Two downs after one up leave y at its start plus 30.
		assertEquals(y + 30, VisualExplorer.getTransY(), 0);
		click(button(op, "center.jpg"), MouseEvent.BUTTON1);
		// Center puts the origin at the middle of the sketch's screen.
		assertEquals(VisualExplorer.screenWidth / 2, VisualExplorer.getTransX(), 0);
		assertEquals(VisualExplorer.screenHeight / 2, VisualExplorer.getTransY(), 0);
	}

	/** Opens the settings, sets the server root and port, and leaves by the given button. */
	static void settings(final String root, final String port, final String leave) throws Exception {
		// The dialog handler is registered before the settings button is clicked, because the
		// click opens the dialog. The fields are picked by their position in it: index 1 is the
		// server root and index 6 the port.
		onDialog(d -> {
			List<JTextField> fields = find(d, JTextField.class);
			fields.get(1).setText(root);
			fields.get(6).setText(port);
			for (JButton b : find(d, JButton.class))
				if (leave.equals(b.getText()))
					click(b, MouseEvent.BUTTON1);
		});
		click(button(manager, "settings.jpg"), MouseEvent.BUTTON1);
	}

	@Test
	public void job10Settings() throws Exception {
		settings("/srv/vista/", "2200", "OK");
		assertEquals(2200, Config.SERVER_HOST_PORT);
		// The jar path is the root followed by "/RR.jar" with no normalising, so a root ending in
		// "/" gives "//". The remote exploration root is built the same way.
		assertEquals("/srv/vista//RR.jar", Config.SERVER_JAR_FILE);
		assertEquals("/srv/vista//explorations/ds/e1/", new Exploration("ds", "e1", "").getRemoteExpRoot());
		// OK also writes the new port to config.txt.
		assertTrue(read(new File(ws, "config.txt")).contains("SERVER_HOST_PORT=2200"));

		settings("/srv/other/", "9999", "Cancel");
		// Cancel leaves the port and the jar path as OK had set them.
		assertEquals(2200, Config.SERVER_HOST_PORT);
		assertEquals("/srv/vista//RR.jar", Config.SERVER_JAR_FILE);
	}

	@Test
	public void job11Help() throws Exception {
		click(button(manager, "help.jpg"), MouseEvent.BUTTON1);
		assertTrue(ExploreManager.helpWindow.isShowing());
		// The help window shows the README from the working folder, word for word.
		assertEquals(read(new File("README")), find(ExploreManager.helpWindow.getContentPane(), JTextPane.class).get(0).getText());
	}

	/** Starts the app and presses its exit button. */
	public static class ExitProbe {
		/**
		 * Runs in its own JVM. The exit button must end the process with code 0 during the sleep;
		 * if it does not, exit code 3 makes job12 fail.
		 */
		public static void main(String[] args) throws Exception {
			workspace();
			new CloudVista();
			click(button(CloudVista.exploreManager, "exit.jpg"), MouseEvent.BUTTON1);
			Thread.sleep(30000);
			System.exit(3);
		}
	}

	@Test
	public void job12Exit() throws Exception {
		assertEquals(0, java(new File("."), ExitProbe.class.getName()).code);
	}
}
