package com.cloud.vista.widgets;

import java.awt.Color;

/**
 * One cell of a visual frame: its grid position, the number of data points in it, and the
 * colour it is drawn with.
 */
public class Point {

	private int x;

	private int y;

	private int density;

	private Color color = Color.BLACK;

	public Point(int x, int y, int density) {
		this.x = x;
		this.y = y;
		this.density = density;
	}

	public int getPointX() {
		return x;
	}

	public int getPointY() {
		return y;
	}

	public int getPointDensity() {
		return density;
	}

	public Color getPointColor() {
		return color;
	}

	public void setPointColor(Color c) {
		this.color = c;
	}
}
