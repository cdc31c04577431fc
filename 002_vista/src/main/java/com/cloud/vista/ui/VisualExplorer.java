/*
 * Draws the points of the current visual frame as a Processing sketch and keeps the view state
 * other UI classes change, shared as static fields: frame index, zoom, pan and mouse selection.
 * The sketch runs with noLoop, so draw executes only on redraw calls, such as from a slider
 * change, a playback step or a selection being dragged. Points map from data to screen as data
 * times scaleFactor plus translate. Zoom moves an integer tick that a logistic curve turns into
 * scaleFactor. Releasing a large enough mouse drag prompts for a name, then creates and visualizes
 * a sub-exploration.
 */
package com.cloud.vista.ui;

import com.cloud.vista.CloudVista;
import com.cloud.vista.VisualFrame;
import com.cloud.vista.common.Logging;
import com.cloud.vista.common.Tools;
import com.cloud.vista.mapred.CloudManager;
import com.cloud.vista.widgets.Point;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import processing.core.PApplet;

public class VisualExplorer extends PApplet implements ChangeListener{
	private static final long serialVersionUID = 1L;
	
	private static VisualFrame currentVisualFrame = null;
	
	// ticks to control zoom.
	public static int tickValue = 0;

	public static float scaleFactor = 1.0f;

	public static int currentViewID = 0;

	public static boolean play = true;

	/**
	 * Tick limits for zoomIn and zoomOut. At +10 the scale is about 2.9997, and at -10 it is about
	 * 0.000068.
	 */
	public static final float TICK_MAX = 10;

	public static final float TICK_MIN = -10;

	// step for zoom in or zoom out.
	public static final float ZOOM_STEP = 1;

	// set time interval for redraw visual frames series.
	public static int REDRAW_INTERVAL = 1000;

	// minimum region for sub-explore.
	public static final int MINIMUM_REGION_SIZE = 10;

	// default translation to center the view.
	public static float translateX = 250;

	public static float translateY = 260;

	/**
	 * Side length in pixels of the square drawn for each point.
	 */
	private static int resolution = 1;
	
	// screen width and height define
	public static int screenWidth = 600;
	
	public static int screenHeight = 680;
	
	public static String resourceDir = "resources/";

	public VisualExplorer() {
	}
	
	/**
	 * All view fields are static, so each construction resets the shared screen size and recentres
	 * the pan for every user of this class. The integer division drops half a pixel on odd sizes.
	 */
	public VisualExplorer(int screenw, int screenh) {
		screenWidth = screenw;
		screenHeight = screenh;
		translateX = screenw/2;
		translateY = screenh/2;
	}

	public static CloudManager cloudManager = new CloudManager();

	/**
	 * Pixels moved by each pan call.
	 */
	private static float translateLength = 30;

	/**
	 * Selection corners in screen pixels, set by mousePressed and mouseReleased. They keep drag
	 * order, so the start may lie right of or below the end.
	 */
	private static float selStartX, selStartY, selEndX, selEndY;

	public static void setCurrentViewID(int id) {
		currentViewID = id;
	}

	public static void setMapRedProgress(float mapVal, float redVal) {
		if (CloudVista.windowProgress != null)
			CloudVista.windowProgress.setMapRedProgress(mapVal, redVal);
	}

	public static void setScaleFactor(float scale) {
		scaleFactor = scale;
		// Keeping tick and scale in step lets later zoomIn and zoomOut calls continue from this
		// scale.
		tickValue = scaleToTick();
	}

	public static void setTickValue(int tick) {
		tickValue = tick;
		scaleFactor = tickToScale();
	}

	public static int getResolution() {
		return resolution;
	}

	/**
	 * @return the translateX
	 */
	public static float getTransX() {
		return translateX;
	}

	/**
	 * @return the translateY
	 */
	public static float getTransY() {
		return translateY;
	}
	
	/**
	 * @return the scaleFactor
	 */
	public static double getScaleFactor() { return scaleFactor; }

	/**
	 * Get current tickValue.
	 */
	public static int getTickValue() {
		return tickValue;
	}

