/*
 * Formats messages with a level prefix and appends them to the shared
 * ExploreManager.txtPaneLogging pane, or prints them to standard output while that pane is null.
 * The log method is synchronized so that concurrent callers append one message at a time.
 */
package com.cloud.vista.common;

import com.cloud.vista.ui.ExploreManager;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class Logging {

	public static final int LOG_INFO = 0;
	public static final int LOG_WARN = 1;
	public static final int LOG_ERROR = 2;
	
	public static final int MAX_LOG_LENGTH = 5000;
	
	Logging(){
		
	}
	
	/*
	 * Logging system message into the log text panel, or to standard output while there is none.
	 * */
	static synchronized public boolean log(String logTxt, int level){
		
		// A level other than these three leaves the text with no prefix and no newline.
		if(level == LOG_INFO)
			logTxt = "INFO: " + logTxt + "\n";
		if(level == LOG_WARN)
			logTxt = "WARN: " + logTxt + "\n";
		if(level == LOG_ERROR)
			logTxt = "ERROR: " + logTxt + "\n";
		
		if (ExploreManager.txtPaneLogging == null) {
			System.out.print(logTxt);
			return true;
		}

		try {
		    Document doc = ExploreManager.txtPaneLogging.getDocument();
		    // Once the pane reaches 5000 characters it is cleared, so the new message starts an
		    // empty log.
		    if(doc.getLength() >= MAX_LOG_LENGTH)
		    	ExploreManager.txtPaneLogging.setText("");
		    doc.insertString(doc.getLength(), logTxt, null);
		    ExploreManager.txtPaneLogging.updateUI();
		} catch(BadLocationException exc) {
		    exc.printStackTrace();
		}
		
		return true;
	}
	
	/*
	 * Logging system information message into local files.
	 * */
	static public boolean logToFile(String logTxt){
		
		// Writes nothing and always reports success.
		return true;
	}
	/*
	 * Test method
	 * */
	public static void main(String[] args){
		
	}
}
