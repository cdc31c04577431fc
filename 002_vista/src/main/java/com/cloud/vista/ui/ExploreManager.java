/*
 * A Swing side panel that lists locally stored explorations as a tree of dataset, exploration and
 * sub-set folders, shows the parameters of the clicked one, and creates, edits, saves, deletes and
 * visualizes them. A click on a tree node loads that node's JSON file into the shared static
 * altExplore. New, Edit and Save move values between the parameter fields and altExplore, and the
 * files on disk. Visualize copies altExplore into currentExplore and builds its frames on a
 * background thread. configSsExp combines the selection rectangle in VisualExplorer with
 * currentExplore to set up a sub-set exploration. While New or Edit is in progress the tree is
 * disabled until Save turns it back on.
 */
package com.cloud.vista.ui;

import com.cloud.vista.CloudVista;
import com.cloud.vista.Exploration;
import com.cloud.vista.common.BuildJson;
import com.cloud.vista.common.Config;
import com.cloud.vista.common.Logging;
import com.cloud.vista.common.SystemSetting;
import com.cloud.vista.common.Tools;
import com.cloud.vista.mapred.CloudManager;
import com.cloud.vista.mapred.MRProgressBar;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExploreManager extends JPanel implements TreeSelectionListener,
		ActionListener {
	private static final long serialVersionUID = 1L;

	/**
	 * One settings window for the whole process, shown again each time the settings button is
	 * released.
	 */
	public static SystemSetting settingWindow = new SystemSetting();

	/**
	 * createNodes refuses to add a child to a node at this level or deeper. So the tree holds the
	 * root at level 0, datasets at 1, explorations at 2 and sub-sets at 3, and a sub-set node
	 * never gets children.
	 */
	public static final int MAX_ALLOWED_TREE_DEPTH = 3;

	public static HelpWindow helpWindow = new HelpWindow();

	/**
	 * The exploration being displayed. In this panel it is assigned only by doVisualize, from
	 * altExplore, and configSsExp reads its parameters and alpha rows.
	 */
	public static Exploration currentExplore = null;

	/**
	 * The exploration the panel is working on. A node click loads it, createExp creates it,
	 * saveExp writes it and doDelete removes it. It is null when no JSON was found or a load
	 * failed, and every method that uses it checks for that first.
	 */
	public static Exploration altExplore = null;

	private JLabel lblResolution;
	private JLabel lblnumberFrame;
	private JLabel lblDimension;
	private JLabel lblStepLength;

	private JButton btnHelp = null;

	private JTree expTree = null;

	/**
	 * Root of the tree, holding the text "Datasets". uiInitTree clears and refills its children
	 * from the folders on disk.
	 */
	private DefaultMutableTreeNode rootTreeNode = null;

	private JTextField txtResolution;
	private JTextField txtNumberFrame;
	private JTextField txtStepLength;
	private JTextField txtDimension;

	private JTextField txtOperationType;

	private JScrollPane panelStatus;
	/**
	 * Public and static, so it can be reached without an instance of the panel. The scroll
	 * listener set up in the constructor keeps it scrolled to its last line.
	 */
	public static JTextPane txtPaneLogging;

	private JPanel panelSystem;

	private JButton btnSystemExit;
	private JButton btnSystemSetUp;

	/**
	 * One menu shared by every node. handleTreeEvent enables its items to suit the level of the
	 * node right-clicked before showing it.
	 */
	private JPopupMenu popupTreeMenu;

	/**
	 * Parses the field text on each call. Empty or non-numeric text, as left by uiEmptyAllFields,
	 * makes Double.parseDouble throw NumberFormatException; the other numeric getters behave the
	 * same way.
	 */
	public double getResolution() {

		return Double.parseDouble(txtResolution.getText());

	}

	public int getNumFrames() {

		return Integer.parseInt(txtNumberFrame.getText());

	}

	public double getStepLength() {

		return Double.parseDouble(txtStepLength.getText());

	}

	public int getDimension() {
		return Integer.parseInt(txtDimension.getText());
	}

	public String getOperationType() {
		return txtOperationType.getText();
	}

	/**
	 * Each item's action command is its label, and actionPerformed switches on those strings, so
	 * renaming an item changes which branch it reaches.
	 */
	private JMenuItem pmNew = null;
	private JMenuItem pmVisualize = null;
	private JMenuItem pmEdit = null;
	private JMenuItem pmDelete = null;
	private JMenuItem pmRefresh = null;

	private JButton btnSync = null;
	private JButton btnSave;

	/**
	 * Create the panel.
	 */
	public ExploreManager(int width, int height) {
		setBorder(null);
		// The arguments are replaced by a fixed 400 by 800 size before they are used, so callers
		// cannot change the panel size through them.
		width = 400;
		height = 800;
		this.setBounds(100, 100, width, height);
		GridBagLayout gridBagLayout = new GridBagLayout();
		// A single 350 wide column with rows for the tool buttons (0), the tree (1), the parameter
		// fields (2) and the status log (3).
		gridBagLayout.columnWidths = new int[] { 350, 0 };
		gridBagLayout.rowHeights = new int[] { 50, 329, 142, 0, 0 };
		gridBagLayout.columnWeights = new double[] { 1.0, Double.MIN_VALUE };
		gridBagLayout.rowWeights = new double[] { 0.0, 0.0, 0.0,
				Double.MIN_VALUE };
		setLayout(gridBagLayout);

		this.panelSystem = new JPanel();
		panelSystem.setBackground(Color.WHITE);
		panelSystem.setBorder(new LineBorder(new Color(0, 0, 0)));
		// No layout manager here, so each tool button is placed by the setBounds call that follows
		// it, in absolute pixels.
		panelSystem.setLayout(null);
		GridBagConstraints gbc_panelSystem = new GridBagConstraints();
		gbc_panelSystem.insets = new Insets(0, 0, 5, 0);
		gbc_panelSystem.fill = GridBagConstraints.BOTH;
		gbc_panelSystem.gridx = 0;
		gbc_panelSystem.gridy = 0;
		this.add(panelSystem, gbc_panelSystem);

		btnSystemExit = new JButton(new ImageIcon(Config.LOCAL_ROURCE_DIR
				+ "exit.jpg"));
		// Each tool button swaps in its pressed image (the name with a trailing underscore) on
		// press, and restores the plain image on release before doing its work.
		btnSystemExit.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent arg0) {

				btnSystemExit.setIcon(new ImageIcon(Config.LOCAL_ROURCE_DIR
						+ "exit_.jpg"));

			}

			@Override
			public void mouseReleased(MouseEvent e) {
				// Ends the process as soon as the exit button is released, with no save prompt;
				// unsaved field edits are lost.
				System.exit(0);
				btnSystemExit.setIcon(new ImageIcon(Config.LOCAL_ROURCE_DIR
						+ "exit.jpg"));
			}
		});
		btnSystemExit.setBounds(10, 7, 31, 31);
		panelSystem.add(btnSystemExit);

		btnSystemSetUp = new JButton(new ImageIcon(Config.LOCAL_ROURCE_DIR
				+ "settings.jpg"));
		btnSystemSetUp.setBounds(96, 7, 31, 31);
		btnSystemSetUp.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent arg0) {

				btnSystemSetUp.setIcon(new ImageIcon(Config.LOCAL_ROURCE_DIR
						+ "settings_.jpg"));

			}

			@Override
			public void mouseReleased(MouseEvent e) {
				btnSystemSetUp.setIcon(new ImageIcon(Config.LOCAL_ROURCE_DIR
						+ "settings.jpg"));
				settingWindow.setVisible(true);
			}
		});
		panelSystem.add(btnSystemSetUp);

		btnHelp = new JButton(new ImageIcon(Config.LOCAL_ROURCE_DIR + "help.jpg"));
		btnHelp.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent arg0) {

				btnHelp.setIcon(new ImageIcon(Config.LOCAL_ROURCE_DIR
						+ "help_.jpg"));
			}

			@Override
			public void mouseReleased(MouseEvent arg0) {

				btnHelp.setIcon(new ImageIcon(Config.LOCAL_ROURCE_DIR
						+ "help.jpg"));
				helpWindow.setVisible(true);
			}
		});
		btnHelp.setBounds(268, 7, 31, 31);
		panelSystem.add(btnHelp);

		btnSync = new JButton(new ImageIcon(Config.LOCAL_ROURCE_DIR
				+ "sync.jpg"));
		btnSync.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent arg0) {
				btnSync.setIcon(new ImageIcon(Config.LOCAL_ROURCE_DIR
						+ "sync_.jpg"));

			}

			@Override
			public void mouseReleased(MouseEvent arg0) {
				btnSync.setIcon(new ImageIcon(Config.LOCAL_ROURCE_DIR
						+ "sync.jpg"));

				// Sync does nothing beyond logging a warning.
				Logging.log(
						"Synchronization with server has not been implemented yet, coming soon...",
						Logging.LOG_WARN);
			}
		});
		btnSync.setBounds(182, 7, 31, 31);
		panelSystem.add(btnSync);

		this.popupTreeMenu = new JPopupMenu();
		this.popupTreeMenu.setInvoker(expTree);

		// All five items send their events to this panel's actionPerformed.
		this.pmVisualize = new JMenuItem("Visualize");
		this.pmVisualize.addActionListener(this);

		this.pmNew = new JMenuItem("New");
		this.pmNew.addActionListener(this);

		this.pmEdit = new JMenuItem("Edit");
		this.pmEdit.addActionListener(this);

		this.pmDelete = new JMenuItem("Delete");
		this.pmDelete.addActionListener(this);

		this.pmRefresh = new JMenuItem("Refresh");
		this.pmRefresh.addActionListener(this);

		this.popupTreeMenu.add(this.pmVisualize);
		this.popupTreeMenu.add(this.pmNew);
		this.popupTreeMenu.add(this.pmEdit);
		this.popupTreeMenu.add(this.pmDelete);
		this.popupTreeMenu.add(this.pmRefresh);

		rootTreeNode = new DefaultMutableTreeNode("Datasets");

		expTree = new JTree(rootTreeNode);
		expTree.setFont(new Font("Tahoma", Font.PLAIN, 15));
		expTree.setVisibleRowCount(40);
		expTree.setEnabled(true);
		// Starts with the root row selected.
		expTree.setSelectionRow(0);
		expTree.setBorder(new LineBorder(new Color(0, 0, 0)));

		// Single selection, so getSelectionPath in actionPerformed and doNew always refers to one
		// node.
		expTree.getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);
		expTree.addTreeSelectionListener(this);

		// Both left and right clicks go through handleTreeEvent, so a plain click also loads the
		// clicked exploration into altExplore and the fields.
		expTree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent me) {
				handleTreeEvent(me);
			}
		});

		JScrollPane scrollPaneTree = new JScrollPane(expTree);
		scrollPaneTree.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPaneTree.setAutoscrolls(true);
		scrollPaneTree.setEnabled(true);

		GridBagConstraints gbc_panelExplorations = new GridBagConstraints();
		gbc_panelExplorations.insets = new Insets(0, 0, 5, 0);
		gbc_panelExplorations.fill = GridBagConstraints.BOTH;
		gbc_panelExplorations.gridx = 0;
		gbc_panelExplorations.gridy = 1;
		this.add(scrollPaneTree, gbc_panelExplorations);

		JPanel panelParam = new JPanel();
		panelParam.setBorder(new TitledBorder(new LineBorder(new Color(0, 0, 0)), "Exploration Parameters:", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 255)));
		GridBagConstraints gbc_panelParam = new GridBagConstraints();
		gbc_panelParam.fill = GridBagConstraints.VERTICAL;
		gbc_panelParam.insets = new Insets(0, 0, 5, 0);
		gbc_panelParam.gridx = 0;
		gbc_panelParam.gridy = 2;
		this.add(panelParam, gbc_panelParam);
		GridBagLayout gbl_panelParam = new GridBagLayout();
		gbl_panelParam.columnWidths = new int[]{142, 88, 109, 78, 99, 0};
		gbl_panelParam.rowHeights = new int[]{20, 20, 19, 19, 23, 0};
		gbl_panelParam.columnWeights = new double[]{0.0, 0.0, 0.0, 1.0, 1.0, Double.MIN_VALUE};
		gbl_panelParam.rowWeights = new double[]{0.0, 1.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		panelParam.setLayout(gbl_panelParam);
		
		JLabel lblOperationType = new JLabel("Operation Type");
		lblOperationType.setFont(new Font("Tahoma", Font.PLAIN, 15));
		GridBagConstraints gbc_lblOperationType = new GridBagConstraints();
		gbc_lblOperationType.anchor = GridBagConstraints.WEST;
		gbc_lblOperationType.insets = new Insets(0, 0, 5, 5);
		gbc_lblOperationType.gridx = 0;
		gbc_lblOperationType.gridy = 0;
		panelParam.add(lblOperationType, gbc_lblOperationType);
		
		txtOperationType = new JTextField();
		txtOperationType.setFont(new Font("Tahoma", Font.PLAIN, 15));
		GridBagConstraints gbc_txtOperationType = new GridBagConstraints();
		gbc_txtOperationType.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtOperationType.insets = new Insets(0, 0, 5, 5);
		gbc_txtOperationType.gridx = 1;
		gbc_txtOperationType.gridy = 0;
		panelParam.add(txtOperationType, gbc_txtOperationType);
		// Operation type is display only. uiEnableAllFields enables it, but it stays non-editable,
		// and updateExplore never reads it back.
		txtOperationType.setEditable(false);
		txtOperationType.setEnabled(false);
		txtOperationType.setToolTipText("Hadoop job input directory on hdfs.");
		
		lblStepLength = new JLabel("Step Length");
		lblStepLength.setFont(new Font("Tahoma", Font.PLAIN, 15));
		GridBagConstraints gbc_lblStepLength = new GridBagConstraints();
		gbc_lblStepLength.anchor = GridBagConstraints.WEST;
		gbc_lblStepLength.insets = new Insets(0, 0, 5, 5);
		gbc_lblStepLength.gridx = 0;
		gbc_lblStepLength.gridy = 1;
		panelParam.add(lblStepLength, gbc_lblStepLength);
		
		txtStepLength = new JTextField();
		txtStepLength.setFont(new Font("Tahoma", Font.PLAIN, 15));
		GridBagConstraints gbc_txtStepLength = new GridBagConstraints();
		gbc_txtStepLength.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtStepLength.insets = new Insets(0, 0, 5, 5);
		gbc_txtStepLength.gridx = 1;
		gbc_txtStepLength.gridy = 1;
		panelParam.add(txtStepLength, gbc_txtStepLength);
		txtStepLength.setEnabled(false);
		txtStepLength.setToolTipText("Step length of data processing.");
		txtStepLength.setColumns(10);
		
		btnSave = new JButton("Save");
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doSave();
			}
		});
		btnSave.setToolTipText("Create new exploration with given parameters.");
		btnSave.setFont(new Font("Verdana", Font.BOLD, 15));
		// Disabled until doEdit or doNew turns it on; doSave turns it off again.
		btnSave.setEnabled(false);
		GridBagConstraints gbc_button = new GridBagConstraints();
		gbc_button.fill = GridBagConstraints.VERTICAL;
		// Spans rows 1 to 3, beside the step length, resolution and dimension fields.
		gbc_button.gridheight = 3;
		gbc_button.insets = new Insets(0, 0, 5, 5);
		gbc_button.gridx = 2;
		gbc_button.gridy = 1;
		panelParam.add(btnSave, gbc_button);
		
		
		lblResolution = new JLabel("Resolution");
		lblResolution.setFont(new Font("Tahoma", Font.PLAIN, 15));
		GridBagConstraints gbc_lblResolution = new GridBagConstraints();
		gbc_lblResolution.anchor = GridBagConstraints.WEST;
		gbc_lblResolution.insets = new Insets(0, 0, 5, 5);
		gbc_lblResolution.gridx = 0;
		gbc_lblResolution.gridy = 2;
		panelParam.add(lblResolution, gbc_lblResolution);

		txtResolution = new JTextField();
		txtResolution.setFont(new Font("Tahoma", Font.PLAIN, 15));
		GridBagConstraints gbc_txtResolution = new GridBagConstraints();
		gbc_txtResolution.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtResolution.insets = new Insets(0, 0, 5, 5);
		gbc_txtResolution.gridx = 1;
		gbc_txtResolution.gridy = 2;
		panelParam.add(txtResolution, gbc_txtResolution);
		txtResolution.setEnabled(false);
		txtResolution.setToolTipText("Points density of visual frame window.");

		lblDimension = new JLabel("Dimension");
		lblDimension.setFont(new Font("Tahoma", Font.PLAIN, 15));
		GridBagConstraints gbc_lblDimension = new GridBagConstraints();
		gbc_lblDimension.anchor = GridBagConstraints.WEST;
		gbc_lblDimension.insets = new Insets(0, 0, 5, 5);
		gbc_lblDimension.gridx = 0;
		gbc_lblDimension.gridy = 3;
		panelParam.add(lblDimension, gbc_lblDimension);

		txtDimension = new JTextField();
		txtDimension.setFont(new Font("Tahoma", Font.PLAIN, 15));
		GridBagConstraints gbc_txtDimension = new GridBagConstraints();
		gbc_txtDimension.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtDimension.insets = new Insets(0, 0, 5, 5);
		gbc_txtDimension.gridx = 1;
		gbc_txtDimension.gridy = 3;
		panelParam.add(txtDimension, gbc_txtDimension);
		txtDimension.setEnabled(false);
		txtDimension.setToolTipText("Number of dimensions of dataset. ");
		txtDimension.setColumns(10);
		
		lblnumberFrame = new JLabel("Number of Frames");
		lblnumberFrame.setFont(new Font("Tahoma", Font.PLAIN, 15));
		GridBagConstraints gbc_lblnumberFrame = new GridBagConstraints();
		gbc_lblnumberFrame.anchor = GridBagConstraints.WEST;
		gbc_lblnumberFrame.insets = new Insets(0, 0, 0, 5);
		gbc_lblnumberFrame.gridx = 0;
		gbc_lblnumberFrame.gridy = 4;
		panelParam.add(lblnumberFrame, gbc_lblnumberFrame);

		txtNumberFrame = new JTextField();
		txtNumberFrame.setFont(new Font("Tahoma", Font.PLAIN, 15));
		GridBagConstraints gbc_txtNumberFrame = new GridBagConstraints();
		gbc_txtNumberFrame.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtNumberFrame.insets = new Insets(0, 0, 0, 5);
		gbc_txtNumberFrame.gridx = 1;
		gbc_txtNumberFrame.gridy = 4;
		panelParam.add(txtNumberFrame, gbc_txtNumberFrame);
		txtNumberFrame.setEnabled(false);
		txtNumberFrame
				.setToolTipText("How many visual frames do you want to generate?");

		txtPaneLogging = new JTextPane();
		txtPaneLogging.setFont(new Font("Tahoma", Font.PLAIN, 12));
		txtPaneLogging.setText("Logging text.");

		panelStatus = new JScrollPane(txtPaneLogging);
		// Every adjustment forces the vertical bar to its maximum, so newly appended log text is
		// always visible. A manual scroll also snaps back to the end.
		panelStatus.getVerticalScrollBar().addAdjustmentListener(
				new AdjustmentListener() {

					public void adjustmentValueChanged(AdjustmentEvent e) {
						e.getAdjustable().setValue(
								e.getAdjustable().getMaximum());
					}
				});
		panelStatus
				.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		panelStatus.setBorder(new TitledBorder(new LineBorder(new Color(0, 0,
				0)), "System Status", TitledBorder.LEADING, TitledBorder.TOP,
				null, Color.BLUE));
		panelStatus.setAutoscrolls(true);

		txtPaneLogging.setAutoscrolls(true);
		GridBagConstraints gbc_panelStatus = new GridBagConstraints();
		gbc_panelStatus.insets = new Insets(0, 0, 5, 0);
		gbc_panelStatus.fill = GridBagConstraints.BOTH;
		gbc_panelStatus.gridx = 0;
		gbc_panelStatus.gridy = 3;
		this.add(panelStatus, gbc_panelStatus);

		// This must run after expTree and all fields exist, since uiInitTree calls expTree and
		// uiSetDefaultAllFields writes every field.
		uiInitTree();

		uiSetDefaultAllFields();

	}

	/**
	 * Rebuilds the tree from disk in three passes: dataset folders under the root, exploration
	 * folders under each dataset, then sub-set folders under each exploration. Node texts are
	 * folder names, so later code reads path components back as folder names.
	 */
	public void uiInitTree() {
		ArrayList<String> dss = this.getAllDataSets();
		// A null result means the root folder is not a directory; it is treated as having no
		// datasets.
		if (dss == null)
			dss = new ArrayList<String>();

		// Clearing first keeps a refresh from adding every node a second time, because createNodes
		// does not check for duplicates.
		rootTreeNode.removeAllChildren();
		for (String ds : dss) {
			createNodes(rootTreeNode, ds);
		}

		Enumeration<DefaultMutableTreeNode> expChildren = rootTreeNode
				.children();

		while (expChildren.hasMoreElements()) {
			DefaultMutableTreeNode child = expChildren.nextElement();
			String dsName = (String) child.getUserObject();

			ArrayList<String> expNames = this.getDsExplorations(dsName);
			// Null means the name was empty or the path is not a directory; that dataset keeps no
			// children.
			if (expNames == null)
				continue;
			for (String expName : expNames) {
				createNodes(child, expName);
			}

			Enumeration<DefaultMutableTreeNode> subChildren = child.children();
			while (subChildren.hasMoreElements()) {
				DefaultMutableTreeNode subChild = subChildren.nextElement();
				String expName = (String) subChild.getUserObject();
				ArrayList<String> subExpNames = this.getExpSubExpList(dsName,
						expName);
				if (subExpNames == null)
					continue;
				for (String subExpName : subExpNames) {
					createNodes(subChild, subExpName);
				}
			}
		}

		// Expand all rows.
		for (int i = 0; i < expTree.getRowCount(); i++) {
			expTree.expandRow(i);
		}

		this.updateUI();
	}

	/**
	 * Copies altExplore's numeric values and type into the fields as text, so a resolution of 10
	 * shows as "10.0". When altExplore is null, the fields keep whatever they showed before.
	 */
	public void uiUpdateExpFields() {

		if (altExplore == null) {
			Logging.log("Alternate Explore is null. ", Logging.LOG_WARN);
			return;
		}
		txtResolution.setText(Double.toString(altExplore.getResolution()));
		txtNumberFrame.setText(Integer.toString(altExplore.getNumFrames()));
		txtOperationType.setText(altExplore.getExploreType());
		txtStepLength.setText(Double.toString(altExplore.getStepLength()));
		txtDimension.setText(Integer.toString(altExplore.getDimension()));

		this.updateUI();
	}

	/**
	 * Only the enabled state changes; the text stays, and the getters and updateExplore can still
	 * read it.
	 */
	public void uiDisableAllFields() {

		txtResolution.setEnabled(false);
		txtNumberFrame.setEnabled(false);
		txtOperationType.setEnabled(false);
		txtStepLength.setEnabled(false);
		txtDimension.setEnabled(false);

		this.updateUI();
	}

	public void uiEnableAllFields() {

		txtResolution.setEnabled(true);
		txtNumberFrame.setEnabled(true);
		txtOperationType.setEnabled(true);
		txtStepLength.setEnabled(true);
		txtDimension.setEnabled(true);

		this.updateUI();
	}

	/**
	 * Only the field text changes; altExplore is not touched until updateExplore copies these
	 * values in. The startup values are 10.0, 10, RR, 0.02 and 68.
	 */
	public void uiSetDefaultAllFields() {

		txtResolution.setText("10.0");
		txtNumberFrame.setText("10");
		txtOperationType.setText("RR");
		txtStepLength.setText("0.02");
		txtDimension.setText("68");

		this.updateUI();
	}

	public void uiEmptyAllFields() {

		// Clearing the fields makes updateExplore skip them, so a later save keeps the
		// exploration's old values. The numeric getters throw on this empty text.
		txtResolution.setText("");
		txtNumberFrame.setText("");
		txtOperationType.setText("");
		txtStepLength.setText("");
		txtDimension.setText("");

		this.updateUI();
	}

	/**
	 * Returns false when the click is not on a node, and then changes neither the menu items nor
	 * altExplore. The caller ignores the result.
	 */
	private boolean handleTreeEvent(MouseEvent me) {

		// Determine if a node is clicked or right clicked.
		TreePath path = expTree.getPathForLocation(me.getX(), me.getY());
		// Hides a menu left open by an earlier right click before deciding whether to show it
		// again.
		popupTreeMenu.setVisible(false);

		if (path == null)
			return false;

		// Determine the node clicked: DataSets, Dataset, Exploration or One of
		// Sub-Exploration?
		switch (path.getPathCount()) {
		case 1:
			// Root Node
			pmVisualize.setEnabled(false);
			pmNew.setEnabled(false);
			pmEdit.setEnabled(false);
			pmDelete.setEnabled(false);
			pmRefresh.setEnabled(true);
			break;
		case 2:
			// Data Set Node
			pmVisualize.setEnabled(false);
			pmNew.setEnabled(true);
			pmEdit.setEnabled(false);
			pmDelete.setEnabled(false);
			pmRefresh.setEnabled(true);
			break;
		case 3:
			// Exploration Node
			pmVisualize.setEnabled(true);
			pmNew.setEnabled(false);
			pmEdit.setEnabled(true);
			pmDelete.setEnabled(true);
			pmRefresh.setEnabled(true);
			// Check locally for this exploration before clicking menu.
			String expName = path.getPathComponent(2).toString();
			String dsName = path.getPathComponent(1).toString();
			// An empty sub-set name selects the exploration-level JSON rather than a sub-set's.
			String jsonFile = Config.getLocalJsonFileAbsolute(dsName, expName, "");
			
			// When no json file exists, nothing is loaded: altExplore is cleared, so Edit, Save or
			// Delete can't act on the exploration loaded before, and the fields keep their text.
			if (new File(jsonFile).exists()) {
				if (loadLocalExplore(jsonFile) == true) {
					Logging.log(
							"Show info for explore: "
									+ altExplore.getFullName(),
							Logging.LOG_INFO);
					uiUpdateExpFields();
				} else {
					Logging.log("Error loading from local file. ",
							Logging.LOG_ERROR);
					uiEmptyAllFields();
				}

			} else
				altExplore = null;
			break;
		// Sub-set node: component 3 is the sub-set folder and component 2 its parent exploration.
		// Menu items match those of an exploration node.
		case 4:
			pmVisualize.setEnabled(true);
			pmNew.setEnabled(false);
			pmEdit.setEnabled(true);
			pmDelete.setEnabled(true);
			pmRefresh.setEnabled(true);
			String expSsName = path.getPathComponent(3).toString();
			expName = path.getPathComponent(2).toString();
			dsName = path.getPathComponent(1).toString();

			jsonFile = Config.getLocalJsonFileAbsolute(dsName, expName, expSsName);
			if (new File(jsonFile).exists()) {
				if (loadLocalExplore(jsonFile) == true) {
					Logging.log(
							"Show info for explore: "
									+ altExplore.getFullName(),
							Logging.LOG_INFO);
					uiUpdateExpFields();
				} else {
					Logging.log("Error loading " + expSsName
							+ " from local file. ", Logging.LOG_ERROR);
					uiEmptyAllFields();
				}

			} else
				altExplore = null;
			break;
		default:
			System.err.println("Wrong path length.");
			break;
		}

		// Show menu if it is a right click.
		if (SwingUtilities.isRightMouseButton(me)) {
			// Selecting the node under the pointer first makes actionPerformed's selection path
			// match the node whose menu is shown. A disabled tree (during New, Edit or Visualize)
			// gets no menu.
			if (expTree.isEnabled()) {
				expTree.setSelectionPath(path);
				popupTreeMenu.show(null, me.getXOnScreen(), me.getYOnScreen());
				this.repaint();
				this.updateUI();
			}
		}

		return true;
	}

	/**
	 * Lists only sub-folders of the explorations root; plain files are skipped. The order is
	 * whatever File.listFiles returns, which is not guaranteed to be sorted.
	 */
	public ArrayList<String> getAllDataSets() {

		ArrayList<String> dss = new ArrayList<String>();

		File dsDir = new File(Config.LOCAL_EXPLORATIONS_ROOT_DIR);
		if (!dsDir.isDirectory()) {
			System.err.println("Data set: not a dirctory.");
			return null;
		}

		for (File f : dsDir.listFiles()) {
			if (f.isDirectory()) {
				dss.add(f.getName());
			}
		}

		return dss;

	}

	public ArrayList<String> getDsExplorations(String dset) {

		if (dset.equals(""))
			return null;
		
		ArrayList<String> exps = new ArrayList<String>();
		// The root string is joined to the dataset name with no separator added, while later parts
		// are joined with "/".
		File expDir = new File(Config.LOCAL_EXPLORATIONS_ROOT_DIR + dset);

		if (!expDir.isDirectory()) {
			Logging.log("Exploration: not a directory!", Logging.LOG_ERROR);
			return null;
		}

		if (!expDir.exists()) {
			Logging.log("Exploration: directory does not exist!", Logging.LOG_ERROR);
			return null;
		}

		for (File f : expDir.listFiles()) {
			if (f.isDirectory()) {
				exps.add(f.getName());
			}
		}

		return exps;
	}

	/**
	 * Lists the sub-set folders of one exploration. The exploration's own files, such as its JSON,
	 * are skipped because only directories are kept.
	 */
	public ArrayList<String> getExpSubExpList(String dsName, String expName) {

		if (dsName.equals("") || expName.equals("")) {
			return null;
		}
		ArrayList<String> subexps = new ArrayList<String>();

		File expDir = new File(Config.LOCAL_EXPLORATIONS_ROOT_DIR + dsName
				+ "/" + expName);

		if (!expDir.isDirectory()) {
			Logging.log("Sub-Exploration: not a directory!", Logging.LOG_ERROR);
			return null;
		}

		if (!expDir.exists()) {
			Logging.log("Sub-Exploration: directory does not exist!", Logging.LOG_ERROR);
			return null;
		}

		for (File f : expDir.listFiles()) {
			if (f.isDirectory()) {
				subexps.add(f.getName());
			}
		}

		return subexps;
	}
	
	/**
	 * Returns false for empty names, a missing exploration folder, or a sub-set folder that itself
	 * holds a folder; in that last case files already deleted stay deleted. Otherwise it returns
	 * true, also when nothing needed removing. File.delete results are not checked.
	 */
	public static boolean removedCorruptedExp(String dsName, String expName) {
		// Check corrupted explore, delete it locally.
		// Corrupted exploration has no json file in directory, fix it by deleting directory.
		if (dsName.equals("") || expName.equals("")) {
			return false;
		}

		String expDir = Config.LOCAL_EXPLORATIONS_ROOT_DIR + dsName
				+ "/" + expName;
		
		String jsonFile = expDir + "/" + Config.CONFIG_JSON_FILE_NAME;
		if (new File(expDir).exists() == false)
			return false;
		
		if (new File(jsonFile).exists() == false) {
			// Corrupted explore.
			// Delete this folder all the files under it.
			for (File file : new File(expDir).listFiles()) {
				try {
					if (!file.isFile()) {
						for (File subfile : file.listFiles()) {
							if (subfile.isDirectory()) {
								throw new IOException("subset exploration can't contain direcrory, please delete manually.");
							}else {
								subfile.delete();
							}
						}
						file.delete();
					}else {
						file.delete();
					}
				} catch (Exception ee) {
					System.out.println("Error deleting corrupted exploration. ");
					return false;
				}
			}
			
			// File.delete removes a directory only when it is empty, so anything left behind keeps
			// this folder.
			new File(expDir).delete();
			return true;
		}else {
			// Sub-exploration corruption removal.
			for (File dir : new File(expDir).listFiles()) {
				if (dir.isDirectory()) {
					String subExpDir = dir.getAbsolutePath();
					if (!new File(subExpDir + "/" + Config.CONFIG_JSON_FILE_NAME).exists()) {
						if (new File(subExpDir + "/" + Config.FRAME_DATA_FILE_NAME).exists()) {
							new File(subExpDir + "/" + Config.FRAME_DATA_FILE_NAME).delete();
						}
						new File(subExpDir).delete();
					}
				}
			}
			
		}

		return true;
	}

	/**
	 * Copies each non-empty numeric field into altExplore; empty fields keep the exploration's
	 * current value. Non-numeric text throws NumberFormatException, which is not caught here or in
	 * saveExp. The operation type field is never copied.
	 */
	public boolean updateExplore() {

		if (altExplore == null) {
			Logging.log("Alternate explore update failed, it is null. ", Logging.LOG_WARN);
			return false;
		}

		if (txtResolution.getText().equals("") == false)
			altExplore.setResolution(Double.parseDouble(txtResolution.getText()));
		if (txtNumberFrame.getText().equals("") == false)
			altExplore.setNumFrames(Integer.parseInt(txtNumberFrame.getText()));
		if (txtStepLength.getText().equals("") == false)
			altExplore.setStepLength(Double.parseDouble(txtStepLength.getText()));
		if (txtDimension.getText().equals("") == false)
			altExplore.setDimension(Integer.parseInt(txtDimension.getText()));
		
		// Allocates a new array of numFrames x dimension, for example 10 x 68 with the defaults,
		// that keeps the alpha rows loaded earlier and fills the rest with zeros.
		double[][] loaded = altExplore.getNalphas();
		double[][] nalphas = new double[altExplore.getNumFrames()][altExplore.getDimension()];
		for (int i = 0; i < Math.min(nalphas.length, loaded.length); i++)
			System.arraycopy(loaded[i], 0, nalphas[i], 0, Math.min(nalphas[i].length, loaded[i].length));
		altExplore.setNalphas(nalphas);

		return true;
	}

	/**
	 * Returns true only when the file exists, parses as a JSON object and holds every required
	 * key. On success it replaces altExplore with a new Exploration built from that file.
	 */
	public boolean loadLocalExplore(String fname) {
		
		File jsonFile = new File(fname);
		if (jsonFile.isDirectory()) {
			System.err.println("Given json file is a directory.");
			return false;
		}

		if (!jsonFile.exists()) {
			System.err.println("Json file does not exist.");
			return false;
		}

		JSONObject ji = null;
		DataInputStream in = null;
		try {
			// Read from local cache file. 
			FileInputStream fstream = new FileInputStream(fname);
			in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String l = "", l1;
			while ((l1 = br.readLine()) != null) {
				// Lines are trimmed and joined without a separator, so only the JSON text matters,
				// not its layout.
				l += l1.trim();
			}
			ji = new JSONObject(l);
			in.close();
		} catch (Exception e) {
			// A read or parse failure closes the file, returns false and leaves altExplore as it was.
			System.err.println("Error: " + e.getMessage());
			try { in.close(); } catch (Exception ce) {}
			return false;
		}

		JSONArray nalpha = new JSONArray();
		try {
			// altExplore is replaced before the remaining keys are read. The catch below nulls it,
			// so a file missing a key leaves no exploration loaded instead of the previous one.
			altExplore = new Exploration(ji.getString("dataset"), ji.getString("name"), ji.getString("ssname"));

			altExplore.setExploreType(ji.getString("op_type"));
			altExplore.setDimension(ji.getInt("ndim"));
			altExplore.setShiftX(ji.getDouble("shiftx"));
			altExplore.setShiftY(ji.getDouble("shifty"));
			altExplore.setResolution(ji.getDouble("resolution"));
			altExplore.setNumFrames(ji.getInt("nsteps"));
			altExplore.setStepLength(ji.getDouble("step_length"));
			altExplore.setScale(ji.getDouble("scale"));
			// Sizes the alpha matrix from nsteps and ndim, which must be read before this point.
			// "nalpha" must then hold at least nsteps rows of at least ndim numbers each; extra
			// entries are ignored, and a short row throws and returns false.
			altExplore.setNalphas(new double[altExplore.getNumFrames()][altExplore.getDimension()]);
			nalpha = ji.getJSONArray("nalpha");
			JSONArray aa = null;
			double[] alpha = new double[altExplore.getDimension()];
			for (int j = 0; j < altExplore.getNumFrames(); j++) {
				aa = nalpha.getJSONArray(j);
				for (int k = 0; k < altExplore.getDimension(); k++) {
					alpha[k] = aa.getDouble(k);
				}
				altExplore.setNalphas(alpha, j);
			}
			// If sub-set exploration, set rectangle here.
			if (altExplore.getExploreType().equals("SS")) {
				altExplore.setRescale(ji.getDouble("rescale"));
				altExplore.setXStart(ji.getDouble("xstart"));
				altExplore.setXEnd(ji.getDouble("xend"));
				altExplore.setYStart(ji.getDouble("ystart"));
				altExplore.setYEnd(ji.getDouble("yend"));
			}
		} catch (Exception e) {
			System.err.println("necessary parameters are not set -->>");
			altExplore = null;

			return false;
		}

		return true;
	}

	/**
	 * Returns false only for a null exploration. When its local data file is missing, it asks
	 * CloudManager to build it on the cloud and fetch it, then renders from the same file name
	 * either way.
	 */
	public boolean visualizeExp(Exploration exp) {

		if (exp == null)
			return false;
		
		String exploreFileName;

		// Check data files
		exploreFileName = exp.getLocalDataFileName();
		
		// Data file does not exist, trigger on cloud building.
		if (!(new File(exploreFileName).exists())) {
			Tools.showInfo("Building exploration : " + exploreFileName + " on the cloud. ");
			CloudManager.buildExploreAndFetchFile(exp);
		}
		
		exp.renderVisualFrames(exploreFileName);

		return true;
	}

	// Dataset name: a folder under the local explorations root.
	// Exploration name: the name of this exploration, a sub folder under the dataset folder.
	// Sub-set exploration name: the name of sub-set exploration, a sub-folder under exploration.
	public boolean createExp(String dsName, String expName, String expSsName) {
		if (dsName.equals("") || dsName == null) {
			Logging.log("Dataset name can't be empty! ",
					Logging.LOG_ERROR);
			return false;
		}
		if (expName.equals("") || expName == null) {
			Logging.log("Exploration name can't be empty! ",
					Logging.LOG_ERROR);
			return false;
		}
		String jsonFile = "";
		if (expSsName.equals("") || expSsName == null) {
			jsonFile = Config.LOCAL_EXPLORATIONS_ROOT_DIR + dsName + "/" + expName + "/" + Config.CONFIG_JSON_FILE_NAME;
		} else {
			jsonFile = Config.LOCAL_EXPLORATIONS_ROOT_DIR + dsName + "/" + expName + "/" + expSsName + "/"
					+ Config.CONFIG_JSON_FILE_NAME;
		}

		// Check local existance.
		if (new File(jsonFile).exists()) {
			// An existing local json is reused rather than overwritten. False is returned when
			// that load fails, and doNew then clears altExplore.
			if (loadLocalExplore(jsonFile) == true) {
				Logging.log("Successfully loaded exploration from local json file. ", Logging.LOG_INFO);
			} else {
				Logging.log("Failed loading exploration from local cache, building on the cloud. ", Logging.LOG_WARN);
				return false;
			}
		} else {
			altExplore = new Exploration(dsName, expName, expSsName);
			// A sub-set exploration takes its rectangle and parameters from the displayed
			// exploration through configSsExp before its JSON is written.
			if (altExplore.isSubSetExp()) {
				configSsExp();
			}

			if (BuildJson.buildJsonFile(jsonFile, altExplore)) {
				Logging.log("Created new exploration " + altExplore.getFullName(),
						Logging.LOG_INFO);
			}
		}

		return true;
	}

	/**
	 * Writes altExplore to the JSON path named by its own dataset, exploration and sub-set names.
	 * The fields are copied in first, so their current text is what gets saved.
	 */
	public boolean saveExp() {

		if (altExplore == null) {
			Logging.log("Save exploration failed, alternate exploration is null. ", Logging.LOG_ERROR);
			return false;
		}
		updateExplore();

		String dsName = altExplore.getDatasetName();
		String expName = altExplore.getExpName();
		String expSsName = altExplore.getExpSsName();

		return BuildJson.buildJsonFile(Config.getLocalJsonFileAbsolute(dsName, expName, expSsName), altExplore);
	}

	/**
	 * Needs currentExplore to be non-null, which in this panel means Visualize has run. Returns
	 * false only when altExplore is null.
	 */
	public boolean configSsExp() {
		if (altExplore == null)
			return false;

		// The selection is read as xStart, yStart, xEnd, yEnd, in either drag direction, and
		// turned from the frame's cells into projection units, as the back end reads it. Shifts
		// are reset because the rectangle already fixes the region.
		float[] selRect = VisualExplorer.getSelDataRect();
		double resolution = currentExplore.getResolution();
		altExplore.setXStart(Math.min(selRect[0], selRect[2]) * resolution);
		altExplore.setYStart(Math.min(selRect[1], selRect[3]) * resolution);
		altExplore.setXEnd(Math.max(selRect[0], selRect[2]) * resolution);
		altExplore.setYEnd(Math.max(selRect[1], selRect[3]) * resolution);
		altExplore.setRescale(VisualExplorer.getRescale());
		altExplore.setShiftX(0.0);
		altExplore.setShiftY(0.0);
		altExplore.setExploreType("SS");
		// The subset keeps the shown exploration's parameters, and the alpha row of the frame on
		// screen, which BuildJson writes as its first row.
		altExplore.setDimension(currentExplore.getDimension());
		altExplore.setResolution(currentExplore.getResolution());
		altExplore.setScale(currentExplore.getScale());
		altExplore.setStepLength(currentExplore.getStepLength());
		altExplore.setNumFrames(currentExplore.getNumFrames());
		altExplore.setNalphas(new double[altExplore.getNumFrames()][altExplore.getDimension()]);
		// Only the row of the frame currently on screen is copied; the other rows stay zero from
		// the allocation just before it.
		altExplore.setNalphas(currentExplore.getAlpha(VisualExplorer.currentViewID), VisualExplorer.currentViewID);

		return true;
	}

	/**
	 * Offers the dataset folders in a combo box. Returns the chosen name, or "" when the dialog is
	 * cancelled or closed, which actionPerformed treats as no dataset.
	 */
	public String promptForDsName() {

		ArrayList<String> dss = this.getAllDataSets();

		JComboBox<String> cbxDsName = new JComboBox<String>(dss.toArray(new String[0]));
		JPanel panel = new JPanel(new GridLayout(0, 2));
		panel.add(new JLabel("Datasets: "));
		panel.add(cbxDsName);

		int result = JOptionPane.showConfirmDialog(null, panel,
				"Select Data set", JOptionPane.OK_CANCEL_OPTION);
		if (result == JOptionPane.OK_OPTION) {
			return cbxDsName.getSelectedItem().toString();
		} else {
			return "";
		}

	}

	/**
	 * Only logs the new selection. Loading an exploration happens in handleTreeEvent on mouse
	 * clicks, not here, so keyboard selection loads nothing.
	 */
	@Override
	public void valueChanged(TreeSelectionEvent arg0) {

		if (expTree.getSelectionPath() == null) // The selection was cleared.
			return;
		Logging.log("Selected node --->>> " + expTree.getSelectionPath().toString(), Logging.LOG_INFO);
	}

	/**
	 * Adds a leaf named name under topNode. It refuses a null parent, an empty name, or a parent
	 * at MAX_ALLOWED_TREE_DEPTH or deeper. Adding the same name twice creates two nodes.
	 */
	public boolean createNodes(DefaultMutableTreeNode topNode, String name) {

		if (topNode == null || name.equals("")
				|| topNode.getLevel() >= MAX_ALLOWED_TREE_DEPTH) {
			Logging.log("Error creating new node.....", Logging.LOG_ERROR);
			return false;
		}

		switch (topNode.getLevel()) {
		case 0:
			// Root node, dataset list.
			Logging.log("Created root node.", Logging.LOG_INFO);
			topNode.add(new DefaultMutableTreeNode(name));
			break;
		case 1:
			// A data set.
			Logging.log("Data set Node clicked.", Logging.LOG_INFO);
			topNode.add(new DefaultMutableTreeNode(name));
			break;
		case 2:
			// An exploration.
			Logging.log("Exploration Node clicked.", Logging.LOG_INFO);
			topNode.add(new DefaultMutableTreeNode(name));
			break;
		case 3:
			// A sub-set exploration cannot have sub-nodes to contain
			// A leaf node here.
			Logging.log("Sub-Exploration Node clicked. ", Logging.LOG_INFO);
			break;
		default:
			Logging.log("Error node depth.", Logging.LOG_ERROR);
			return false;
		}

		expTree.updateUI();

		return true;
	}

	/**
	 * The sub-set name comes from the selected path's fourth component and becomes "" when the
	 * path is shorter or nothing is selected; the exception from getPathComponent is caught for
	 * that.
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		String expSsName = "";
		TreePath path = expTree.getSelectionPath();
		popupTreeMenu.setVisible(false);
		try {
			expSsName = path.getPathComponent(3).toString();
		} catch (Exception ee) {
			expSsName = "";
		}

		switch (ae.getActionCommand()) {
		case "Visualize":
			doVisualize();
			return;
		case "New":
			String dsName;
			String expName;

			try {
				dsName = path.getPathComponent(1).toString();
			} catch (Exception ee) {
				dsName = promptForDsName();
			}

			try {
				expName = path.getPathComponent(2).toString();
			} catch (Exception ee) {
				expName = Tools.promptForExpName("Enter Exploration Name: ");

			}

			if (dsName.equals("") || expName.equals("")) {
				Logging.log("Data set name and exploration name can't be empty!", Logging.LOG_ERROR);
			} else {
				doNew(dsName, expName, expSsName);
			}

			return;
		case "Edit":
			doEdit();
			return;
		case "Save":
			doSave();
			return;
		case "Delete":
			// The path was captured before doDelete cleared altExplore, so the node removed is the
			// one whose menu was used. The right click that opened the menu also loaded that
			// node's exploration.
			if (doDelete() == true) {
				// Update Node Tree model here.
				DefaultTreeModel model = (DefaultTreeModel) expTree.getModel();
				model.removeNodeFromParent((MutableTreeNode) path.getLastPathComponent());
				popupTreeMenu.setVisible(false);
			}
			return;
		case "Refresh":
			doRefresh();
			return;
		default:
			break;

		}

		System.err.println("Error command. ");
	}

	/**
	 * For a top-level exploration (empty sub-set name), the fields and Save are enabled and the
	 * tree stays disabled until doSave. On failure altExplore is nulled, and Save remains the way
	 * back to an enabled tree.
	 */
	public boolean doNew(String dsName, String expName, String expSsName) {
		boolean ret = false;

		if (expSsName.equals("")) {
			// If sub-explore, disable ui when doing create new.
			// Only create sub-explore dependent on parent explore, not data selection.
			btnSave.setEnabled(true);
			uiEnableAllFields();
		} else {
			btnSave.setEnabled(false);
		}

		expTree.setEnabled(false);
		expTree.setFocusable(false);

		if (this.createExp(dsName, expName, expSsName)) {
			// Update UI fields.
			// create node only if it is a node.
			TreePath path = this.expTree.getSelectionPath();
			if (path.getPathCount() == 2)
				this.createNodes((DefaultMutableTreeNode) path.getLastPathComponent(), altExplore.getExpName());
			if (path.getPathCount() == 3)
				this.createNodes((DefaultMutableTreeNode) path.getLastPathComponent(), altExplore.getExpSsName());
			if (path.getPathCount() == 4)
				this.createNodes((DefaultMutableTreeNode) path.getPathComponent(2), altExplore.getExpSsName());

			this.uiUpdateExpFields();

			ret = true;
		} else {
			altExplore = null;
			ret = false;
		}

		// Enable when sub-explore is created.
		if (expSsName.equals("") == false) {
			// If sub-explore, create sub-explore and enable to allow visualizing.
			btnSave.setEnabled(true);
			expTree.setEnabled(true);
			expTree.setFocusable(true);
		}

		// Rebuilding from disk replaces the node added above with one read from the folders, so
		// the tree matches the file system either way.
		this.uiInitTree();
		return ret;
	}

	/**
	 * Locks the tree so the selection, and with it altExplore, cannot change while fields are
	 * edited. Only doSave unlocks it, after the fields are copied into altExplore and written out.
	 */
	private boolean doEdit() {
		btnSave.setEnabled(true);
		uiEnableAllFields();
		expTree.setEnabled(false);
		expTree.setFocusable(false);

		uiUpdateExpFields();
		return true;
	}

	/**
	 * Restores the browsing state before saving, so the tree is usable again even if the save
	 * fails.
	 */
	private boolean doSave() {
		btnSave.setEnabled(false);
		uiDisableAllFields();
		expTree.setEnabled(true);
		expTree.setFocusable(true);
		boolean ret = false;

		Logging.log("Saving exploration. ", Logging.LOG_INFO);
		if (saveExp()) {
			Logging.log("Sucessfully saved exploration. ", Logging.LOG_INFO);
			ret = true;
		} else {
			Logging.log("Save is not sucessful.", Logging.LOG_WARN);
			ret = false;
		}

		return ret;
	}

	/**
	 * Deletes whichever exploration was last loaded into altExplore and clears it on success.
	 * Returns false, and the tree keeps the node, when none is loaded or the delete fails.
	 */
	private boolean doDelete() {

		if (altExplore == null)
			return false;

		if (altExplore.delete()) {
			altExplore = null;
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Returns true at once, before the build has run. The work happens on a new thread so the
	 * progress window can appear while the frames are built.
	 */
	public boolean doVisualize() {
		Logging.log("Visualize exploration.", Logging.LOG_INFO);

		// Lock options for exploring.
		new Thread() {
			public void run() {
				CloudVista.windowProgress = new MRProgressBar();
				CloudVista.windowProgress.setVisible(true);

				btnSave.setEnabled(false);
				uiDisableAllFields();
				expTree.setEnabled(false);
				expTree.setFocusable(false);
				// When altExplore is null, currentExplore is cleared and nothing is built.
				currentExplore = altExplore;

				// Generate visual frames for rendering.
				if (currentExplore != null) {
					currentExplore.build();
					int viewTimes = currentExplore.getActualFrameCnt();
					if (viewTimes > 0) {
						// The view is reset to frame 0 only when at least one frame was built.
						VisualExplorer.setCurrentViewID(0);
						Logging.log("Successfully visualize exploration: ", Logging.LOG_INFO);
					}
					else
						Logging.log("No visual frames built. ", Logging.LOG_WARN);
				}

				CloudVista.windowProgress.setVisible(false);
				CloudVista.windowProgress.dispose();

				// Only the tree is turned back on; Save and the fields stay disabled until Edit or
				// New.
				expTree.setEnabled(true);
				expTree.setFocusable(true);
				
			}
		}.start();
		
		return true;
	}

	/**
	 * Discards the current nodes and reads the folders from disk again, with every row expanded.
	 */
	private void doRefresh() {
		uiInitTree();
	}

	/**
	 * Runs the corrupted-exploration cleanup on a dataset and exploration both named "test".
	 */
	public static void main(String[] args) {
		removedCorruptedExp("test", "test");
	}


}
