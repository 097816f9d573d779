/*
 * Paints one image, scaled to the panel passed to setImage minus a 20-pixel margin and drawn one
 * pixel in from the corner. For example, a 400 by 400 panel gives a 380 by 380 image.
 */
package gui;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ShowPics extends JComponent {

	private static final long serialVersionUID = -3998681303875892256L;
	 private Image image;

	protected void paintComponent(Graphics g) { // method to paint
		if (image != null) {
			g.drawImage(image, 1, 1, this);
		}
	}
	
	public void setImage(File file, JPanel panel){
		MediaTracker mtracker = new MediaTracker(this);
		image = Toolkit.getDefaultToolkit().getImage(file.getAbsolutePath())
		.getScaledInstance(panel.getWidth() - 20, panel.getHeight() - 20,
				Image.SCALE_SMOOTH);
		mtracker.addImage(image, 0);
		try{		
			// Blocks until loading finishes so the first paint is complete; an interrupt ends the
			// wait early.
			mtracker.waitForAll();
		}
		catch(InterruptedException ie){}
	}
}
