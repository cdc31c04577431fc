package com.cloud.vista.mapred;

import java.awt.GridLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * Window that shows the progress of the cloud job while an exploration is built: one bar for the
 * map phase and one for the reduce phase, from 0 to 100.
 */
public class MRProgressBar extends JFrame {

	private static final long serialVersionUID = 1L;

	private JProgressBar barMap = new JProgressBar(0, 100);

	private JProgressBar barReduce = new JProgressBar(0, 100);

	public MRProgressBar() {
		setTitle("Building exploration on the cloud");
		setResizable(false);
		setAlwaysOnTop(true);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new GridLayout(2, 2, 10, 10));

		barMap.setStringPainted(true);
		barReduce.setStringPainted(true);
		getContentPane().add(new JLabel(" Map:"));
		getContentPane().add(barMap);
		getContentPane().add(new JLabel(" Reduce:"));
		getContentPane().add(barReduce);

		setSize(400, 100);
		setLocationRelativeTo(null);
	}

	public void setMapRedProgress(float mapVal, float redVal) {
		barMap.setValue((int) mapVal);
		barReduce.setValue((int) redVal);
	}
}
