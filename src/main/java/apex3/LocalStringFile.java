/*
 * Reads text lines from a local file through a DataInputStream; after one readLine call throws,
 * every later call returns null without touching the stream.
 */
package apex3;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class LocalStringFile {
	private DataInputStream stream;
	private boolean failed=false;
	
	public LocalStringFile(String fileName) throws IOException {
		// Open file
		FileInputStream fin;
		try {
			fin=new FileInputStream(fileName);
		} catch(FileNotFoundException e) {
			failed=true;
			throw e;
		}
		// Create input stream
		stream=new DataInputStream(fin);
	}
	
	public DataInputStream getStream() {
		// Return input stream
		return(stream);
	}
	
	public String readLine() throws IOException {
		if(failed)
			return(null);
		try {
			// This also yields null at end of file, so a null result alone does not show an
			// earlier failure.
			return(stream.readLine());
		} catch(IOException e) {
			failed=true;
			throw e;
		}
			
	}
}
