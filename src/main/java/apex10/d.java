package apex10;

import apex8.a;

/**
 * Each draw operation comes in two forms: one taking packed-RGB ec sources, and an Indexed
 * one taking palette-based h sources. The Lit forms also take a zc.
 */
public interface d
{
	public boolean g();

	public void U();


	public void Z();


	public void X();


	public void V(a ctx, h deck);


	public void P(a ctx, ec environment);


	public void b(a ctx, ec deck);


	public void h(a ctx, h tinted);


	public void c(a ctx, ec i1, ec i2);


	public void R(a ctx, h i1, h i2);


	public void l(a ctx, ec from, zc lights);


	public void j(a ctx, h from, zc lit);


	public void S(a ctx, ec i1, ec i2, zc lights);


	public void a(a ctx, h i1, h i2, zc lights);


	public void T(a ctx, ec overlay);


	public void Y(a ctx, h overlay);


	public void W(a ctx, ec shadow);


	public void Q(a ctx);


	public void e(a ctx);


	public void d(a ctx, ec mask);


	public void i(a ctx, h mask);


	public void f(a ctx, ec mask);


	public void k(a ctx, h mask);


}
