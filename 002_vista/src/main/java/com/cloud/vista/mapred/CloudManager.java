package com.cloud.vista.mapred;

import com.cloud.vista.Exploration;
import com.cloud.vista.common.Config;
import com.cloud.vista.common.Logging;
import com.cloud.vista.ui.VisualExplorer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

/**
 * Builds an exploration on the cloud server over SSH: uploads its config.json, runs the back-end
 * job SERVER_JAR_FILE with hadoop, joins the job's output into the exploration's frames file on
 * the server and downloads that file.
 */
public class CloudManager {

	// Progress line of a running job, as hadoop logs it: "map 40% reduce 0%".
	private static final Pattern MAP_RED_PROGRESS = Pattern.compile("map (\\d+)% reduce (\\d+)%");

	private static final String ROUND_NAME = "round0";

	public CloudManager() {
	}

	/**
	 * Returns true once the frames file is in place locally. Any failure is logged as an error,
	 * and no partial local frames file is left behind.
	 */
	public static boolean buildExploreAndFetchFile(Exploration exp) {
		Session session = null;
		try {
			Logging.log("Connecting to " + Config.SERVER_USER_NAME + "@" + Config.SERVER_HOST_NAME
					+ ":" + Config.SERVER_HOST_PORT, Logging.LOG_INFO);
			JSch jsch = new JSch();
			jsch.addIdentity(Config.PRIVATE_KEY_FILE);
			session = jsch.getSession(Config.SERVER_USER_NAME, Config.SERVER_HOST_NAME, Config.SERVER_HOST_PORT);
			if (!Config.SERVER_PASSWORD.equals(""))
				session.setPassword(Config.SERVER_PASSWORD);
			session.setConfig("StrictHostKeyChecking", "no");
			session.connect(30000);

			runCommand(session, "mkdir -p " + exp.getRemoteExpRoot());
			ChannelSftp sftp = (ChannelSftp) session.openChannel("sftp");
			sftp.connect();
			sftp.put(exp.getLocalJsonFile(), exp.getRemoteJsonFile());
			Logging.log("Uploaded " + exp.getRemoteJsonFile(), Logging.LOG_INFO);

			String output = exp.getRemoteExpRoot() + "output";
			Logging.log("Running " + Config.SERVER_JAR_FILE + " on " + exp.getHdfsDatasetName(), Logging.LOG_INFO);
			runCommand(session, "hadoop jar " + Config.SERVER_JAR_FILE + " -d " + exp.getHdfsDatasetName()
					+ " -o " + output + " -a " + exp.getRemoteJsonFile() + " -p " + ROUND_NAME);
			runCommand(session, "hadoop fs -text '" + output + "/part-*' > " + exp.getRemoteDataFileName());
			Logging.log("Joined the job output into " + exp.getRemoteDataFileName(), Logging.LOG_INFO);

			sftp.get(exp.getRemoteDataFileName(), exp.getLocalDataFileName());
			sftp.disconnect();
			Logging.log("Fetched " + exp.getLocalDataFileName(), Logging.LOG_INFO);
			return true;
		} catch (Exception e) {
			Logging.log("Building " + exp.getFullName() + " on the cloud failed: " + e.getMessage(), Logging.LOG_ERROR);
			new File(exp.getLocalDataFileName()).delete();
			return false;
		} finally {
			if (session != null)
				session.disconnect();
		}
	}

	/**
	 * Runs a command on the server and reads its output, stderr included, handing each map/reduce
	 * progress line on to the visual explorer. Throws when the command exits with other than 0,
	 * naming the last error line it printed.
	 */
	private static void runCommand(Session session, String command) throws Exception {
		ChannelExec channel = (ChannelExec) session.openChannel("exec");
		channel.setCommand("{ " + command + "; } 2>&1");
		BufferedReader reader = new BufferedReader(new InputStreamReader(channel.getInputStream()));
		channel.connect();

		String line, cause = "";
		while ((line = reader.readLine()) != null) {
			Matcher m = MAP_RED_PROGRESS.matcher(line);
			if (m.find())
				VisualExplorer.setMapRedProgress(Float.parseFloat(m.group(1)), Float.parseFloat(m.group(2)));
			else if (cause.equals("") || line.contains("ERROR") || line.contains("Exception"))
				cause = line.trim();
		}
		while (!channel.isClosed())
			Thread.sleep(50);
		channel.disconnect();

		if (channel.getExitStatus() != 0)
			throw new IOException("'" + command + "' exited with " + channel.getExitStatus() + ": " + cause);
	}
}
