/*
 * Builds a Swing window that loads a JPEG, shows it with its stored comment, and lets the user
 * either write a password-based MD5 digest into that comment or compare a freshly computed digest
 * with it. Every button and menu item goes through one actionPerformed dispatcher, keyed by action
 * command strings. The loaded IMD5Image is held in a field that several branches share. The check
 * and generate handlers use the password field and button that the opening dialog branch set up,
 * so a dialog must be opened before its confirm button can be used. The result of a check is shown
 * as a face image and a randomly chosen sound.
 */
package gui;

import imageintegrity.IMD5Image;
import imageintegrity.MD5Jpeg;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * Window for generating and checking MD5 hash values that are computed
 * from a JPEG image and a password and stored as the image's comment.
 * 
 * @see JFrame 
 * @see ActionListener
 */
public class MD5Gui extends JFrame
	implements ActionListener {
		
	/**
	 * Declaration of instance variables 
	 */
	private static final long serialVersionUID = -5261981244797199654L;
	private ShowPics picSmile;
	private ShowPics picJpg;
	private JTextField tkeyBild, tkeyInput;
	/**
	 * bcheck and bMD5generate are created once and added to each new dialog. Swing moves a
	 * component into its new container, so every dialog reuses the same button with the same
	 * listener.
	 */
	private JButton bTest, bInput, bExit, bMD5generate, bcheck;
	private JPanel pBild, pButtons, pTfields, pMsg;
	/**
	 * A new field is created each time a password dialog opens, and the confirm handlers read
	 * whichever one was created last.
	 */
	private JPasswordField pfield;
	/**
	 * Holds null until a file opens successfully, and is reset to null when opening fails. The
	 * test and insert branches check this before they open a dialog.
	 */
	private IMD5Image image;
	private static Clip clip;
	/**
	 * File names under sounds/good and sounds/bad; one of them is picked at random after each
	 * check.
	 */
	private static String[] soundGood =
		{ "dodawd.wav", "elephant_1.wav", "holabig.wav", "woohoo.wav", "kideeey.wav" };
	private static String[] soundBad =
		{ "babylau.wav", "boo.wav", "joker.wav", "yayaya.wav", "oops.wav" };

	/**
	 * Defines all necessary Graphical User Interface components
	 * and necessary configurations.
	 */
	public MD5Gui() {
		super("Gui Fenster");
		Container cp = getContentPane();
		// With a null layout, each panel is placed only by the setBounds calls below, in an 800 by
		// 600 frame: image at left, text fields at top right, buttons at bottom left, message at
		// bottom right.
		cp.setLayout(null);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setJMenuBar(createJMenuBar());
		image = null;

		bTest = new JButton("Prüfen");
		bInput = new JButton("Einfügen");
		bExit = new JButton("Beenden");

		pBild = new JPanel(new GridLayout(1, 1));
		pButtons = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 10));
		pMsg = new JPanel(new GridLayout(1, 1));
		pTfields = new JPanel(new FlowLayout(FlowLayout.CENTER, 15, 10));

		pBild.setBounds(5, 5, 400, 400);
		pBild.setBorder(new TitledBorder("Bild"));
		pTfields.setBounds(420, 5, 365, 200);
		pTfields.setBorder(new TitledBorder("Bilddaten"));
		pButtons.setBounds(5, 410, 400, 100);
		pButtons.setBorder(new TitledBorder("Buttons"));
		pMsg.setBounds(420, 210, 365, 300);
		pMsg.setBorder(new TitledBorder("Nachricht"));

		pButtons.add(bTest);
		pButtons.add(bInput);
		pButtons.add(bExit);
		pTfields.add(new JLabel("MD5 Bildschlüssel"));
		pTfields.add(tkeyBild = new JTextField(30));
		// Both fields are output only: tkeyBild shows the key read from the image, and tkeyInput
		// shows the digest just computed.
		tkeyBild.setEditable(false);
		pTfields.add(new JLabel("Berechneter MD5 Hashwert "));
		pTfields.add(tkeyInput = new JTextField(30));
		tkeyInput.setEditable(false);
		cp.add(pBild);
		cp.add(pTfields);
		cp.add(pButtons);
		cp.add(pMsg);
		// ShowPics scales images to the size of the panel passed in, so these components sit in
		// panels whose bounds are already set.
		pBild.add(picJpg = new ShowPics());
		pMsg.add(picSmile = new ShowPics());

		setSize(800, 600);
		setVisible(true);

		// The action command strings set here are the keys that actionPerformed matches on.
		bTest.addActionListener(this);
		bTest.setActionCommand("bt");
		bInput.addActionListener(this);
		bInput.setActionCommand("bin");
		bExit.addActionListener(this);
		bExit.setActionCommand("exit");
		bcheck = new JButton("MD5 prüfen");
		bMD5generate = new JButton("MD5 generieren");

		bcheck.addActionListener(this);
		bcheck.setActionCommand("chk");
		bMD5generate.addActionListener(this);
		bMD5generate.setActionCommand("MD5gen");
	}

	/**
	 * Creates JMenuS and JMenuItemS for this project.
	 * @return configured JMenuBar
	 */
	private JMenuBar createJMenuBar() {
		JMenuBar mbar = new JMenuBar();
		JMenu mDatei = new JMenu("Datei");
		mDatei.setMnemonic('D');
		JMenuItem itemOpen = new JMenuItem("Öffnen", 'f');
		itemOpen.addActionListener(this);
		itemOpen.setActionCommand("Open");
		mDatei.add(itemOpen);
		mDatei.addSeparator();
		JMenuItem itemEnd = new JMenuItem("Beenden", 'e');
		itemEnd.addActionListener(this);
		itemEnd.setActionCommand("close");
		mDatei.add(itemEnd);
		mbar.add(mDatei);
		return mbar;
	}

	public static void main(String[] args) {
		// The frame is built on the event dispatch thread, as Swing requires.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new MD5Gui();
			}
		});
	}

	/**
	 * Dispatches on the action command of the source; a command that matches no branch does
	 * nothing.
	 */
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (cmd == "Open") {
			JFileChooser fc = new JFileChooser();
			//only *.jpg and *.jpeg images are permitted
			fc.setFileFilter(new javax.swing.filechooser.FileFilter() {
				public boolean accept(File f) {
					if (f.isDirectory()
						|| f.getName().toLowerCase().endsWith(".jpeg")
						|| f.getName().toLowerCase().endsWith(".jpg"))
						return true;
					else
						return false;
				}
				public String getDescription() {
					return "*.jpeg;*.jpg";
				}
			});
			int returnVal = fc.showOpenDialog(null);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = fc.getSelectedFile();
				// This local shadows the field. If the MD5Jpeg constructor throws, the field is
				// overwritten with null instead of keeping the earlier image.
				IMD5Image image = null;
				picJpg.setImage(file, pBild);
				pBild.repaint();
				// retrieve HashFromImage as a hex String
				try {
					image = new MD5Jpeg(file.getAbsolutePath());
					String comment = image.getComment();
					// An MD5 digest in hex is 32 characters long, so any other comment, or none,
					// is treated as no stored hash.
					if (comment != null && comment.length() == 32){
						 tkeyBild.setText(comment);
					}
					else{
						tkeyBild.setText("Bild enthält keinen Hashwert");
					}
				}

				catch (IOException io) {
					JOptionPane.showMessageDialog(
						this,
						io.getMessage(),
						"Fehler",
						JOptionPane.ERROR_MESSAGE);
				}
				this.image = image;
				// Clears any digest computed for an earlier image.
				tkeyInput.setText("");
			}
		}else if (cmd == "close") {
				System.exit(0);
		} else if (cmd == "exit") {
				System.exit(0);
		} else if (cmd == "bt") {
				// check MD5Image validity - MD5Image instance "image" is null,
				// if no or incorrect image was chosen.
			if (image == null) {
				JOptionPane.showMessageDialog(
					this,
					"Kein Bild geladen",
					"Fehler",
					JOptionPane.ERROR_MESSAGE);
				return;
			}
			JDialog d1 = new JDialog();
			d1.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
			pfield = new JPasswordField(20);
			pfield.setEchoChar('*');
			d1.add(new JLabel("MD5Hash prüfen"));
			d1.add(bcheck);
			d1.add(new JLabel("Passwort: "));
			d1.add(pfield);

			d1.setLocation(200, 200);
			d1.pack();
			d1.setModal(true);
			// The dialog is modal, so this call blocks until the chk handler hides and disposes
			// it.
			d1.setVisible(true);
		} else if (cmd == "chk") {
			// The button sits in the dialog's content pane, and that pane's top-level ancestor is
			// the dialog. The dialog is closed at the end of this branch whether the check
			// succeeded or threw.
			JPanel parent = (JPanel) ((JButton) e.getSource()).getParent();
			// a MD5Digest is now calculated from the image and the
			// entered password and displayed on the screen
			try {
				String digest =
					image.createDigest(new String(pfield.getPassword()));
				tkeyInput.setText(digest);
				// The comparison uses the displayed text. An image without a 32-character comment
				// shows the placeholder message, so it never matches.
				if (digest.equals(tkeyBild.getText())){
					picSmile.setImage(new File("pics/e.jpg"), pMsg);
					try {
						// Math.random() lies in [0,1), so with five names the index runs from 0 to
						// 4; for example, 0.93 times 5 gives 4.65, which truncates to 4.
						int rand = (int) (Math.random() * soundGood.length);
						// Pan and gain are 0, so the sample plays at its recorded level. The call
						// returns only after the sound has finished.
						playSampleFile("sounds/good/" + soundGood[rand], 0f, 0f);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}	
				else{
					picSmile.setImage(new File("pics/m.jpg"), pMsg);
					try {
						int rand = (int) (Math.random() * soundBad.length);
						playSampleFile("sounds/bad/" + soundBad[rand], 0f, 0f);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}

			catch (IOException io) {
				JOptionPane.showMessageDialog(
					parent,
					io.getMessage(),
					"Fehler",
					JOptionPane.ERROR_MESSAGE);
			}

			// repaint only schedules painting, so the new face appears once this handler returns,
			// which is after the sound has played.
			pMsg.repaint();
			((JDialog) parent.getTopLevelAncestor()).setVisible(false);
			((JDialog) parent.getTopLevelAncestor()).dispose();
		} else if (cmd == "bin") {
			if (image == null) {
				JOptionPane.showMessageDialog(
					this,
					"Kein Bild geladen",
					"Fehler",
					JOptionPane.ERROR_MESSAGE);
				return;
			}
			JDialog d2 = new JDialog();
			d2.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
			pfield = new JPasswordField(20);
			pfield.setEchoChar('*');
			d2.add(new JLabel("MD5Hash berechnen"));
			d2.add(bMD5generate);
			d2.add(new JLabel("Passwort: "));
			d2.add(pfield);
			d2.setLocation(200, 200);
			d2.pack();
			d2.setModal(true);
			d2.setVisible(true);
		} else if (cmd == "MD5gen") {
			JPanel parent = (JPanel) ((JButton) e.getSource()).getParent();
			// the MD5Digest is generated from the image and the password
			// and stored as a Comment of same image.
			try {
				// Stays true when the image has no comment, so a first digest is written without
				// asking.
				boolean overwrite = true;
				String digest =
					image.createDigest(new String(pfield.getPassword()));
				String comment;
				if ((comment = image.getComment()) != null) {
					int choice =
						JOptionPane.showConfirmDialog(
							parent,
							"Vorhandenen Kommentar löschen?\n\n" + comment,
							"Kommentar löschen",
							JOptionPane.YES_NO_OPTION,
							JOptionPane.INFORMATION_MESSAGE);
					// Any answer other than Yes, including closing the dialog, keeps the existing
					// comment.
					if (choice != JOptionPane.YES_OPTION)
						overwrite = false;
				}
				
				if (overwrite) {
					// The written digest becomes the displayed image key, and the computed field
					// is cleared for the next check.
					image.setDigest(digest, true);
					tkeyBild.setText(digest);
					tkeyInput.setText("");
				}			
			}
			catch (IOException io) {
				JOptionPane.showMessageDialog(
					parent,
					io.getMessage(),
					"Fehler",
					JOptionPane.ERROR_MESSAGE);
			}
			((JDialog) parent.getTopLevelAncestor()).setVisible(false);
			((JDialog) parent.getTopLevelAncestor()).dispose();
		}
	}

	/**
	  * Plays an audio file and waits until it has finished.
	  *
	  * @param name path of the file to play.
	  * @param pan not used.
	  * @param gain master gain in decibels.
	  * @throws Exception if the file cannot be read or played.
	  */
	private static void playSampleFile(String name, float pan, float gain)
		throws Exception {
		AudioInputStream ais = AudioSystem.getAudioInputStream(new File(name));
		AudioFormat format = ais.getFormat();
		// Mu-law and A-law input is converted to signed big-endian PCM with twice the sample and
		// frame size. For example, 8-bit mono with 1-byte frames becomes 16-bit with 2-byte
		// frames.
		if (format.getEncoding() == AudioFormat.Encoding.ULAW
			|| format.getEncoding() == AudioFormat.Encoding.ALAW) {
			AudioFormat tmp = new AudioFormat(
				AudioFormat.Encoding.PCM_SIGNED,
				format.getSampleRate(),
				format.getSampleSizeInBits() * 2,
				format.getChannels(),
				format.getFrameSize() * 2,
				format.getFrameRate(),
				true);
			ais = AudioSystem.getAudioInputStream(tmp, ais);
			format = tmp;
		}
		// The requested buffer size is the frame count times the bytes per frame, which covers the
		// whole converted sample.
		DataLine.Info info = new DataLine.Info(
			Clip.class,
			format,
			(int) ais.getFrameLength() * format.getFrameSize());
		Clip clip;
		try {
			clip = (Clip) AudioSystem.getLine(info);
			clip.open(ais);
		} finally {
			// The stream is closed whether opening succeeds or fails; an open Clip already holds
			// its data in memory.
			ais.close();
		}
		// Gain 0 dB leaves the level unchanged; a line without a master gain control throws, the
		// clip is closed and the caller catches it.
		try {
			FloatControl gainControl =
				(FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN);
			gainControl.setValue(gain);
		} catch (IllegalArgumentException e) {
			clip.close();
			throw e;
		}
		clip.start();
		// Polls every 100 ms. The do-while sleeps at least once before isRunning is first checked,
		// which gives the clip time to start.
		do {
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
		} while (clip.isRunning());
		// Closing releases the audio line once playback has ended.
		clip.stop();
		clip.close();
	}
}
