/*
 * Provides static wrappers around JOptionPane for a warning confirm, a one-field text prompt, and
 * an info message, all shown over the shared root frame.
 */
package com.cloud.vista.common;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class Tools {

	public static boolean promptYesNo(String msg){
		Object[] options = {"OK", "Cancel"};
		int choice = JOptionPane.showOptionDialog(
			    JOptionPane.getRootFrame(),
			    msg,
			    "Warning",
			    JOptionPane.DEFAULT_OPTION,
			    JOptionPane.WARNING_MESSAGE,
			    null,
			    options,
			    options[0]);

		// Index 0 is the "OK" button. "Cancel" gives 1 and closing the window gives -1, and both
		// of these return false.
		if(choice == 0){
			return true;
	    }else{
	    	return false;
	    }
	}
	
	
	public static String promptForExpName(String msg){  
		
		JTextField txtExpName = new JTextField(10);
		JPanel panel = new JPanel(new GridLayout(0, 2));
	    panel.add(new JLabel(msg));
	    panel.add(txtExpName);
		
		int result = JOptionPane.showConfirmDialog(
				JOptionPane.getRootFrame(), panel, msg, 
				JOptionPane.OK_CANCEL_OPTION);
		if(result == JOptionPane.OK_OPTION){	
			return txtExpName.getText();
		}
		
		// An empty string is returned both on Cancel or close and when OK is pressed with an empty
		// field, so callers cannot tell these cases apart.
		return "";
	}
	
	
	public static boolean showInfo(String msg){
		Object[] options = {"OK"};
		int choice = JOptionPane.showOptionDialog(
			    JOptionPane.getRootFrame(),
			    msg,
			    "Info",
			    JOptionPane.YES_NO_CANCEL_OPTION,
			    JOptionPane.INFORMATION_MESSAGE,
			    null,
			    options,
			    options[0]);

		// Only one option is offered, so the result is true when OK is pressed and false only when
		// the window is closed.
		if(choice == 0){
			return true;
	    }else{
	    	return false;
	    }
	}
}
