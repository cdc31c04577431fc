/*
 * Builds a strip of five image buttons that move through the visual frames shown by
 * VisualExplorer: first, fast back, play/stop, fast forward and last. Each button calls one static
 * method of VisualExplorer, or, for play, flips VisualExplorer.play. The panel therefore holds no
 * frame state of its own. Icons are loaded from Config.LOCAL_ROURCE_DIR, and four of the buttons
 * switch to an image whose name ends in an underscore while pressed and switch back on release.
 * The main method shows the panel alone in an undecorated frame.
 */
package com.cloud.vista.ui;

import com.cloud.vista.common.Config;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class PlayControl extends JPanel {

	private static final long serialVersionUID = 1L;

	public static PlayControl progressBar = null;

	public static int value = 0;
	
	private JButton btnPlay = null;

	private JButton btnFirst= null;

	private JButton btnLast= null;

	private JButton btnFastForward= null;

	private JButton btnFastBack= null;

	// the given width and height are ignored; the panel uses a fixed size
	public PlayControl(int width, int height) {
		int SCREEN_WIDTH = 500;
		int SCREEN_HEIGHT = 50;

		// Height is trimmed by 5 pixels to 45, and main copies these bounds onto its frame, so
		// this call sets the window size.
		setBounds(100, 100, SCREEN_WIDTH, SCREEN_HEIGHT - 5);
		GridBagLayout gridBagLayout = new GridBagLayout();
		// Three columns of 100, 400 and 100 pixels. Only the middle one has weight, so the button
		// strip at gridx 1 stays centred and takes any extra width.
		gridBagLayout.columnWidths = new int[] { SCREEN_WIDTH/5, SCREEN_WIDTH - SCREEN_WIDTH/5, SCREEN_WIDTH/5  };
		gridBagLayout.rowHeights = new int[] { SCREEN_HEIGHT - 10};
			
		gridBagLayout.columnWeights = new double[] { 0.0, 1.0, 0.0 };
		gridBagLayout.rowWeights = new double[] { 1.0};
		setLayout(gridBagLayout);

		
		JPanel panelPlayControl = new JPanel();
		GridBagConstraints gbc_panelPlayControl = new GridBagConstraints();
		gbc_panelPlayControl.fill = GridBagConstraints.HORIZONTAL;
		gbc_panelPlayControl.gridx = 1;
		gbc_panelPlayControl.gridy = 0;
		add(panelPlayControl, gbc_panelPlayControl);
		
		GridBagLayout gbl_panelPlayControl = new GridBagLayout();

		// Thirteen 30-pixel minimum columns plus a zero-width end column. The buttons sit in the
		// even columns 2 to 10, and the odd columns between them stay empty as spacers.
		gbl_panelPlayControl.columnWidths = new int[] {30, 30,
				30, 30, 30, 30, 
				30, 30, 30, 30, 
				30, 30, 30, 0};

		
		gbl_panelPlayControl.rowHeights = new int[] { 30, 0 };
		gbl_panelPlayControl.columnWeights = new double[] { 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0,
				1.0, 1.0, 1.0, 1.0, 1.0, 1.0, Double.MIN_VALUE };
		gbl_panelPlayControl.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		panelPlayControl.setLayout(gbl_panelPlayControl);

		// first
		btnFirst = new JButton(new ImageIcon(
				Config.LOCAL_ROURCE_DIR + "first.jpg"));
		btnFirst.addMouseListener(new MouseAdapter(){
			// Press and release swap between the normal and the underscore-suffixed icon, giving
			// feedback while the mouse is held down.
			public void mousePressed(MouseEvent e) {
				btnFirst.setIcon(new ImageIcon(
						Config.LOCAL_ROURCE_DIR + "first_.jpg"));
			}
			public void mouseReleased(MouseEvent e) {
				btnFirst.setIcon(new ImageIcon(
						Config.LOCAL_ROURCE_DIR + "first.jpg"));
			}
			@Override
			public void mouseClicked(MouseEvent e) {
				// Only currentViewID changes here. The new frame appears on VisualExplorer's next
				// draw, which refetches the frame for that id.
				VisualExplorer.goFirst();
			}
		});

		GridBagConstraints gbc_btnFirst = new GridBagConstraints();
		gbc_btnFirst.fill = GridBagConstraints.BOTH;
		gbc_btnFirst.insets = new Insets(0, 0, 0, 0);
		gbc_btnFirst.gridx = 2;
		gbc_btnFirst.gridy = 0;
		panelPlayControl.add(btnFirst, gbc_btnFirst);

		// fastback
		btnFastBack = new JButton(new ImageIcon(
				Config.LOCAL_ROURCE_DIR + "fast-back.jpg"));
		GridBagConstraints gbc_btnFastBack = new GridBagConstraints();
		gbc_btnFastBack.fill = GridBagConstraints.BOTH;
		gbc_btnFastBack.insets = new Insets(0, 0, 0, 0);
		gbc_btnFastBack.gridx = 4;
		gbc_btnFastBack.gridy = 0;
		panelPlayControl.add(btnFastBack, gbc_btnFastBack);

		btnFastBack.addMouseListener(new MouseAdapter(){
			@Override
			public void mousePressed(MouseEvent e) {
				btnFastBack.setIcon(new ImageIcon(
                                                Config.LOCAL_ROURCE_DIR + "fast-back_.jpg"));
			}
			@Override 
			public void mouseReleased(MouseEvent e) {
				btnFastBack.setIcon(new ImageIcon(
                                                Config.LOCAL_ROURCE_DIR + "fast-back.jpg"));
			}
			
			@Override
			public void mouseClicked(MouseEvent e) {
				// Moves two frames back and stops at the first frame rather than wrapping.
				VisualExplorer.goFastback();				
			}
		});

		btnPlay= new JButton(new ImageIcon(
				Config.LOCAL_ROURCE_DIR + "play.jpg"));
		// Unlike the other four buttons, this one has no press/release icon swap; its icon shows
		// the play state instead.
		btnPlay.addMouseListener(new MouseAdapter(){
			@Override
			public void mouseClicked(MouseEvent e) {
				// VisualExplorer treats a false play flag as auto-play, advancing one frame on
				// each draw. Turning play false therefore shows the stop image, and turning it
				// true shows the play image again.
				VisualExplorer.play=!VisualExplorer.play;
				if(VisualExplorer.play){
					btnPlay.setIcon(new ImageIcon(
                                                Config.LOCAL_ROURCE_DIR + "play.jpg"));
				}else{
					btnPlay.setIcon(new ImageIcon(
	                        Config.LOCAL_ROURCE_DIR + "stop.jpg"));
				}
			}
		});

		
		GridBagConstraints gbc_btnPlay = new GridBagConstraints();
		
		gbc_btnPlay.insets = new Insets(0, 0, 0, 0);
		gbc_btnPlay.fill = GridBagConstraints.BOTH;
		gbc_btnPlay.gridx = 6;
		gbc_btnPlay.gridy = 0;
		
		panelPlayControl.add(btnPlay, gbc_btnPlay);


		// FastForward
		btnFastForward = new JButton(new ImageIcon(
				Config.LOCAL_ROURCE_DIR + "fast-forward.jpg"));
		GridBagConstraints gbc_btnFastForward = new GridBagConstraints();
		gbc_btnFastForward.fill = GridBagConstraints.BOTH;
		gbc_btnFastForward.insets = new Insets(0, 0, 0, 0);
		gbc_btnFastForward.gridx = 8;
		gbc_btnFastForward.gridy = 0;
		panelPlayControl.add(btnFastForward, gbc_btnFastForward);

		btnFastForward.addMouseListener(new MouseAdapter(){
			@Override
			public void mousePressed(MouseEvent e) {
				btnFastForward.setIcon(new ImageIcon(
                                                Config.LOCAL_ROURCE_DIR + "fast-forward_.jpg"));
			}
			@Override 
			public void mouseReleased(MouseEvent e) {
				btnFastForward.setIcon(new ImageIcon(
                                                Config.LOCAL_ROURCE_DIR + "fast-forward.jpg"));
			}
			
			@Override
			public void mouseClicked(MouseEvent e) {
				// Moves two frames ahead, clamped to the last frame of the current exploration.
				VisualExplorer.goFastForward();				
			}
		});


		// last panel
		btnLast= new JButton(new ImageIcon(
				Config.LOCAL_ROURCE_DIR + "last.jpg"));
		GridBagConstraints gbc_btnLast = new GridBagConstraints();
		gbc_btnLast.insets = new Insets(0, 0, 0, 0);
		gbc_btnLast.fill = GridBagConstraints.BOTH;
		gbc_btnLast.gridx = 10;
		gbc_btnLast.gridy = 0;
		panelPlayControl.add(btnLast, gbc_btnLast);
		
		btnLast.addMouseListener(new MouseAdapter(){
			@Override
			public void mousePressed(MouseEvent e) {
				btnLast.setIcon(new ImageIcon(
                                                Config.LOCAL_ROURCE_DIR + "last_.jpg"));
			}
			@Override 
			public void mouseReleased(MouseEvent e) {
				btnLast.setIcon(new ImageIcon(
                                                Config.LOCAL_ROURCE_DIR + "last.jpg"));
			}
			
			@Override
			public void mouseClicked(MouseEvent e) {
				// Jumps to the last frame and does nothing when no exploration is loaded.
				VisualExplorer.goLast();				
			}
		});


		this.setVisible(true);
	}

	public static void main(String[] args) {
		JFrame jf=new JFrame();
		PlayControl pl = new PlayControl(1000, 60);
		jf.setResizable(false);
		jf.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
		jf.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		jf.setUndecorated(true);	
		jf.setAlwaysOnTop(true);
		// The frame copies the panel's bounds, so its size is the fixed 500×45 whatever sizes are
		// passed to the constructor.
		jf.setBounds(pl.getBounds());
		jf.setLocationRelativeTo(null);
		jf.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		jf.setContentPane(pl);
		jf.setVisible(true);
	}

}
