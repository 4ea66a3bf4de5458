/*
 * Tests how StringFile and BinFile fetch data through the applet's host. A file found only under
 * the document base, not the code base, must still be read. A binary file whose stream yields at
 * most 10 bytes per call must be consumed whole.
 */
package apex3;

import static org.junit.Assert.assertEquals;

import host.AppletHost;

import java.applet.Applet;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileLoadingTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Overrides getDocumentBase so that the code base and document base can point at different
	 * folders.
	 */
	private static Applet applet(URL codeBase, final URL documentBase)
	{
		Applet applet = new Applet();
		applet.setStub(new AppletHost(codeBase)
		{
			public URL getDocumentBase() { return documentBase; }
		});
		return applet;
	}

	@Test
	public void aFileOnlyBesideTheDocumentIsRead() throws Exception
	{
		File code = folder.newFolder("code");
		File docs = folder.newFolder("docs");
		// The file exists only in docs, so the expected line can come only from the document base.
		Files.write(new File(docs, "mesh.txt").toPath(), "3 3 1\n".getBytes("US-ASCII"));

		StringFile file = new StringFile(applet(code.toURI().toURL(), docs.toURI().toURL()), "mesh.txt");
		assertEquals("3 3 1", file.readLine());
	}

	@Test
	public void aBinFileArrivingInPiecesIsReadWhole() throws Exception
	{
		final byte[] bytes = new byte[100];
		// hands out at most 10 bytes at a time, as a slow connection does
		final InputStream served = new ByteArrayInputStream(bytes)
		{
			public synchronized int read(byte[] b, int off, int len) { return super.read(b, off, Math.min(len, 10)); }
			public synchronized int available() { return Math.min(super.available(), 10); }
		};
		// A custom stream handler serves the throttled stream for any path, with no network. It
		// reports the full 100-byte length, so the loader knows how much to expect.
		URL base = new URL(null, "net://host/", new URLStreamHandler()
		{
			protected URLConnection openConnection(URL url)
			{
				return new URLConnection(url)
				{
					public void connect() {}
					public InputStream getInputStream() { return served; }
					public int getContentLength() { return bytes.length; }
				};
			}
		});

		new BinFile(applet(base, base), "data.bin");
		// available() reaches 0 only once the underlying stream is exhausted. So BinFile must keep
		// reading past short reads until all 100 bytes are in.
		assertEquals(0, served.available()); // all 100 bytes were read
	}
}
