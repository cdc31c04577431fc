/*
 * Runs the back-end job on data sets generated in temporary folders, through the hadoop command
 * and as a plain Java process, then reads the per-cell counts from the part files. Each job builds
 * its own folder, so the jobs do not depend on one another.
 */
package com.cloud.vista;

import static com.cloud.vista.TestSupport.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * The Hadoop jobs, run the way the cluster runs them: RR.jar through hadoop jar (stubs/hadoop),
 * and the app's own RandomRender as a process.
 */
public class BackEndTest {

	/**
	 * The keys every parameter file here shares. There is no closing brace, so each caller appends
	 * its own keys and the brace.
	 */
	static final String PARAMS = "\"ndim\":5,\"shiftx\":0,\"shifty\":0,\"resolution\":1,\"step_length\":0.1,";

	/** Counts per "frame|x|y" key of text output lines. */
	static Map<String, Integer> cells(String text) {
		Map<String, Integer> cells = new TreeMap<String, Integer>();
		// Only lines of the form frame|x|y, a tab and a count are kept; x and y may be negative
		// and log lines are skipped. A repeated key keeps its last count, and the TreeMap orders
		// keys as strings, so toString gives a fixed order.
		for (String line : text.split("\n"))
			if (line.matches("\\d+\\|-?\\d+\\|-?\\d+\t\\d+"))
				cells.put(line.split("\t")[0], Integer.parseInt(line.split("\t")[1]));
		return cells;
	}

	@Test
	public void job13SubsetKeepsThePointsInsideTheRectangle() throws Exception {
		File dir = Files.createTempDirectory("rr").toFile();
		// 220 rows over eleven first-column values, 20 rows per value as the expected counts show.
		dataSet(new File(dir, "data"), 220, new int[] { -5, -4, -3, -2, -1, 0, 1, 2, 3, 4, 5 });
		// projection 0 puts a point at x = its first column and y = 0; projection 1 at x = twice it
		write(new File(dir, "ss.json"), "{\"op_type\":\"SS\"," + PARAMS + "\"nsteps\":2,\"scale\":0.125,"
				+ "\"sample_rate\":0.05,\"max_samples\":50000,\"rescale\":1,\"xstart\":-0.5,\"xend\":2.5,"
				+ "\"ystart\":-1,\"yend\":1,\"nalpha\":[[1,0,0,0,0],[2,0,0,0,0]]}");
		Ran job = exec(dir, stub("hadoop"), "jar", new File("../001_part/target/RR.jar").getAbsolutePath(),
				"-d", "data", "-o", "out", "-a", "ss.json", "-p", "r1");
		assertEquals(job.out, 0, job.code);
		// The job prints the same progress line that CloudManager parses.
		assertTrue(job.out.contains("map 100% reduce 100%"));

		Map<String, Integer> cells = cells(exec(dir, stub("hadoop"), "fs", "-text", "out/part-*").out);
		Map<String, Integer> expected = new TreeMap<String, Integer>();
		// recentred on the rectangle's centre, x = 1
		for (String cell : new String[] { "0|-1|0", "0|0|0", "0|1|0", "1|-1|0", "1|1|0", "1|3|0" })
			expected.put(cell, 20);
		assertEquals(expected, cells);

		// at resolution 2 the same rectangle keeps the same points, in cells of half the size
		write(new File(dir, "ss.json"), read(new File(dir, "ss.json")).replace("\"resolution\":1", "\"resolution\":2"));
		job = exec(dir, stub("hadoop"), "jar", new File("../001_part/target/RR.jar").getAbsolutePath(),
				"-d", "data", "-o", "out", "-a", "ss.json", "-p", "r1");
		assertEquals(job.out, 0, job.code);
		// At resolution 2, frame 0's three columns fall into two cells holding 40 and 20, and
		// frame 1's into three cells of 20.
		assertEquals("{0|0|0=40, 0|1|0=20, 1|0|0=20, 1|1|0=20, 1|2|0=20}",
				cells(exec(dir, stub("hadoop"), "fs", "-text", "out/part-*").out).toString());
	}

	@Test
	public void job14RandomWalkFromAlpha() throws Exception {
		File dir = Files.createTempDirectory("rr").toFile();
		dataSet(new File(dir, "data"), 50, null);
		write(new File(dir, "p.json"), "{\"op_type\":\"RR\"," + PARAMS + "\"nsteps\":3,\"scale\":1}");
		Ran job = java(dir, "com.cloud.vista.mapred.RandomRender", "-d", "data", "-o", "out", "-a", "p.json", "-p", "round");
		assertEquals(job.out, 0, job.code);

		JSONArray nalpha = new JSONObject(read(new File(dir, "round.json"))).getJSONArray("nalpha");
		// nsteps 3 gives three alpha rows in round.json, the first starting at 0.5 in every
		// dimension.
		assertEquals(3, nalpha.length());
		assertEquals("[0.5,0.5,0.5,0.5,0.5]", nalpha.getJSONArray(0).toString());
		for (int i = 0; i < 3; i++) {
			int n = 0;
			// Part file i holds only frame i's cells, and their counts add up to all 50 rows, so
			// every row lands in every frame.
			for (Map.Entry<String, Integer> c : cells(read(new File(dir, "out/part-r-0000" + i))).entrySet()) {
				assertTrue(c.getKey().startsWith(i + "|"));
				n += c.getValue();
			}
			assertEquals(50, n);
		}

		// SS with a shift: the first frame keeps the points whose first column is 0, 1 or 2
		dataSet(new File(dir, "data"), 220, new int[] { -5, -4, -3, -2, -1, 0, 1, 2, 3, 4, 5 });
		write(new File(dir, "ss.json"), "{\"op_type\":\"SS\"," + PARAMS.replace("\"shiftx\":0", "\"shiftx\":3")
				+ "\"nsteps\":1,\"scale\":0.0625,\"sample_rate\":0.05,\"max_samples\":50000,\"xstart\":-0.5,\"xend\":2.5,"
				+ "\"ystart\":-1,\"yend\":1,\"alpha\":[1,0,0,0,0]}");
		job = java(dir, "com.cloud.vista.mapred.RandomRender", "-d", "data", "-o", "out", "-a", "ss.json", "-p", "round");
		assertEquals(job.out, 0, job.code);
		// Three cells of 20 each, one per kept first-column value.
		assertEquals("[20, 20, 20]", cells(read(new File(dir, "out/part-r-00000"))).values().toString());
	}

	@Test
	public void job14RefusesBadArguments() throws Exception {
		File dir = Files.createTempDirectory("rr").toFile();
		// Without -o and -a the usage text is printed.
		assertTrue(java(dir, "com.cloud.vista.mapred.RandomRender", "-d", "data").out.contains("Usage: RandomRender"));

		// An SS file with neither nalpha nor alpha must be refused with exit code 1.
		write(new File(dir, "ss.json"), "{\"op_type\":\"SS\"," + PARAMS + "\"nsteps\":3,\"scale\":1,"
				+ "\"sample_rate\":0.05,\"max_samples\":50000,\"xstart\":-1,\"xend\":1,\"ystart\":-1,\"yend\":1}");
		Ran job = java(dir, "com.cloud.vista.mapred.RandomRender", "-d", "data", "-o", "out", "-a", "ss.json", "-p", "round");
		assertEquals(1, job.code);
		assertTrue(job.out.contains("necessary alpha parameters of the selected frame are missing"));
	}
}
