package com.cloud.vista;

import com.cloud.vista.widgets.Point;

import java.awt.Color;
import java.util.ArrayList;

/**
 * One 2-D projection of an exploration: the cells that hold points, in the order they were read.
 */
public class VisualFrame {

	private int id;

	private ArrayList<Point> points = new ArrayList<Point>();

	public VisualFrame(int id) {
		this.id = id;
	}

	public int getVisualFrameID() {
		return id;
	}

	public void addPoint(Point p) {
		points.add(p);
	}

	public int getNumPoints() {
		return points.size();
	}

	public ArrayList<Point> getVisualFramePoints() {
		return points;
	}

	/**
	 * Colours each point by its count relative to maxdense, from yellow for the sparsest cells to
	 * red for the densest. dense, the sum of the counts, is not needed for that.
	 */
	public void normalize(float maxdense, float dense) {
		for (Point p : points) {
			float r = maxdense > 0 ? p.getPointDensity() / maxdense : 1;
			p.setPointColor(new Color(255, (int) (230 * (1 - r)), 0));
		}
	}
}
