/*
 * Renders numeric vectors as 2D density grids with a Hadoop job, one grid per random projection.
 * main reads a JSON parameter file, builds nsteps pairs of x/y projection vectors from nalpha,
 * theta and scale, and passes them, along with the shift and resolution settings, to tasks as
 * Configuration strings. MapClass projects each input vector with every pair, snaps the result to
 * a grid cell and emits a count of one keyed by step id and cell. In SS mode, only vectors whose
 * first projection falls inside a frame are emitted, and they are re-centred and rescaled.
 * RRPartitioner sends each step id to its own reducer, and ReduceClass sums the counts per cell.
 */
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Random;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.io.compress.GzipCodec;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.Mapper;
import org.apache.hadoop.mapreduce.Partitioner;
import org.apache.hadoop.mapreduce.Reducer;
import org.apache.hadoop.mapreduce.lib.input.FileInputFormat;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;
import org.json.JSONArray;
import org.json.JSONObject;

public class RandomRender {

  public static class MapClass extends Mapper<LongWritable, Text, Text, LongWritable> {
    private int nsteps;     // how many different lower-dimensions spaces to do projection into
    private int ndim;       // how many dimensions in the original space
    private int max_samples;
    private double shiftx, shifty, resol, xstart, xend, ystart, yend, sample_rate, rescale, shiftx2, shifty2;
    private double [][] paramx, paramy;
    private LongWritable one;
    private String op;

    /**
     * Rebuilds the projection vectors from the strings main wrote. Rows end with a newline and
     * entries with a comma, and String.split drops the trailing empty pieces, so each of the
     * nsteps rows yields ndim numbers.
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

      paramx = new double[nsteps][];
      paramy = new double[nsteps][];
      String [] t1 = conf.get("paramx").split("\n");
      String [] t2 = conf.get("paramy").split("\n");
      double row[];
      for (int i=0; i<nsteps; i++) {
        row = new double [ndim];
        String []t3 = t1[i].split(",");
        for (int j=0; j<ndim; j++)
          row[j] = Double.parseDouble(t3[j]);
        paramx[i] = row;

        row = new double [ndim];
        t3 = t2[i].split(",");
        for (int j=0; j<ndim; j++)
          row[j] = Double.parseDouble(t3[j]);
        paramy[i] = row;
      }

      // Frame bounds are converted to grid units once here. For example, xstart 10 with shiftx 0
      // and resolution 2 becomes 5.
      if (op.equals("SS")) {
        xstart = (Double.parseDouble(conf.get("xstart"))-shiftx)/resol;
        ystart = (Double.parseDouble(conf.get("ystart"))-shifty)/resol;
        yend = (Double.parseDouble(conf.get("yend"))-shifty)/resol;
        xend = (Double.parseDouble(conf.get("xend"))-shiftx)/resol;
        sample_rate = Double.parseDouble(conf.get("sample_rate"));
        max_samples = Integer.parseInt(conf.get("max_samples"));
        rescale = Double.parseDouble(conf.get("rescale"));
        shiftx2 = Double.parseDouble(conf.get("shiftx2"));
        shifty2 = Double.parseDouble(conf.get("shifty2"));
      }
    }

    @Override
    public void map(LongWritable key, Text value, Context context) throws IOException, InterruptedException {
      String str = value.toString();
      // Each line must hold at least ndim numbers separated by single spaces; the loops below read
      // only the first ndim entries of vec.
      String [] t = str.split(" ");
      double []vec = new double[t.length];
      for (int i=0; i<t.length; i++)
        vec[i] = Double.parseDouble(t[i]);

      double tmpx, tmpy;
      double x0, y0;

      for (int i=0; i<nsteps; i++) {      // loop through projections
        double t1=0, t2=0;
        for (int j=0; j<ndim; j++) {     // dot product with projection vector
          t1 += vec[j] * paramx[i][j];
          t2 += vec[j] * paramy[i][j];
        }
        // Projected coordinates become grid units. For example, t1 12.7 with shiftx 0 and resol 2
        // gives 6.35, which the write rounds to cell 6, producing a key such as 3|6|-2.
        tmpx = (t1-shiftx)/resol;
        tmpy = (t2-shifty)/resol;
        // add id to the output
        if (op.equals("RR")) {
          context.write(new Text(String.valueOf(i)+"|"+String.valueOf(Math.round((float)tmpx)) + "|" + String.valueOf(Math.round((float)tmpy))), one);
        } else {
          t1 = 0;
          t2 = 0;
          // Selection always uses projection 0. For i equal to 0, that position is the one just
          // computed; otherwise it is recomputed from paramx[0] and paramy[0].
          if (i==0) {
            x0 = tmpx;
            y0 = tmpy;
          } else {
            for (int j=0; j<ndim; j++) {     // selection is done in the first projection
              t1 += vec[j] * paramx[0][j];
              t2 += vec[j] * paramy[0][j];
            }
            x0 = (t1-shiftx)/resol;
            y0 = (t2-shifty)/resol;
          }
          // Frame bounds come from setup as configured values minus the shift, divided by resol,
          // so x0 is compared in the same units it holds here.
          if (x0<=xend && x0>=xstart) {
            if (y0<=yend && y0>=ystart) {
              // The point is drawn where projection i puts it.
              x0 = tmpx*resol+shiftx;
              y0 = tmpy*resol+shifty;
              x0 = (x0-shiftx2)*rescale/resol;
              y0 = (y0-shifty2)*rescale/resol;
              context.write(new Text(String.valueOf(i)+"|"+String.valueOf(Math.round((float)x0)) + "|" + String.valueOf(Math.round((float)y0))), one);
            }
          }
        }
      }

    }
  }

  public static class RRPartitioner extends Partitioner<Text, LongWritable> {
    public void configure(Configuration job) {}

    /**
     * Reads the step id before the first '|' of keys like 3|6|-2. main sets the reducer count to
     * nsteps and ids run from 0 to nsteps-1, so the modulo leaves the id unchanged and each
     * projection goes to its own reducer.
     */
    public int getPartition(Text key, LongWritable value, int num_partitions) {
      char [] buffer = key.toString().toCharArray();
      int i = 0;
      while(i<buffer.length && buffer[i]!='|')
        i++;
      int id = Integer.parseInt(new String(buffer,0,i));
      return id%num_partitions;
    }
  }