	private static float tickToScale() {
		// Logistic curve that gives 1 at tick 0 and tends to 3 and to 0 at the two ends. For
		// example, tick 1 gives 3/(1+2·0.368) ≈ 1.73.
		return (float) (3 / (1 + 2 * Math.exp(-tickValue)));
	}

	private static int scaleToTick() {
		// Inverse of tickToScale, truncated toward zero. For example, scale 2 gives -ln(0.25) ≈
		// 1.39, which truncates to tick 1. Only scales strictly between 0 and 3 give a finite
		// logarithm.
		return (int) -(Math.log((3 / scaleFactor - 1) / 2));
	}

	/**
	 * Transform from data space to screen space.
	 */
	public static float[] dataPointToScreenPoint(float datax, float datay) {
		float screenp[] = new float[2];
		// Example: data (10, -20) with scale 2 and translate (300, 340) lands at screen (320,
		// 300). screenPointToDataPoint reverses this mapping.
		screenp[0] = datax * scaleFactor + translateX;
		screenp[1] = datay * scaleFactor + translateY;
		return screenp;
	}

	/**
	 * Transform from screen space to data space.
	 */
	public static float[] screenPointToDataPoint(float screenx, float screeny) {
		float datap[] = new float[2];
		datap[0] = (screenx - translateX) / scaleFactor;
		datap[1] = (screeny - translateY) / scaleFactor;
		return datap;
	}

	/**
	 * @return the selected data rectangle for sub-set
	 */
	public static float[] getSelDataRect() {
		// The result is start x, start y, end x, end y in data space, converted with the zoom and
		// pan in force at call time.
		float[] selDataRect = new float[4];
		float[] startp = screenPointToDataPoint(selStartX, selStartY);
		selDataRect[0] = startp[0];
		selDataRect[1] = startp[1];
		float[] endp = screenPointToDataPoint(selEndX, selEndY);
		selDataRect[2] = endp[0];
		selDataRect[3] = endp[1];
		System.out.println("Subset screen region: (" + getSelStartX() + ", "
				+ getSelStartY() + ")" + "(" + getSelEndX() + ", "
				+ getSelEndY() + ")");
		System.out.println("Subset data region: (" + selDataRect[0] + ", "
				+ selDataRect[1] + ")" + "(" + selDataRect[2] + ", "
				+ selDataRect[3] + ")");
		return selDataRect;
	}

	public static float getRescale() {
		// Largest uniform scale that fits the selection on screen. For example, a 100×50 selection
		// on 600×680 gives min(680/50, 600/100) = 6.
		return Math.min(screenHeight
				/ Math.abs(selEndY - selStartY), screenWidth
				/ Math.abs(selEndX - selStartX));
	}

	/**
	 * Get the center in data space of the selected region.
	 */
	public static float[] getSelOrigDataCenter() {
		float[] shift = new float[2];
		float[] selRect = getSelDataRect();
		shift[0] = (selRect[2] + selRect[0]) / 2;
		shift[1] = (selRect[3] + selRect[1]) / 2;
		return shift;
	}
	
	/**
	 * Get the Center value of current selected region.
	 */
	public static float[] getSelScreenCenter() {
		float[] center = new float[2];
		center[0] = (selEndX + selStartX) / 2;
		center[1] = (selEndY + selStartY) / 2;
		return center;
	}

	public void setup() {
		size(screenWidth, screenHeight, "processing.core.PGraphics2D");
		smooth();
		noStroke();
		// With noLoop the sketch draws only on explicit redraw calls, so this single redraw paints
		// the first frame.
		noLoop();
		redraw();
	} 

