package apex10;

import apex8.a;

/**
 * Each draw operation comes in two forms: one taking packed-RGB IntBitmap sources, and an Indexed
 * one taking palette-based IndexedBitmap sources. The Lit forms also take a BumpMap.
 */
public interface Renderer
{
	public boolean isReady();

	public void begin();


	public void end();


	public void reset();


	public void drawIndexed(a ctx, IndexedBitmap deck);


	public void drawBitmap(a ctx, IntBitmap environment);


	public void drawTinted(a ctx, IntBitmap deck);


	public void drawIndexedTinted(a ctx, IndexedBitmap tinted);


	public void drawBlend(a ctx, IntBitmap i1, IntBitmap i2);


	public void drawIndexedBlend(a ctx, IndexedBitmap i1, IndexedBitmap i2);


	public void drawLit(a ctx, IntBitmap from, BumpMap lights);


	public void drawIndexedLit(a ctx, IndexedBitmap from, BumpMap lit);


	public void drawBlendLit(a ctx, IntBitmap i1, IntBitmap i2, BumpMap lights);


	public void drawIndexedBlendLit(a ctx, IndexedBitmap i1, IndexedBitmap i2, BumpMap lights);


	public void drawOverlay(a ctx, IntBitmap overlay);


	public void drawIndexedOverlay(a ctx, IndexedBitmap overlay);


	public void drawShadow(a ctx, IntBitmap shadow);


	public void clearScene(a ctx);


	public void finish(a ctx);


	public void drawMask(a ctx, IntBitmap mask);


	public void drawIndexedMask(a ctx, IndexedBitmap mask);


	public void drawGlow(a ctx, IntBitmap mask);


	public void drawIndexedGlow(a ctx, IndexedBitmap mask);


}
