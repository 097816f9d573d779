/*
 * Paints one image, scaled once to a fixed 400 by 400 pixels and drawn one pixel in from the
 * top-left corner. setImage blocks until the image has fully loaded, so the next paint has its
 * pixel data.
 */
package gui;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.File;

import javax.swing.JComponent;

public class ShowComp extends JComponent {

	private static final long serialVersionUID = -3998681303875892256L;
	 private Image image;

	protected void paintComponent(Graphics g) { // method to paint
		if (image != null) {
			g.drawImage(image, 1, 1, this);
		}
	}
	
	public void setImage(File file){
		MediaTracker mtracker = new MediaTracker(this);
		image = Toolkit.getDefaultToolkit().getImage(file.getAbsolutePath())
		.getScaledInstance(400, 400, Image.SCALE_SMOOTH);
		mtracker.addImage(image, 0);
		try{		
			mtracker.waitForAll();
		}
		catch(InterruptedException ie){}
	}
}