	public void draw() {
		background(176, 196, 222);
		// A false play flag means auto-play, so each draw advances one frame before painting.
		if (!play) {
			playForward();
		}

		// Refetching on every draw is what makes goFirst, goLast and the fast steps visible, since
		// those methods only change currentViewID.
		if (ExploreManager.currentExplore != null) {
			currentVisualFrame = ExploreManager.currentExplore
					.getVisualFrame(currentViewID);
		}

		if (currentVisualFrame == null) {
			System.err.println("Current visual frame is null. ");
			// The redraw interval rises to 5000 while there is nothing to show and returns to 1000
			// once a frame is found.
			REDRAW_INTERVAL = 5000;
			return;
		}

		REDRAW_INTERVAL = 1000;
		for (int i = 0; i < currentVisualFrame.getVisualFramePoints().size(); i++) {
			Point p = currentVisualFrame.getVisualFramePoints().get(i);
			fill(p.getPointColor().getRed(), p.getPointColor().getGreen(), p
					.getPointColor().getBlue());
			float[] point = dataPointToScreenPoint(p.getPointX(), p.getPointY());
			rect(point[0], point[1], resolution, resolution);
		}

		if (mousePressed) {
			stroke(0f, 100f, 205f);
			strokeWeight(2);
			// Draw a rectangle on the screen while the mouse is pressed
			// that follows the mouse
			noFill();
			// The rubber band is drawn from the press point with absolute width and height, so it
			// always extends right and down from there, even when the mouse is left of or above
			// it.
			rect(selStartX, selStartY, abs(mouseX - selStartX), abs(mouseY
					- selStartY));
			noStroke();
			// Requests another draw so the rectangle keeps following the mouse while the button
			// stays down.
			redraw();
		}
	}

	public void mousePressed() {
		selStartX = mouseX;
		selStartY = mouseY;
	}

	public void mouseReleased() {
		selEndX = mouseX;
		selEndY = mouseY;
		Logging.log("Rectangle: " + "<" + selStartX + "," + selStartY + ">  "
				+ "<" + selEndX + "," + selEndY + ">", Logging.LOG_INFO);
		// Drags under 10 pixels in either direction count as clicks and create nothing.
		if (Math.abs(selEndX - selStartX) < MINIMUM_REGION_SIZE
				|| Math.abs(selEndY - selStartY) < MINIMUM_REGION_SIZE) {
			Logging.log("Selected subset too small, ignored!", Logging.LOG_WARN);
			return;
		}

		if (ExploreManager.currentExplore == null) {
			Logging
					.log("No related exploration for sub-exploration! ",
							Logging.LOG_ERROR);
			return;
		}
		
		// get sub-exploration name.

		String expSsName = "";
		while (true) {
			Logging.log("Get sub-set name.", Logging.LOG_INFO);
			expSsName = Tools.promptForExpName("Enter Subset exploration Name:");
			// Cancelling (null) or entering an empty name ends the process without creating
			// anything.
			if (expSsName == null || expSsName.equals(""))
			{
				Logging.log("Sub-set exploration creation stopped. ", Logging.LOG_WARN);
				return;
			}
			else if (expSsName.equals(""))
				continue;
			else
				break;
		}

		// Create sub exploration.
		if (CloudVista.exploreManager.doNew(
				ExploreManager.altExplore.getDatasetName(),
				ExploreManager.altExplore.getExpName(), expSsName)) {
			Logging.log("Created subset exploration "
					+ ExploreManager.altExplore.getFullName()
					+ ", starting visualization now...", Logging.LOG_INFO);

			// The result is also judged by frame count: a successful visualization with zero
			// frames is logged as a warning.
			if (CloudVista.exploreManager.doVisualize()) {
				if (ExploreManager.altExplore.getActualFrameCnt() > 0) {
					Logging.log("Visualization successful.", Logging.LOG_INFO);
				} else {
					Logging
							.log(
									"No visual frames are built, maybe you selected empty area.",
									Logging.LOG_WARN);
				}
			} else
				Logging.log("Visualization of subset exploration "
						+ ExploreManager.altExplore.getFullName() + " failed.",
						Logging.LOG_WARN);
		}
	}

	public void mouseMoved() {
	}

	public void mouseDragged() {
	}

	public static float getSelStartX() {
		return selStartX;
	}

	public static float getSelStartY() {
		return selStartY;
	}

	public static float getSelEndX() {
		return selEndX;
	}

