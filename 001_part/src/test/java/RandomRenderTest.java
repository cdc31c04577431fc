/*
 * Runs RandomRender in a child JVM on a parameter file that leaves out required keys, and checks
 * its exit code and output. run writes the JSON as p.json in a new temporary folder and starts the
 * child there with this JVM's class path. It sends stdout and stderr together into out.txt, waits
 * up to two minutes and returns the text.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * RandomRender's refusals of a parameter file that lacks keys. It calls System.exit, so it runs
 * as a process.
 */
public class RandomRenderTest {

  static String run(String json, int code) throws Exception {
    File dir = Files.createTempDirectory("rr").toFile();
    Files.write(new File(dir, "p.json").toPath(), json.getBytes("UTF-8"));
    File out = new File(dir, "out.txt");
    Process p = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "RandomRender",
        "-d", "data", "-o", "out", "-a", "p.json").directory(dir).redirectErrorStream(true).redirectOutput(out).start();
    // waitFor returns false while the child still runs, so a hung child fails here rather than at
    // exitValue.
    assertTrue(p.waitFor(120, TimeUnit.SECONDS));
    assertEquals(code, p.exitValue());
    return new String(Files.readAllBytes(out.toPath()), "UTF-8");
  }

  @Test
  public void missingKeysEndWithAMessage() throws Exception {
    String rr = "{\"op_type\":\"RR\",\"ndim\":2,\"shiftx\":0,\"shifty\":0,\"resolution\":1,\"nsteps\":1,\"scale\":1";
    assertTrue(run(rr + "}", 1).contains("necessary parameters are not set"));
    // The SS file adds step_length, nalpha and xstart to the RR keys. The test expects the refusal
    // to move from the general key check to the check on the selected frame's keys.
    String ss = rr.replace("RR", "SS") + ",\"step_length\":0.1,\"nalpha\":[[0.5,0.5]],\"xstart\":0";
    assertTrue(run(ss + "}", 1).contains("necessary parameters of the selected frame are missing for subset selection"));
  }
}
