/*
 * Builds a panel that stacks a VisualExplorer drawing area above a PlayControl strip inside a
 * JLayeredPane, then lays navigation buttons and a vertical zoom slider over the drawing area.
 * Button clicks call static VisualExplorer pan and zoom methods. After a zoom, the buttons copy
 * the explorer's tick into the slider, and the slider's listener applies it back. A daemon timer
 * redraws the explorer at a fixed interval. The explorer and play control live in public static
 * fields, so each new VisualOperation replaces the instances that the timer and other code reach
 * through them.
 */
package com.cloud.vista.ui;

import com.cloud.vista.common.Config;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class VisualOperation extends JPanel {

	/** Generated Serial ID */
	private static final long serialVersionUID = 1L;

	public static VisualOperation progressBar = null;

	public static int value = 0;

	/**
	 * Kept as fields so the anonymous listeners below can swap each button's own icon when it is
	 * pressed and released.
	 */
	private JButton btnUp = null;
	private JButton btnDown = null;
	private JButton btnLeft = null;
	private JButton btnRight = null;
	private JButton btnCenter = null;
	private JButton btnZoomIn = null;
	private JButton btnZoomOut = null;
	private JButton btnZoomFit = null;
	/**
	 * Assigned after the zoom buttons' listeners are created. That is fine because those listeners
	 * read it only when a click arrives, after the constructor has finished.
	 */
	private JSlider sliderZoom = null;
	/**
	 * Height in pixels of the play strip at the bottom; the explorer gets the rest. With height
	 * 800, the explorer is 750 tall and the strip starts at y 750. It is static and read during
	 * construction, so changing it only affects panels built afterwards.
	 */
	public static int heightControl = 50;
	/**
	 * CheckTask reads this on every tick, so any timer started earlier redraws whichever explorer
	 * the latest construction stored here.
	 */
	public static VisualExplorer visualWindow = null;
	public static PlayControl visualPlayControl = null;

	/**
	 * Runs on the Timer's thread and calls redraw from there. It reads the static field each time
	 * rather than holding its own reference.
	 */
	static class CheckTask extends TimerTask {
		public void run() {
			visualWindow.redraw();
		}

	}

	/**
	 * The width and height set the panel's bounds and are split between the explorer and the play
	 * strip. The order matters: the explorer is sized, added and initialized before the timer
	 * starts, and only then are the buttons and slider built.
	 */
	public VisualOperation(int width, int height) {

		this.setBounds(0, 0, width, height);
		GridBagLayout gridBagLayout = new GridBagLayout();
		// A single grid cell with weight 1.0 in both directions, so the layered pane grows to fill
		// the panel. The 170 by 594 values act as the cell's minimum size.
		gridBagLayout.columnWidths = new int[] { 170 };
		gridBagLayout.rowHeights = new int[] { 594 };
		gridBagLayout.columnWeights = new double[] { 1.0 };
		gridBagLayout.rowWeights = new double[] { 1.0 };
		this.setLayout(gridBagLayout);

		JLayeredPane panel = new JLayeredPane();
		// With no layout manager, each child appears only where its setBounds places it. A child
		// added without bounds stays zero-sized and cannot be seen.
		panel.setLayout(null);
		panel.setBorder(null);
		panel.setBackground(new Color(255, 255, 255));

		GridBagConstraints gbc_panel = new GridBagConstraints();
		gbc_panel.fill = GridBagConstraints.BOTH;
		gbc_panel.gridx = 0;
		gbc_panel.gridy = 0;
		this.add(panel, gbc_panel);

		// set visual renderer
		visualWindow = new VisualExplorer(width, (height - heightControl));
		visualWindow.setBounds(0, 0,  width , height - heightControl);

		// set play panel
		visualPlayControl = new PlayControl(width, heightControl);
		panel.setLayer(visualPlayControl,
				JLayeredPane.DEFAULT_LAYER.intValue());
		visualPlayControl.setBounds(0, height - heightControl, width,
				heightControl);
		panel.add(visualPlayControl);

		// set visual renderer
		panel.setLayer(visualWindow, JLayeredPane.DEFAULT_LAYER.intValue());
        visualWindow.setBounds(0, 0, width , height - heightControl);            
		panel.add(visualWindow);
		
		// Called once the explorer has bounds and a parent, and before the timer is scheduled with
		// zero delay. This means the first redraw can only follow init.
		visualWindow.init();

		// periodically redraw the visual window
		Timer timer = new Timer(true);
		// Runs CheckTask at once and then every VisualExplorer.REDRAW_INTERVAL ms on the Timer's
		// own background thread, not the Swing event thread. It is a daemon thread, so it doesn't
		// keep the JVM alive after the window closes.
		timer.schedule(new CheckTask(), 0, VisualExplorer.REDRAW_INTERVAL);

		/*
		 * Start of Button Panel
		 */
		
	      btnZoomIn = new JButton(new ImageIcon(Config.LOCAL_ROURCE_DIR+"zoomIn.jpg"));
	        // Each button starts with an image from Config.LOCAL_ROURCE_DIR. Pressing swaps in the
	        // file with the trailing underscore, and releasing restores the plain one. ImageIcon
	        // does not throw for a missing file; it just shows an empty icon.
	        btnZoomIn.setToolTipText("Zoom In.");
	        btnZoomIn.setBounds(55,174, 20, 20);
	        // The buttons and slider go on the palette layer, above the default layer that holds
	        // the explorer and play strip, so they are drawn on top wherever they overlap the
	        // drawing.
	        panel.setLayer(btnZoomIn, JLayeredPane.PALETTE_LAYER.intValue());  
	        panel.add(btnZoomIn);
	        btnZoomIn.addMouseListener(new MouseAdapter() {
	                         public void mousePressed(MouseEvent arg0) {	            	               
	                             btnZoomIn.setIcon(new ImageIcon(Config.LOCAL_WORKSPACE_ROOT+Config.LOCAL_ROURCE_DIR+"zoomIn_.jpg"));
	                          }
	                         public void mouseReleased(MouseEvent e) {                        
	                             btnZoomIn.setIcon(new ImageIcon(Config.LOCAL_WORKSPACE_ROOT+Config.LOCAL_ROURCE_DIR+"zoomIn.jpg"));  
	                         }
	                          // Zoom runs first, then the slider is moved to the explorer's new
	                          // tick. The slider's listener then sets that same tick again.
	                          public void mouseClicked(MouseEvent e) {
	                        	  VisualExplorer.zoomIn();
	                        	  sliderZoom.setValue(VisualExplorer.getTickValue());
	                          }
	                      });

			btnZoomOut = new JButton(new ImageIcon(Config.LOCAL_ROURCE_DIR+"zoomOut.jpg"));
			btnZoomOut.setToolTipText("Zoom Out.");
			// This places zoom out at y 448, at the bottom end of the slider, which spans y 194 to
			// 449. Zoom in sits at y 174, just above the slider.
			btnZoomOut.setBounds(55,448, 20, 20);
			panel.setLayer(btnZoomOut, JLayeredPane.PALETTE_LAYER.intValue());  
	        panel.add(btnZoomOut);
	        btnZoomOut.addMouseListener(new MouseAdapter() {
	                         public void mousePressed(MouseEvent arg0) {	               	            
	                             btnZoomOut.setIcon(new ImageIcon(Config.LOCAL_WORKSPACE_ROOT+Config.LOCAL_ROURCE_DIR  +"zoomOut_.jpg"));
	                          }
	                         public void mouseReleased(MouseEvent e) {
	                             btnZoomOut.setIcon(new ImageIcon(Config.LOCAL_WORKSPACE_ROOT+Config.LOCAL_ROURCE_DIR +"zoomOut.jpg"));  
	                         }
	                          public void mouseClicked(MouseEvent e) {
	                        	  // JSlider fires a change only when its value actually differs.
	                        	  // If zoomOut leaves the tick unchanged, the slider listener does
	                        	  // not run. A tick outside -10..10 is clamped by the slider: a
	                        	  // tick of -12 shows as -10, and the listener then runs zoomFit
	                        	  // and sets the tick to -10.
	                        	  VisualExplorer.zoomOut();
	                        	  sliderZoom.setValue(VisualExplorer.getTickValue());
	                          }
	                      });		
			
	                      btnCenter = new JButton(new ImageIcon(Config.LOCAL_ROURCE_DIR+"center.jpg"));
	                      btnCenter.setToolTipText("Move visual frame to center.");
	                      btnCenter.setBorder(BorderFactory.createEmptyBorder());
	                      panel.setLayer(btnCenter, JLayeredPane.PALETTE_LAYER.intValue());  
	                      // The center button at (55,50) is the hub of a cross. Up is at (55,11),
	                      // down at (55,87), left at (10,51) and right at (100,51).
	                      btnCenter.setBounds(55,50, 25, 25);
	                      panel.add(btnCenter);
	                      btnCenter.addMouseListener(new MouseAdapter() {
	                           public void mousePressed(MouseEvent arg0) {
	                             btnCenter.setIcon(new ImageIcon(Config.LOCAL_WORKSPACE_ROOT+Config.LOCAL_ROURCE_DIR +"center_.jpg"));
	                          }
	                           public void mouseReleased(MouseEvent e) {
	                        	   btnCenter.setIcon(new ImageIcon(Config.LOCAL_WORKSPACE_ROOT+Config.LOCAL_ROURCE_DIR +"center.jpg"));  
	                          }
	                          public void mouseClicked(MouseEvent e) {
	                        	  // Panning only calls the explorer and leaves the slider as it
	                        	  // is. The up, down, left and right buttons below behave the same
	                        	  // way.
	                        	  VisualExplorer.panCenter();
	                          }
	                      });

	        		
	            btnUp = new JButton(new ImageIcon(Config.LOCAL_ROURCE_DIR+"up.jpg"));
	            btnUp.setToolTipText("Move visual frame up.");
	            btnUp.setBorder(BorderFactory.createEmptyBorder());
	            panel.setLayer(btnUp, JLayeredPane.PALETTE_LAYER.intValue());  
	            btnUp.setBounds(55,11, 25, 25);
	            panel.add(btnUp);
	            btnUp.addMouseListener(new MouseAdapter() {
	                         public void mousePressed(MouseEvent arg0) {
	                             btnUp.setIcon(new ImageIcon(Config.LOCAL_ROURCE_DIR+"up_.jpg"));
	                          }
	                         public void mouseReleased(MouseEvent e) {
	                             btnUp.setIcon(new ImageIcon(Config.LOCAL_ROURCE_DIR+"up.jpg"));  
	                         }
	                          public void mouseClicked(MouseEvent e) {
	                        	  VisualExplorer.panUp();
	                          }
	                      });
	    		
	            btnDown = new JButton(new ImageIcon(Config.LOCAL_ROURCE_DIR+"down.jpg"));
	            btnDown.setToolTipText("Move visual frame down.");
	            btnDown.setBorder(BorderFactory.createEmptyBorder());
	            panel.setLayer(btnDown, JLayeredPane.PALETTE_LAYER.intValue());  
	            btnDown.setBounds(55,87, 25, 25);
	            panel.add(btnDown);
	            btnDown.addMouseListener(new MouseAdapter() {
	                         public void mousePressed(MouseEvent arg0) {
	                             btnDown.setIcon(new ImageIcon(Config.LOCAL_WORKSPACE_ROOT+Config.LOCAL_ROURCE_DIR+"down_.jpg"));
	                          }
	                         public void mouseReleased(MouseEvent e) {
	                             btnDown.setIcon(new ImageIcon(Config.LOCAL_WORKSPACE_ROOT+Config.LOCAL_ROURCE_DIR+"down.jpg"));  
	                         }
	                          public void mouseClicked(MouseEvent e) {
	                        	  VisualExplorer.panDown();
	                          }
	                      });
	    		
	            btnLeft = new JButton(new ImageIcon(Config.LOCAL_ROURCE_DIR+"left.jpg"));
	            btnLeft.setToolTipText("Move visual frame left.");
	            btnLeft.setBorder(BorderFactory.createEmptyBorder());
	            panel.setLayer(btnLeft, JLayeredPane.PALETTE_LAYER.intValue());
	            btnLeft.setBounds(10,51, 25, 25);
	            panel.add(btnLeft);
	            btnLeft.addMouseListener(new MouseAdapter() {
	                         public void mousePressed(MouseEvent arg0) {
	                             btnLeft.setIcon(new ImageIcon(Config.LOCAL_WORKSPACE_ROOT+Config.LOCAL_ROURCE_DIR+"left_.jpg"));
	                          }
	                         public void mouseReleased(MouseEvent e) {
	                             btnLeft.setIcon(new ImageIcon(Config.LOCAL_WORKSPACE_ROOT+Config.LOCAL_ROURCE_DIR+"left.jpg"));  
	                         }
	                          public void mouseClicked(MouseEvent e) {
	                        	  VisualExplorer.panLeft();
	                          }
	                      });
	    		
	            btnRight = new JButton(new ImageIcon(Config.LOCAL_ROURCE_DIR+"right.jpg"));
	            btnRight.setToolTipText("Move visual frame right.");
	            btnRight.setBorder(BorderFactory.createEmptyBorder());
	            panel.setLayer(btnRight, JLayeredPane.PALETTE_LAYER.intValue());  
	            btnRight.setBounds(100,51, 25, 25);
	            panel.add(btnRight);
	            btnRight.addMouseListener(new MouseAdapter() {
	                         public void mousePressed(MouseEvent arg0) {
	                             btnRight.setIcon(new ImageIcon(Config.LOCAL_WORKSPACE_ROOT+Config.LOCAL_ROURCE_DIR+"right_.jpg"));
	                          }
	                         public void mouseReleased(MouseEvent e) {
	                             btnRight.setIcon(new ImageIcon(Config.LOCAL_WORKSPACE_ROOT+Config.LOCAL_ROURCE_DIR+"right.jpg"));  
	                         }
	                          public void mouseClicked(MouseEvent e) {
	                        	  VisualExplorer.panRight();
	                          }
	                      });   

	            btnZoomFit = new JButton(new ImageIcon(Config.LOCAL_ROURCE_DIR+"zoomFit.jpg"));
	            btnZoomFit.setToolTipText("Zoom Fit.");
	            panel.setLayer(btnZoomFit, JLayeredPane.PALETTE_LAYER.intValue());  
	            btnZoomFit.setBounds(55,142, 20, 20);
	            panel.add(btnZoomFit);
	            btnZoomFit.addMouseListener(new MouseAdapter() {
	                             public void mousePressed(MouseEvent arg0) {
	                                 btnZoomFit.setIcon(new ImageIcon(Config.LOCAL_WORKSPACE_ROOT+Config.LOCAL_ROURCE_DIR+"zoomFit_.jpg"));
	                              }
	                             public void mouseReleased(MouseEvent e) {
	                                 btnZoomFit.setIcon(new ImageIcon(Config.LOCAL_WORKSPACE_ROOT+Config.LOCAL_ROURCE_DIR+"zoomFit.jpg"));  
	                             }
	                              public void mouseClicked(MouseEvent e) {
	                                 VisualExplorer.zoomFit();
	                                 // If the tick changes, the slider listener runs zoomFit a
	                                 // second time and then sets the tick to the slider's value.
	                                 sliderZoom.setValue(VisualExplorer.getTickValue());
	                              }
	                          });
	            
	              		          
	            sliderZoom = new JSlider();
	            // The change listener is attached further down. So this call and the range changes
	            // that follow do not reach VisualExplorer.
	            sliderZoom.setValue(VisualExplorer.getTickValue());
	            sliderZoom.setMinorTickSpacing(1);
	            sliderZoom.setPaintTicks(true);
	            sliderZoom.setPaintLabels(true);
	            // The range is -10 to 10 with a minor tick at each step, giving 21 positions.
	            // Labels appear every 2: -10, -8, ... 10.
	            sliderZoom.setMaximum(10);
	            sliderZoom.setMinimum(-10);
	            sliderZoom.setMajorTickSpacing(2);
	            sliderZoom.setForeground(new Color(0, 0, 0));
	            sliderZoom.setFont(new Font("Tahoma", Font.PLAIN, 11));      
	            panel.setLayer(sliderZoom, JLayeredPane.PALETTE_LAYER.intValue());
	            sliderZoom.setBackground(new Color(176, 196, 222));
	            // Vertical, so the minimum, -10, is at the bottom next to zoom out.
	            sliderZoom.setOrientation(JSlider.VERTICAL);
	            // This places the slider 45 wide and 255 tall, from y 194 down to y 449. It runs
	            // between the zoom in and zoom out buttons.
	            sliderZoom.setBounds(55, 194, 45,255);
	            // Every change of the value, by a click, a dragged thumb, the keyboard or the zoom
	            // buttons, reaches this handler. zoomFit runs before the slider value is applied as
	            // the tick.
	            sliderZoom.addChangeListener(new ChangeListener() {                            
	                               public void stateChanged(ChangeEvent e) {
	                                  VisualExplorer.zoomFit();
	                                  VisualExplorer.setTickValue(sliderZoom.getValue());
	                               }
	                            });
	            // The slider is added last among the overlay controls, after its listener is in
	            // place.
	            panel.add(sliderZoom);


		/*
		 * End of Button Panel
		 */
		setVisible(true);
	}

	// for test
	public static void main(String[] args) {

		// This builds a 500 by 800 panel. The explorer is 500 by 750, and the play strip is 50
		// tall at y 750.
		JFrame jf = new JFrame();
		final VisualOperation pl = new VisualOperation(500, 800);

		jf.setResizable(false);
		// Application-modal dialogs do not block input to this frame.
		jf.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
		jf.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// With no decorations, the frame has no title bar. It can only be moved or closed by code
		// or by the system.
		jf.setUndecorated(true);
		jf.setAlwaysOnTop(true);

		// This copies the panel's bounds (0, 0, 500, 800) to the frame. The call that follows then
		// centers the frame on the screen while keeping that size.
		jf.setBounds(pl.getBounds());
		jf.setLocationRelativeTo(null);
		jf.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		jf.setContentPane(pl);
		jf.setVisible(true);
	 }
}
