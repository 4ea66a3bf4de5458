package apex3;

import java.applet.Applet;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Opens and reads Strings from a file.
 * <p>
 * Searches for file in both codebase and document base.
 * <p>
 * Sets a boolean flag variable on error.
 *
 */

public class StringFile {
	private DataInputStream stream;
	private boolean failed=false;
	
	/**
	 * Resolves fileName against the codebase first, then the document base.
	 */
	public StringFile(Applet applet, String fileName) throws IOException {
		// Open file
		URL url;
		try {
			// Falls back when this URL is malformed, or when the file cannot be read from it.
			url=new URL( applet.getCodeBase(), fileName);
		} catch(MalformedURLException e) {
			// Try document base
			try {
				url=new URL( applet.getDocumentBase(), fileName);
			} catch(MalformedURLException f) {
				failed=true;
	            System.out.println("StringFile: File \""+fileName+" could not be found in neither"+
						"DocumentBase nor CodeBase!");
				throw new IOException("StringFile: Couldn't open file " +fileName);
			}
		}

		URLConnection connect;
		InputStream in;
		try {
			connect=url.openConnection();
		} catch(IOException e) {
			failed=true;
			throw e;
		}

		try {
			in=connect.getInputStream();
		} catch(IOException e) {
			// Try document base
			try {
				in=new URL( applet.getDocumentBase(), fileName).openStream();
			} catch(IOException f) {
				failed=true;
				throw e;
			}
		}

		// Create input stream
		stream=new DataInputStream(in);
	}
	
	public DataInputStream getStream() {
		// Return input stream
		return(stream);
	}
	
	public String readLine() throws IOException {
		// After any earlier failure this returns null, as at end of file.
		if(failed)
			return(null);
		try {
			// Each byte becomes one char, so only single-byte text reads correctly.
			return(stream.readLine());
		} catch(IOException e) {
			failed=true;
			throw e;
		}
			
	}
}
