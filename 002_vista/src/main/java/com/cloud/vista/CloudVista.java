/*
 * Builds the demo's single full-screen window: an undecorated, maximized frame split into a visual
 * area on the left and an exploration manager column on the right. The constructor reads
 * configuration first. It then sizes both halves from the screen size, with the right column fixed
 * at managerWidth pixels. The created components are published through static fields so other
 * classes can reach them.
 */
package com.cloud.vista;

import com.cloud.vista.common.Config;
import com.cloud.vista.mapred.MRProgressBar;
import com.cloud.vista.ui.ExploreManager;
import com.cloud.vista.ui.VisualOperation;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;

/*************************** 
 * Demo system
 * 
 **************************/

public class CloudVista extends JFrame {

	private static final long serialVersionUID = 154648645L;

	/**
	 * Null until the constructor runs; each constructed window reassigns it.
	 */
	public static ExploreManager exploreManager = null;

	public static MRProgressBar windowProgress = null;

	public static VisualOperation operator = null;
	
	/**
	 * Read only inside the constructor, so a change must happen before the window is built to
	 * affect the split.
	 */
	public static int managerWidth = 400;

	public CloudVista() 
	{
		super("The Cloud Vista Demo System.");
		// Swing accepts this only while the frame is not yet displayable, so it must stay before
		// pack and setVisible.
		setUndecorated(true);
		setExtendedState(JFrame.MAXIMIZED_BOTH);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		Config.readConfig();

		JPanel rootPane = new JPanel();

		// ui width and height
		Toolkit toolkit = Toolkit.getDefaultToolkit(); 
	    Dimension dim = toolkit.getScreenSize(); 

	    JPanel visualPane = new JPanel();
	    // With no layout manager, the operator keeps whatever bounds it sets on itself instead of
	    // being stretched.
	    visualPane.setLayout(null);

		// The visual area gets the screen width minus the manager column, e.g. 1920 - 400 = 1520
		// pixels.
		operator = new VisualOperation(dim.width-managerWidth, dim.height);
		
		visualPane.add(operator);

		GridBagLayout gbl_rootPane = new GridBagLayout();
		// One column per component; the trailing 0 row height and Double.MIN_VALUE row weight
		// leave the second grid row with no space.
		gbl_rootPane.columnWidths = new int[]{dim.width-managerWidth, managerWidth };
		gbl_rootPane.rowHeights = new int[]{dim.height, 0};
		gbl_rootPane.columnWeights = new double[]{1.0, 1.0};
		gbl_rootPane.rowWeights = new double[]{1.0, Double.MIN_VALUE};
		rootPane.setLayout(gbl_rootPane);

		exploreManager = new ExploreManager(managerWidth, dim.height);

		GridBagConstraints gbc_visualPane = new GridBagConstraints();
		gbc_visualPane.gridheight = 1;
		gbc_visualPane.gridwidth = 1;
		gbc_visualPane.insets = new Insets(5, 0, 5, 0);
		gbc_visualPane.fill = GridBagConstraints.BOTH;
		gbc_visualPane.gridx = 0;
		gbc_visualPane.gridy = 0;

		rootPane.add(visualPane, gbc_visualPane);

		GridBagConstraints gbc_exploreManager = new GridBagConstraints();
		gbc_exploreManager.gridheight = 1;
		gbc_exploreManager.gridwidth = 1;
		gbc_exploreManager.fill = GridBagConstraints.BOTH;
		gbc_exploreManager.insets = new Insets(5, 0, 5, 0);
		gbc_exploreManager.gridx = 1;
		gbc_exploreManager.gridy = 0;

		rootPane.add(exploreManager, gbc_exploreManager);

		setContentPane( rootPane );
		
		// Computes sizes from the grid constraints before the frame is shown.
		pack();
		setVisible(true);
		
		this.addWindowListener(new WindowAdapter() {
		    @Override
		    public void windowClosed(WindowEvent e) {
		    	VisualOperation.visualWindow.exit();
		    }
		});

	}

	public static void main( String[] args ) 
	{
		new CloudVista();
	}
}
