package imageintegrity;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A JPEG image whose MD5 hash value is stored in its comment (COM segment).
 * The hash value is computed over the file's bytes without the comment
 * segments, so a stored hash value can be checked again.
 * 
 * @see IMD5Image
 */
public class MD5Jpeg implements IMD5Image {

	private static final int COM = 0xFE;
	private static final int SOS = 0xDA;
	private static final int EOI = 0xD9;

	private String path;
	private byte[] image;	// the file's bytes without comment segments
	private int insertAt;	// end of the APPn segments after the start marker
	private String comment;

	/**
	 * Reads a JPEG image file.
	 * @param path path of the image file
	 * @throws IOException if the file cannot be read or is not a JPEG image
	 */
	public MD5Jpeg(String path) throws IOException {
		this.path = path;
		File file = new File(path);
		byte[] data = new byte[(int) file.length()];
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			in.readFully(data);
		}
		if (data.length < 2 || (data[0] & 0xFF) != 0xFF || (data[1] & 0xFF) != 0xD8)
			throw new IOException("Die Datei " + path + " ist kein JPEG-Bild.");

		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
		out.write(data, 0, 2);
		insertAt = 2;
		boolean header = true;
		int pos = 2;
		// segments up to the start of scan; what follows is taken as it is
		while (pos + 3 < data.length && (data[pos] & 0xFF) == 0xFF) {
			int marker = data[pos + 1] & 0xFF;
			if (marker == SOS || marker == EOI)
				break;
			int end = pos + 2 + ((data[pos + 2] & 0xFF) << 8 | data[pos + 3] & 0xFF);
			if (end > data.length)
				throw new IOException("Die Datei " + path + " ist beschädigt.");
			if (marker == COM) {
				if (comment == null)
					comment = new String(data, pos + 4, end - pos - 4, "ISO-8859-1");
			} else {
				out.write(data, pos, end - pos);
				header = header && marker >= 0xE0 && marker <= 0xEF;
				if (header)
					insertAt = out.size();
			}
			pos = end;
		}
		out.write(data, pos, data.length - pos);
		image = out.toByteArray();
	}

	public String getComment() {
		return comment;
	}

	public String createDigest(String password) throws IOException {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(image);
			StringBuilder hex = new StringBuilder();
			for (byte b : md.digest(password.getBytes("UTF-8")))
				hex.append(String.format("%02x", b & 0xFF));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e.getMessage());
		}
	}

	public void setDigest(String digest, boolean overwrite) throws IOException {
		if (comment != null && !overwrite)
			return;
		byte[] text = digest.getBytes("ISO-8859-1");
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(image, 0, insertAt);
			out.write(new byte[] { (byte) 0xFF, (byte) COM,
				(byte) ((text.length + 2) >> 8), (byte) (text.length + 2) });
			out.write(text);
			out.write(image, insertAt, image.length - insertAt);
		}
		comment = digest;
	}
}
