package com.weldazo.apis.utils;

import com.weldazo.LicenceManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/**
 * Reads a stream fully into memory so its bytes can be replayed any number of times through
 * toInputStream.
 */
public class CopyInputStream {

	public InputStream input;
	public ByteArrayOutputStream buffer;

	private static final String BASE_URL = "https://api.provider.example/advancedmaps/v1/";

	public CopyInputStream() {}

	/**
	 * Returns the base URL with the REST API key appended. The system property weldazo.api.url,
	 * when set, replaces BASE_URL.
	 */
	public static String getBaseUrl(){
		// The REST key becomes a path segment. For example, a key "k" gives ".../v1/k/".
		return System.getProperty("weldazo.api.url", BASE_URL)+LicenceManager.getInstance().getRestAPIKey()+"/";
	}

	/**
	 * An IOException is rethrown as an UncheckedIOException, so a stream cut off mid-read never
	 * passes for a whole copy.
	 */
	public CopyInputStream(InputStream input) {
		this.input = input;
		try {
			copy();
		} catch (IOException e) {
			System.out.println("IOException in CopyInputStream");
			System.out.println(e.toString());
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Each call returns an independent stream over a fresh array. copy() must have run first,
	 * because the no-argument constructor leaves buffer null.
	 */
	public ByteArrayInputStream toInputStream() {
		return new ByteArrayInputStream(buffer.toByteArray());
	}

	/**
	 * Replaces any earlier buffer, reads to end of stream and returns the byte count. For example,
	 * 600 bytes arrive as reads of 256, 256 and 88.
	 */
	public final int copy() throws IOException {
		buffer = new ByteArrayOutputStream();
		int nRead = 0;
		int nGot = 0;
		byte[] data = new byte[256];

		while (-1 != (nGot = input.read(data))) {
			nRead += nGot;
			buffer.write(data, 0, nGot);
		}

		buffer.flush();
		return nRead;
	}

}
