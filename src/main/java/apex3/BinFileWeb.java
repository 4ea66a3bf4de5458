package apex3;

import java.applet.Applet;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Opens and reads a binary file from the web.
 *
 */

public class BinFileWeb
{
	private DataInputStream stream;
	private boolean failed;
	private int size;
	private byte[] data;

	// ##########################################
	// Constructors
	// ##########################################

	public BinFileWeb() {
		// Do nothing
	}

	/**
	 * Only opens the stream; unlike BinFile, nothing is read here.
	 */
	public BinFileWeb (Applet applet, String fileName) throws IOException
	{
		failed=false;

		// Open file
		URL url;
		try {
			// The document base is tried when this URL is malformed or the file is absent there.
			url=new URL( applet.getCodeBase(), fileName);
		} catch(MalformedURLException e) {
			// Try document base
			try {
				url=new URL( applet.getDocumentBase(), fileName);
			} catch(MalformedURLException f) {
				failed=true;
	            		System.out.println("BinFileWeb: File \""+fileName+" could not be found in neither"+
						"DocumentBase nor CodeBase!");
				// Wrapped so callers handle a single IOException type.
				throw new IOException("BinFileWeb: Couldn't open file " +fileName);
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
			// A missing resource is reported here, on connecting, and the document base is tried.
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
	// Public methods
	// ##########################################

	
	public DataInputStream getStream()
	{
		// Return input stream
		return(stream);
	}
	
	
	// ##########################################
	// Set methods
	// ##########################################

	public void open (Applet applet, String fileName) throws IOException
	{
		// Clears the error flag and replaces the current stream with a new one.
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
	            		System.out.println("BinFileWeb: File \""+fileName+" could not be found in neither"+
						"DocumentBase nor CodeBase!");
				throw new IOException("BinFileWeb: Couldn't open file " +fileName);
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



	// ##########################################
	// Private methods
	// ##########################################

	private void readData() throws IOException
	{
		// Allocate data
		try{
			// available() counts bytes readable without blocking, which over a network can be
			// fewer than the whole file; zero gives an empty array.
			size=stream.available();
		} catch(IOException e) {
			throw e;
		}

		data=new byte[size];

		// Read all data
		int readCount;
		try {
			readCount=stream.read(data);
		} catch(IOException e) {
			throw e;
		}

		// A single read may return fewer bytes than asked, or -1 at end of stream; either throws.
		if (readCount != size)
		{
			System.out.println("BinFileWeb.readData(): Didn't get all data from file.");
			System.out.println(" Got "+readCount+" bytes.");
			throw new IOException();
		}
	}
}
