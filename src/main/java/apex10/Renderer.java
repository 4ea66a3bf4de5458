/*
 * Declares the operations of a face renderer: begin, end and reset, plus draw calls that each take
 * a Face and possibly textures. Most textured calls come in an IntBitmap form and an IndexedBitmap
 * form, though drawPerspective takes only an IntBitmap. Lit calls also take a BumpMap, and blend
 * calls take a second texture of the same kind.
 */
package apex10;

import apex8.Face;

public interface Renderer
{
	public boolean drawsFrontToBack();

	public void begin();


	public void end();


	public void reset();


	public void drawIndexed(Face face, IndexedBitmap texture);


	public void drawBitmap(Face face, IntBitmap texture);


	public void drawTinted(Face face, IntBitmap texture);


	public void drawIndexedTinted(Face face, IndexedBitmap texture);


	public void drawBlend(Face face, IntBitmap texture, IntBitmap texture2);


	public void drawIndexedBlend(Face face, IndexedBitmap texture, IndexedBitmap texture2);


	/**
	 * The BumpMap here is the brightness-difference offset table built from an image.
	 */
	public void drawLit(Face face, IntBitmap texture, BumpMap bumps);


	public void drawIndexedLit(Face face, IndexedBitmap texture, BumpMap bumps);


	public void drawBlendLit(Face face, IntBitmap texture, IntBitmap texture2, BumpMap bumps);


	public void drawIndexedBlendLit(Face face, IndexedBitmap texture, IndexedBitmap texture2, BumpMap bumps);


	public void drawPerspectiveTinted(Face face, IntBitmap texture);


	public void drawIndexedPerspectiveTinted(Face face, IndexedBitmap texture);


	public void drawPerspective(Face face, IntBitmap texture);


	public void drawFlat(Face face);


	public void drawGouraud(Face face);


	public void drawTranslucent(Face face, IntBitmap texture);


	public void drawIndexedTranslucent(Face face, IndexedBitmap texture);


	public void drawGlow(Face face, IntBitmap texture);


	public void drawIndexedGlow(Face face, IndexedBitmap texture);


}
