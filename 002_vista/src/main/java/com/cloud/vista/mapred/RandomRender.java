/*
 * Runs a Hadoop job that projects every numeric input row onto a 2D pixel grid once per step of a
 * random walk over projection weights, and counts the points that fall in each (step, x, y) cell.
 * main reads a JSON parameter file and builds one row of x and y coefficients per step from alpha
 * and theta. It passes those rows to the mappers as newline-separated strings in the
 * Configuration, saves the updated JSON as round_name.json, then runs the job. MapClass projects
 * and emits keys, RRPartitioner routes each step to its own reducer, and ReduceClass sums the
 * counts.
 */
package com.cloud.vista.mapred;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Random;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.Mapper;
import org.apache.hadoop.mapreduce.Partitioner;
import org.apache.hadoop.mapreduce.Reducer;
import org.apache.hadoop.mapreduce.lib.input.FileInputFormat;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;
import org.json.JSONArray;
import org.json.JSONObject;

public class RandomRender {

	/**
	 * Emits one key "step|x|y" with count 1 for every step, in RR mode, or only for steps whose
	 * projected point lands inside the selected box, in SS mode.
	 */
	public static class MapClass extends Mapper<LongWritable, Text, Text, LongWritable> {
		private int nsteps;
		private int ndim;
		private int max_samples;
		private double shiftx;
		private double shifty;
		private double resol;
		private double xstart;
		private double xend;
		private double ystart;
		private double yend;
		private double sample_rate;
		private double rescale;
		private double shiftx2;
		private double shifty2;

		/**
		 * paramx[i][j] is the weight of input column j in the x coordinate at step i; paramy holds
		 * the same for y.
		 */
		private double[][] paramx;
		private double[][] paramy;

		private LongWritable one;
		private String op;

		/**
		 * Every key read here must be set by main, or parsing fails with an exception. Each
		 * paramx/paramy row ends with a trailing comma and the whole string ends with a newline,
		 * but String.split drops trailing empty pieces, and only the first ndim values of a row
		 * are read.
		 */
		public void setup(Context context) {
			Configuration conf = context.getConfiguration();

			op = conf.get("op_type");
			nsteps = Integer.parseInt(conf.get("nsteps"));
			ndim = Integer.parseInt(conf.get("ndim"));
			shiftx = Double.parseDouble(conf.get("shiftx"));
			shifty = Double.parseDouble(conf.get("shifty"));
			resol = Double.parseDouble(conf.get("resolution"));

			one = new LongWritable(1);

			double p[];
			paramx = new double[nsteps][];
			paramy = new double[nsteps][];
			String s, ps[];
			s = conf.get("paramx");
			String pxs[] = s.split("\n");
			s = conf.get("paramy");
			String pys[] = s.split("\n");
			for (int i = 0; i < nsteps; i++) {
				p = new double[ndim];
				ps = pxs[i].split(",");
				for (int j = 0; j < ndim; j++) {
					p[j] = Double.parseDouble(ps[j]);
				}
				paramx[i] = p;
				p = new double[ndim];
				ps = pys[i].split(",");
				for (int j = 0; j < ndim; j++) {
					p[j] = Double.parseDouble(ps[j]);
				}
				paramy[i] = p;
			} // for each step init parameters

			// The box bounds and frame keys are only set by main in SS mode, so reading them in RR
			// mode would fail on a null.
			if (op.equals("SS")) {
				// the bounds are shifted and divided by resol the same way as the points in map
				xstart = (Double.parseDouble(conf.get("xstart")) + shiftx) / resol;
				ystart = (Double.parseDouble(conf.get("ystart")) + shifty) / resol;
				yend = (Double.parseDouble(conf.get("yend")) + shifty) / resol;
				xend = (Double.parseDouble(conf.get("xend")) + shiftx) / resol;
				sample_rate = Double.parseDouble(conf.get("sample_rate"));
				max_samples = Integer.parseInt(conf.get("max_samples"));
				rescale = Double.parseDouble(conf.get("rescale"));
				shiftx2 = Double.parseDouble(conf.get("shiftx2"));
				shifty2 = Double.parseDouble(conf.get("shifty2"));
			}
		} // parameter initialization

