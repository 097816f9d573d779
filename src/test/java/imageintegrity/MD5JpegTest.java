package imageintegrity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests the rules that storing and checking a key rest on, beyond what
 * the window shows.
 */
public class MD5JpegTest {

	@TempDir
	File dir;

	@Test
	public void writtenKeyReplacesCommentAndLeavesImageReadable() throws Exception {
		File file = new File(dir, "bild.jpg");
		String path = file.getPath();
		ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "jpg", file);
		MD5Jpeg jpeg = new MD5Jpeg(path);
		String key = jpeg.createDigest("geheim"), other = jpeg.createDigest("falsch");
		jpeg.setDigest(key, true);
		// false keeps the comment there, true replaces it
		jpeg.setDigest(other, false);
		assertEquals(key, new MD5Jpeg(path).getComment());
		new MD5Jpeg(path).setDigest(other, true);

		MD5Jpeg read = new MD5Jpeg(path);
		assertEquals(other, read.getComment());
		assertEquals(key, read.createDigest("geheim"));
		assertEquals(30, ImageIO.read(file).getWidth());
	}
}
