package com.cloud.vista.common;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class Config {
	
	/********************************************************/
	/*														*/
	/*				Constant Variable Definition
	/*														*/
	/********************************************************/
	
	// * Global static directory
	public static String LOCAL_WORKSPACE_ROOT = "./";
	public static String REMOTE_WORKSPACE_ROOT = "/home/vistauser/cloud-vista/";
	public static String REMOTE_HDFS_DATASET_ROOT = "/user/analyst/cloudvista/";
	/**
	 * These paths, the resource directories and SERVER_JAR_FILE follow the roots: deriveDirs
	 * builds them again after readConfig and after the settings dialog's OK. With the default root
	 * the result is ".//explorations/".
	 */
	public static String LOCAL_EXPLORATIONS_ROOT_DIR = LOCAL_WORKSPACE_ROOT + "/explorations/";
	public static String REMOTE_EXPLORATIONS_ROOT_DIR = REMOTE_WORKSPACE_ROOT + "/explorations/";
	
	// * Local & remote directories for putting exploration required resources.
	public static String LOCAL_ROURCE_DIR = LOCAL_WORKSPACE_ROOT + "/resources/";
	public static String REMOTE_ROURCE_DIR = REMOTE_WORKSPACE_ROOT + "/resources/";
	
	// * exploration json configuration file name inside each exploration folder
	public static String CONFIG_JSON_FILE_NAME = "config.json";
	// * frames data file name
	public static String FRAME_DATA_FILE_NAME = "frames.data";
	
	// * The jar file that used to start the real explorer back-end.
	public static String SERVER_JAR_FILE = REMOTE_WORKSPACE_ROOT + "/RR.jar";
	/********************************************************/
	
	// ssh information
	public static String PRIVATE_KEY_FILE = "/home/vistauser/.ssh/id_rsa";
	public static String SERVER_USER_NAME = "vistauser";
	public static String SERVER_PASSWORD = "";
	public static String SERVER_HOST_NAME = "server.example";
	public static int SERVER_HOST_PORT = 22;
	
	// * Whether to compress the visual frame data 
	public static boolean COMPRESS_VISUAL_FRAME_DATA = true;
			
	// compression data buffer size: 1 KB
	public static int BUFFER_SIZE_BYTES = 1024; 

	// ** <BEGIN:> Visualization range setting
	// minimal frame count for exploration that is for visualization
	public static int MIN_FRAME_COUNT = 10;
	public static int MAX_FRAME_COUNT = 100; // maximum number of frames for exploration visualization.
	// ** <END:> Visualization range setting

	/*
	 * Given dataset name & exploration name, return corresponding json file.
	 * absolute means full absolute path
	 * */
	public static String getLocalJsonFileAbsolute(String dsName, String expName, String subExpName){
		
		// An empty dataset or exploration name returns "" rather than a partial path.
		if(dsName.equals("") || expName.equals("")){
			System.err.println("Dataset name or exploration name can't be empty! ");
			return "";
		}
		
		// For example, ("ds", "e", "") gives ".//explorations/ds/e/config.json", and ("ds", "e",
		// "s") adds "s/" before the file name.
		if(subExpName.equals(""))
			return LOCAL_EXPLORATIONS_ROOT_DIR + dsName + "/" + expName
					+ "/" + CONFIG_JSON_FILE_NAME;
		else
			return LOCAL_EXPLORATIONS_ROOT_DIR + dsName + "/" + expName
				+ "/" + subExpName + "/" + CONFIG_JSON_FILE_NAME;
	}
	
	public static String getRemoteJsonFileAbsolute(String dsName, String expName, String subExpName){
		
		if(dsName.equals("") || expName.equals("")){
			System.err.println("Dataset name or exploration name can't be empty! ");
			return "";
		}
		
		if(subExpName.equals(""))
			return REMOTE_EXPLORATIONS_ROOT_DIR + dsName + "/" + expName
					+ "/" + CONFIG_JSON_FILE_NAME;
		else
			return REMOTE_EXPLORATIONS_ROOT_DIR + dsName + "/" + expName
				+ "/" + subExpName + "/" + CONFIG_JSON_FILE_NAME;
	}
	
	/*
	 * Given dataset name & exploration name, return corresponding frame data file.
	 * */
	public static String getLocalFrameFileAbsolute(String dsName, String expName, String subExpName){
		
		if(dsName.equals("") || expName.equals("")){
			System.err.println("Dataset name or exploration name can't be empty! ");
			return "";
		}
		
		if(subExpName.equals(""))
			return LOCAL_EXPLORATIONS_ROOT_DIR + dsName + "/" + expName 
				+ "/" + FRAME_DATA_FILE_NAME;
		else
			return LOCAL_EXPLORATIONS_ROOT_DIR + dsName + "/" + expName 
				+ "/" + subExpName + "/" + FRAME_DATA_FILE_NAME;
	}
	
	public static String getRemoteFrameFileAbsolute(String dsName, String expName, String subExpName){
		
		if(dsName.equals("") || expName.equals("")){
			System.err.println("Dataset name or exploration name can't be empty! ");
			return "";
		}
				
		if(subExpName.equals(""))
			return REMOTE_EXPLORATIONS_ROOT_DIR + dsName + "/" + expName 
				+ "/" + FRAME_DATA_FILE_NAME;
		else
			return REMOTE_EXPLORATIONS_ROOT_DIR + dsName + "/" + expName 
				+ "/" + subExpName + "/" + FRAME_DATA_FILE_NAME;
	}
	
	// rebuild the paths derived from the workspace roots, the same way as their initialisers
	public static void deriveDirs(){
		LOCAL_EXPLORATIONS_ROOT_DIR = LOCAL_WORKSPACE_ROOT + "/explorations/";
		REMOTE_EXPLORATIONS_ROOT_DIR = REMOTE_WORKSPACE_ROOT + "/explorations/";
		LOCAL_ROURCE_DIR = LOCAL_WORKSPACE_ROOT + "/resources/";
		REMOTE_ROURCE_DIR = REMOTE_WORKSPACE_ROOT + "/resources/";
		SERVER_JAR_FILE = REMOTE_WORKSPACE_ROOT + "/RR.jar";
	}

	// read the configuration from configuration file
	static public boolean readConfig(){
		
		// A missing config.txt returns false and leaves every setting at its current value.
		File file = new File(Config.LOCAL_WORKSPACE_ROOT + "config.txt");
		if(!file.exists()) // config.txt doesn't exist.
			return false;
		
		DataInputStream in = null;
		try{
			// Open the configuration file
			FileInputStream fstream = new FileInputStream(Config.LOCAL_WORKSPACE_ROOT + "config.txt");
			// Get the object of DataInputStream
			in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String strLine;
			//Read File Line By Line
			while ((strLine = br.readLine()) != null)   {
				// each line is a KEY=VALUE pair
				String[] parts = strLine.trim().split("=");
				// split drops trailing empty parts, so "KEY=" yields one part and is skipped. A
				// value containing '=' yields three parts and is skipped too.
				if(parts.length != 2)
					continue;
				if(parts[0].trim().equals("") || parts[1].trim().equals(""))
					continue;
				
				// Keys not listed below are ignored, and keys absent from the file keep their
				// current values.
				switch(parts[0].trim()){
				
				case "LOCAL_WORKSPACE_ROOT":
					LOCAL_WORKSPACE_ROOT = parts[1].trim();
					break;
					
				case "REMOTE_WORKSPACE_ROOT":
					REMOTE_WORKSPACE_ROOT = parts[1].trim();
					break;
					
				case "REMOTE_HDFS_DATASET_ROOT":
					REMOTE_HDFS_DATASET_ROOT = parts[1].trim();
					break;
					
				case "PRIVATE_KEY_FILE":
					PRIVATE_KEY_FILE = parts[1].trim();
					break;
					
				case "SERVER_USER_NAME":
					SERVER_USER_NAME = parts[1].trim();
					break;
					
				case "SERVER_HOST_NAME":
					SERVER_HOST_NAME = parts[1].trim();
					break;
				
				case "SERVER_HOST_PORT":
					// A non-numeric port throws here and the method returns false, but settings
					// read on earlier lines stay applied.
					SERVER_HOST_PORT = Integer.parseInt(parts[1].trim());
					break;
				}
			}
			//Close the input stream
			in.close();
			return true;
		}catch (Exception e){//Catch exception if any
			Logging.log("Error reading from configuration file " + e.getMessage(), Logging.LOG_ERROR);
			try { in.close(); } catch (Exception ce) {}
		}finally{
			deriveDirs();
		}
		
		return false;
	}
	
	// save the configuration to configuration file
	static public boolean writeConfig(){
		
		File outFile = null;
		PrintWriter out = null;
		
		try {
			outFile = new File(Config.LOCAL_WORKSPACE_ROOT + "config.txt");
			out = new PrintWriter(outFile);
			// These key names match the ones readConfig accepts, so a written file can be read
			// back. SERVER_PASSWORD and the remaining settings are not saved.
			out.println("LOCAL_WORKSPACE_ROOT=" + Config.LOCAL_WORKSPACE_ROOT);
			out.println("REMOTE_WORKSPACE_ROOT=" + Config.REMOTE_WORKSPACE_ROOT);
			out.println("REMOTE_HDFS_DATASET_ROOT=" + Config.REMOTE_HDFS_DATASET_ROOT);
			out.println("PRIVATE_KEY_FILE=" + Config.PRIVATE_KEY_FILE);
			out.println("SERVER_USER_NAME=" + Config.SERVER_USER_NAME);
			out.println("SERVER_HOST_NAME=" + Config.SERVER_HOST_NAME);
			out.println("SERVER_HOST_PORT=" + Config.SERVER_HOST_PORT);
			out.close();
		} catch (FileNotFoundException e) {
			Logging.log("Configuration writing to file error. ", Logging.LOG_ERROR);
			return false;
		}
		
		return true;
	}
	
	/*
	 * Testing method
	 * */
	public static void main(String[] args){

		if(Config.readConfig()){
			System.out.println(Config.PRIVATE_KEY_FILE);
			Config.writeConfig();
		}
	}

}