		/**
		 * The input line must hold at least ndim space-separated numbers, and columns past ndim
		 * are ignored. Example: row "1 2", paramx[i] = {0.5, 0}, shiftx = 10, resol = 2 gives x =
		 * (0.5 + 10) / 2 = 5.25, emitted as 5.
		 */
		public void map(LongWritable key, Text value, Context context) throws IOException, InterruptedException {
			double vs[], x, y;
			int i, j;
			String v, s[];
			v = value.toString();
			s = v.split(" ");
			vs = new double[s.length];
			for (int l = 0; l < s.length; l++) {
				vs[l] = Double.parseDouble(s[l]);
			}

			for (i = 0; i < nsteps; i++) {
				x = y = 0.0;
				for (j = 0; j < ndim; j++) {
					x += vs[j] * paramx[i][j];
					y += vs[j] * paramy[i][j];
				}
				x = (x + shiftx) / resol;
				y = (y + shifty) / resol;
				if (op.equals("RR")) {
					// The step index comes first in the key, because RRPartitioner reads the text
					// before the first '|'.
					context.write(new Text(String.valueOf(i) + "|" + String.valueOf(Math.round((float) x)) + "|" + String.valueOf(Math.round((float) y))), one);
				} else { // SS
					// The test is inclusive and made in the same shifted, resolution-divided units
					// as the bounds built in setup.
					if (!(x <= xend && x >= xstart && y <= yend && y >= ystart))
						continue;
					// map the point into the rescaled selected frame
					x = x * resol - shiftx;
					y = y * resol - shifty;
					x = (x * rescale + shiftx2) / resol;
					y = (y * rescale + shifty2) / resol;
					context.write(new Text(String.valueOf(i) + "|" + String.valueOf(Math.round((float) x)) + "|" + String.valueOf(Math.round((float) y))), one);
				} // if SS
			} // for each step
		}// map
	}// mapclass
	
	
	/**
	 * Parses the step index at the front of the key and takes it modulo numPartitions. With nsteps
	 * reducers, step i always goes to partition i.
	 */
	public static class RRPartitioner extends Partitioner<Text, LongWritable> {
		public void configure(Configuration job) {
		}

		@Override
		public int getPartition(Text key, LongWritable value, int numPartitions) {
			char v[] = key.toString().toCharArray();
			int i = 0;
			while (i < v.length && v[i] != '|') {
				i++;
			}
			String k = new String(v, 0, i);

			return Integer.parseInt(k) % numPartitions;
		}
	}// partitioner

	/**
	 * Summing is associative, so the same class also serves as the combiner without changing the
	 * totals.
	 */
	public static class ReduceClass extends Reducer<Text, LongWritable, Text, LongWritable> {
		private LongWritable result = new LongWritable();

		@Override
		public void reduce(Text key, Iterable<LongWritable> values, Context context) throws IOException, InterruptedException {
			long sum = 0;
			for (LongWritable val : values) {
				sum += val.get();
			}
			result.set(sum);
			context.write(key, result);
		}
	}// reduce class

