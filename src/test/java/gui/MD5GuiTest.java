/*
 * Drives an MD5Gui window as a user would and checks what it shows and what MD5Jpeg reads back
 * from the file. Each test gets a fresh window from main and a solid red 50 by 40 JPEG in a
 * temporary directory, and the window is disposed afterwards. Commands run on the event thread as
 * FutureTasks, so the test thread stays free to find each modal dialog by polling, answer it
 * through invokeLater, and then wait for the command to end.
 */
package gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import imageintegrity.MD5Jpeg;

/**
 * Drives the jobs of the window as a user would, answering its dialogs.
 */
public class MD5GuiTest {

	@TempDir
	File dir;
	private MD5Gui gui;
	private File jpg;

	@BeforeEach
	public void start() throws Exception {
		MD5Gui.main(new String[0]);
		// An empty task on the event thread returns only after the tasks queued before it have
		// run, so a window that main queued for creation exists before the lookup.
		SwingUtilities.invokeAndWait(() -> {});
		gui = find(MD5Gui.class, Window.getWindows()).get(0);
		jpg = new File(dir, "bild.jpg");
		BufferedImage red = new BufferedImage(50, 40, BufferedImage.TYPE_INT_RGB);
		Graphics g = red.getGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 50, 40);
		// Pixel (25, 20) is the centre of this image and is checked below.
		ImageIO.write(red, "jpg", jpg);
	}

	@AfterEach
	public void stop() throws Exception {
		SwingUtilities.invokeAndWait(gui::dispose);
	}

	@Test
	public void openShowsImageAndThatItHasNoKey() throws Exception {
		done(open(jpg));
		assertEquals("Bild enthält keinen Hashwert", field(0));
		ShowPics pic = find(ShowPics.class, gui.getComponents()).get(0);
		Point center = pic.getLocationOnScreen();
		center.translate(pic.getWidth() / 2, pic.getHeight() / 2);
		// The expected colour is read back from the file rather than taken as Color.RED, because
		// JPEG compression can shift it. The loop polls the screen up to 50 times, sleeping 100 ms
		// after each miss, so it allows about five seconds.
		Color red = new Color(ImageIO.read(jpg).getRGB(25, 20)), shown = null;
		for (int i = 0; i < 50 && !red.equals(shown); i++, Thread.sleep(100))
			shown = new Robot().getPixelColor(center.x, center.y);
		assertEquals(red, shown);

		// Painting into an offscreen image checks the drawing itself, independent of what the
		// screen shows.
		BufferedImage drawn = new BufferedImage(pic.getWidth(), pic.getHeight(), BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> {
			pic.setImage(jpg, (JPanel) pic.getParent());
			pic.paintComponent(drawn.getGraphics());
		});
		assertEquals(red, new Color(drawn.getRGB(pic.getWidth() / 2, pic.getHeight() / 2)));
	}

	@Test
	public void storeKeyWritesItAndAsksBeforeReplacingIt() throws Exception {
		done(open(jpg));
		String key = password("bin", "geheim", null);
		// Thirty-two lower-case hex digits are the form that createDigest returns.
		assertTrue(key.matches("[0-9a-f]{32}"), key);
		assertEquals(key, new MD5Jpeg(jpg.getPath()).getComment());
		done(open(jpg));
		assertEquals(key, field(0));

		// With an answer given, password returns the confirm message. Answering no must leave both
		// the field and the stored comment at the old key.
		assertTrue(password("bin", "anders", JOptionPane.NO_OPTION)
			.startsWith("Vorhandenen Kommentar löschen?"));
		assertEquals(key, field(0));
		assertEquals(key, new MD5Jpeg(jpg.getPath()).getComment());
	}

	@Test
	public void checkKeyComparesPasswordDigestWithKey() throws Exception {
		done(open(jpg));
		String key = password("bin", "geheim", null);
		done(open(jpg));
		password("bt", "geheim", null);
		// The same password gives the stored key again, because the digest is computed over the
		// image without its comment segments.
		assertEquals(key, field(1));
		password("bt", "falsch", null);
		assertNotEquals(key, field(1));
		assertEquals(32, field(1).length());
		// On Linux, /proc/self/fd lists the files this process holds open. No file under a sounds
		// directory may still be open.
		for (File fd : new File("/proc/self/fd").listFiles())
			assertFalse(fd.getCanonicalPath().contains("/sounds/"), fd.getCanonicalPath());
	}

	@Test
	public void withoutImageNothingIsStoredOrChecked() throws Exception {
		FutureTask<Object> task = fire("bin");
		assertEquals("Kein Bild geladen", answer(JOptionPane.OK_OPTION));
		done(task);

		// The name ends in .jpg, but the content fails MD5Jpeg's start-marker check. The error
		// message shown must name the path.
		File text = new File(dir, "text.jpg");
		try (FileOutputStream out = new FileOutputStream(text)) {
			out.write("kein Bild".getBytes("UTF-8"));
		}
		task = open(text);
		assertTrue(answer(JOptionPane.OK_OPTION).contains(text.getPath()));
		done(task);
		task = fire("bt");
		assertEquals("Kein Bild geladen", answer(JOptionPane.OK_OPTION));
		done(task);
	}

	/** Chooses the file in Datei > Öffnen; returns the command, still running. */
	private FutureTask<Object> open(File file) throws Exception {
		// The command stays blocked in the modal chooser, so the chooser is answered on the event
		// thread while the returned task is still unfinished.
		FutureTask<Object> task = fire("Open");
		JFileChooser fc = showing(JFileChooser.class);
		SwingUtilities.invokeLater(() -> {
			fc.setSelectedFile(file);
			fc.approveSelection();
		});
		return task;
	}

	/**
	 * Presses the button, types the password and clicks the dialog's button;
	 * answers the confirm dialog when an answer is given and returns its
	 * message, else the key shown.
	 */
	private String password(String cmd, String password, Integer answer) throws Exception {
		FutureTask<Object> task = fire(cmd);
		JPasswordField pf = showing(JPasswordField.class);
		JButton button = find(JButton.class, pf.getParent().getComponents()).get(0);
		SwingUtilities.invokeLater(() -> {
			pf.setText(password);
			button.doClick();
		});
		// The confirm dialog must be answered before done; otherwise the task blocks on it until
		// the timeout.
		String message = answer == null ? null : answer(answer);
		done(task);
		return message == null ? field(0) : message;
	}

	/** Answers the showing option pane and returns its message. */
	private String answer(int value) throws Exception {
		JOptionPane pane = showing(JOptionPane.class);
		// Setting the value closes the pane and ends its modal loop.
		SwingUtilities.invokeLater(() -> pane.setValue(value));
		return pane.getMessage().toString();
	}

	private FutureTask<Object> fire(String cmd) {
		// Wrapping the call lets the caller wait for it and receive any exception it throws; the
		// result is always null.
		FutureTask<Object> task = new FutureTask<>(
			() -> gui.actionPerformed(new ActionEvent(gui, ActionEvent.ACTION_PERFORMED, cmd)), null);
		SwingUtilities.invokeLater(task);
		return task;
	}

	private static void done(FutureTask<Object> task) throws Exception {
		// Throws TimeoutException if a dialog is left unanswered for 20 seconds.
		task.get(20, TimeUnit.SECONDS);
	}

	/** The window's text fields: 0 the key of the image, 1 the computed hash. */
	private String field(int index) throws Exception {
		// A one-element array lets the lambda hand the text back to this thread.
		String[] text = new String[1];
		SwingUtilities.invokeAndWait(() ->
			text[0] = find(JTextField.class, gui.getComponents()).get(index).getText());
		return text[0];
	}

	/** Waits for a component of the type in a showing dialog. */
	private static <T extends Component> T showing(Class<T> type) throws Exception {
		// Polls up to 200 times at 50 ms, about ten seconds in all.
		for (int i = 0; i < 200; i++) {
			List<T> found = new ArrayList<>();
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing())
						found.addAll(find(type, w.getComponents()));
			});
			if (!found.isEmpty())
				return found.get(0);
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog with " + type.getSimpleName());
	}

	private static <T extends Component> List<T> find(Class<T> type, Component[] components) {
		List<T> found = new ArrayList<>();
		for (Component c : components) {
			// The search descends into a container only when the container itself is not taken, so
			// components nested inside a match are not collected.
			if (type.isInstance(c) && c.isShowing())
				found.add(type.cast(c));
			else if (c instanceof Container)
				found.addAll(find(type, ((Container) c).getComponents()));
		}
		return found;
	}
}
