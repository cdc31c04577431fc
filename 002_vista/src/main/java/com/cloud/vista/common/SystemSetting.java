/*
 * Builds a modal settings dialog that shows seven connection and workspace values from Config,
 * lets the user edit them, and writes them back. The constructor lays out a label and text-field
 * pair per setting, then calls Config.readConfig and fills the fields from Config's static values.
 * The text fields are static, so the static saveSettings can read them without a dialog instance.
 * Pressing OK copies the non-empty fields into Config, then runs Config.deriveDirs and
 * Config.writeConfig in that order before closing. Cancel only closes, so Config is left as it
 * was.
 */
package com.cloud.vista.common;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

public class SystemSetting extends JDialog {

	private static final long serialVersionUID = 1L;
	private JPanel panelConfig = null;
	private JPanel panelButton = null;
	private JButton btnOK = null;
	private JButton btnCancel = null;
	
	private JLabel lblLocalRoot = new JLabel("Local Workspace Directory:");
	/**
	 * The text fields are static, so every SystemSetting instance shares them; each new dialog
	 * refills them from Config, which replaces any text left over from an earlier dialog.
	 */
	private static JTextField txtLocalRoot = new JTextField();
	
	private JLabel lblCloudRoot = new JLabel("Server Workspace Directory:");
	private static JTextField txtCloudRoot = new JTextField();
	
	private JLabel lblCloudDataRoot = new JLabel("HDFS Dataset Root Directory:");
	private static JTextField txtCloudDataRoot = new JTextField();
	
	private JLabel lblPrivateKeyFile = new JLabel("Full Path to Private Key File:");
	private static JTextField txtPrivateKeyFile = new JTextField();
	
	private JLabel lblUserName = new JLabel("User Name for Server:");
	private static JTextField txtUserName = new JTextField();
	
	private JLabel lblHostName = new JLabel("Server Host Name:");
	private static JTextField txtHostName = new JTextField();
	
