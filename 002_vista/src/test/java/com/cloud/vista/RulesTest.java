/*
 * Checks the rules behind the app's jobs, using the app's shared static state and, in most tests,
 * a fresh workspace from workspace(): turning a frames file into coloured frames, refusing bad
 * JSON, parsing config lines into remote paths, and the viewer's play, zoom and coordinate
 * transforms.
 */
package com.cloud.vista;

import static com.cloud.vista.TestSupport.*;
import static org.junit.Assert.*;

import com.cloud.vista.common.Config;
import com.cloud.vista.ui.ExploreManager;
import com.cloud.vista.ui.VisualExplorer;
import com.cloud.vista.widgets.Point;

import java.io.File;
import java.util.List;

import javax.swing.JTree;

import org.junit.Test;

/**
 * The rules that the app's jobs rest on.
 */
public class RulesTest {

	@Test
	public void framesFileSplitsIntoColouredFrames() throws Exception {
		File ws = workspace();
		Exploration e = new Exploration("ds", "e", "");
		// Lines are frame|x|y, a tab, then a density. The frameless line and the blank line are
		// dropped, so frame 0 holds (1,2,4), (3,-4,1), (5,5,2), frame 1 sums 7+3=10 and frame 2
		// sums 1.
		File f = write(new File(ws, "frames.data"),
				"0|1|2\t4\n|1|1\t9\n\n0|3|-4\t1\n0|5|5\t2\n1|0|0\t7\n1|-1|2\t3\n2|9|9\t1\n");
		assertTrue(e.renderVisualFrames(f.getPath()));
		assertEquals(3, e.getActualFrameCnt());

		List<Point> p = e.getVisualFrame(0).getVisualFramePoints();
		assertEquals(3, p.size());
		assertEquals(3, p.get(1).getPointX());
		assertEquals(-4, p.get(1).getPointY());
		assertEquals(4, p.get(0).getPointDensity());
		assertEquals(10, count(e.getVisualFrame(1)));
		assertEquals(1, count(e.getVisualFrame(2)));
		// denser cells are stronger: less green, down to pure red for the densest
		assertTrue(p.get(1).getPointColor().getGreen() > p.get(2).getPointColor().getGreen());
		assertTrue(p.get(2).getPointColor().getGreen() > p.get(0).getPointColor().getGreen());
		assertEquals(java.awt.Color.RED, p.get(0).getPointColor());
		// Exponent notation is accepted: 1.5e2 is 150.
		assertEquals(150f, Exploration.parseFloat("1.5e2"), 0);
	}

	@Test
	public void managerStartsWithoutExplorationsAndRefusesBrokenConfigJson() throws Exception {
		File ws = workspace();
		ExploreManager m = new ExploreManager(400, 800);
		JTree tree = find(m, JTree.class).get(0);
		assertEquals(0, tree.getModel().getChildCount(tree.getModel().getRoot()));

		// Cut off after the first field, this JSON cannot parse.
		File notJson = write(new File(ws, "a.json"), "{\"dataset\": \"ds\", ");
		assertFalse(m.loadLocalExplore(notJson.getPath()));
		// Well-formed but with no alphas key, this config is still refused and leaves altExplore
		// null.
		File noAlphas = write(new File(ws, "b.json"), "{\"dataset\":\"ds\",\"name\":\"e\",\"ssname\":\"\",\"op_type\":\"RR\","
				+ "\"ndim\":2,\"shiftx\":0,\"shifty\":0,\"resolution\":1,\"nsteps\":10,\"step_length\":0.1,\"scale\":30}");
		assertFalse(m.loadLocalExplore(noAlphas.getPath()));
		assertNull(ExploreManager.altExplore);
		assertFalse(m.loadLocalExplore(ws.getPath()));
	}

	@Test
	public void readConfigSkipsOddLinesAndMovesDerivedPaths() throws Exception {
		File ws = workspace();
		// The file mixes an empty value, a=b=c, padded key and value, a non-numeric port and a
		// late second user name.
		write(new File(ws, "config.txt"), "SERVER_USER_NAME=\nSERVER_PASSWORD=secret\na=b=c\n  SERVER_HOST_NAME = cloud.host  \n"
				+ "REMOTE_WORKSPACE_ROOT=/srv/cv/\nREMOTE_HDFS_DATASET_ROOT=/data/\nSERVER_HOST_PORT=x\nSERVER_USER_NAME=late\n");
		// readConfig reports failure, yet the trimmed host is set, the user name keeps its default
		// and the password ends empty.
		assertFalse(Config.readConfig());
		assertEquals("cloud.host", Config.SERVER_HOST_NAME);
		assertEquals("vistauser", Config.SERVER_USER_NAME);
		assertEquals("", Config.SERVER_PASSWORD);
		// REMOTE_WORKSPACE_ROOT already ends in a slash and another is added, giving //; the HDFS
		// root gets none, giving /data/ds.
		assertEquals("/srv/cv//RR.jar", Config.SERVER_JAR_FILE);
		Exploration e = new Exploration("ds", "e", "s");
		assertEquals("/srv/cv//explorations/ds/e/s/config.json", e.getRemoteJsonFile());
		assertEquals("/data/ds", e.getHdfsDatasetName());
	}

	@Test
	public void playWrapsAndFastMovesClamp() throws Exception {
		workspace();
		ExploreManager.currentExplore = new Exploration("ds", "e", "");
		VisualExplorer v = new VisualExplorer();
		// Forward from 9 wraps to 0 and backward from 0 wraps to 9, but fast moves clamp at 9 and
		// at 0.
		VisualExplorer.setCurrentViewID(9);
		v.playForward();
		assertEquals(0, VisualExplorer.currentViewID);
		v.playBackward();
		assertEquals(9, VisualExplorer.currentViewID);
		VisualExplorer.goFastForward();
		assertEquals(9, VisualExplorer.currentViewID);
		VisualExplorer.setCurrentViewID(1);
		VisualExplorer.goFastback();
		assertEquals(0, VisualExplorer.currentViewID);
	}

	@Test
	public void zoomStopsAtItsLimitsAndTransformsInvert() {
		for (int i = 0; i < 15; i++)
			VisualExplorer.zoomIn();
		assertEquals(10, VisualExplorer.getTickValue());
		assertEquals(3.0, VisualExplorer.getScaleFactor(), 0.001);
		for (int i = 0; i < 30; i++)
			VisualExplorer.zoomOut();
		assertEquals(-10, VisualExplorer.getTickValue());
		assertTrue(VisualExplorer.getScaleFactor() > 0);

		VisualExplorer.setScaleFactor(2);
		assertEquals(1, VisualExplorer.getTickValue());
		VisualExplorer.translateX = 250;
		VisualExplorer.translateY = 260;
		// Both axes map as translate plus scale times data, with no y flip: 250+10×2=270 and
		// 260+(-5)×2=250.
		float[] s = VisualExplorer.dataPointToScreenPoint(10, -5);
		assertEquals(270, s[0], 0);
		assertEquals(250, s[1], 0);
		float[] d = VisualExplorer.screenPointToDataPoint(s[0], s[1]);
		assertEquals(10, d[0], 0);
		assertEquals(-5, d[1], 0);
	}
}
