package com.cloud.vista;

import com.cloud.vista.common.Config;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Workspace, process and UI helpers of the tests.
 */
public class TestSupport {

	/** A new workspace folder, made the app's LOCAL_WORKSPACE_ROOT, with the project's icons. */
	public static File workspace() throws Exception {
		File ws = Files.createTempDirectory("vista").toFile();
		Files.createSymbolicLink(new File(ws, "resources").toPath(), new File("resources").getAbsoluteFile().toPath());
		Config.LOCAL_WORKSPACE_ROOT = ws.getPath() + "/";
		Config.deriveDirs();
		// MouseEvent is loaded before any window shows: loaded by a test thread while the toolkit
		// thread dispatches the first mouse event, it can deadlock.
		Class.forName(MouseEvent.class.getName());
		return ws;
	}

	public static File write(File f, String text) throws IOException {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	public static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	/** Output (stderr included) and exit code of a finished process. */
	public static class Ran {
		public String out;
		public int code;
	}

	public static Ran exec(File dir, String... command) throws Exception {
		File out = File.createTempFile("out", ".txt");
		Process p = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).redirectOutput(out).start();
		if (!p.waitFor(180, TimeUnit.SECONDS))
			p.destroyForcibly().waitFor();
		Ran r = new Ran();
		r.out = read(out);
		r.code = p.exitValue();
		return r;
	}

	/** Runs a main class of the test class path in a new JVM, in dir. */
	public static Ran java(File dir, String... mainAndArgs) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add("java");
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		for (String a : mainAndArgs)
			cmd.add(a);
		return exec(dir, cmd.toArray(new String[0]));
	}

	public static String stub(String name) {
		return new File("../stubs/" + name).getAbsolutePath();
	}

	/** A data set of lines of five space-separated numbers, the first from column0. */
	public static File dataSet(File f, int lines, int[] column0) throws IOException {
		java.util.Random r = new java.util.Random(7);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lines; i++) {
			sb.append(column0 == null ? String.format("%.3f", r.nextDouble() * 2 - 1) : "" + column0[i % column0.length]);
			for (int j = 1; j < 5; j++)
				sb.append(String.format(" %.3f", r.nextDouble() * 2 - 1));
			sb.append('\n');
		}
		return write(f, sb.toString());
	}

	public static void waitFor(Callable<Boolean> condition, int seconds) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(100);
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> List<T> find(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add((T) child);
			if (child instanceof Container)
				found.addAll(find((Container) child, type));
		}
		return found;
	}

	/** The button that shows the given icon file. */
	public static JButton button(Container c, String icon) {
		for (JButton b : find(c, JButton.class))
			if (b.getIcon() instanceof ImageIcon && ((ImageIcon) b.getIcon()).getDescription().endsWith("/" + icon))
				return b;
		throw new AssertionError("no button " + icon);
	}

	/** Presses, releases and clicks the mouse on c, on the calling thread. */
	public static void click(Component c, int button) {
		int mask = button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
		Rectangle r = c.getBounds();
		for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
			c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mask, r.width / 2, r.height / 2, 1, false, button));
	}

	/** Clicks the tree node at dataset/exploration/... names, with the given mouse button. */
	public static TreePath clickNode(JTree tree, int button, String... names) {
		TreeModel m = tree.getModel();
		Object node = m.getRoot();
		TreePath path = new TreePath(node);
		for (String name : names) {
			Object next = null;
			for (int i = 0; i < m.getChildCount(node); i++)
				if (m.getChild(node, i).toString().equals(name))
					next = m.getChild(node, i);
			if (next == null)
				return null;
			node = next;
			path = path.pathByAddingChild(node);
		}
		Rectangle r = tree.getPathBounds(path);
		int mask = button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
		int x = r.x + 5, y = r.y + r.height / 2;
		java.awt.Point s = tree.getLocationOnScreen();
		tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), mask, x, y,
				s.x + x, s.y + y, 1, button == MouseEvent.BUTTON3, button));
		return path;
	}

	/** Chooses an item of the tree's right-click menu, as clicking it does. */
	public static void menu(JTree tree, String item) {
		CloudVista.exploreManager.actionPerformed(new ActionEvent(tree, ActionEvent.ACTION_PERFORMED, item));
	}

	/** Runs action on the next dialog that shows, from a thread of its own. */
	public static void onDialog(final Consumer<Dialog> action) {
		new Thread(() -> {
			try {
				waitFor(() -> dialog() != null, 30);
				action.accept(dialog());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
	}

	/**
	 * Answers the next dialog that shows: types text into its text field, when text is given, and
	 * presses its OK button.
	 */
	public static void answer(final String text) {
		onDialog(d -> SwingUtilities.invokeLater(() -> {
			if (text != null)
				find(d, JTextField.class).get(0).setText(text);
			for (JButton b : find(d, JButton.class))
				if ("OK".equals(b.getText()))
					b.doClick();
		}));
	}

	public static Dialog dialog() {
		for (Window w : Window.getWindows())
			if (w instanceof Dialog && w.isShowing())
				return (Dialog) w;
		return null;
	}

	public static JButton save(Container c) {
		for (JButton b : find(c, JButton.class))
			if ("Save".equals(b.getText()))
				return b;
		return null;
	}

	/** The text field with the given tooltip. */
	public static JTextField field(Container c, String tooltip) {
		for (JTextField f : find(c, JTextField.class))
			if (tooltip.equals(f.getToolTipText()))
				return f;
		return null;
	}

	/** Sum of the counts of a frame. */
	public static int count(VisualFrame f) {
		int n = 0;
		for (com.cloud.vista.widgets.Point p : f.getVisualFramePoints())
			n += p.getPointDensity();
		return n;
	}
}