	private JLabel lblPort = new JLabel("Server Port Number:");
	private static JTextField txtPort = new JTextField();	
	
	
	/**
	 * Create the dialog.
	 */
	public SystemSetting() {
		// setModal(true) selects the default modality type, which is also APPLICATION_MODAL, so
		// the two calls agree and both block input to the application's other windows while the
		// dialog is open.
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		setModal(true);
		setSize(550, 450);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle("System Settings");
		setResizable(false);
		setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
		setAlwaysOnTop(true);
		// Passing null centres the dialog on the screen, and because setSize ran first, the
		// centring uses the 550 by 450 size.
		setLocationRelativeTo(null);
		
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{250};
		gridBagLayout.rowHeights = new int[]{509, 40, 0};
		gridBagLayout.columnWeights = new double[]{1.0};
		// Only the first row has weight 1.0, so extra height goes to the config panel and the
		// button row keeps its fixed size; the trailing Double.MIN_VALUE entry goes with the extra
		// trailing size of 0.
		gridBagLayout.rowWeights = new double[]{1.0, 0.0, Double.MIN_VALUE};
		getContentPane().setLayout(gridBagLayout);
		
		// set panel1
		panelConfig = new JPanel();
		panelConfig.setBorder(new LineBorder(new Color(0, 0, 0)));
		GridBagConstraints gbc_panelConfig = new GridBagConstraints();
		gbc_panelConfig.insets = new Insets(10, 10, 10, 10);
		gbc_panelConfig.fill = GridBagConstraints.BOTH;
		gbc_panelConfig.gridx = 0;
		gbc_panelConfig.gridy = 0;
		getContentPane().add(panelConfig, gbc_panelConfig);
		GridBagLayout gbl_panelConfig = new GridBagLayout();
		gbl_panelConfig.columnWidths = new int[]{233, 271};
		gbl_panelConfig.rowHeights = new int[]{10, 10, 10, 10, 10, 10, 10, 0};
		gbl_panelConfig.columnWeights = new double[]{0.0, 0.0};
		// Each of the seven field rows has weight 1.0, so any spare height is split equally among
		// them and the rows stay evenly spaced.
		gbl_panelConfig.rowWeights = new double[]{1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, Double.MIN_VALUE};
		panelConfig.setLayout(gbl_panelConfig);
		

		GridBagConstraints gbc_lblLocalRoot = new GridBagConstraints();
		gbc_lblLocalRoot.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblLocalRoot.insets = new Insets(0, 0, 5, 5);
		gbc_lblLocalRoot.gridx = 0;
		gbc_lblLocalRoot.gridy = 0;
		lblLocalRoot.setFont(new Font("Arial", Font.PLAIN, 15));
		panelConfig.add(lblLocalRoot, gbc_lblLocalRoot);
		
		GridBagConstraints gbc_txtLocalRoot = new GridBagConstraints();
		gbc_txtLocalRoot.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtLocalRoot.insets = new Insets(0, 0, 5, 0);
		gbc_txtLocalRoot.gridx = 1;
		gbc_txtLocalRoot.gridy = 0;
		txtLocalRoot.setFont(new Font("Arial", Font.PLAIN, 15));
		panelConfig.add(txtLocalRoot, gbc_txtLocalRoot);
		

		GridBagConstraints gbc_lblCloudRoot = new GridBagConstraints();
		gbc_lblCloudRoot.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblCloudRoot.insets = new Insets(0, 0, 5, 5);
		gbc_lblCloudRoot.gridx = 0;
		gbc_lblCloudRoot.gridy = 1;
		lblCloudRoot.setFont(new Font("Arial", Font.PLAIN, 15));
		panelConfig.add(lblCloudRoot, gbc_lblCloudRoot);
		
		GridBagConstraints gbc_txtCloudRoot = new GridBagConstraints();
		gbc_txtCloudRoot.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtCloudRoot.insets = new Insets(0, 0, 5, 0);
		gbc_txtCloudRoot.gridx = 1;
		gbc_txtCloudRoot.gridy = 1;
		txtCloudRoot.setFont(new Font("Arial", Font.PLAIN, 15));
		panelConfig.add(txtCloudRoot, gbc_txtCloudRoot);
		
		
		GridBagConstraints gbc_lblCloudDataRoot = new GridBagConstraints();
		gbc_lblCloudDataRoot.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblCloudDataRoot.insets = new Insets(0, 0, 5, 5);
		gbc_lblCloudDataRoot.gridx = 0;
		gbc_lblCloudDataRoot.gridy = 2;
		lblCloudDataRoot.setFont(new Font("Arial", Font.PLAIN, 15));
		panelConfig.add(lblCloudDataRoot, gbc_lblCloudDataRoot);
		
		GridBagConstraints gbc_txtCloudDataRoot = new GridBagConstraints();
		gbc_txtCloudDataRoot.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtCloudDataRoot.insets = new Insets(0, 0, 5, 0);
		gbc_txtCloudDataRoot.gridx = 1;
		gbc_txtCloudDataRoot.gridy = 2;
		txtCloudDataRoot.setFont(new Font("Arial", Font.PLAIN, 15));
		panelConfig.add(txtCloudDataRoot, gbc_txtCloudDataRoot);
		
		
		GridBagConstraints gbc_lblPrivateKeyFile = new GridBagConstraints();
		gbc_lblPrivateKeyFile.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblPrivateKeyFile.insets = new Insets(0, 0, 5, 5);
		gbc_lblPrivateKeyFile.gridx = 0;
		gbc_lblPrivateKeyFile.gridy = 3;
		lblPrivateKeyFile.setFont(new Font("Arial", Font.PLAIN, 15));
		panelConfig.add(lblPrivateKeyFile, gbc_lblPrivateKeyFile);
		
		GridBagConstraints gbc_txtPrivateKeyFile = new GridBagConstraints();
		gbc_txtPrivateKeyFile.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtPrivateKeyFile.insets = new Insets(0, 0, 5, 0);
		gbc_txtPrivateKeyFile.gridx = 1;
		gbc_txtPrivateKeyFile.gridy = 3;
		txtPrivateKeyFile.setFont(new Font("Arial", Font.PLAIN, 15));
		panelConfig.add(txtPrivateKeyFile, gbc_txtPrivateKeyFile);
		
		
		GridBagConstraints gbc_lblUserName = new GridBagConstraints();
		gbc_lblUserName.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblUserName.insets = new Insets(0, 0, 5, 5);
		gbc_lblUserName.gridx = 0;
		gbc_lblUserName.gridy = 4;
		lblUserName.setFont(new Font("Arial", Font.PLAIN, 15));
		panelConfig.add(lblUserName, gbc_lblUserName);
		
		GridBagConstraints gbc_txtUserName = new GridBagConstraints();
		gbc_txtUserName.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtUserName.insets = new Insets(0, 0, 5, 0);
		gbc_txtUserName.gridx = 1;
		gbc_txtUserName.gridy = 4;
		txtUserName.setFont(new Font("Arial", Font.PLAIN, 15));
		panelConfig.add(txtUserName, gbc_txtUserName);
		
		
		GridBagConstraints gbc_lblHostName = new GridBagConstraints();
		gbc_lblHostName.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblHostName.insets = new Insets(0, 0, 5, 5);
		gbc_lblHostName.gridx = 0;
		gbc_lblHostName.gridy = 5;
		lblHostName.setFont(new Font("Arial", Font.PLAIN, 15));
		panelConfig.add(lblHostName, gbc_lblHostName);
		
		GridBagConstraints gbc_txtHostName = new GridBagConstraints();
		gbc_txtHostName.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtHostName.insets = new Insets(0, 0, 5, 0);
		gbc_txtHostName.gridx = 1;
		gbc_txtHostName.gridy = 5;
		txtHostName.setFont(new Font("Arial", Font.PLAIN, 15));
		panelConfig.add(txtHostName, gbc_txtHostName);
		
		GridBagConstraints gbc_lblPort = new GridBagConstraints();
		gbc_lblPort.fill = GridBagConstraints.HORIZONTAL;
		// The last row has no bottom inset, unlike rows 0 to 5, so no gap is left below the port
		// field.
		gbc_lblPort.insets = new Insets(0, 0, 0, 5);
		gbc_lblPort.gridx = 0;
		gbc_lblPort.gridy = 6;
		lblPort.setFont(new Font("Arial", Font.PLAIN, 15));
		panelConfig.add(lblPort, gbc_lblPort);
		
		GridBagConstraints gbc_txtPort = new GridBagConstraints();
		gbc_txtPort.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtPort.gridx = 1;
		gbc_txtPort.gridy = 6;
		txtPort.setFont(new Font("Arial", Font.PLAIN, 15));
		panelConfig.add(txtPort, gbc_txtPort);		
		

		
		/*--------------------------------------------------------
		 * panel_button
		 *---------------------------------------------------------*/
		panelButton = new JPanel();
		GridBagConstraints gbc_panel_button = new GridBagConstraints();
		gbc_panel_button.insets = new Insets(10, 0, 10, 0);
		gbc_panel_button.fill = GridBagConstraints.VERTICAL;
		gbc_panel_button.gridx = 0;
		gbc_panel_button.gridy = 1;
		getContentPane().add(panelButton, gbc_panel_button);
		
				
		btnOK = new JButton("OK");
		btnOK.setFont(new Font("Tahoma", Font.PLAIN, 15));
		btnOK.addMouseListener(new MouseAdapter() {
		
			@Override
			public void mouseReleased(MouseEvent e) {
				// Config must hold the edited values before deriveDirs and writeConfig run, so
				// that both act on the new settings. If the port text is not a number, parseInt
				// throws, so deriveDirs, writeConfig and dispose do not run and the dialog stays
				// open.
				SystemSetting.saveSettings();			
				Config.deriveDirs();
				Config.writeConfig();		
				dispose();
			}
			
		});
		// When the row count is non-zero, GridLayout works out the columns from the component
		// count, so with two buttons the layout has 2 columns (the 5 is not used) and a 50-pixel
		// horizontal gap between OK and Cancel.
		panelButton.setLayout(new GridLayout(1, 5, 50, 0));
		panelButton.add(btnOK);
		
		
		btnCancel = new JButton("Cancel");
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 15));
		btnCancel.addMouseListener(new MouseAdapter() {
		
			@Override
			public void mouseReleased(MouseEvent e) {
				// Closing without calling saveSettings leaves Config unchanged. The typed text
				// stays in the static fields only until the next dialog refills them.
				dispose();
			}
			
		});
		
		
		
		panelButton.add(btnCancel);
		
		// readConfig has to run before the fields are filled, because the text comes from Config's
		// static values.
		Config.readConfig();
		txtCloudDataRoot.setText(Config.REMOTE_HDFS_DATASET_ROOT);
		txtCloudRoot.setText(Config.REMOTE_WORKSPACE_ROOT);
		txtHostName.setText(Config.SERVER_HOST_NAME);
		txtLocalRoot.setText(Config.LOCAL_WORKSPACE_ROOT);
		// The port is stored as an int, so it is turned into text here and turned back with
		// parseInt in saveSettings.
		txtPort.setText(Integer.toString(Config.SERVER_HOST_PORT));
		txtPrivateKeyFile.setText(Config.PRIVATE_KEY_FILE);
		txtUserName.setText(Config.SERVER_USER_NAME);
		
	}

	
	// Copies every non-empty field into Config.
	public static boolean saveSettings() {
		// An empty field leaves the current Config value unchanged, so a setting cannot be cleared
		// from this dialog. The text is not trimmed, so a field holding only spaces is copied as
		// is.
		if(!txtLocalRoot.getText().equals("")){
			Config.LOCAL_WORKSPACE_ROOT = txtLocalRoot.getText();
		}			
		
		if(!txtCloudRoot.getText().equals("")){
			Config.REMOTE_WORKSPACE_ROOT = txtCloudRoot.getText();
		}
		
		if(!txtCloudDataRoot.getText().equals("")){
			Config.REMOTE_HDFS_DATASET_ROOT = txtCloudDataRoot.getText();
		}
		
		if(!txtPrivateKeyFile.getText().equals("")){
			Config.PRIVATE_KEY_FILE = txtPrivateKeyFile.getText();
		}
		
		if(!txtUserName.getText().equals("")){
			Config.SERVER_USER_NAME = txtUserName.getText();
		}
		
		if(!txtHostName.getText().equals("")){
			Config.SERVER_HOST_NAME = txtHostName.getText();
		}
		
		if(!txtPort.getText().equals("")){
			// For example, "22" sets the port to 22 and "" keeps the previous port. Text such as
			// "abc" makes parseInt throw NumberFormatException, but by then the six string
			// settings above have already been copied.
			Config.SERVER_HOST_PORT = Integer.parseInt(txtPort.getText());
		}
		
		// The result is true on every path that returns normally, so it does not tell the caller
		// whether any field was copied.
		return true;
	}
	
	/**
	 * Opens the dialog on its own. The constructor reads the config before anything is shown.
	 */
	public static void main(String[] args) {
		SystemSetting ss = new SystemSetting();
		ss.setVisible(true);
	}

}