	public static float getSelEndY() {
		return selEndY;
	}

	public static void panUp() {
		// Lowering translateY moves every point 30 pixels up on screen.
		translateY = translateY - translateLength;
	}

	public static void panDown() {
		translateY = translateY + translateLength;
	}

	public static void panLeft() {
		translateX = translateX - translateLength;
	}

	public static void panRight() {
		translateX = translateX + translateLength;
	}

	public static void panCenter() {
		translateX = screenWidth/2;
		translateY = screenHeight/2;
	}

	public static void zoomIn() {
		if (tickValue < TICK_MAX) {
			// Ticks move in steps of 1 within -10 to 10. From tick 0, one zoomIn gives scale ≈
			// 1.73.
			tickValue = (int) (tickValue + ZOOM_STEP);
			scaleFactor = tickToScale();
		}
	}

	public static void zoomOut() {
		if (tickValue > TICK_MIN) {
			tickValue = (int) (tickValue - ZOOM_STEP);
			scaleFactor = tickToScale();
		}
	}

	public static void zoomFit() {
		tickValue = 0;
		// Scale 1 is exactly tickToScale(0), so tick and scale stay consistent.
		scaleFactor = 1;
	}

	public void playForward() {
		play = false;
		if (ExploreManager.currentExplore == null)
			return;

		currentViewID++;
		// Wraps to the first frame. With 5 frames, id 4 advances to 5 and becomes 0.
		if (currentViewID >= ExploreManager.currentExplore.getNumFrames())
			currentViewID = 0;
		currentVisualFrame = ExploreManager.currentExplore
				.getVisualFrame(currentViewID);
		redraw();
	}
	
	public void playBackward() {
		play = false;
		if (ExploreManager.currentExplore == null)
			return;

		currentViewID--;
		// Wraps backward. With 5 frames, id 0 becomes -1 and then 4, the last index.
		if (currentViewID < 0)
			currentViewID = ExploreManager.currentExplore.getNumFrames() - 1;
		currentVisualFrame = ExploreManager.currentExplore
				.getVisualFrame(currentViewID);
		redraw();
	}

	public static void goFirst() {
		currentViewID = 0;
	}

	public static void goLast() {
		if (ExploreManager.currentExplore == null)
			return;
		currentViewID = ExploreManager.currentExplore.getNumFrames() - 1;
	}

	public static void goFastback() {
		currentViewID -= 2;
		// Clamps at 0 instead of wrapping, unlike playBackward.
		if (currentViewID < 0)
			currentViewID = 0;
	}

	public static void goFastForward() {
		currentViewID += 2;
		// The step of 2 is applied before this check, so without an exploration the id still grows
		// by 2 and is not clamped.
		if (ExploreManager.currentExplore == null)
			return;

		if (currentViewID >= ExploreManager.currentExplore
				.getNumFrames())
			currentViewID = ExploreManager.currentExplore
					.getNumFrames() - 1;
	}

	public double computeScaleFactor() {
		// get the screen width and height, in pixels
		double screenW = screen.getWidth(); // Doesn't subtract an inset
		double screenH = screen.getHeight();
		double selW = getSelEndX() - getSelStartX();
		double selH = getSelEndY() - getSelStartY();
		// Uses the display size from screen, not screenWidth and screenHeight, with signed
		// selection sizes, so a right-to-left drag gives a negative ratio. The smaller of the two
		// ratios is returned.
		double scaleWidth = screenW / selW;
		double scaleHeight = screenH / selH;
		if (scaleWidth <= scaleHeight)
			return scaleWidth;
		else
			return scaleHeight;
	}

	public static double[] computeTranslate(double vc1, double vc2, double dc1,
			double dc2) {
		double trans[] = new double[2];
		// Per-axis offset that moves point d onto point v.
		trans[0] = vc1 - dc1;
		trans[1] = vc2 - dc2;
		return trans;
	}

	/**
	 * Interact with slider.
	 */
	public void stateChanged(ChangeEvent e)
	{
		// Repaints on every change event without reading anything from the event.
		redraw();
	}
}