  public static class ReduceClass extends Reducer<Text,LongWritable,Text,LongWritable> {
    private LongWritable result = new LongWritable();

    /**
     * Adds up the counts for one step and cell. Summing is associative, so the same class also
     * serves as the combiner, passing partial sums on to the final reduce.
     */
    public void reduce(Text key, Iterable<LongWritable> values, Context context) throws IOException, InterruptedException {
      long sum = 0;
      for (LongWritable val : values) {
        sum += val.get();
      }
      result.set(sum);
      context.write(key, result);
    }
  }


  public static void main(String[] args) throws Exception {
    Configuration conf = new Configuration();
    int nsteps=0, ndim=0, max_samples=0;
    double xstart=0.0, xend=0.0, ystart=0.0, yend=0.0, sample_rate=1.0, shiftx=0.0, shifty=0.0, resolution=1.0, scale=1.0, rescale=0.0, shiftx2=0.0, shifty2=0.0;
    String op=null, paramx="", paramy="";
    String input = null, output = null;
    double extra_shiftx, extra_shifty;
    JSONObject jsonObject = null;
    JSONArray jsarray, nalpha=new JSONArray();


    Random rnd = new Random();

    String paramfile = null;

    // Flags -d, -o and -a each take the following argument as their value; other arguments are
    // skipped.
    for(int i=0; i < args.length; i++) {
      if ( "-d".equals(args[i]) ) {
        input = args[++i];
      } else if ( "-o".equals(args[i]) ) {
        output = args[++i];
      } else if ("-a".equals(args[i])) {
        paramfile = args[++i];
      }
    }
    if (paramfile == null ) {
      System.out.println("You need to give a parameter file and a round name for the exploration");
      System.exit(1);
    }

    try {
      FileInputStream fstream = new FileInputStream(paramfile);
      DataInputStream in = new DataInputStream(fstream);
      BufferedReader br = new BufferedReader(new InputStreamReader(in));
      String strLine="", strJSON="";
      // Lines are joined without separators, so the whole file is parsed as one JSON object.
      while ((strLine = br.readLine()) != null)   {
        strJSON += strLine;
      }
      jsonObject = new JSONObject(strJSON);
      in.close();
    }catch (Exception e){//Catch exception if any
      System.err.println("Error: " + e.getMessage());
    }

    try {
      // Every key in this block must be present or the program exits; step_length is only checked
      // for presence, and its value is not kept.
      op = jsonObject.getString("op_type");
      ndim = jsonObject.getInt("ndim");
      shiftx = jsonObject.getDouble("shiftx");
      shifty = jsonObject.getDouble("shifty");
      resolution = jsonObject.getDouble("resolution");
      nsteps = jsonObject.getInt("nsteps");
      jsonObject.getDouble("step_length");
      scale = jsonObject.getDouble("scale");
      jsarray = jsonObject.getJSONArray("nalpha");
      nalpha = jsarray;
    } catch (Exception e) {
      System.out.println("necessary parameters are not set");
      System.exit(1);
    }
    // if theta is not given, spread the angles evenly
    double []theta = new double[ndim];
    // If theta is absent or has fewer than ndim entries, the fallback overwrites every angle with
    // 2πi/ndim; for ndim 4 that gives 0, π/2, π and 3π/2.
    try {
      jsarray = jsonObject.getJSONArray("theta");
      for (int i=0; i<ndim; i++)
        theta[i] = jsarray.getDouble(i);
    } catch (Exception e) {
      for (int i=0; i<ndim; i++)
        theta[i] = Math.PI/ndim*2*i;
    }

    if (op.equals("SS")) {
      try {
        sample_rate = jsonObject.getDouble("sample_rate");
        max_samples = jsonObject.getInt("max_samples");
        xstart = jsonObject.getDouble("xstart");
        xend = jsonObject.getDouble("xend");
        ystart = jsonObject.getDouble("ystart");
        yend = jsonObject.getDouble("yend");
        rescale = jsonObject.getDouble("rescale");
      } catch (Exception e) {
        System.out.println("necessary parameters of the selected frame are missing for subset selection");
        System.exit(1);
      }
      // The frame midpoint is folded into a second shift so that SS output is centred on the
      // selected frame; for example, xstart 10 and xend 30 give extra_shiftx 20.
      extra_shiftx = (xend+xstart)/2.0;
      extra_shifty = (yend+ystart)/2.0;
      shiftx2 = shiftx+extra_shiftx;
      shifty2 = shifty+extra_shifty;
      conf.set("shiftx2", String.valueOf(shiftx2));
      conf.set("shifty2", String.valueOf(shifty2));
      conf.set("rescale", String.valueOf(rescale));

      conf.set("sample_rate", String.valueOf(sample_rate));
      conf.set("max_samples", String.valueOf(max_samples));
      conf.set("xstart", String.valueOf(xstart));
      conf.set("xend", String.valueOf(xend));
      conf.set("ystart", String.valueOf(ystart));
      conf.set("yend", String.valueOf(yend));
    }

    double[] nalphalist = new double[ndim];

    // Each step's nalpha row must hold at least ndim values. Weight m contributes a vector of
    // length nalpha*scale*40/ndim at angle theta[m], with y negated; for example, ndim 4, nalpha
    // 1, scale 1 and theta 0 give x 10 and y -0.0.
    for (int i=0; i<nsteps; i++) {
      String strx="", stry="";
      JSONArray nalphaA = nalpha.getJSONArray(i);
      for (int m=0; m<ndim; m++)
        nalphalist[m] = nalphaA.getDouble(m);
      for (int m=0; m<ndim; m++) {
        // x and y projection
        double t1, t2;
        t1 = nalphalist[m]*Math.cos(theta[m])*scale*40./ndim;
        t2 = -(nalphalist[m]*Math.sin(theta[m])*scale*40./ndim);

        strx += String.valueOf(t1)+",";
        stry += String.valueOf(t2)+",";
      }
      paramx += strx+'\n';
      paramy += stry+'\n';
    }

    conf.set("op_type", op);
    conf.set("nsteps", String.valueOf(nsteps));
    conf.set("paramx", paramx);
    conf.set("paramy", paramy);
    conf.set("ndim", String.valueOf(ndim));
    conf.set("shiftx", String.valueOf(shiftx));
    conf.set("shifty", String.valueOf(shifty));
    conf.set("resolution", String.valueOf(resolution));

    Job job = null;
    try {
      Path outpath = new Path(output);
      // An existing output directory is removed first so the job can write there; a failed delete
      // only prints a message.
      FileSystem.get(conf).delete(outpath);
    } catch (Exception e) {
      System.out.println("cannot delete " + output);
    }
    job = new Job(conf, "cloudvista");
    job.setJarByClass(RandomRender.class);

    job.setOutputKeyClass(Text.class);
    job.setOutputValueClass(LongWritable.class);

    job.setMapperClass(MapClass.class);
    job.setCombinerClass(ReduceClass.class);
    job.setReducerClass(ReduceClass.class);

    /* set partition class here to seperate the points from different render */
    job.setPartitionerClass(RRPartitioner.class);

    FileOutputFormat.setCompressOutput(job, true);
    FileOutputFormat.setOutputCompressorClass(job, GzipCodec.class);

    // One reduce task per projection, matching the partitioner, so each output file holds the
    // gzip-compressed cell counts of a single step.
    job.setNumReduceTasks(nsteps);

    FileInputFormat.setInputPaths(job, input);
    FileOutputFormat.setOutputPath(job, new Path(output));

    System.exit(job.waitForCompletion(true) ? 0 : 1);
  }

}
