/*
 * Turns an exploration's settings into a JSON parameter object and writes it to the named file,
 * returning false on an empty name, a null exploration, a JSON error or an I/O failure. The first
 * weight vector depends on op_type: "RR" sets every dimension to 0.5, while "SS" adds sampling and
 * range keys and starts from the alphas of the current view. Each later frame is a random walk
 * from the one before. Every frame's vector is also handed back to the exploration through
 * setNalphas, with its frame index.
 */
package com.cloud.vista.common;

import com.cloud.vista.Exploration;
import com.cloud.vista.ui.VisualExplorer;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuildJson {
	
	/*
	 * Given an exploration, create the json script for launch back-end.
	 * */
	public static boolean buildJsonFile(String fname, Exploration exp){
		
		if(fname.equals("") || exp == null)
			return false;
		
		JSONObject obj = new JSONObject();
		try {
			obj.put("dataset", exp.getDatasetName());
			obj.put("name", exp.getExpName());
			obj.put("ssname", exp.getExpSsName());
			// data scaling info
			obj.put("scale", exp.getScale());
			obj.put("shiftx", exp.getShiftX());
			obj.put("shifty", exp.getShiftY());
			obj.put("op_type", exp.getExploreType());
			
			obj.put("step_length", exp.getStepLength());
			obj.put("resolution", exp.getResolution());
			
			obj.put("ndim", exp.getDimension());
			obj.put("nsteps", exp.getNumFrames());
		
			JSONArray nalpha = new JSONArray();
			
			double[] alpha = new double[exp.getDimension()];
			// use different initial alphas according to the exploration type
			if(exp.getExploreType().equals("RR")){
				JSONArray aa = new JSONArray();
				for(int i = 0; i < exp.getDimension(); i++){
					alpha[i] = 0.5;
					aa.put(0.5);
				}
				exp.setNalphas(alpha, 0);
				nalpha.put(aa);
			}else if(exp.getExploreType().equals("SS")){
				
				obj.put("sample_rate", 0.05);
				obj.put("max_samples", 50000);
								
				// get rescale value, default to 1 on failure
				try {
					
					obj.put("rescale", exp.getRescale());
				} catch (Exception e) {
					System.out.println("Can't get rescale, use default (1). ");
					obj.put("rescale", 1.0);
				}
				obj.put("xstart", exp.getXStart());
				obj.put("xend", exp.getXEnd());
				obj.put("ystart", exp.getYStart());
				obj.put("yend", exp.getYEnd());
				
				JSONArray aa = new JSONArray();
				alpha = exp.getAlpha(VisualExplorer.currentViewID); // use the latest view as init
				for(int i = 0; i < exp.getDimension(); i++){
					aa.put(alpha[i]);
				}
				exp.setNalphas(alpha, 0);
				nalpha.put(aa);
			}
			
			// add the rest frames
			Random r = new Random();
			// Frame 0 was set above, so the walk starts at 1; with nsteps of 1 or less only frame
			// 0 is written, and for any type other than RR or SS the walk starts from zeros with
			// no frame-0 entry.
			for(int i = 1; i < exp.getNumFrames(); i++){
				JSONArray aa = new JSONArray();
				for(int j = 0; j < exp.getDimension(); j++){

					// Each weight moves by -1, 0 or +1 step at random, e.g. 0.5 with step 0.2 and
					// nextInt 2 gives 0.7.
					alpha[j] = (r.nextInt(3) - 1) * exp.getStepLength() + alpha[j];
					
					// Clamp to [-1, 1], e.g. 0.9 + 0.2 = 1.1 becomes 1.0.
					if(alpha[j] < -1.0)
						alpha[j] = -1.0;
					if(alpha[j] > 1.0)
						alpha[j] = 1.0;
					
					aa.put(alpha[j]);
				}
				exp.setNalphas(alpha, i);
				nalpha.put(aa);
			}
			obj.put("nalpha", nalpha);
			
		} catch (JSONException e1) {
			Logging.log("Failed in building json file. ", Logging.LOG_ERROR);
			return false;
		}
		
		// write into file
		BufferedWriter op = null;
		try {
			// Indents nested values by four spaces.
			String jsonText = obj.toString(4); // make it formatting
			
			// write to file
			op = new BufferedWriter(new FileWriter(fname));
			op.write(jsonText, 0, jsonText.length());
			op.close();
			
			Logging.log("Successfully write parameters to json file " + fname, 
						Logging.LOG_INFO);
			
		} catch (IOException e) {
			Logging.log("Writing parameters failed - " + e.getMessage(), Logging.LOG_ERROR);
			// A failing close, including op still being null when the FileWriter could not open,
			// is ignored so the method still returns false.
			try { op.close(); } catch (Exception ce) {}
			return false;
		} catch (JSONException e) {
			Logging.log("Json object to string error - " + e.getMessage(), Logging.LOG_ERROR);
			return false;
		}
		
		return true;
	}
	
	/*
	 * Testing
	 * */
	public static void main(String[] args){
		
		Exploration exp = new Exploration("kddcup.big.std", "test.1", "");
		
		String fname = exp.getLocalJsonFile();
		
		buildJsonFile(fname, exp);
	}

}
