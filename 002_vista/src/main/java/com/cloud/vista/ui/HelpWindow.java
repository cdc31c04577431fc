/*
 * Shows the plain-text README in a fixed-size, always-on-top window with an OK button. The
 * constructor lays out a scrolling text pane above a button row, leaves the window hidden and
 * fills the pane through loadHelpText. Callers only need to make it visible. OK hides the window
 * rather than disposing it, so the same instance can be shown again.
 */
package com.cloud.vista.ui;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Scanner;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * Help text in GUI.
 * 
 */
public class HelpWindow extends JFrame {

	private static final long serialVersionUID = 1L;
	
	public static HelpWindow progressBar = null;

	public static int value = 0;

	private JTextPane textPane = null;

	private JScrollPane scrollText = null;

	public HelpWindow() {
		setTitle("Documentation");
		setResizable(false);
		setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setAlwaysOnTop(true);
		setBounds(100, 100, 700, 700);
		// Centering on the screen replaces the 100,100 position just set and keeps only the
		// 700×700 size.
		setLocationRelativeTo(null);

		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] { 700 };
		// Row 0 takes all extra height (weight 1.0) for the text, while row 1 keeps its preferred
		// height for the button panel.
		gridBagLayout.rowHeights = new int[] { 700, 0};
		gridBagLayout.columnWeights = new double[] { 1.0 };
		gridBagLayout.rowWeights = new double[] { 1.0, 0.0 };
		getContentPane().setLayout(gridBagLayout);

		textPane = new JTextPane();
		textPane.setFont(new Font("Courier New", Font.PLAIN, 15));
		textPane.setEditable(true);
		textPane.setAutoscrolls(true);
		textPane.setContentType("text/plain");
		scrollText = new JScrollPane(textPane);
		scrollText.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		GridBagConstraints gbc_scrollText = new GridBagConstraints();
		gbc_scrollText.insets = new Insets(0, 0, 5, 0);
		gbc_scrollText.fill = GridBagConstraints.BOTH;
		gbc_scrollText.gridx = 0;
		gbc_scrollText.gridy = 0;
		getContentPane().add(scrollText, gbc_scrollText);

		JPanel panel = new JPanel();
		GridBagConstraints gbc_panel = new GridBagConstraints();
		gbc_panel.fill = GridBagConstraints.VERTICAL;
		gbc_panel.gridx = 0;
		gbc_panel.gridy = 1;
		getContentPane().add(panel, gbc_panel);
		panel.setLayout(new GridLayout(1, 5, 50, 0));

		JButton btnOK = new JButton("OK");
		btnOK.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Hides rather than disposes, so the loaded text is still there the next time the
				// window is shown.
				setVisible(false);
			}
		});
		panel.add(btnOK);

		

		setVisible(false);
		
		loadHelpText();
	}
	
	public boolean loadHelpText(){
		String help = "";
		File helpFile = null;
		Scanner in = null;
		try {
			// The relative name resolves against the process's working directory, so the text
			// appears only when the program starts from the folder holding README.
			helpFile = new File("README");
			in = new Scanner(helpFile);
			while (in.hasNextLine()){
				help += in.nextLine() + "\n";
			}
			in.close();
			textPane.setText(help);
			return true;
		} catch (Exception e) {
			System.err.println("Error reading from README file. ");
		} 

		// True is returned on both paths. A failed read is reported only on standard error and
		// leaves the pane empty.
		return true;
	}

	public static void main(String[] args) {
		HelpWindow pl = new HelpWindow();
		pl.setVisible(true);
	}

}
