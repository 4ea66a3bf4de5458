package apex3;

import java.applet.Applet;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Opens and reads a binary file
 * <p>
 * Searches for file in both codebase and document base.
 *
 */

public class BinFile {
	private DataInputStream stream;
	private boolean failed=false;
	
	private int size;
	private byte[] data;

	// ##########################################
	// Constructors
	// ##########################################
	
	public BinFile() {
		// Do nothing
	}
	
	/**
	 * Reads the whole file immediately and closes the stream, so a short read makes construction
	 * throw; open() only opens a stream and leaves data as it was.
	 */
	public BinFile(Applet applet, String fileName) throws IOException {
		failed=false;
		
		// Open file
		URL url;
		try {
			url=new URL( applet.getCodeBase(), fileName);
		} catch(MalformedURLException e) {
			// Try document base
			try {
				url=new URL( applet.getDocumentBase(), fileName);
			} catch(MalformedURLException f) {
				failed=true;
	            		System.out.println("BinFile: File \""+fileName+" could not be found in neither"+
						"DocumentBase nor CodeBase!");
				throw new IOException("BinFile: Couldn't open file " +fileName);
			}
		}
		
		// Open URL connection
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
				connect=new URL( applet.getDocumentBase(), fileName).openConnection();
				in=connect.getInputStream();
			} catch(IOException f) {
				failed=true;
				throw e;
			}
		}

		// Create input stream
		stream=new DataInputStream(in);
		
		// Read data
		try {
			readData(connect.getContentLength());
		} finally {
			stream.close();
		}
	}
	
	// ##########################################
	// Public methods
	// ##########################################

	public DataInputStream getStream() {
		// Return input stream
		return(stream);
	}

	
	// ##########################################
	// Set methods
	// ##########################################
	
	public void open (Applet applet, String fileName) throws IOException
	{
		failed=false;

		// Open file
		URL url;
		try {
			// The document base is used when this URL is malformed or the file cannot be read from it.
			url=new URL( applet.getCodeBase(), fileName);
		} catch(MalformedURLException e) {
			// Try document base
			try {
				url=new URL( applet.getDocumentBase(), fileName);
			} catch(MalformedURLException f) {
				failed=true;
	            		System.out.println("BinFile: File \""+fileName+" could not be found in neither"+
						"DocumentBase nor CodeBase!");
				throw new IOException("BinFile: Couldn't open file " +fileName);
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
			// A missing resource surfaces here as an IOException, and the document base is tried.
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
	
	

	// ##########################################
	// Private methods
	// ##########################################

	private void readData(int length) throws IOException {
		// Allocate data: length is the file length the connection reports.
		size=length;
		data=new byte[size];
		
		// Read all data, however many reads it takes to arrive
		int readCount=0, n;
		try {
			while (readCount<size && (n=stream.read(data, readCount, size-readCount)) != -1)
				readCount+=n;
		} catch(IOException e) {
			throw e;
		}
		
		// Any shortfall, including -1 at end of stream, throws rather than leaving data partly
		// filled.
		if (readCount != size) {
			System.out.println("BinFile.readData(): Didn't get all data from file.");
			System.out.println(" Got "+readCount+" bytes.");
			throw new IOException();
		}
	}
	
}
