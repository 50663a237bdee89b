/*
 * Computes hashes of strings and files: a polynomial int hash, and hex digests built with
 * MessageDigest. hexDigest and fileDigest both pad the digest to twice its byte length, so leading
 * zero bytes survive. md5 and md5File are MD5 shortcuts over them. On failure hexDigest returns ""
 * and fileDigest returns "digesterror".
 */
package app.cloud;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import com.bd.android.shared.BDUtils;

public class Hashing {
	public static int stringHash(String s) {
		int h = 0;
		for (int i = 0; i < s.length(); i++) {
			// (h << 5) - h equals h * 31, so this is h = 31 * h + c, and int overflow wraps. For
			// "ab", h becomes 97, then 97 * 31 + 98 = 3105. An empty string gives 0.
			h = s.charAt(i) + ((h << 5) - h);
		}

		return h;
	}

	public static String hexDigest(String algorithm, String subject, boolean hexUpper) {
		try {
			MessageDigest md = MessageDigest.getInstance(algorithm);
			md.update(subject.getBytes("UTF-8"));
			int digestLength = md.getDigestLength();
			int chars = 2*digestLength;
			byte[] digest = md.digest();
			// Signum 1 keeps the value non-negative, so the format never prints a minus sign.
			// Padding to chars keeps MD5 output at 32 characters.
			BigInteger bi = new BigInteger(1, digest);
			String hex = String.format("%0"+chars+"x", bi);
			if (hexUpper) {
				hex = hex.toUpperCase(Locale.ENGLISH);
			}
			return hex;
		} catch (NoSuchAlgorithmException|UnsupportedEncodingException e) {
			BDUtils.logError("BdCloudWrapper", "Error make_hash in BDHashing for Alghoritm: " + algorithm + " error: " + Log.getStackTraceString(e));
		}
		return "";
	}

	private static String fileDigest(String algorithm, String file) {
		InputStream in = null;
		try {
			MessageDigest md = MessageDigest.getInstance(algorithm);
			File f = new File(file);
			in = new FileInputStream(f);
			byte [] buffer = new byte[4096];
			int count;
			// Reads in 4096-byte chunks and feeds only the bytes actually read into the digest.
			while ((count = in.read(buffer)) > 0) {
				md.update(buffer,0,count);
			}
			return String.format("%0"+2*md.getDigestLength()+"x",new BigInteger(1,md.digest()));
		}
		catch (NoSuchAlgorithmException | IOException ex) {
			BDUtils.logError("BdCloudWrapper", "Error file_digest in BDHashing for Alghoritm: " + algorithm + " error: " + ex.toString());
		}
		finally {
			// in stays null when the file cannot be opened, so close runs only on an opened
			// stream.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					BDUtils.logError("BdCloudWrapper", "IOException: " + Log.getStackTraceString(e));
				}
			}
		}
		return "digesterror";
	}

	public static String md5(String subject) {
		return hexDigest("MD5", subject, false);
	}

	public static String md5File(String fileName) {
		return fileDigest("MD5", fileName);
	}
}
