package apex10;

import apex8.Face;

/**
 * Each draw operation comes in two forms: one taking packed-RGB IntBitmap sources, and an Indexed
 * one taking palette-based IndexedBitmap sources. The Lit forms also take a BumpMap.
 */
public interface d
{
	public boolean g();

	public void U();


	public void Z();


	public void X();


	public void V(Face ctx, IndexedBitmap deck);


	public void P(Face ctx, IntBitmap environment);


	public void b(Face ctx, IntBitmap deck);


	public void h(Face ctx, IndexedBitmap tinted);


	public void c(Face ctx, IntBitmap i1, IntBitmap i2);


	public void R(Face ctx, IndexedBitmap i1, IndexedBitmap i2);


	public void l(Face ctx, IntBitmap from, BumpMap lights);


	public void j(Face ctx, IndexedBitmap from, BumpMap lit);


	public void S(Face ctx, IntBitmap i1, IntBitmap i2, BumpMap lights);


	public void a(Face ctx, IndexedBitmap i1, IndexedBitmap i2, BumpMap lights);


	public void T(Face ctx, IntBitmap overlay);


	public void Y(Face ctx, IndexedBitmap overlay);


	public void W(Face ctx, IntBitmap shadow);


	public void Q(Face ctx);


	public void e(Face ctx);


	public void d(Face ctx, IntBitmap mask);


	public void i(Face ctx, IndexedBitmap mask);


	public void f(Face ctx, IntBitmap mask);


	public void k(Face ctx, IndexedBitmap mask);


}