	public static void main(final String[] args) throws Exception {

		Configuration conf = new Configuration();
		int nsteps=0, ndim=0, max_samples=0;
		double xstart=0, xend=0, ystart=0, yend=0, sample_rate=1, shiftx=0, shifty=0, resol=1, scale=1, step_length = 0, cy = 0, cx = 0;
		
		String op_type = null, af = null, round_name = null, input=null, output_path=null;
		int nred = 1;

		// make sure we get the input file path and output directory
		if (args.length != 8) {
			System.out.println("Usage: RandomRender -d <input> -o <output_path> -a <param_file> -p <round_name>");
			return;
		}
		for (int i = 0; i < args.length; i++) {
			if ("-d".equals(args[i])) {
				input = args[++i];
			} else if ("-o".equals(args[i])) {
				output_path = args[++i];
			} else if ("-a".equals(args[i])) {
				af = args[++i];
			} else if ("-p".equals(args[i])) {
				round_name = args[++i];
			} 
		}// for
		if (af == null || round_name == null) {
			System.out.println("You need to give a parameter file and a round name for the exploration");
			System.exit(1);
		}

		// These arrays are sized with ndim still 0 and are allocated again once ndim is read from
		// the JSON.
		double[] alpha = new double[ndim];
		double[] theta = new double[ndim];

		// first load the JSON config from file
		JSONObject ji = null;
		// Lines are joined without separators before parsing. If reading fails, ji stays null, and
		// the next block then throws, prints the missing-parameter message and exits.
		try {
			// Open the parameter file
			FileInputStream fstream = new FileInputStream(af);
			// Get the object of DataInputStream
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String content = "";
			String strLine;
			// Read File Line By Line
			while ((strLine = br.readLine()) != null) {
				content += strLine;
			}
			ji = new JSONObject(content);
			// Close the input stream
			in.close();
		} catch (Exception e) {// Catch exception if any
			System.err.println("Error: " + e.getMessage());
		}

		String paramx = "", paramy = "";

		Random r = new Random();

		JSONArray nalpha = new JSONArray();

		try {
			op_type = ji.getString("op_type");
			ndim = ji.getInt("ndim");
			shiftx = ji.getDouble("shiftx");
			shifty = ji.getDouble("shifty");
			resol = ji.getDouble("resolution");
			nsteps = ji.getInt("nsteps");
			step_length = ji.getDouble("step_length");
			scale = ji.getDouble("scale");
		} catch (Exception e) {
			System.out.println("necessary parameters are not set -->>");
			
			System.exit(1);
		}
		alpha = new double[ndim];
		theta = new double[ndim];

		// When theta is absent, the dimension axes are spread evenly around the circle. For
		// example, ndim = 4 gives 0, π/2, π and 3π/2.
		try {
			JSONArray tt = ji.getJSONArray("theta");
			for (int i = 0; i < ndim; i++) {
				theta[i] = tt.getDouble(i);
			}
		} catch (Exception e) {
			// distribute the ndim dimensions evenly based on the dimension number
			for (int i = 0; i < ndim; i++) {
				theta[i] = Math.PI / ndim * 2.0 * i;
			}
		}

		// In RR mode a missing or short alpha array falls back to 0.5 for every dimension.
		if (op_type.equals("RR")) {
			try {
				JSONArray aa = ji.getJSONArray("alpha");
				for (int i = 0; i < ndim; i++) {
					alpha[i] = aa.getDouble(i);
				}
			} catch (Exception e) {
				for (int i = 0; i < ndim; i++) {
					alpha[i] = 0.5;
				}
			}
		}

		// SS mode has no defaults: the box and alpha must all be present, or the program exits.
		if (op_type.equals("SS")) {
			// initialize parameters for selected frame
			try {
				sample_rate = ji.getDouble("sample_rate");
				max_samples = ji.getInt("max_samples");
				xstart = ji.getDouble("xstart");
				xend = ji.getDouble("xend");
				ystart = ji.getDouble("ystart");
				yend = ji.getDouble("yend");
				JSONArray aa = ji.getJSONArray("alpha");
				for (int i = 0; i < ndim; i++) {
					alpha[i] = aa.getDouble(i);
				}
			} catch (Exception e) {
				System.out.println("necessary alpha parameters of the selected frame are missing for subset selection");
				System.exit(1);
			}

			// Example: box x in [-100, 100] and y in [-50, 50] gives rescale = 1 + 200 / 1000 =
			// 1.2, with extra shifts (0, 0) because the box is centred.
			double rescale = 1.0 + Math.max(xend - xstart, yend - ystart) / 1000.0;
			double extra_shiftx = (xend + xstart) / 2.0;
			double extra_shifty = (yend + ystart) / 2.0;
			double shiftx2 = shiftx + extra_shiftx, shifty2 = shifty + extra_shifty;

			// recalibrate the scale and shifts for the selected frame
			ji.put("scale", rescale * scale);
			ji.put("shiftx", shiftx2);
			ji.put("shifty", shifty2);
			conf.set("shiftx2", String.valueOf(shiftx2));
			conf.set("shifty2", String.valueOf(shifty2));

			conf.set("rescale", String.valueOf(rescale));
			conf.set("sample_rate", String.valueOf(sample_rate));
			conf.set("max_samples", String.valueOf(max_samples));
			conf.set("xstart", String.valueOf(xstart));
			conf.set("xend", String.valueOf(xend));
			conf.set("ystart", String.valueOf(ystart));
			conf.set("yend", String.valueOf(yend));
		}// if SS

		// prepare alpha values
		for (int i = 0; i < nsteps; i++) {
			String sx = "", sy = "";
			double px, py;
			for (int j = 0; j < ndim; j++) {
				px = alpha[j] * Math.cos(theta[j]) * scale * 80.0 / ndim;
				py = -(alpha[j] * Math.sin(theta[j])) * scale * 80.0 / ndim;
				sx = sx + String.valueOf(px) + ",";
				sy = sy + String.valueOf(py) + ",";
			} // for dim

			paramx = paramx + sx + '\n';
			paramy = paramy + sy + '\n';

			// record the current alpha, then take a random step
			JSONArray aa = new JSONArray();
			try {
				for (int j = 0; j < ndim; j++) {
					aa.put(alpha[j]);
					// dr is -1, 0 or +1 with equal chance. alpha is pushed into aa before it
					// moves, so nalpha[i] matches coefficient row i, and the alpha left after the
					// final step is not used.
					int dr = r.nextInt(3) - 1; // change by at most step_length
					alpha[j] = alpha[j] + dr * step_length; // clamp the walk to [-1,1] along each dimension
					if (alpha[j] < -1) {
						alpha[j] = -1;
					}
					if (alpha[j] > +1) {
						alpha[j] = +1;
					}
				}
				nalpha.put(aa);
			} catch (Exception e) {
				System.out.println("cannot write parameters");
				
				System.exit(1);
			}
		} // for step

		try {
			// nalpha stores the alpha used at every step, so the saved parameters record the whole
			// walk.
			ji.put("nalpha", nalpha);
		} catch (Exception e) {
			System.out.println("cannot write parameters");
			
			System.exit(1);
		}

		// save parameter values into config
		conf.set("op_type", op_type);
		conf.set("nsteps", String.valueOf(nsteps));
		conf.set("paramx", paramx);
		conf.set("paramy", paramy);
		conf.set("ndim", String.valueOf(ndim));
		conf.set("shiftx", String.valueOf(shiftx));
		conf.set("shifty", String.valueOf(shifty));
		conf.set("resolution", String.valueOf(resol));
		
		System.out.println("parameters");
		System.out.println(conf.get("nsteps"));
		System.out.println(conf.get("ndim"));
		System.out.println(conf.get("shiftx"));
		System.out.println(conf.get("shifty"));
		System.out.println(conf.get("resolution"));

		FileSystem fs = null;
		try {
			// FileOutputFormat refuses an existing output directory, so it is removed first. A
			// failure here is only reported, and the job may then fail at submission.
			fs = FileSystem.get(conf);
			fs.delete(new Path(output_path));
		} catch (Exception e) {
			System.out.println("cannot delete " + output_path);
		}

		// writing json param into file
		String jo_param = ji.toString(4);
		try {
			BufferedWriter op = new BufferedWriter(new FileWriter(round_name + ".json"));
			op.write(jo_param, 0, jo_param.length());
			op.close();
		} catch (Exception e) {
			System.out.println("writing parameters failed\n");
		}

		Job job = new Job(conf, "cloudvista");
		job.setJarByClass(RandomRender.class);
		job.setOutputKeyClass(Text.class);
		job.setOutputValueClass(LongWritable.class);
		job.setMapperClass(MapClass.class);
		job.setCombinerClass(ReduceClass.class);
		job.setReducerClass(ReduceClass.class);
		job.setPartitionerClass(RRPartitioner.class);
		// Together with RRPartitioner, this gives each step its own reducer and its own output
		// file.
		job.setNumReduceTasks(nsteps); // one reduce task per step
		FileInputFormat.setInputPaths(job, input);
		FileOutputFormat.setOutputPath(job, new Path(output_path));
		System.exit(job.waitForCompletion(true) ? 0 : 1);
	}// main
}// class
