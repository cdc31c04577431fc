/*
 * Holds one exploration's settings (dataset, exploration and optional subset names, view scale and
 * shift, frame count, dimension, bounds) plus a matrix of alpha values with one row per frame. It
 * derives local and remote directory and file paths from the three names. The constructor records
 * the names, seeds the alpha matrix with a bounded random walk and makes the local directory.
 * build ensures a local frame file exists, then renderVisualFrames parses it into VisualFrame
 * objects kept in a map keyed by frame id, which getVisualFrame and getActualFrameCnt read.
 * parseInt is the number parser used on the frame file.
 */
package com.cloud.vista;

import com.cloud.vista.common.Config;
import com.cloud.vista.common.Logging;
import com.cloud.vista.common.Tools;
import com.cloud.vista.mapred.CloudManager;
import com.cloud.vista.widgets.Point;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class Exploration {

	/**
	 * Keyed by frame id and never cleared, so a second render overwrites frames with the same ids
	 * and keeps the others.
	 */
	private HashMap<Integer, VisualFrame> visualFrames = new HashMap<Integer, VisualFrame>();
	
	/************************************************************************************
	 *  
	 *  Full name: dataset|exploration[|subset]
	 *
	 ************************************************************************************/
	public String getFullName() {
		// For example, dataset "ds", exploration "exp" and subset "s" give "ds|exp|s"; with no
		// subset the result is "ds|exp".
		String fullName = "";
		fullName += getDatasetName();
		fullName += "|" + getExpName();
		if(isSubSetExp()) 
		{
			fullName += "|" + getExpSsName();
		}

		return fullName;
	}
	
	/************************************************************************************
	 * 
	 *  //getters and setters for features
	 * 
	 ************************************************************************************/
	private String expName = "explore.sample";
	
	public String getExpName(){
		return this.expName;
	}
	
	public void setExpName(String name){
		this.expName = name;
	}
	
	private String expSsName = "";

	public String getExpSsName(){
		return this.expSsName;
	}
	
	public void setExpSsName(String name){
		this.expSsName = name;
	}
	
	private String datasetName = "";

	public String getDatasetName(){
		return this.datasetName;
	}
	
	public String getHdfsDatasetName(){
		return Config.REMOTE_HDFS_DATASET_ROOT + this.datasetName;
	}
	
	public void setDatasetName(String name){
		this.datasetName = name;
	}
	
	private double scale = 30.0;

	public double getScale(){
		return this.scale;
	}
	
	public void setScale( double d){
		this.scale = d;
	}
	
	private double shiftx = 0;

	public double getShiftX(){
		return this.shiftx;
	}
	
	public void setShiftX(double sx){
		this.shiftx = sx;
	}
	
	private double shifty = 0;

	public double getShiftY(){
		return this.shifty;
	}
	
	public void setShiftY(double sy){
		this.shifty = sy;
	}
		
	private double resolution = 1.0;
	
	public double getResolution(){
		return this.resolution;
	}
	
	public void setResolution(double r){
		this.resolution = r;
	}
	
	private String op_type = "RR";
	
	public String getExploreType() {
		return op_type;
	}

	public void setExploreType(String type) {
		this.op_type = type;
	}

	private double step_length = 0.05;
	
	public double getStepLength(){
		return this.step_length;
	}
	
	public void setStepLength(double sl){
		this.step_length = sl;
	}
	
	private int numFrames = 10;

	public int getNumFrames(){
		return this.numFrames;
	}
	
	public void setNumFrames(int s){
		// Out-of-range counts are logged and ignored, leaving the previous value, which also
		// applies when renderVisualFrames passes the frame map size.
		if(s < Config.MIN_FRAME_COUNT || s > Config.MAX_FRAME_COUNT) {
			Logging.log("Frame number must be between " + Config.MIN_FRAME_COUNT 
					+ " and " + Config.MAX_FRAME_COUNT, Logging.LOG_WARN);
			return;
		}
		this.numFrames = s;
	}

	private int dimension = 68;
	
	public int getDimension(){
		return this.dimension;
	}
	
	public void setDimension(int dim){
		this.dimension = dim;
	}
	
	private double rescale = 1.0;
	
	public double getRescale(){
		return this.rescale;
	}
	
	public void setRescale(double rs){
		this.rescale = rs;
	}
	 
	private double xstart = -100.0;

	public double getXStart(){
		return this.xstart;
	}
	
	public void setXStart(double xs){
		this.xstart = xs;
	}
	
	private double ystart = -100.0;

	public double getYStart(){
		return this.ystart;
	}
	
	public void setYStart(double ys){
		this.ystart = ys;
	}
	
	private double xend = 100.0;

	public double getXEnd(){
		return this.xend;
	}
	
	public void setXEnd(double xe){
		this.xend = xe;
	}
	
	private double yend = 100.0;

	public double getYEnd(){
		return this.yend;
	}
	
	public void setYEnd(double ye){
		this.yend = ye;
	}

	/************************************************************************************
	 * 
	 *  //Alpha values array, one row per frame
	 * 
	 ************************************************************************************/
	private double[][] nalphas = new double[getNumFrames()][getDimension()];
	
	/**
	 * Returns the live matrix, so callers' writes change this exploration's alphas. It is sized
	 * during field initialization from the numFrames and dimension defaults declared above (10
	 * rows of 68). setNumFrames and setDimension do not resize it.
	 */
	public double[][] getNalphas(){
		return nalphas;
	}
	
	/**
	 * Copies one row into a fresh array of getDimension() entries. row must be below the matrix's
	 * row count, and the dimension must not exceed its column count, or an
	 * ArrayIndexOutOfBoundsException follows.
	 */
	public double[] getAlpha(int row) {

		double[] alpha = new double[getDimension()];
		
		for(int i = 0; i < getDimension(); ++i)
		{
			alpha[i] = this.nalphas[row][i];
		}

		return alpha;
	}
	
	/**
	 * Copies the first getDimension() values of alpha into the existing row in place; alpha must
	 * hold at least that many.
	 */
	public void setNalphas(double[] alpha, int row){
		
		for(int i = 0; i < getDimension(); ++i)
		{
			this.nalphas[row][i] = alpha[i];
		}
	}

	/**
	 * Replaces the matrix reference itself, with no size check against numFrames or dimension.
	 */
	public void setNalphas(double[][] alphas){
		this.nalphas = alphas;
	}
	
	/************************************************************************************
	 * 
	 * Initial values: the first frame starts at 0.5, each following frame takes a
	 * random step from the previous one, clamped to [-1, 1].
	 * 
	 ************************************************************************************/
	public void initNalphas() 
	{
		for(int i=0; i < getDimension(); i++) 
		{
			nalphas[0][i] = 0.5;
		}
		
		Random r = new Random();
		
		for(int i=1; i < getNumFrames(); i++) 
		{
			for(int j=0; j < getDimension(); j++) 
			{				
				// nextInt(3)-1 is -1, 0 or 1, so with a step of 0.05 a previous value of 0.5
				// becomes 0.45, 0.5 or 0.55.
				nalphas[i][j] = (r.nextInt(3)-1)*getStepLength() + nalphas[i-1][j];
				// For example, 0.98 + 0.05 = 1.03 is stored as 1.0.
				if(nalphas[i][j] < -1.0) nalphas[i][j] = -1.0;
				if(nalphas[i][j] > 1.0) nalphas[i][j] = 1.0;
			}
		}
	}
	
	/************************************************************************************
	 * 
	 * Init Exploration
	 * 
	 ************************************************************************************/
	public Exploration(String dsName, String expName, String expSsName) 
	{
		// Same path as getLocalExpRoot, but without the trailing slash.
		String expDir = Config.LOCAL_EXPLORATIONS_ROOT_DIR + dsName + "/" + expName;

		setDatasetName(dsName);			
		setExpName(expName);

		// Null and "" both mean no subset; only a non-empty subset name is recorded and appended
		// to the directory.
		if(expSsName == null) expSsName = "";

		if(!expSsName.equals("")) 
		{
			expDir += "/"+expSsName;
			setExpSsName(expSsName);
		}

		// Uses numFrames and dimension as they stand, which are still the field defaults at this
		// point.
		initNalphas();

		//create the exploration data directory if does not exist
		if(!new File(expDir).exists())
		{
			new File(expDir).mkdirs();
		}
		else
		{
			// An existing directory is kept as is, and construction continues with it.
			Logging.log("Exploration name " + expName + " already exists, ignoring.", Logging.LOG_WARN);
		}
	}

	public boolean isSubSetExp(){
		return !getExpSsName().equals("");
	}

	/**
	 * For example, the local root + "ds/exp/" or + "ds/exp/s/"; getRemoteExpRoot mirrors this
	 * under the remote root.
	 */
	public String getLocalExpRoot(){
		String dir = Config.LOCAL_EXPLORATIONS_ROOT_DIR + getDatasetName() + "/" + getExpName() + "/";
		if(this.isSubSetExp())
		{
			dir += getExpSsName() + "/";
		}
		return dir;
	}
	 
	public String getRemoteExpRoot(){
		String dir = Config.REMOTE_EXPLORATIONS_ROOT_DIR + getDatasetName() + "/" + getExpName() + "/";
		if(this.isSubSetExp())
		{
			dir += getExpSsName() + "/";
		}
		return dir;
	}
	
	public String getLocalJsonFile(){
		return getLocalExpRoot() + Config.CONFIG_JSON_FILE_NAME;
	}
	
	public String getRemoteJsonFile(){
		return getRemoteExpRoot() + Config.CONFIG_JSON_FILE_NAME;
	}
	
	public String getLocalDataFileName(){
		return getLocalExpRoot() + Config.FRAME_DATA_FILE_NAME;
	}
	
	public String getRemoteDataFileName(){
		return getRemoteExpRoot() + Config.FRAME_DATA_FILE_NAME;
	}
	
	/**
	 * mkdirs returns false when the directory already exists, so false does not by itself mean a
	 * failure.
	 */
	public boolean create(){
		return new File(getLocalExpRoot()).mkdirs();
	}

	/**
	 * Returns false both when the file is absent and when deletion fails.
	 */
	public boolean deleteDataFile(){
		File dataFile = new File(getLocalDataFileName());
		if (!dataFile.exists()){
			return false;
		}
		return dataFile.delete();
	}
	
	public boolean deleteJsonFile(){
		File jsonFile = new File(getLocalJsonFile());
		if (!jsonFile.exists()){
			return false;
		}
		return jsonFile.delete();
	}
	
	/**
	 * The cloud build is called only when no local data file exists; an existing file is rendered
	 * as is. The result comes from renderVisualFrames, so it is false if the file is still missing
	 * afterwards.
	 */
	public boolean build(){
		//if the frame file is not available locally, build it and fetch it first
		if(!new File(getLocalDataFileName()).exists()) {
			CloudManager.buildExploreAndFetchFile(this);
		}

		return renderVisualFrames(getLocalDataFileName());
	}
	

	/************************************************************************************
	 * 
	 *  renderVisualFrames, reads all frames of a local frame file and splits them into visual frames
	 * 
	 ************************************************************************************/
	public boolean renderVisualFrames(String fileFullName) 
	{
		File file = null;
		FileInputStream fstream = null;
		DataInputStream in = null;
		float maxdense=0;
		byte[] fileBytes = null;
		if(!new File(fileFullName).exists())
		{
			System.err.println("File " + fileFullName + " doesn't exist. ");
			return false;
		}

		try 
		{
			file = new File(fileFullName);
			fstream = new FileInputStream(fileFullName);
			in = new DataInputStream(fstream);
			// Reads the whole file into memory at once, with the length cast to int.
			fileBytes = new byte[(int) file.length()];
			in.readFully(fileBytes);

			VisualFrame v = new VisualFrame(0);
			
			float dense = 0;
			
			// Each line is expected as "frameId|x|y<TAB>density", and consecutive lines with the
			// same id form one frame.
			for(String oneLine : (new String(fileBytes, "UTF-8")).trim().split("\n") ) {
				String[] p1;
				String[] p2;
				int vid0, vid;
				try{
					p1 = oneLine.trim().split("\t");

					p2 = p1[0].trim().split("[|]");

					vid0 = v.getVisualFrameID();
					// Only the frame id parse is guarded here; a line whose id can't be read is
					// skipped.
					vid = parseInt(p2[0]); 
				}catch(Exception ex){
					//skip lines whose frame id can't be read
					continue;
				}

				// An id change closes the current frame, which is normalized with its peak and
				// total density, stored, and followed by a new frame with reset counters. The
				// first frame object has id 0, so if the first line carries another id an empty
				// frame 0 is stored first. An id that reappears later replaces its earlier frame
				// in the map.
				if(vid0 != vid) {
					//save the previous visual frame to visualframes and start a new one
					v.normalize(maxdense, dense);
					Logging.log("Added visual frame with ID: " + v.getVisualFrameID(), Logging.LOG_INFO);
					Logging.log(" Number of points in frame: " + v.getNumPoints(), Logging.LOG_INFO);
					
					visualFrames.put(v.getVisualFrameID(), v);
					dense=0;
					maxdense=0;
					v = new VisualFrame(vid);
				}

				// Coordinate and density parsing sits outside the inner try, so a line with a
				// readable id but a missing field ends the whole read with false; frames stored so
				// far stay in the map.
				Point p = new Point(parseInt(p2[1]), parseInt(p2[2]), parseInt(p1[1]));
				
				if(p.getPointDensity()>maxdense)
				{
					maxdense = p.getPointDensity();
				}
				// For example, densities 3, 5 and 2 in one frame pass maxdense 5 and dense 10 to
				// normalize.
				dense+=p.getPointDensity();
				v.addPoint(p);
			}

			// The last frame has no following id change, so it is closed here.
			v.normalize(maxdense, dense);
			visualFrames.put(v.getVisualFrameID(), v);
			
			//adjust frame count
			this.setNumFrames(visualFrames.size());

			in.close();
		} 
		catch (Exception e) 
		{
			Logging.log("Error reading from file " + e.getMessage(), Logging.LOG_ERROR);
			// A failing close is swallowed, including when the stream was never opened.
			try { in.close(); } catch (Exception ce) {}
			return false;
		}

		return true;
	}

	/**
	 * Digits are accumulated as a negative number and the sign is flipped at the end: "123" goes
	 * -1, -12, -123, times -1 gives 123; "-45" keeps sign 1 and goes 0, -4, -45. Accumulating
	 * negatively lets "-2147483648" parse without overflow. No character is checked, so non-digits
	 * are folded in by their char code, and an empty string throws
	 * StringIndexOutOfBoundsException.
	 */
	public static int parseInt(String s) {
		int num = 0;
		int sign = -1;

		int len = s.length();
		char ch = s.charAt(0);
		if (ch == '-')
			sign = 1;
		else
			num = 48 - ch;

		int i = 1;
		while (i < len)
			num = num * 10 + 48 - s.charAt(i++);

		return sign * num;
	}

	/**
	 * Example "-1.25e2": the sign is read, integer part 1 gives -1, fraction 25/100 gives -1.25,
	 * and exponent 2 gives -125.0.
	 */
	public static float parseFloat(String f) {
		int len = f.length();
		float ret =0;
		int pos = 0;
		
		int part = 0;
		boolean neg = false;
		
		//skip leading non numeric characters
		while(pos<len && !(f.charAt(pos)>='0' && f.charAt(pos)<='9') && f.charAt(pos)!='-' && f.charAt(pos)!='.') {
			pos++;
		}
		
		//check for negative
		if(f.charAt(pos)=='-') {
			neg=true;
			pos++;
		}
		
		//parse pre-decimal digits
		while(pos<len && f.charAt(pos)<='9' && f.charAt(pos)>='0') {
			part = part*10 + (f.charAt(pos++)-'0'); 
		}
		
		ret = neg ? part * -1 : part;
		
		//parse post decimal digits
		if(pos<len && f.charAt(pos)=='.') {
			pos++;
			int mul=1;
			part=0;
			while(pos<len && f.charAt(pos)<='9' && f.charAt(pos)>='0') {
				part = part*10 + (f.charAt(pos)-'0');
				mul*=10;
				pos++;
			}
			
			// The fraction is subtracted for negatives so it carries the same sign as the integer
			// part.
			ret = neg ? ret-part/(float)mul : ret+part/(float)mul;
		}
		
		//check if further in exponential notation
		if(pos<len && (f.charAt(pos)=='e' || f.charAt(pos)=='E')) {
			pos++;
			//check for sign of exponent
			neg = f.charAt(pos)=='-';
			if(neg || f.charAt(pos)=='+') pos++;
			part=0;
			while(pos<len && f.charAt(pos)<='9' && f.charAt(pos)>='0') {
				part = part*10 + (f.charAt(pos++)-'0'); 
			}
			
			if(neg) {
				ret = ret/(float)Math.pow(10, part);
			}else {
				ret = ret*(float)Math.pow(10, part);
			}
		}
		
		return ret;
	}
	
	/**
	 * Returns null for ids that were never rendered.
	 */
	public VisualFrame getVisualFrame(int vid)
	{
		return visualFrames.get(vid);
	}
	
	/**
	 * Can differ from getNumFrames when the map size fell outside the allowed frame range.
	 */
	public int getActualFrameCnt()
	{
		return visualFrames.size();
	}
	
	/************************************************************************************
	 * 
	 * main function (for testing purposes)
	 * 
	 ************************************************************************************/
	
	public static void main(String[] args) 
	{
		// Expects a file named frames.data in the working directory.
		speedTest("frames.data");
	}

	/************************************************************************************
	 * 
	 * Delete Exploration
	 * 
	 ************************************************************************************/
	public boolean delete() 
	{
		File expDir = new File(getLocalExpRoot());
		
		// The prompt is shown only if the directory exists, and declining returns false.
		if (expDir.exists() && Tools.promptYesNo("Are you sure to delete exploration " + getFullName())){
			// Only direct children are deleted. A non-empty subdirectory, such as a subset
			// exploration's, cannot be removed this way, so the final directory delete returns
			// false.
			for (File f: expDir.listFiles()){
				if(f.delete()){
					Logging.log("Deleted file " + f.getName(), Logging.LOG_INFO);
				}
			}
		
			return expDir.delete();
		}
		
		return false;
	}
	
	/************************************************************************************
	 * 
	 * TEST ONLY: speedTest FRAME FILE
	 * 
	 ************************************************************************************/
	public static void speedTest(String fileFullName) 
	{
		FileInputStream fstream = null;
		DataInputStream in = null;
		BufferedReader reader = null;
		// A missing file is only reported here; opening it below then throws and is caught.
		if(!new File(fileFullName).exists())
		{
			System.err.println("File " + fileFullName + " doesn't exist. ");
		}

		try 
		{
			fstream = new FileInputStream(fileFullName);
			in = new DataInputStream(fstream);
			reader = new BufferedReader(new InputStreamReader(in),
					Config.BUFFER_SIZE_BYTES);
		} 
		catch (Exception e) 
		{
			System.out.println("Error reading from file "
					+ e.getMessage());
			return;
		}

		ArrayList<String> list = new ArrayList<String>();

		// Both branches return, so the body runs once.
		while(true)
		{
			try 
			{
				String line;
				// Every line read is added, including the terminating null or empty line, and the
				// list is dropped when the method returns.
				do
				{
					line = reader.readLine();
					list.add(line);
				}
				while(line != null && !line.equals(""));
				reader.close();
				return;
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				return;
			}
		}
	}
}
