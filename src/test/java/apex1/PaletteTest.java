/*
 * Checks that Palette reports a missing palette file as IOException and finds indices for
 * components above 127.
 */
package apex1;

import static org.junit.Assert.assertEquals;

import apex.TestHost;

import java.io.IOException;

import org.junit.Test;

public class PaletteTest
{
	@Test(expected = IOException.class)
	public void aMissingPaletteFileIsReported() throws IOException
	{
		new Palette(TestHost.applet(PaletteTest.class), "no-such-palette.pal");
	}

	@Test
	public void componentsAbove127AreFound() throws Exception
	{
		Palette grey = new Palette(0x000000, 0xFFFFFF); // entry i is (i, i, i)
		// (byte)200 is -56, so the index is expected back as a signed byte.
		assertEquals((byte)200, grey.getPaletteIndex(200, 200, 200));
	}
}
