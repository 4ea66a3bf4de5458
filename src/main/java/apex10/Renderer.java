package apex10;

import apex8.Face;

/**
 * Each draw operation comes in two forms: one taking packed-RGB IntBitmap sources, and an Indexed
 * one taking palette-based IndexedBitmap sources. The Lit forms also take a BumpMap.
 */
public interface Renderer
{
	public boolean drawsFrontToBack();

	public void begin();


	public void end();


	public void reset();


	public void drawIndexed(Face ctx, IndexedBitmap deck);


	public void drawBitmap(Face ctx, IntBitmap environment);


	public void drawTinted(Face ctx, IntBitmap deck);


	public void drawIndexedTinted(Face ctx, IndexedBitmap tinted);


	public void drawBlend(Face ctx, IntBitmap i1, IntBitmap i2);


	public void drawIndexedBlend(Face ctx, IndexedBitmap i1, IndexedBitmap i2);


	public void drawLit(Face ctx, IntBitmap from, BumpMap lights);


	public void drawIndexedLit(Face ctx, IndexedBitmap from, BumpMap lit);


	public void drawBlendLit(Face ctx, IntBitmap i1, IntBitmap i2, BumpMap lights);


	public void drawIndexedBlendLit(Face ctx, IndexedBitmap i1, IndexedBitmap i2, BumpMap lights);


	public void drawPerspectiveTinted(Face ctx, IntBitmap overlay);


	public void drawIndexedPerspectiveTinted(Face ctx, IndexedBitmap overlay);


	public void drawPerspective(Face ctx, IntBitmap shadow);


	public void drawFlat(Face ctx);


	public void drawGouraud(Face ctx);


	public void drawTranslucent(Face ctx, IntBitmap mask);


	public void drawIndexedTranslucent(Face ctx, IndexedBitmap mask);


	public void drawGlow(Face ctx, IntBitmap mask);


	public void drawIndexedGlow(Face ctx, IndexedBitmap mask);


}
