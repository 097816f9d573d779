package imageintegrity;

import java.io.IOException;

/**
 * An image that is protected by an MD5 hash value, computed from the image
 * and a password and stored as the image's comment.
 */
public interface IMD5Image {

	/**
	 * @return the image's comment as text, null if it has none
	 */
	String getComment();

	/**
	 * Computes the MD5 hash value of the image without its comment, followed
	 * by the password.
	 * @param password password to add to the image
	 * @return the hash value as 32 lower-case hex digits
	 * @throws IOException if the hash value cannot be computed
	 */
	String createDigest(String password) throws IOException;

	/**
	 * Stores the hash value in the image file as its comment.
	 * @param digest hash value to store
	 * @param overwrite whether an existing comment is replaced
	 * @throws IOException if the image file cannot be written
	 */
	void setDigest(String digest, boolean overwrite) throws IOException;
}
