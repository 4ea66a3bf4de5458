/*
 * Every triangle method takes the same path: setupTriangle puts the face's first three vertices
 * into the static top, mid and bot, and the method works out edge gradients into more statics.
 * Where attributes are interpolated, it also works out per-pixel gradients. It then walks the rows
 * from top to bot and passes each row's pixel range to a private span routine that reads those
 * statics. Spans either overwrite pixels, or write only unclaimed pixels and claim them in skip,
 * or pass each unclaimed run to spanDrawer without writing. The point methods write one pixel by
 * offset, and the Behind variants test skip first.
 */
package apex10;

import apex8.Face;
import apex8.Vertex;
import apex8.VertexData;

/**
 * Fills triangles and single pixels into the target's int pixel array, with colours packed red,
 * green, blue from the high byte down. All per-triangle scratch is static, so triangles must be
 * drawn one at a time across all instances. Some spans ignore the shared skip array and overwrite
 * pixels. Others draw only where its entry is zero and then mark what they drew.
 */
public class DirectTriangleRenderer implements Renderer {
	/**
	 * Keeps the target's pixel and skip arrays by reference, so every write lands in them
	 * directly. rowValues holds one entry per column.
	 */
	public DirectTriangleRenderer(PixelBuffer target, int drawerWidth, int drawerHeight) {
		owner = target;
		// width is the row stride for every offset built here. A pixel at (x, y) is always
		// pixels[y * width + x], both in the fills and in the point methods.
		width = target.bitmap.width;
		// pixels and skip hold the target's own arrays, not copies. What the spans write is seen
		// by the target at once, and skip entries written by one triangle are still there for the
		// next.
		pixels = target.pixels;
		skip = target.aux;
		// rowValues is scratch for the Gouraud fills. Each shaded triangle overwrites it from
		// index 0, so its contents always belong to the last shaded triangle drawn.
		rowValues = new int[width];
		// The queue is sized from drawerWidth and drawerHeight. The masked spans pass it pixel
		// offsets built with this renderer's width, so both must use the same layout for the
		// offsets to line up.
		if (spanDrawer == null) {
			spanDrawer = new RenderQueue(drawerWidth, drawerHeight);
		}
	}

	/**
	 * Fixed answer for this renderer. Whatever order callers use, the plain fills overwrite, and
	 * the skip-marking fills keep whichever pixel was claimed first.
	 */
	@Override
	public boolean drawsFrontToBack() {
		return false;
	}

	/**
	 * Empty. Nothing in this class clears skip, so marks from earlier triangles stay in effect for
	 * every later skip-reading span on the same buffer.
	 */
	@Override
	public void begin() {
	}

	/**
	 * Empty as well. Each fill rebuilds the static scratch it reads, apart from the gradients of
	 * zero-height edges, so nothing is kept to reset.
	 */
	@Override
	public void reset() {
	}

	/**
	 * Empty and final, so subclasses cannot attach an end-of-frame step through this method.
	 */
	public final void end() {
	}

	// Orders the vertices (and their attributes) by y, then by x.
	private void setupTriangle(Face triangle) {
		// Only entries 0 to 2 of vertices and vertexData are read. A face with more vertices is
		// drawn as the triangle of its first three.
		top = triangle.vertices[0];
		mid = triangle.vertices[1];
		bot = triangle.vertices[2];
		topAttr = triangle.vertexData[0];
		midAttr = triangle.vertexData[1];
		botAttr = triangle.vertexData[2];
		// Three compare-and-swaps: the first two leave the smallest vertex in top, and the third
		// orders mid and bot. Vertices equal in both y and x are left in the given order. Each
		// attribute swap mirrors its vertex swap, so every attribute stays with its vertex.
		if ((mid.screenY <= top.screenY)
				&& ((mid.screenY < top.screenY) || (mid.screenX < top.screenX))) {
			// tmpVertex and tmpAttr are static swap slots. This is one more piece of shared state
			// that makes overlapping triangle calls on different instances interfere.
			tmpVertex = top;
			top = mid;
			mid = tmpVertex;
			tmpAttr = topAttr;
			topAttr = midAttr;
			midAttr = tmpAttr;
		}
		if ((bot.screenY <= top.screenY)
				&& ((bot.screenY < top.screenY) || (bot.screenX < top.screenX))) {
			tmpVertex = top;
			top = bot;
			bot = tmpVertex;
			tmpAttr = topAttr;
			topAttr = botAttr;
			botAttr = tmpAttr;
		}
		if ((bot.screenY <= mid.screenY)
				&& ((bot.screenY < mid.screenY) || (bot.screenX < mid.screenX))) {
			tmpVertex = mid;
			mid = bot;
			bot = tmpVertex;
			tmpAttr = midAttr;
			midAttr = botAttr;
			botAttr = tmpAttr;
		}
	}

	/**
	 * Affine textured fill that ignores skip. The steps here (sorting, edge gradients, widest
	 * span, two passes) are shared by every fill method below.
	 */
	public void drawIndexed(Face triangle, IndexedBitmap texture) {
		setupTriangle(triangle);
		// After sorting, top has the least y and mid's y is at most bot's, so all three heights
		// are zero or positive. The edge gradients below therefore always step downward.
		dyTopMid = (mid.screenY - top.screenY);
		dyTopBot = (bot.screenY - top.screenY);
		dyMidBot = (bot.screenY - mid.screenY);
		// An edge of zero height keeps the gradients an earlier triangle stored. They are only
		// added after a row has been drawn, so no drawn row depends on them.
		if (dyTopMid != 0.0F) {
			// invDy is a shared scratch reciprocal. One division per edge serves x, u and v, and
			// the same field is reused later for the span width.
			invDy = (1.0F / dyTopMid);
			// dxTopMid is x change per row. With top at (10, 0) and mid at (30, 10) it is 20 / 10
			// = 2.0, so the top-to-mid edge moves two pixels right on each row.
			dxTopMid = ((mid.screenX - top.screenX) * invDy);
			duTopMid = ((midAttr.u - topAttr.u) * invDy);
			dvTopMid = ((midAttr.v - topAttr.v) * invDy);
		}
		if (dyTopBot != 0.0F) {
			invDy = (1.0F / dyTopBot);
			dxTopBot = ((bot.screenX - top.screenX) * invDy);
			duTopBot = ((botAttr.u - topAttr.u) * invDy);
			dvTopBot = ((botAttr.v - topAttr.v) * invDy);
		}
		if (dyMidBot != 0.0F) {
			invDy = (1.0F / dyMidBot);
			dxMidBot = ((bot.screenX - mid.screenX) * invDy);
			duMidBot = ((botAttr.u - midAttr.u) * invDy);
			dvMidBot = ((botAttr.v - midAttr.v) * invDy);
		}
		// These are x, u and v on the long top-to-bottom edge at mid's row. Their difference from
		// mid gives the widest span, and the constant per-pixel gradients are taken from that
		// span.
		xMid = (dyTopMid * dxTopBot + top.screenX);
		uMid = (dyTopMid * duTopBot + topAttr.u);
		vMid = (dyTopMid * dvTopBot + topAttr.v);
		// The sign of spanWidth tells which side mid is on. It is negative when mid lies right of
		// the long edge, and positive when mid lies left of it.
		spanWidth = (xMid - mid.screenX);
		// A zero width means mid lies on the long edge, so the triangle has no area at its widest
		// row and nothing is drawn. The check also keeps the divide below away from zero.
		if (spanWidth == 0.0F) {
			return;
		}
		// Widening by one pixel away from zero keeps the per-pixel gradients bounded when the span
		// is only a fraction of a pixel wide. For example, 0.25 becomes 1.25 and -6 becomes -7.
		if (spanWidth < 0.0F) {
			// The widened value stays in spanWidth. The Gouraud fills later read it through
			// gradCount, so their table length is the widened width truncated.
			spanWidth -= 1.0F;
		} else {
			spanWidth += 1.0F;
		}
		// From here invDy is 1 over the widened width. With uMid 40, mid's u 10 and a width of 30
		// widened to 31, dudx is 30 / 31, about 0.97 texels per pixel.
		invDy = (1.0F / spanWidth);
		// The long edge is sampled at mid's row and compared with mid itself. When spanWidth is
		// negative, the difference is flipped, so dudx always runs from left to right across the
		// span.
		dudx = ((uMid - midAttr.u) * invDy);
		dvdx = ((vMid - midAttr.v) * invDy);
		// u in the high half, v in the low half
		stepUV = (((int) (dudx * 256.0F) << 16) + ((int) (dvdx * texture.floatWidth) & 0xFFFF));
		// Row bounds are kept as pixel offsets. top at y 10 on a 320-wide target starts at 3200,
		// and each row adds width, so spans need only add a truncated x.
		int row = top.screenY * width;
		int rowEnd = mid.screenY * width;
		int lastRow = bot.screenY * width;
		// spanTextured reads the texture arrays from these statics rather than from parameters, so
		// they must be set before the row loop starts.
		indices = texture.indices;
		palette = texture.palette;
		// Both edges start at top's x. When the first pass runs, top's own row therefore has a
		// zero-length span and draws nothing.
		float xRight = top.screenX;
		float xLeft = xRight;
		float u = topAttr.u;
		float v = topAttr.v;
		float dxLeft;
		float duLeft;
		float dvLeft;
		float dxRight;
		// When the long edge's x at mid's row lies left of mid, the long edge bounds the left side
		// for the whole triangle. u and v are only stepped down the left edge, since each span
		// starts there and moves right with the per-pixel step.
		if (xMid < mid.screenX) {
			dxLeft = dxTopBot;
			duLeft = duTopBot;
			dvLeft = dvTopBot;
			dxRight = dxTopMid;
		} else {
			dxLeft = dxTopMid;
			duLeft = duTopMid;
			dvLeft = dvTopMid;
			dxRight = dxTopBot;
		}
		// Both passes share row. The first pass runs from top's row up to, but not including,
		// mid's row. The second continues from there through bot's row inclusive, because rowEnd
		// then becomes one row past lastRow.
		for (int half = 0; half < 2; half++) {
			// row advances by width, so rows are counted as pixel offsets. When top and mid share
			// a row, row already equals rowEnd and the first pass draws nothing.
			for (; row < rowEnd; row += width) {
				// Span ends are truncated with (int), and nothing is clipped here. Every x and y
				// must already lie inside the target, or the pixel array access throws. A right
				// end at or left of the left end draws nothing.
				spanTextured(row + (int) xLeft, row + (int) xRight,
						((int) (u * 256.0F) << 16) + ((int) (v * 256.0F) & 0xFFFF));
				// Edges step only after their row is drawn. The first drawn row uses top's exact
				// values, and each later row uses the values for its own y.
				xLeft += dxLeft;
				xRight += dxRight;
				u += duLeft;
				v += dvLeft;
			}
			rowEnd = lastRow + width;
			// At mid's row the short edge switches to mid-to-bot. If it is the right edge, only x
			// changes. If it is the left edge, u and v restart from mid's own values.
			if (xMid < mid.screenX) {
				// With mid on the right, only the right edge restarts, at mid's x with the
				// mid-to-bot slope. The left side keeps stepping along the long edge with its u
				// and v.
				xRight = mid.screenX;
				dxRight = dxMidBot;
			} else {
				// With mid on the left, the left edge and its texture coordinates restart from
				// mid. This is why u and v are reloaded only on this side.
				xLeft = mid.screenX;
				u = midAttr.u;
				v = midAttr.v;
				dxLeft = dxMidBot;
				duLeft = duMidBot;
				dvLeft = dvMidBot;
			}
		}
	}

	/**
	 * Writes end - start pixels from start without reading or marking skip.
	 */
	private final void spanTextured(int start, int end, int uv) {
		// end is exclusive. A span from 100 to 105 writes pixels 100 to 104, and start walks right
		// one pixel per texel fetched.
		for (int count = end - start; count > 0; count--) {
			// The index is v's whole part times 256 plus u's whole part, each wrapping at 256, so
			// the texture is read as 256 by 256. For u = 3.5 and v = 2.25 the packed value is
			// 0x03800240: 0x0200 gives 512 (row 2), the top byte gives column 3, and the index is
			// 515. The & 0xFF turns the signed byte into a palette slot from 0 to 255.
			pixels[start++] = palette[indices[(uv & 0xFF00) + (uv >> 24 & 0xFF)] & 0xFF];
			// The packed step moves u and v together. A negative v step is stored as its 16-bit
			// two's complement, so each addition wraps the low half and carries 1 into u's
			// fraction, a change of 1/256 in u's fraction.
			uv += stepUV;
		}
	}

	/**
	 * Same as drawIndexed, but samples colorMap's int array directly with no palette. The low half of the
	 * step is scaled by colorMap.floatWidth.
	 */
	public void drawBitmap(Face triangle, IntBitmap colorMap) {
		// Same structure as drawIndexed. Only the sampling source and the span routine differ, and
		// spanColored reads colors instead of indices and palette.
		setupTriangle(triangle);
		dyTopMid = (mid.screenY - top.screenY);
		dyTopBot = (bot.screenY - top.screenY);
		dyMidBot = (bot.screenY - mid.screenY);
		if (dyTopMid != 0.0F) {
			invDy = (1.0F / dyTopMid);
			dxTopMid = ((mid.screenX - top.screenX) * invDy);
			duTopMid = ((midAttr.u - topAttr.u) * invDy);
			dvTopMid = ((midAttr.v - topAttr.v) * invDy);
		}
		if (dyTopBot != 0.0F) {
			invDy = (1.0F / dyTopBot);
			dxTopBot = ((bot.screenX - top.screenX) * invDy);
			duTopBot = ((botAttr.u - topAttr.u) * invDy);
			dvTopBot = ((botAttr.v - topAttr.v) * invDy);
		}
		if (dyMidBot != 0.0F) {
			invDy = (1.0F / dyMidBot);
			dxMidBot = ((bot.screenX - mid.screenX) * invDy);
			duMidBot = ((botAttr.u - midAttr.u) * invDy);
			dvMidBot = ((botAttr.v - midAttr.v) * invDy);
		}
		xMid = (dyTopMid * dxTopBot + top.screenX);
		uMid = (dyTopMid * duTopBot + topAttr.u);
		vMid = (dyTopMid * dvTopBot + topAttr.v);
		spanWidth = (xMid - mid.screenX);
		if (spanWidth == 0.0F) {
			return;
		}
		if (spanWidth < 0.0F) {
			spanWidth -= 1.0F;
		} else {
			spanWidth += 1.0F;
		}
		invDy = (1.0F / spanWidth);
		dudx = ((uMid - midAttr.u) * invDy);
		dvdx = ((vMid - midAttr.v) * invDy);
		// u's step uses 256 per texel while v's uses colorMap.floatWidth. The start values in the
		// row loop scale both u and v by 256.
		stepUV = (((int) (dudx * 256.0F) << 16) + ((int) (dvdx * colorMap.floatWidth) & 0xFFFF));
		int row = top.screenY * width;
		int rowEnd = mid.screenY * width;
		int lastRow = bot.screenY * width;
		// colors is an int array of packed RGB, read directly. spanColored indexes it up to 65535,
		// so a shorter array throws once v's whole part times 256 plus u's whole part reaches its
		// length.
		colors = colorMap.pixels;
		float xRight = top.screenX;
		float xLeft = xRight;
		float u = topAttr.u;
		float v = topAttr.v;
		float dxLeft;
		float duLeft;
		float dvLeft;
		float dxRight;
		if (xMid < mid.screenX) {
			dxLeft = dxTopBot;
			duLeft = duTopBot;
			dvLeft = dvTopBot;
			dxRight = dxTopMid;
		} else {
			dxLeft = dxTopMid;
			duLeft = duTopMid;
			dvLeft = dvTopMid;
			dxRight = dxTopBot;
		}
		for (int half = 0; half < 2; half++) {
			for (; row < rowEnd; row += width) {
				// Same start packing as drawIndexed: u at 8.8 in the high half and v at 8.8 in the
				// low half, with v masked to 16 bits so it cannot borrow from u.
				spanColored(row + (int) xLeft, row + (int) xRight,
						((int) (u * 256.0F) << 16) + ((int) (v * 256.0F) & 0xFFFF));
				xLeft += dxLeft;
				xRight += dxRight;
				u += duLeft;
				v += dvLeft;
			}
			rowEnd = lastRow + width;
			if (xMid < mid.screenX) {
				xRight = mid.screenX;
				dxRight = dxMidBot;
			} else {
				xLeft = mid.screenX;
				u = midAttr.u;
				v = midAttr.v;
				dxLeft = dxMidBot;
				duLeft = duMidBot;
				dvLeft = dvMidBot;
			}
		}
	}

	/**
	 * The only difference from spanTextured is the sampling step. The texel is taken straight from
	 * colors, with no palette step and no & 0xFF.
	 */
	private final void spanColored(int start, int end, int uv) {
		for (int count = end - start; count > 0; count--) {
			// The texel is stored exactly as read, so any bits above the RGB bytes in colorMap
			// reach pixels unchanged.
			pixels[start++] = colors[(uv & 0xFF00) + (uv >> 24 & 0xFF)];
			uv += stepUV;
		}
	}

	/**
	 * Samples colorMap, Gouraud-shades the result, and averages the two half and half. Ignores
	 * skip.
	 */
	public void drawTinted(Face triangle, IntBitmap colorMap) {
		setupTriangle(triangle);
		dyTopMid = (mid.screenY - top.screenY);
		dyTopBot = (bot.screenY - top.screenY);
		dyMidBot = (bot.screenY - mid.screenY);
		if (dyTopMid != 0.0F) {
			invDy = (1.0F / dyTopMid);
			dxTopMid = ((mid.screenX - top.screenX) * invDy);
			duTopMid = ((midAttr.u - topAttr.u) * invDy);
			dvTopMid = ((midAttr.v - topAttr.v) * invDy);
			// Colour gradients are per row, in the shading's own units. They are multiplied by 255
			// only when packed per row and in the per-pixel table.
			drTopMid = ((midAttr.shading.r - topAttr.shading.r) * invDy);
			dgTopMid = ((midAttr.shading.g - topAttr.shading.g) * invDy);
			dbTopMid = ((midAttr.shading.b - topAttr.shading.b) * invDy);
		}
		if (dyTopBot != 0.0F) {
			invDy = (1.0F / dyTopBot);
			dxTopBot = ((bot.screenX - top.screenX) * invDy);
			duTopBot = ((botAttr.u - topAttr.u) * invDy);
			dvTopBot = ((botAttr.v - topAttr.v) * invDy);
			drTopBot = ((botAttr.shading.r - topAttr.shading.r) * invDy);
			dgTopBot = ((botAttr.shading.g - topAttr.shading.g) * invDy);
			dbTopBot = ((botAttr.shading.b - topAttr.shading.b) * invDy);
		}
		if (dyMidBot != 0.0F) {
			invDy = (1.0F / dyMidBot);
			dxMidBot = ((bot.screenX - mid.screenX) * invDy);
			duMidBot = ((botAttr.u - midAttr.u) * invDy);
			dvMidBot = ((botAttr.v - midAttr.v) * invDy);
			drMidBot = ((botAttr.shading.r - midAttr.shading.r) * invDy);
			dgMidBot = ((botAttr.shading.g - midAttr.shading.g) * invDy);
			dbMidBot = ((botAttr.shading.b - midAttr.shading.b) * invDy);
		}
		xMid = (dyTopMid * dxTopBot + top.screenX);
		uMid = (dyTopMid * duTopBot + topAttr.u);
		vMid = (dyTopMid * dvTopBot + topAttr.v);
		// rMid to bMid are the long edge's colour at mid's row. Together with mid's own colour
		// they give the one colour slope used across every row.
		rMid = (dyTopMid * drTopBot + topAttr.shading.r);
		gMid = (dyTopMid * dgTopBot + topAttr.shading.g);
		bMid = (dyTopMid * dbTopBot + topAttr.shading.b);
		spanWidth = (xMid - mid.screenX);
		if (spanWidth == 0.0F) {
			return;
		}
		if (spanWidth < 0.0F) {
			spanWidth -= 1.0F;
		} else {
			spanWidth += 1.0F;
		}
		invDy = (1.0F / spanWidth);
		dudx = ((uMid - midAttr.u) * invDy);
		dvdx = ((vMid - midAttr.v) * invDy);
		// The accumulators start at zero, so rowValues[0] is zero and each row's leftmost pixel
		// takes the left-edge colour exactly.
		float gradBlue = 0.0F;
		float gradGreen = 0.0F;
		float gradRed = 0.0F;
		// Multiplying by 255 scales a 0..1 colour difference to 0..255 per pixel, matching the
		// *255 used for the edge colours. With red 0.2 at mid, red 0.6 on the long edge and a
		// width of 8 (widened to 9), each pixel adds about 11.3.
		invDy = (255.0F / spanWidth);
		// When spanWidth is negative, the long edge is the left side, and dividing by the negative
		// width flips rMid minus mid's red. The steps still run from the left edge toward the
		// right.
		float stepRed = ((rMid - midAttr.shading.r) * invDy);
		float stepGreen = ((gMid - midAttr.shading.g) * invDy);
		float stepBlue = ((bMid - midAttr.shading.b) * invDy);
		// The table has one entry per pixel of the widest span. The horizontal gradient is the
		// same on every row, so it is built once per triangle and reused. gradCount must not
		// exceed width, the length of rowValues.
		int gradCount = (int) spanWidth;
		// The negative case comes from mid lying right of the long edge. The table length is
		// always the widened width's magnitude, truncated, so 9.6 gives 9 entries.
		if (gradCount < 0) {
			gradCount = -gradCount;
		}
		// colour offsets across one scanline, added to the left edge colour
		for (int k = 0; k < gradCount; k++) {
			// Each channel is truncated before packing. With a red step of about 11.3, the first
			// entries hold red 0, 11, 22 and 33.
			rowValues[k] = (((int) gradRed << 16) + ((int) gradGreen << 8) + (int) gradBlue);
			gradRed += stepRed;
			gradGreen += stepGreen;
			gradBlue += stepBlue;
		}
		// In this method u and v enter both the step and the per-row start values with a scale of
		// 255, where drawIndexed uses 256.
		stepUV = (((int) (dudx * 255.0F) << 16) + ((int) (dvdx * colorMap.floatWidth) & 0xFFFF));
		int row = top.screenY * width;
		int rowEnd = mid.screenY * width;
		int lastRow = bot.screenY * width;
		colors = colorMap.pixels;
		float xRight = top.screenX;
		float xLeft = xRight;
		float u = topAttr.u;
		float v = topAttr.v;
		// Shading components are fractions, packed per row as value times 255 truncated. 1.0 gives
		// 255 in its byte and 0.5 gives 127.
		float red = topAttr.shading.r;
		float green = topAttr.shading.g;
		float blue = topAttr.shading.b;
		float dxLeft;
		float duLeft;
		float dvLeft;
		float drLeft;
		float dgLeft;
		float dbLeft;
		float dxRight;
		if (xMid < mid.screenX) {
			dxLeft = dxTopBot;
			duLeft = duTopBot;
			dvLeft = dvTopBot;
			drLeft = drTopBot;
			dgLeft = dgTopBot;
			dbLeft = dbTopBot;
			dxRight = dxTopMid;
		} else {
			dxLeft = dxTopMid;
			duLeft = duTopMid;
			dvLeft = dvTopMid;
			drLeft = drTopMid;
			dgLeft = dgTopMid;
			dbLeft = dbTopMid;
			dxRight = dxTopBot;
		}
		for (int half = 0; half < 2; half++) {
			for (; row < rowEnd; row += width) {
				// The last argument packs the left edge's colour for this row. spanShaded adds the
				// rowValues offset for each pixel's distance from that edge.
				spanShaded(row + (int) xLeft, row + (int) xRight,
						((int) (u * 255.0F) << 16) + ((int) (v * 255.0F) & 0xFFFF),
						((int) (red * 255.0F) << 16) + ((int) (green * 255.0F) << 8) + (int) (blue * 255.0F));
				xLeft += dxLeft;
				xRight += dxRight;
				u += duLeft;
				v += dvLeft;
				red += drLeft;
				green += dgLeft;
				blue += dbLeft;
			}
			rowEnd = lastRow + width;
			if (xMid < mid.screenX) {
				xRight = mid.screenX;
				dxRight = dxMidBot;
			} else {
				xLeft = mid.screenX;
				u = midAttr.u;
				v = midAttr.v;
				// With mid on the left, colour restarts from mid's shading together with u and v,
				// then steps along the mid-to-bot edge.
				red = midAttr.shading.r;
				green = midAttr.shading.g;
				blue = midAttr.shading.b;
				dxLeft = dxMidBot;
				duLeft = duMidBot;
				dvLeft = dvMidBot;
				drLeft = drMidBot;
				dgLeft = dgMidBot;
				dbLeft = dbMidBot;
			}
		}
	}

	/**
	 * Ignores skip. The texel and the shaded colour are averaged half and half.
	 */
	private final void spanShaded(int start, int end, int uv, int color) {
		// k counts from 0 at the span's left end, matching rowValues, which was built starting
		// from zero offset at the left edge.
		int count = end - start;
		for (int k = 0; k < count; k++) {
			// rowValues[k] is the colour offset k pixels into the span, added to the colour at the
			// left edge. An offset's channels may be negative. The packed sum is still right as
			// long as each channel of the result lands in 0..255.
			int shade = rowValues[k] + color;
			// Sampled with the same 256 by 256 addressing as spanColored, with no palette.
			int texel = colors[(uv & 0xFF00) + (uv >> 24 & 0xFF)];
			// Clearing each byte's low bit before the shift stops it sliding into the top bit of
			// the channel below, so each channel is averaged on its own. 0x00FF0080 with
			// 0x00010080 gives 0x007F0080. Because the low bits are dropped, a channel can come
			// out one below the exact mean.
			pixels[start++] = ((texel & 0xfefefefe) >> 1) + ((shade & 0xfefefefe) >> 1);
			// uv advances with the packed step after every pixel. No pixel is skipped here, so
			// texel and colour offset stay in step along the whole span.
			uv += stepUV;
		}
	}

	/**
	 * Same as drawTinted, but with the palette-indexed texture.
	 */
	public void drawIndexedTinted(Face triangle, IndexedBitmap texture) {
		setupTriangle(triangle);
		dyTopMid = (mid.screenY - top.screenY);
		dyTopBot = (bot.screenY - top.screenY);
		dyMidBot = (bot.screenY - mid.screenY);
		if (dyTopMid != 0.0F) {
			invDy = (1.0F / dyTopMid);
			dxTopMid = ((mid.screenX - top.screenX) * invDy);
			duTopMid = ((midAttr.u - topAttr.u) * invDy);
			dvTopMid = ((midAttr.v - topAttr.v) * invDy);
			drTopMid = ((midAttr.shading.r - topAttr.shading.r) * invDy);
			dgTopMid = ((midAttr.shading.g - topAttr.shading.g) * invDy);
			dbTopMid = ((midAttr.shading.b - topAttr.shading.b) * invDy);
		}
		if (dyTopBot != 0.0F) {
			invDy = (1.0F / dyTopBot);
			dxTopBot = ((bot.screenX - top.screenX) * invDy);
			duTopBot = ((botAttr.u - topAttr.u) * invDy);
			dvTopBot = ((botAttr.v - topAttr.v) * invDy);
			drTopBot = ((botAttr.shading.r - topAttr.shading.r) * invDy);
			dgTopBot = ((botAttr.shading.g - topAttr.shading.g) * invDy);
			dbTopBot = ((botAttr.shading.b - topAttr.shading.b) * invDy);
		}
		if (dyMidBot != 0.0F) {
			invDy = (1.0F / dyMidBot);
			dxMidBot = ((bot.screenX - mid.screenX) * invDy);
			duMidBot = ((botAttr.u - midAttr.u) * invDy);
			dvMidBot = ((botAttr.v - midAttr.v) * invDy);
			drMidBot = ((botAttr.shading.r - midAttr.shading.r) * invDy);
			dgMidBot = ((botAttr.shading.g - midAttr.shading.g) * invDy);
			dbMidBot = ((botAttr.shading.b - midAttr.shading.b) * invDy);
		}
		xMid = (dyTopMid * dxTopBot + top.screenX);
		uMid = (dyTopMid * duTopBot + topAttr.u);
		vMid = (dyTopMid * dvTopBot + topAttr.v);
		rMid = (dyTopMid * drTopBot + topAttr.shading.r);
		gMid = (dyTopMid * dgTopBot + topAttr.shading.g);
		bMid = (dyTopMid * dbTopBot + topAttr.shading.b);
		spanWidth = (xMid - mid.screenX);
		if (spanWidth == 0.0F) {
			return;
		}
		if (spanWidth < 0.0F) {
			spanWidth -= 1.0F;
		} else {
			spanWidth += 1.0F;
		}
		invDy = (1.0F / spanWidth);
		dudx = ((uMid - midAttr.u) * invDy);
		dvdx = ((vMid - midAttr.v) * invDy);
		float gradBlue = 0.0F;
		float gradGreen = 0.0F;
		float gradRed = 0.0F;
		// invDy is reassigned once more: 255 over the widened width, so the colour steps come out
		// already in byte units per pixel.
		invDy = (255.0F / spanWidth);
		float stepRed = ((rMid - midAttr.shading.r) * invDy);
		float stepGreen = ((gMid - midAttr.shading.g) * invDy);
		float stepBlue = ((bMid - midAttr.shading.b) * invDy);
		// The table is built from the widened width, the same value used for the u and v
		// gradients.
		int gradCount = (int) spanWidth;
		if (gradCount < 0) {
			gradCount = -gradCount;
		}
		for (int k = 0; k < gradCount; k++) {
			rowValues[k] = (((int) gradRed << 16) + ((int) gradGreen << 8) + (int) gradBlue);
			gradRed += stepRed;
			gradGreen += stepGreen;
			gradBlue += stepBlue;
		}
		// As in drawTinted, u and v use a scale of 255 in the step and in the per-row start
		// values.
		stepUV = (((int) (dudx * 255.0F) << 16) + ((int) (dvdx * texture.floatWidth) & 0xFFFF));
		int row = top.screenY * width;
		int rowEnd = mid.screenY * width;
		int lastRow = bot.screenY * width;
		// The span reads the palette-indexed texture through these statics.
		indices = texture.indices;
		palette = texture.palette;
		float xRight = top.screenX;
		float xLeft = xRight;
		float u = topAttr.u;
		float v = topAttr.v;
		float red = topAttr.shading.r;
		float green = topAttr.shading.g;
		float blue = topAttr.shading.b;
		float dxLeft;
		float duLeft;
		float dvLeft;
		float drLeft;
		float dgLeft;
		float dbLeft;
		float dxRight;
		if (xMid < mid.screenX) {
			dxLeft = dxTopBot;
			duLeft = duTopBot;
			dvLeft = dvTopBot;
			drLeft = drTopBot;
			dgLeft = dgTopBot;
			dbLeft = dbTopBot;
			dxRight = dxTopMid;
		} else {
			dxLeft = dxTopMid;
			duLeft = duTopMid;
			dvLeft = dvTopMid;
			drLeft = drTopMid;
			dgLeft = dgTopMid;
			dbLeft = dbTopMid;
			dxRight = dxTopBot;
		}
		for (int half = 0; half < 2; half++) {
			for (; row < rowEnd; row += width) {
				// The packed row colour and the uv start are built the same way as in drawTinted.
				// Only the texel fetch inside the span differs.
				spanShadedTextured(row + (int) xLeft, row + (int) xRight,
						((int) (u * 255.0F) << 16) + ((int) (v * 255.0F) & 0xFFFF),
						((int) (red * 255.0F) << 16) + ((int) (green * 255.0F) << 8) + (int) (blue * 255.0F));
				xLeft += dxLeft;
				xRight += dxRight;
				u += duLeft;
				v += dvLeft;
				red += drLeft;
				green += dgLeft;
				blue += dbLeft;
			}
			rowEnd = lastRow + width;
			if (xMid < mid.screenX) {
				xRight = mid.screenX;
				dxRight = dxMidBot;
			} else {
				xLeft = mid.screenX;
				u = midAttr.u;
				v = midAttr.v;
				red = midAttr.shading.r;
				green = midAttr.shading.g;
				blue = midAttr.shading.b;
				dxLeft = dxMidBot;
				duLeft = duMidBot;
				dvLeft = dvMidBot;
				drLeft = drMidBot;
				dgLeft = dgMidBot;
				dbLeft = dbMidBot;
			}
		}
	}

	/**
	 * Never reads or writes skip. Every pixel from start to end is overwritten.
	 */
	private final void spanShadedTextured(int start, int end, int uv, int color) {
		int count = end - start;
		for (int k = 0; k < count; k++) {
			int shade = rowValues[k] + color;
			// The texel is first resolved through the palette, then averaged half and half with
			// the shaded colour as in spanShaded.
			int texel = palette[indices[(uv & 0xFF00) + (uv >> 24 & 0xFF)] & 0xFF];
			pixels[start++] = ((texel & 0xfefefefe) >> 1) + ((shade & 0xfefefefe) >> 1);
			uv += stepUV;
		}
	}

	/**
	 * Perspective textured fill that ignores skip.
	 */
	public void drawIndexedPerspective(Face triangle, IndexedBitmap texture) {
		setupTriangle(triangle);
		dyTopMid = (mid.screenY - top.screenY);
		dyTopBot = (bot.screenY - top.screenY);
		dyMidBot = (bot.screenY - mid.screenY);
		// u and v are multiplied by each vertex's oneOverZ so they can be interpolated linearly. The
		// span routine then divides them by the interpolated oneOverZ to get the texture coordinates
		// back.
		float topU = topAttr.u * top.oneOverZ;
		// Each premultiplied product takes the vertex's own oneOverZ. Those oneOverZ values are
		// interpolated alongside, so the span can divide them back out.
		float topV = topAttr.v * top.oneOverZ;
		float midU = midAttr.u * mid.oneOverZ;
		float midV = midAttr.v * mid.oneOverZ;
		float botU = botAttr.u * bot.oneOverZ;
		float botV = botAttr.v * bot.oneOverZ;
		if (dyTopMid != 0.0F) {
			invDy = (1.0F / dyTopMid);
			dxTopMid = ((mid.screenX - top.screenX) * invDy);
			duTopMid = ((midU - topU) * invDy);
			dvTopMid = ((midV - topV) * invDy);
			// oneOverZ, unlike z, changes linearly across the screen, so it is stepped per row
			// like x and the premultiplied u and v.
			dwTopMid = ((mid.oneOverZ - top.oneOverZ) * invDy);
		}
		if (dyTopBot != 0.0F) {
			invDy = (1.0F / dyTopBot);
			dxTopBot = ((bot.screenX - top.screenX) * invDy);
			duTopBot = ((botU - topU) * invDy);
			dvTopBot = ((botV - topV) * invDy);
			dwTopBot = ((bot.oneOverZ - top.oneOverZ) * invDy);
		}
		if (dyMidBot != 0.0F) {
			invDy = (1.0F / dyMidBot);
			dxMidBot = ((bot.screenX - mid.screenX) * invDy);
			duMidBot = ((botU - midU) * invDy);
			dvMidBot = ((botV - midV) * invDy);
			dwMidBot = ((bot.oneOverZ - mid.oneOverZ) * invDy);
		}
		xMid = (dyTopMid * dxTopBot + top.screenX);
		uMid = (dyTopMid * duTopBot + topU);
		vMid = (dyTopMid * dvTopBot + topV);
		// wMid is oneOverZ on the long edge at mid's row. Together with mid's oneOverZ it gives
		// dwdx, the per-pixel change of oneOverZ.
		wMid = (dyTopMid * dwTopBot + top.oneOverZ);
		spanWidth = (xMid - mid.screenX);
		if (spanWidth == 0.0F) {
			return;
		}
		if (spanWidth < 0.0F) {
			spanWidth -= 1.0F;
		} else {
			spanWidth += 1.0F;
		}
		invDy = (1.0F / spanWidth);
		dudx = ((uMid - midU) * invDy);
		dvdx = ((vMid - midV) * invDy);
		dwdx = ((wMid - mid.oneOverZ) * invDy);
		// These are the deltas across 16 pixels, one segment of the span routine.
		dudx16 = (dudx * 16.0F);
		// These 16-pixel deltas let each span segment find its far end with one addition instead
		// of a multiply.
		dvdx16 = (dvdx * 16.0F);
		dwdx16 = (dwdx * 16.0F);
		int row = top.screenY * width;
		int rowEnd = mid.screenY * width;
		int lastRow = bot.screenY * width;
		indices = texture.indices;
		palette = texture.palette;
		float xRight = top.screenX;
		float xLeft = xRight;
		// The left edge carries the premultiplied values and oneOverZ. The true texture coordinate
		// is recovered only inside spanPerspective.
		float u = topU;
		float v = topV;
		float w = top.oneOverZ;
		float dxLeft;
		float duLeft;
		float dvLeft;
		float dwLeft;
		float dxRight;
		if (xMid < mid.screenX) {
			dxLeft = dxTopBot;
			duLeft = duTopBot;
			dvLeft = dvTopBot;
			dwLeft = dwTopBot;
			dxRight = dxTopMid;
		} else {
			dxLeft = dxTopMid;
			duLeft = duTopMid;
			dvLeft = dvTopMid;
			dwLeft = dwTopMid;
			dxRight = dxTopBot;
		}
		for (int half = 0; half < 2; half++) {
			for (; row < rowEnd; row += width) {
				// Floats are passed unpacked, because packing to 8.8 can only happen after the
				// division by w inside the span.
				spanPerspective(row + (int) xLeft, row + (int) xRight, u, v, w);
				xLeft += dxLeft;
				xRight += dxRight;
				u += duLeft;
				v += dvLeft;
				w += dwLeft;
			}
			rowEnd = lastRow + width;
			if (xMid < mid.screenX) {
				xRight = mid.screenX;
				dxRight = dxMidBot;
			} else {
				xLeft = mid.screenX;
				u = midU;
				v = midV;
				w = mid.oneOverZ;
				dxLeft = dxMidBot;
				duLeft = duMidBot;
				dvLeft = dvMidBot;
				dwLeft = dwMidBot;
			}
		}
	}

	// Perspective-correct texture coordinates are recomputed every 16 pixels and interpolated linearly between.
	private final void spanPerspective(int start, int end, float u, float v, float w) {
		// count and total are the span length. A zero or negative length skips the loop.
		int count = end - start;
		int total = count;
		// until starts at -1 so the very first pixel sets up a segment before anything is drawn.
		int until = -1;
		int uv = 0;
		int uvStep = 0;
		// remaining counts down from total, so total - remaining is the current pixel's offset
		// from the span's left end.
		for (int remaining = count; remaining > 0; remaining--) {
			if (until < 0) {
				// Each segment is rebuilt from the span start rather than by accumulation, so
				// rounding does not build up across segments.
				float w0 = w + (total - remaining) * dwdx;
				// w1 is oneOverZ 16 pixels further along. The divisions at both ends give exact
				// texture coordinates there, and pixels between are stepped linearly.
				float w1 = w0 + dwdx16;
				// The division by the interpolated oneOverZ turns the premultiplied u and v back
				// into texture coordinates at the segment ends.
				float invW0 = 1.0F / w0;
				float invW1 = 1.0F / w1;
				// until takes the values 16 down to 0 while drawing, so a segment lasts 17 pixels,
				// and its last pixel is one step past the computed end. Each new segment restarts
				// from its exact offset, so this never adds up.
				until = 16;
				float u0 = u + (total - remaining) * dudx;
				float v0 = v + (total - remaining) * dvdx;
				float u1 = u0 + dudx16;
				float v1 = v0 + dvdx16;
				float texU0 = u0 * invW0;
				float texV0 = v0 * invW0;
				float texU1 = u1 * invW1;
				float texV1 = v1 * invW1;
				// Packed the same way as the affine spans: v at 8.8 in the low half and u at 8.8
				// in the high half, each truncated toward zero.
				uv = (int) (texV0 * 256.0F) + ((int) (texU0 * 256.0F) << 16);
				// The per-pixel 8.8 step over 16 pixels is the difference times 256/16, that is
				// times 16. If texU goes from 2.0 to 4.0, the u step is 32, and 16 pixels add 512,
				// which is two texels.
				uvStep = (int) ((texV1 - texV0) * 16.0F) + ((int) ((texU1 - texU0) * 16.0F) << 16);
			}
			// + binds before &, so the 0xFFFF mask applies to the sum and keeps the index inside
			// 0..65535.
			pixels[start++] = palette[indices[(uv & 0xFF00) + (uv >> 24) & 0xFFFF] & 0xFF];
			// Between segment starts, the texture coordinate moves by the constant step, as in the
			// affine spans.
			uv += uvStep;
			// until is only tested at the top of the loop. A segment ends once it has gone
			// negative after its last pixel.
			until--;
		}
	}

	/**
	 * Same as drawIndexedPerspective, but samples colorMap directly.
	 */
	public void drawPerspective(Face triangle, IntBitmap colorMap) {
		setupTriangle(triangle);
		dyTopMid = (mid.screenY - top.screenY);
		dyTopBot = (bot.screenY - top.screenY);
		dyMidBot = (bot.screenY - mid.screenY);
		float topU = topAttr.u * top.oneOverZ;
		float topV = topAttr.v * top.oneOverZ;
		float midU = midAttr.u * mid.oneOverZ;
		float midV = midAttr.v * mid.oneOverZ;
		float botU = botAttr.u * bot.oneOverZ;
		float botV = botAttr.v * bot.oneOverZ;
		if (dyTopMid != 0.0F) {
			invDy = (1.0F / dyTopMid);
			dxTopMid = ((mid.screenX - top.screenX) * invDy);
			duTopMid = ((midU - topU) * invDy);
			dvTopMid = ((midV - topV) * invDy);
			dwTopMid = ((mid.oneOverZ - top.oneOverZ) * invDy);
		}
		if (dyTopBot != 0.0F) {
			invDy = (1.0F / dyTopBot);
			dxTopBot = ((bot.screenX - top.screenX) * invDy);
			duTopBot = ((botU - topU) * invDy);
			dvTopBot = ((botV - topV) * invDy);
			dwTopBot = ((bot.oneOverZ - top.oneOverZ) * invDy);
		}
		if (dyMidBot != 0.0F) {
			invDy = (1.0F / dyMidBot);
			dxMidBot = ((bot.screenX - mid.screenX) * invDy);
			duMidBot = ((botU - midU) * invDy);
			dvMidBot = ((botV - midV) * invDy);
			dwMidBot = ((bot.oneOverZ - mid.oneOverZ) * invDy);
		}
		xMid = (dyTopMid * dxTopBot + top.screenX);
		uMid = (dyTopMid * duTopBot + topU);
		vMid = (dyTopMid * dvTopBot + topV);
		wMid = (dyTopMid * dwTopBot + top.oneOverZ);
		spanWidth = (xMid - mid.screenX);
		if (spanWidth == 0.0F) {
			return;
		}
		if (spanWidth < 0.0F) {
			spanWidth -= 1.0F;
		} else {
			spanWidth += 1.0F;
		}
		invDy = (1.0F / spanWidth);
		dudx = ((uMid - midU) * invDy);
		dvdx = ((vMid - midV) * invDy);
		dwdx = ((wMid - mid.oneOverZ) * invDy);
		dudx16 = (dudx * 16.0F);
		dvdx16 = (dvdx * 16.0F);
		dwdx16 = (dwdx * 16.0F);
		int row = top.screenY * width;
		int rowEnd = mid.screenY * width;
		int lastRow = bot.screenY * width;
		// Same sampling source as drawBitmap. The span reads these packed colours with no palette.
		colors = colorMap.pixels;
		float xRight = top.screenX;
		float xLeft = xRight;
		float u = topU;
		float v = topV;
		float w = top.oneOverZ;
		float dxLeft;
		float duLeft;
		float dvLeft;
		float dwLeft;
		float dxRight;
		if (xMid < mid.screenX) {
			dxLeft = dxTopBot;
			duLeft = duTopBot;
			dvLeft = dvTopBot;
			dwLeft = dwTopBot;
			dxRight = dxTopMid;
		} else {
			dxLeft = dxTopMid;
			duLeft = duTopMid;
			dvLeft = dvTopMid;
			dwLeft = dwTopMid;
			dxRight = dxTopBot;
		}
		for (int half = 0; half < 2; half++) {
			for (; row < rowEnd; row += width) {
				// Same per-row arguments as drawIndexedPerspective. Only the span's sampling
				// differs.
				spanPerspectiveColored(row + (int) xLeft, row + (int) xRight, u, v, w);
				xLeft += dxLeft;
				xRight += dxRight;
				u += duLeft;
				v += dvLeft;
				w += dwLeft;
			}
			rowEnd = lastRow + width;
			if (xMid < mid.screenX) {
				xRight = mid.screenX;
				dxRight = dxMidBot;
			} else {
				xLeft = mid.screenX;
				u = midU;
				v = midV;
				w = mid.oneOverZ;
				dxLeft = dxMidBot;
				duLeft = duMidBot;
				dvLeft = dvMidBot;
				dwLeft = dwMidBot;
			}
		}
	}

	/**
	 * Same segment logic as spanPerspective. The only change is that texels come from colors
	 * directly.
	 */
	private final void spanPerspectiveColored(int start, int end, float u, float v, float w) {
		int count = end - start;
		int total = count;
		int until = -1;
		int uv = 0;
		int uvStep = 0;
		for (int remaining = count; remaining > 0; remaining--) {
			if (until < 0) {
				float w0 = w + (total - remaining) * dwdx;
				float w1 = w0 + dwdx16;
				float invW0 = 1.0F / w0;
				float invW1 = 1.0F / w1;
				until = 16;
				float u0 = u + (total - remaining) * dudx;
				float v0 = v + (total - remaining) * dvdx;
				float u1 = u0 + dudx16;
				float v1 = v0 + dvdx16;
				float texU0 = u0 * invW0;
				float texV0 = v0 * invW0;
				float texU1 = u1 * invW1;
				float texV1 = v1 * invW1;
				uv = (int) (texV0 * 256.0F) + ((int) (texU0 * 256.0F) << 16);
				uvStep = (int) ((texV1 - texV0) * 16.0F) + ((int) ((texU1 - texU0) * 16.0F) << 16);
			}
			// The same index expression as spanPerspective, minus the palette step.
			pixels[start++] = colors[(uv & 0xFF00) + (uv >> 24) & 0xFFFF];
			uv += uvStep;
			until--;
		}
	}

	/**
	 * Samples two colour maps at separate coordinate pairs (u,v) and (s,t) and averages them.
	 * Draws and marks only unmarked pixels.
	 */
	public void drawBlend(Face triangle, IntBitmap first, IntBitmap second) {
		setupTriangle(triangle);
		dyTopMid = (mid.screenY - top.screenY);
		dyTopBot = (bot.screenY - top.screenY);
		dyMidBot = (bot.screenY - mid.screenY);
		if (dyTopMid != 0.0F) {
			invDy = (1.0F / dyTopMid);
			dxTopMid = ((mid.screenX - top.screenX) * invDy);
			duTopMid = ((midAttr.u - topAttr.u) * invDy);
			dvTopMid = ((midAttr.v - topAttr.v) * invDy);
			// s and t are a second coordinate pair with their own edge gradients. They are stepped
			// exactly like u and v but address the second map.
			dsTopMid = ((midAttr.s - topAttr.s) * invDy);
			dtTopMid = ((midAttr.t - topAttr.t) * invDy);
		}
		if (dyTopBot != 0.0F) {
			invDy = (1.0F / dyTopBot);
			dxTopBot = ((bot.screenX - top.screenX) * invDy);
			duTopBot = ((botAttr.u - topAttr.u) * invDy);
			dvTopBot = ((botAttr.v - topAttr.v) * invDy);
			dsTopBot = ((botAttr.s - topAttr.s) * invDy);
			dtTopBot = ((botAttr.t - topAttr.t) * invDy);
		}
		if (dyMidBot != 0.0F) {
			invDy = (1.0F / dyMidBot);
			dxMidBot = ((bot.screenX - mid.screenX) * invDy);
			duMidBot = ((botAttr.u - midAttr.u) * invDy);
			dvMidBot = ((botAttr.v - midAttr.v) * invDy);
			dsMidBot = ((botAttr.s - midAttr.s) * invDy);
			dtMidBot = ((botAttr.t - midAttr.t) * invDy);
		}
		xMid = (dyTopMid * dxTopBot + top.screenX);
		uMid = (dyTopMid * duTopBot + topAttr.u);
		vMid = (dyTopMid * dvTopBot + topAttr.v);
		sMid = (dyTopMid * dsTopBot + topAttr.s);
		tMid = (dyTopMid * dtTopBot + topAttr.t);
		spanWidth = (xMid - mid.screenX);
		if (spanWidth == 0.0F) {
			return;
		}
		if (spanWidth < 0.0F) {
			spanWidth -= 1.0F;
		} else {
			spanWidth += 1.0F;
		}
		invDy = (1.0F / spanWidth);
		dudx = ((uMid - midAttr.u) * invDy);
		dvdx = ((vMid - midAttr.v) * invDy);
		dsdx = ((sMid - midAttr.s) * invDy);
		dtdx = ((tMid - midAttr.t) * invDy);
		stepUV = (((int) (dudx * 256.0F) << 16) + ((int) (dvdx * first.floatWidth) & 0xFFFF));
		// stepST packs the s and t steps like stepUV, with t's step scaled by second.floatWidth.
		stepST = (((int) (dsdx * 256.0F) << 16) + ((int) (dtdx * second.floatWidth) & 0xFFFF));
		int row = top.screenY * width;
		int rowEnd = mid.screenY * width;
		int lastRow = bot.screenY * width;
		colors = first.pixels;
		// Both maps are read per pixel, so each gets its own static array.
		colors2 = second.pixels;
		float xRight = top.screenX;
		float xLeft = xRight;
		float u = topAttr.u;
		float v = topAttr.v;
		float s = topAttr.s;
		float t = topAttr.t;
		float dxLeft;
		float duLeft;
		float dvLeft;
		float dsLeft;
		float dtLeft;
		float dxRight;
		if (xMid < mid.screenX) {
			dxLeft = dxTopBot;
			duLeft = duTopBot;
			dvLeft = dvTopBot;
			dsLeft = dsTopBot;
			dtLeft = dtTopBot;
			dxRight = dxTopMid;
		} else {
			dxLeft = dxTopMid;
			duLeft = duTopMid;
			dvLeft = dvTopMid;
			dsLeft = dsTopMid;
			dtLeft = dtTopMid;
			dxRight = dxTopBot;
		}
		for (int half = 0; half < 2; half++) {
			for (; row < rowEnd; row += width) {
				// Two packed start values per row, one per coordinate pair, both built with the
				// 8.8 packing used for u and v.
				spanDualColored(row + (int) xLeft, row + (int) xRight,
						((int) (u * 256.0F) << 16) + ((int) (v * 256.0F) & 0xFFFF),
						((int) (s * 256.0F) << 16) + ((int) (t * 256.0F) & 0xFFFF));
				xLeft += dxLeft;
				xRight += dxRight;
				u += duLeft;
				v += dvLeft;
				s += dsLeft;
				t += dtLeft;
			}
			rowEnd = lastRow + width;
			if (xMid < mid.screenX) {
				xRight = mid.screenX;
				dxRight = dxMidBot;
			} else {
				xLeft = mid.screenX;
				u = midAttr.u;
				v = midAttr.v;
				s = midAttr.s;
				t = midAttr.t;
				dxLeft = dxMidBot;
				duLeft = duMidBot;
				dvLeft = dvMidBot;
				dsLeft = dsMidBot;
				dtLeft = dtMidBot;
			}
		}
	}

	// Covered pixels hold the remaining run length, so later spans jump over them.
	private final void spanDualColored(int start, int end, int uv, int st) {
		int count = end - start;
		while (count > 0) {
			// A non-zero entry means an earlier skip-marking span already claimed this pixel, and
			// the entry holds how far that claim runs.
			int skipCount = skip[start];
			if (skipCount != 0) {
				// The packed coordinates move by the same number of pixels, so sampling stays
				// aligned after the jump. count can go below zero when the jump reaches past this
				// span's end, which ends the loop.
				uv += stepUV * skipCount;
				st += stepST * skipCount;
				count -= skipCount;
				// If an earlier span stored 8 at pixel 100, a span reaching 100 with count 5 jumps
				// to 108, and count becomes -3, so the loop ends.
				start += skipCount;
			} else {
				// Records how many pixels of this span remain, counting this one, so a later span
				// that lands here jumps that far. Spans that read skip never draw over a non-zero
				// entry, so the first of them to claim a pixel keeps it.
				skip[start] = count;
				// Both maps use the same 256 by 256 addressing, from v's whole part and u's whole
				// part, or t's and s's.
				int texel = colors[(uv & 0xFF00) + (uv >> 24 & 0xFF)];
				int texel2 = colors2[(st & 0xFF00) + (st >> 24 & 0xFF)];
				// The 0xFEFEFE mask leaves the top byte of the result zero.
				pixels[start++] = (((texel2 & 0xFEFEFE) >> 1) + ((texel & 0xFEFEFE) >> 1));
				// Both packed coordinates step once per written pixel, as they do per jumped pixel
				// in the other branch.
				uv += stepUV;
				st += stepST;
				count--;
			}
		}
	}

	/**
	 * Same as drawBlend, but with two palette-indexed textures.
	 */
	public void drawIndexedBlend(Face triangle, IndexedBitmap first, IndexedBitmap second) {
		setupTriangle(triangle);
		dyTopMid = (mid.screenY - top.screenY);
		dyTopBot = (bot.screenY - top.screenY);
		dyMidBot = (bot.screenY - mid.screenY);
		if (dyTopMid != 0.0F) {
			invDy = (1.0F / dyTopMid);
			dxTopMid = ((mid.screenX - top.screenX) * invDy);
			duTopMid = ((midAttr.u - topAttr.u) * invDy);
			dvTopMid = ((midAttr.v - topAttr.v) * invDy);
			dsTopMid = ((midAttr.s - topAttr.s) * invDy);
			dtTopMid = ((midAttr.t - topAttr.t) * invDy);
		}
		if (dyTopBot != 0.0F) {
			invDy = (1.0F / dyTopBot);
			dxTopBot = ((bot.screenX - top.screenX) * invDy);
			duTopBot = ((botAttr.u - topAttr.u) * invDy);
			dvTopBot = ((botAttr.v - topAttr.v) * invDy);
			dsTopBot = ((botAttr.s - topAttr.s) * invDy);
			dtTopBot = ((botAttr.t - topAttr.t) * invDy);
		}
		if (dyMidBot != 0.0F) {
			invDy = (1.0F / dyMidBot);
			dxMidBot = ((bot.screenX - mid.screenX) * invDy);
			duMidBot = ((botAttr.u - midAttr.u) * invDy);
			dvMidBot = ((botAttr.v - midAttr.v) * invDy);
			dsMidBot = ((botAttr.s - midAttr.s) * invDy);
			dtMidBot = ((botAttr.t - midAttr.t) * invDy);
		}
		xMid = (dyTopMid * dxTopBot + top.screenX);
		uMid = (dyTopMid * duTopBot + topAttr.u);
		vMid = (dyTopMid * dvTopBot + topAttr.v);
		sMid = (dyTopMid * dsTopBot + topAttr.s);
		tMid = (dyTopMid * dtTopBot + topAttr.t);
		spanWidth = (xMid - mid.screenX);
		if (spanWidth == 0.0F) {
			return;
		}
		if (spanWidth < 0.0F) {
			spanWidth -= 1.0F;
		} else {
			spanWidth += 1.0F;
		}
		invDy = (1.0F / spanWidth);
		dudx = ((uMid - midAttr.u) * invDy);
		dvdx = ((vMid - midAttr.v) * invDy);
		dsdx = ((sMid - midAttr.s) * invDy);
		dtdx = ((tMid - midAttr.t) * invDy);
		stepUV = (((int) (dudx * 256.0F) << 16) + ((int) (dvdx * first.floatWidth) & 0xFFFF));
		stepST = (((int) (dsdx * 256.0F) << 16) + ((int) (dtdx * second.floatWidth) & 0xFFFF));
		int row = top.screenY * width;
		int rowEnd = mid.screenY * width;
		int lastRow = bot.screenY * width;
		indices = first.indices;
		palette = first.palette;
		// The second texture's index and palette arrays have their own statics, because both
		// textures are sampled for every pixel.
		indices2 = second.indices;
		palette2 = second.palette;
		float xRight = top.screenX;
		float xLeft = xRight;
		float u = topAttr.u;
		float v = topAttr.v;
		float s = topAttr.s;
		float t = topAttr.t;
		float dxLeft;
		float duLeft;
		float dvLeft;
		float dsLeft;
		float dtLeft;
		float dxRight;
		if (xMid < mid.screenX) {
			dxLeft = dxTopBot;
			duLeft = duTopBot;
			dvLeft = dvTopBot;
			dsLeft = dsTopBot;
			dtLeft = dtTopBot;
			dxRight = dxTopMid;
		} else {
			dxLeft = dxTopMid;
			duLeft = duTopMid;
			dvLeft = dvTopMid;
			dsLeft = dsTopMid;
			dtLeft = dtTopMid;
			dxRight = dxTopBot;
		}
		for (int half = 0; half < 2; half++) {
			for (; row < rowEnd; row += width) {
				spanDualTextured(row + (int) xLeft, row + (int) xRight,
						((int) (u * 256.0F) << 16) + ((int) (v * 256.0F) & 0xFFFF),
						((int) (s * 256.0F) << 16) + ((int) (t * 256.0F) & 0xFFFF));
				xLeft += dxLeft;
				xRight += dxRight;
				u += duLeft;
				v += dvLeft;
				s += dsLeft;
				t += dtLeft;
			}
			rowEnd = lastRow + width;
			if (xMid < mid.screenX) {
				xRight = mid.screenX;
				dxRight = dxMidBot;
			} else {
				xLeft = mid.screenX;
				u = midAttr.u;
				v = midAttr.v;
				s = midAttr.s;
				t = midAttr.t;
				dxLeft = dxMidBot;
				duLeft = duMidBot;
				dvLeft = dvMidBot;
				dsLeft = dsMidBot;
				dtLeft = dtMidBot;
			}
		}
	}

	private final void spanDualTextured(int start, int end, int uv, int st) {
		int count = end - start;
		while (count > 0) {
			int skipCount = skip[start];
			if (skipCount != 0) {
				uv += stepUV * skipCount;
				st += stepST * skipCount;
				count -= skipCount;
				start += skipCount;
			} else {
				skip[start] = count;
				// Each index is resolved through its own texture's palette before the two colours
				// are averaged.
				int texel = palette[indices[(uv & 0xFF00) + (uv >> 24 & 0xFF)] & 0xFF];
				int texel2 = palette2[indices2[(st & 0xFF00) + (st >> 24 & 0xFF)] & 0xFF];
				// texel2 comes from the second texture. The halves are added in either order with
				// the same result.
				pixels[start++] = (((texel2 & 0xFEFEFE) >> 1) + ((texel & 0xFEFEFE) >> 1));
				uv += stepUV;
				st += stepST;
				count--;
			}
		}
	}

	/**
	 * Samples colorMap at (s,t), displaced by the value offsets holds at (u,v). Draws and marks
	 * only unmarked pixels.
	 */
	public void drawLit(Face triangle, IntBitmap colorMap, BumpMap offsets) {
		setupTriangle(triangle);
		dyTopMid = (mid.screenY - top.screenY);
		dyTopBot = (bot.screenY - top.screenY);
		dyMidBot = (bot.screenY - mid.screenY);
		if (dyTopMid != 0.0F) {
			invDy = (1.0F / dyTopMid);
			dxTopMid = ((mid.screenX - top.screenX) * invDy);
			duTopMid = ((midAttr.u - topAttr.u) * invDy);
			dvTopMid = ((midAttr.v - topAttr.v) * invDy);
			dsTopMid = ((midAttr.s - topAttr.s) * invDy);
			dtTopMid = ((midAttr.t - topAttr.t) * invDy);
		}
		if (dyTopBot != 0.0F) {
			invDy = (1.0F / dyTopBot);
			dxTopBot = ((bot.screenX - top.screenX) * invDy);
			duTopBot = ((botAttr.u - topAttr.u) * invDy);
			dvTopBot = ((botAttr.v - topAttr.v) * invDy);
			dsTopBot = ((botAttr.s - topAttr.s) * invDy);
			dtTopBot = ((botAttr.t - topAttr.t) * invDy);
		}
		if (dyMidBot != 0.0F) {
			invDy = (1.0F / dyMidBot);
			dxMidBot = ((bot.screenX - mid.screenX) * invDy);
			duMidBot = ((botAttr.u - midAttr.u) * invDy);
			dvMidBot = ((botAttr.v - midAttr.v) * invDy);
			dsMidBot = ((botAttr.s - midAttr.s) * invDy);
			dtMidBot = ((botAttr.t - midAttr.t) * invDy);
		}
		xMid = (dyTopMid * dxTopBot + top.screenX);
		uMid = (dyTopMid * duTopBot + topAttr.u);
		vMid = (dyTopMid * dvTopBot + topAttr.v);
		sMid = (dyTopMid * dsTopBot + topAttr.s);
		tMid = (dyTopMid * dtTopBot + topAttr.t);
		spanWidth = (xMid - mid.screenX);
		if (spanWidth == 0.0F) {
			return;
		}
		if (spanWidth < 0.0F) {
			spanWidth -= 1.0F;
		} else {
			spanWidth += 1.0F;
		}
		invDy = (1.0F / spanWidth);
		dudx = ((uMid - midAttr.u) * invDy);
		dvdx = ((vMid - midAttr.v) * invDy);
		dsdx = ((sMid - midAttr.s) * invDy);
		dtdx = ((tMid - midAttr.t) * invDy);
		stepUV = (((int) (dudx * 256.0F) << 16) + ((int) (dvdx * colorMap.floatWidth) & 0xFFFF));
		// The low half of the s,t step scales t by offsets.floatWidth, not by the colour map's own factor.
		stepST = (((int) (dsdx * 256.0F) << 16) + ((int) (dtdx * offsets.floatWidth) & 0xFFFF));
		int row = top.screenY * width;
		int rowEnd = mid.screenY * width;
		int lastRow = bot.screenY * width;
		colors = colorMap.pixels;
		// lookup holds int offsets read at (u,v). The lit spans add them to the (s,t) index before
		// sampling.
		lookup = offsets.bumps;
		float xRight = top.screenX;
		float xLeft = xRight;
		float u = topAttr.u;
		float v = topAttr.v;
		float s = topAttr.s;
		float t = topAttr.t;
		float dxLeft;
		float duLeft;
		float dvLeft;
		float dsLeft;
		float dtLeft;
		float dxRight;
		if (xMid < mid.screenX) {
			dxLeft = dxTopBot;
			duLeft = duTopBot;
			dvLeft = dvTopBot;
			dsLeft = dsTopBot;
			dtLeft = dtTopBot;
			dxRight = dxTopMid;
		} else {
			dxLeft = dxTopMid;
			duLeft = duTopMid;
			dvLeft = dvTopMid;
			dsLeft = dsTopMid;
			dtLeft = dtTopMid;
			dxRight = dxTopBot;
		}
		for (int half = 0; half < 2; half++) {
			for (; row < rowEnd; row += width) {
				spanColoredLookup(row + (int) xLeft, row + (int) xRight,
						((int) (u * 256.0F) << 16) + ((int) (v * 256.0F) & 0xFFFF),
						((int) (s * 256.0F) << 16) + ((int) (t * 256.0F) & 0xFFFF));
				xLeft += dxLeft;
				xRight += dxRight;
				u += duLeft;
				v += dvLeft;
				s += dsLeft;
				t += dtLeft;
			}
			rowEnd = lastRow + width;
			if (xMid < mid.screenX) {
				xRight = mid.screenX;
				dxRight = dxMidBot;
			} else {
				xLeft = mid.screenX;
				u = midAttr.u;
				v = midAttr.v;
				s = midAttr.s;
				t = midAttr.t;
				dxLeft = dxMidBot;
				duLeft = duMidBot;
				dvLeft = dvMidBot;
				dsLeft = dsMidBot;
				dtLeft = dtMidBot;
			}
		}
	}

	/**
	 * Same skip handling as spanDualColored, except that one map supplies an offset instead of a
	 * second colour.
	 */
	private final void spanColoredLookup(int start, int end, int uv, int st) {
		int count = end - start;
		while (count > 0) {
			int skipCount = skip[start];
			if (skipCount != 0) {
				uv += stepUV * skipCount;
				st += stepST * skipCount;
				count -= skipCount;
				start += skipCount;
			} else {
				// The pixel is claimed before it is drawn, exactly as in the blend spans.
				skip[start] = count;
				// The value read at the (u,v) position displaces the (s,t) index. + binds before
				// &, so the 0xFFFF mask wraps the displaced sum into 0..65535.
				int offset = lookup[(uv & 0xFF00) + (uv >> 24 & 0xFF)];
				pixels[start++] = colors[(st & 0xFF00) + (st >> 24 & 0xFF) + offset & 0xFFFF];
				uv += stepUV;
				st += stepST;
				count--;
			}
		}
	}

	/**
	 * Same as drawLit, but with a palette-indexed texture.
	 */
	public void drawIndexedLit(Face triangle, IndexedBitmap texture, BumpMap offsets) {
		setupTriangle(triangle);
		dyTopMid = (mid.screenY - top.screenY);
		dyTopBot = (bot.screenY - top.screenY);
		dyMidBot = (bot.screenY - mid.screenY);
		if (dyTopMid != 0.0F) {
			invDy = (1.0F / dyTopMid);
			dxTopMid = ((mid.screenX - top.screenX) * invDy);
			duTopMid = ((midAttr.u - topAttr.u) * invDy);
			dvTopMid = ((midAttr.v - topAttr.v) * invDy);
			dsTopMid = ((midAttr.s - topAttr.s) * invDy);
			dtTopMid = ((midAttr.t - topAttr.t) * invDy);
		}
		if (dyTopBot != 0.0F) {
			invDy = (1.0F / dyTopBot);
			dxTopBot = ((bot.screenX - top.screenX) * invDy);
			duTopBot = ((botAttr.u - topAttr.u) * invDy);
			dvTopBot = ((botAttr.v - topAttr.v) * invDy);
			dsTopBot = ((botAttr.s - topAttr.s) * invDy);
			dtTopBot = ((botAttr.t - topAttr.t) * invDy);
		}
		if (dyMidBot != 0.0F) {
			invDy = (1.0F / dyMidBot);
			dxMidBot = ((bot.screenX - mid.screenX) * invDy);
			duMidBot = ((botAttr.u - midAttr.u) * invDy);
			dvMidBot = ((botAttr.v - midAttr.v) * invDy);
			dsMidBot = ((botAttr.s - midAttr.s) * invDy);
			dtMidBot = ((botAttr.t - midAttr.t) * invDy);
		}
		xMid = (dyTopMid * dxTopBot + top.screenX);
		uMid = (dyTopMid * duTopBot + topAttr.u);
		vMid = (dyTopMid * dvTopBot + topAttr.v);
		sMid = (dyTopMid * dsTopBot + topAttr.s);
		tMid = (dyTopMid * dtTopBot + topAttr.t);
		spanWidth = (xMid - mid.screenX);
		if (spanWidth == 0.0F) {
			return;
		}
		if (spanWidth < 0.0F) {
			spanWidth -= 1.0F;
		} else {
			spanWidth += 1.0F;
		}
		invDy = (1.0F / spanWidth);
		dudx = ((uMid - midAttr.u) * invDy);
		dvdx = ((vMid - midAttr.v) * invDy);
		dsdx = ((sMid - midAttr.s) * invDy);
		dtdx = ((tMid - midAttr.t) * invDy);
		stepUV = (((int) (dudx * 256.0F) << 16) + ((int) (dvdx * texture.floatWidth) & 0xFFFF));
		// The t step again takes its scale from offsets.floatWidth, matching drawLit.
		stepST = (((int) (dsdx * 256.0F) << 16) + ((int) (dtdx * offsets.floatWidth) & 0xFFFF));
		int row = top.screenY * width;
		int rowEnd = mid.screenY * width;
		int lastRow = bot.screenY * width;
		indices = texture.indices;
		palette = texture.palette;
		lookup = offsets.bumps;
		float xRight = top.screenX;
		float xLeft = xRight;
		float u = topAttr.u;
		float v = topAttr.v;
		float s = topAttr.s;
		float t = topAttr.t;
		float dxLeft;
		float duLeft;
		float dvLeft;
		float dsLeft;
		float dtLeft;
		float dxRight;
		if (xMid < mid.screenX) {
			dxLeft = dxTopBot;
			duLeft = duTopBot;
			dvLeft = dvTopBot;
			dsLeft = dsTopBot;
			dtLeft = dtTopBot;
			dxRight = dxTopMid;
		} else {
			dxLeft = dxTopMid;
			duLeft = duTopMid;
			dvLeft = dvTopMid;
			dsLeft = dsTopMid;
			dtLeft = dtTopMid;
			dxRight = dxTopBot;
		}
		for (int half = 0; half < 2; half++) {
			for (; row < rowEnd; row += width) {
				spanTexturedLookup(row + (int) xLeft, row + (int) xRight,
						((int) (u * 256.0F) << 16) + ((int) (v * 256.0F) & 0xFFFF),
						((int) (s * 256.0F) << 16) + ((int) (t * 256.0F) & 0xFFFF));
				xLeft += dxLeft;
				xRight += dxRight;
				u += duLeft;
				v += dvLeft;
				s += dsLeft;
				t += dtLeft;
			}
			rowEnd = lastRow + width;
			if (xMid < mid.screenX) {
				xRight = mid.screenX;
				dxRight = dxMidBot;
			} else {
				xLeft = mid.screenX;
				u = midAttr.u;
				v = midAttr.v;
				s = midAttr.s;
				t = midAttr.t;
				dxLeft = dxMidBot;
				duLeft = duMidBot;
				dvLeft = dvMidBot;
				dsLeft = dsMidBot;
				dtLeft = dtMidBot;
			}
		}
	}

	private final void spanTexturedLookup(int start, int end, int uv, int st) {
		int count = end - start;
		while (count > 0) {
			int skipCount = skip[start];
			if (skipCount != 0) {
				uv += stepUV * skipCount;
				st += stepST * skipCount;
				count -= skipCount;
				start += skipCount;
			} else {
				skip[start] = count;
				int offset = lookup[(uv & 0xFF00) + (uv >> 24 & 0xFF)];
				// The displaced index wraps at 65536 before the texture's index array is read, and
				// the palette then turns that index into the colour.
				pixels[start++] = palette[indices[(st & 0xFF00) + (st >> 24 & 0xFF) + offset & 0xFFFF] & 0xFF];
				uv += stepUV;
				st += stepST;
				count--;
			}
		}
	}

	/**
	 * Averages first at (u,v) with second at (s,t) displaced by offsets. Draws and marks only
	 * unmarked pixels.
	 */
	public void drawBlendLit(Face triangle, IntBitmap first, IntBitmap second, BumpMap offsets) {
		setupTriangle(triangle);
		dyTopMid = (mid.screenY - top.screenY);
		dyTopBot = (bot.screenY - top.screenY);
		dyMidBot = (bot.screenY - mid.screenY);
		if (dyTopMid != 0.0F) {
			invDy = (1.0F / dyTopMid);
			dxTopMid = ((mid.screenX - top.screenX) * invDy);
			duTopMid = ((midAttr.u - topAttr.u) * invDy);
			dvTopMid = ((midAttr.v - topAttr.v) * invDy);
			dsTopMid = ((midAttr.s - topAttr.s) * invDy);
			dtTopMid = ((midAttr.t - topAttr.t) * invDy);
		}
		if (dyTopBot != 0.0F) {
			invDy = (1.0F / dyTopBot);
			dxTopBot = ((bot.screenX - top.screenX) * invDy);
			duTopBot = ((botAttr.u - topAttr.u) * invDy);
			dvTopBot = ((botAttr.v - topAttr.v) * invDy);
			dsTopBot = ((botAttr.s - topAttr.s) * invDy);
			dtTopBot = ((botAttr.t - topAttr.t) * invDy);
		}
		if (dyMidBot != 0.0F) {
			invDy = (1.0F / dyMidBot);
			dxMidBot = ((bot.screenX - mid.screenX) * invDy);
			duMidBot = ((botAttr.u - midAttr.u) * invDy);
			dvMidBot = ((botAttr.v - midAttr.v) * invDy);
			dsMidBot = ((botAttr.s - midAttr.s) * invDy);
			dtMidBot = ((botAttr.t - midAttr.t) * invDy);
		}
		xMid = (dyTopMid * dxTopBot + top.screenX);
		uMid = (dyTopMid * duTopBot + topAttr.u);
		vMid = (dyTopMid * dvTopBot + topAttr.v);
		sMid = (dyTopMid * dsTopBot + topAttr.s);
		tMid = (dyTopMid * dtTopBot + topAttr.t);
		spanWidth = (xMid - mid.screenX);
		if (spanWidth == 0.0F) {
			return;
		}
		if (spanWidth < 0.0F) {
			spanWidth -= 1.0F;
		} else {
			spanWidth += 1.0F;
		}
		invDy = (1.0F / spanWidth);
		dudx = ((uMid - midAttr.u) * invDy);
		dvdx = ((vMid - midAttr.v) * invDy);
		dsdx = ((sMid - midAttr.s) * invDy);
		dtdx = ((tMid - midAttr.t) * invDy);
		stepUV = (((int) (dudx * 256.0F) << 16) + ((int) (dvdx * first.floatWidth) & 0xFFFF));
		// As in drawLit, the s,t step is scaled by offsets.floatWidth even though s and t address
		// the second colour map.
		stepST = (((int) (dsdx * 256.0F) << 16) + ((int) (dtdx * offsets.floatWidth) & 0xFFFF));
		int row = top.screenY * width;
		int rowEnd = mid.screenY * width;
		int lastRow = bot.screenY * width;
		colors = first.pixels;
		colors2 = second.pixels;
		// The bump offsets are read at (u,v) and displace only the second map's (s,t) index.
		lookup = offsets.bumps;
		float xRight = top.screenX;
		float xLeft = xRight;
		float u = topAttr.u;
		float v = topAttr.v;
		float s = topAttr.s;
		float t = topAttr.t;
		float dxLeft;
		float duLeft;
		float dvLeft;
		float dsLeft;
		float dtLeft;
		float dxRight;
		if (xMid < mid.screenX) {
			dxLeft = dxTopBot;
			duLeft = duTopBot;
			dvLeft = dvTopBot;
			dsLeft = dsTopBot;
			dtLeft = dtTopBot;
			dxRight = dxTopMid;
		} else {
			dxLeft = dxTopMid;
			duLeft = duTopMid;
			dvLeft = dvTopMid;
			dsLeft = dsTopMid;
			dtLeft = dtTopMid;
			dxRight = dxTopBot;
		}
		for (int half = 0; half < 2; half++) {
			for (; row < rowEnd; row += width) {
				spanDualColoredLookup(row + (int) xLeft, row + (int) xRight,
						((int) (u * 256.0F) << 16) + ((int) (v * 256.0F) & 0xFFFF),
						((int) (s * 256.0F) << 16) + ((int) (t * 256.0F) & 0xFFFF));
				xLeft += dxLeft;
				xRight += dxRight;
				u += duLeft;
				v += dvLeft;
				s += dsLeft;
				t += dtLeft;
			}
			rowEnd = lastRow + width;
			if (xMid < mid.screenX) {
				xRight = mid.screenX;
				dxRight = dxMidBot;
			} else {
				xLeft = mid.screenX;
				u = midAttr.u;
				v = midAttr.v;
				s = midAttr.s;
				t = midAttr.t;
				dxLeft = dxMidBot;
				duLeft = duMidBot;
				dvLeft = dvMidBot;
				dsLeft = dsMidBot;
				dtLeft = dtMidBot;
			}
		}
	}

	private final void spanDualColoredLookup(int start, int end, int uv, int st) {
		int count = end - start;
		while (count > 0) {
			int skipCount = skip[start];
			if (skipCount != 0) {
				uv += stepUV * skipCount;
				st += stepST * skipCount;
				count -= skipCount;
				start += skipCount;
			} else {
				skip[start] = count;
				// One (u,v) position supplies both the offset and, two lines down, the first map's
				// texel.
				int offset = lookup[(uv & 0xFF00) + (uv >> 24 & 0xFF)];
				// Only the second map is displaced. The + binds before &, so the offset sum wraps
				// into 0 to 65535.
				int texel2 = colors2[(st & 0xFF00) + (st >> 24 & 0xFF) + offset & 0xFFFF];
				// The first map is read undisplaced, at the same position as the offset.
				int texel = colors[(uv & 0xFF00) + (uv >> 24 & 0xFF)];
				pixels[start++] = (((texel2 & 0xFEFEFE) >> 1) + ((texel & 0xFEFEFE) >> 1));
				uv += stepUV;
				st += stepST;
				count--;
			}
		}
	}

	/**
	 * Same as drawBlendLit, but with two palette-indexed textures.
	 */
	public void drawIndexedBlendLit(Face triangle, IndexedBitmap first, IndexedBitmap second, BumpMap offsets) {
		setupTriangle(triangle);
		dyTopMid = (mid.screenY - top.screenY);
		dyTopBot = (bot.screenY - top.screenY);
		dyMidBot = (bot.screenY - mid.screenY);
		if (dyTopMid != 0.0F) {
			invDy = (1.0F / dyTopMid);
			dxTopMid = ((mid.screenX - top.screenX) * invDy);
			duTopMid = ((midAttr.u - topAttr.u) * invDy);
			dvTopMid = ((midAttr.v - topAttr.v) * invDy);
			dsTopMid = ((midAttr.s - topAttr.s) * invDy);
			dtTopMid = ((midAttr.t - topAttr.t) * invDy);
		}
		if (dyTopBot != 0.0F) {
			invDy = (1.0F / dyTopBot);
			dxTopBot = ((bot.screenX - top.screenX) * invDy);
			duTopBot = ((botAttr.u - topAttr.u) * invDy);
			dvTopBot = ((botAttr.v - topAttr.v) * invDy);
			dsTopBot = ((botAttr.s - topAttr.s) * invDy);
			dtTopBot = ((botAttr.t - topAttr.t) * invDy);
		}
		if (dyMidBot != 0.0F) {
			invDy = (1.0F / dyMidBot);
			dxMidBot = ((bot.screenX - mid.screenX) * invDy);
			duMidBot = ((botAttr.u - midAttr.u) * invDy);
			dvMidBot = ((botAttr.v - midAttr.v) * invDy);
			dsMidBot = ((botAttr.s - midAttr.s) * invDy);
			dtMidBot = ((botAttr.t - midAttr.t) * invDy);
		}
		xMid = (dyTopMid * dxTopBot + top.screenX);
		uMid = (dyTopMid * duTopBot + topAttr.u);
		vMid = (dyTopMid * dvTopBot + topAttr.v);
		sMid = (dyTopMid * dsTopBot + topAttr.s);
		tMid = (dyTopMid * dtTopBot + topAttr.t);
		spanWidth = (xMid - mid.screenX);
		if (spanWidth == 0.0F) {
			return;
		}
		if (spanWidth < 0.0F) {
			spanWidth -= 1.0F;
		} else {
			spanWidth += 1.0F;
		}
		invDy = (1.0F / spanWidth);
		dudx = ((uMid - midAttr.u) * invDy);
		dvdx = ((vMid - midAttr.v) * invDy);
		dsdx = ((sMid - midAttr.s) * invDy);
		dtdx = ((tMid - midAttr.t) * invDy);
		stepUV = (((int) (dudx * 256.0F) << 16) + ((int) (dvdx * first.floatWidth) & 0xFFFF));
		// The same s,t step scaling as drawBlendLit.
		stepST = (((int) (dsdx * 256.0F) << 16) + ((int) (dtdx * offsets.floatWidth) & 0xFFFF));
		int row = top.screenY * width;
		int rowEnd = mid.screenY * width;
		int lastRow = bot.screenY * width;
		indices = first.indices;
		palette = first.palette;
		indices2 = second.indices;
		palette2 = second.palette;
		lookup = offsets.bumps;
		float xRight = top.screenX;
		float xLeft = xRight;
		float u = topAttr.u;
		float v = topAttr.v;
		float s = topAttr.s;
		float t = topAttr.t;
		float dxLeft;
		float duLeft;
		float dvLeft;
		float dsLeft;
		float dtLeft;
		float dxRight;
		if (xMid < mid.screenX) {
			dxLeft = dxTopBot;
			duLeft = duTopBot;
			dvLeft = dvTopBot;
			dsLeft = dsTopBot;
			dtLeft = dtTopBot;
			dxRight = dxTopMid;
		} else {
			dxLeft = dxTopMid;
			duLeft = duTopMid;
			dvLeft = dvTopMid;
			dsLeft = dsTopMid;
			dtLeft = dtTopMid;
			dxRight = dxTopBot;
		}
		for (int half = 0; half < 2; half++) {
			for (; row < rowEnd; row += width) {
				spanDualTexturedLookup(row + (int) xLeft, row + (int) xRight,
						((int) (u * 256.0F) << 16) + ((int) (v * 256.0F) & 0xFFFF),
						((int) (s * 256.0F) << 16) + ((int) (t * 256.0F) & 0xFFFF));
				xLeft += dxLeft;
				xRight += dxRight;
				u += duLeft;
				v += dvLeft;
				s += dsLeft;
				t += dtLeft;
			}
			rowEnd = lastRow + width;
			if (xMid < mid.screenX) {
				xRight = mid.screenX;
				dxRight = dxMidBot;
			} else {
				xLeft = mid.screenX;
				u = midAttr.u;
				v = midAttr.v;
				s = midAttr.s;
				t = midAttr.t;
				dxLeft = dxMidBot;
				duLeft = duMidBot;
				dvLeft = dvMidBot;
				dsLeft = dsMidBot;
				dtLeft = dtMidBot;
			}
		}
	}

	private final void spanDualTexturedLookup(int start, int end, int uv, int st) {
		int count = end - start;
		while (count > 0) {
			int skipCount = skip[start];
			if (skipCount != 0) {
				uv += stepUV * skipCount;
				st += stepST * skipCount;
				count -= skipCount;
				start += skipCount;
			} else {
				skip[start] = count;
				int offset = lookup[(uv & 0xFF00) + (uv >> 24 & 0xFF)];
				// The displaced index wraps at 65536 before the second texture's index array is
				// read.
				int texel2 = palette2[indices2[(st & 0xFF00) + (st >> 24 & 0xFF) + offset & 0xFFFF] & 0xFF];
				// The first texture is read undisplaced, at the same (u,v) as the bump offset.
				int texel = palette[indices[(uv & 0xFF00) + (uv >> 24 & 0xFF)] & 0xFF];
				pixels[start++] = (((texel2 & 0xFEFEFE) >> 1) + ((texel & 0xFEFEFE) >> 1));
				uv += stepUV;
				st += stepST;
				count--;
			}
		}
	}

	/**
	 * Gouraud colour only, so no u or v gradients are built. Draws and marks only unmarked pixels.
	 */
	public void drawGouraud(Face triangle) {
		setupTriangle(triangle);
		dyTopMid = (mid.screenY - top.screenY);
		dyTopBot = (bot.screenY - top.screenY);
		dyMidBot = (bot.screenY - mid.screenY);
		if (dyTopMid != 0.0F) {
			invDy = (1.0F / dyTopMid);
			dxTopMid = ((mid.screenX - top.screenX) * invDy);
			// Only x and colour are interpolated, so each edge block computes four gradients here.
			drTopMid = ((midAttr.shading.r - topAttr.shading.r) * invDy);
			dgTopMid = ((midAttr.shading.g - topAttr.shading.g) * invDy);
			dbTopMid = ((midAttr.shading.b - topAttr.shading.b) * invDy);
		}
		if (dyTopBot != 0.0F) {
			invDy = (1.0F / dyTopBot);
			dxTopBot = ((bot.screenX - top.screenX) * invDy);
			drTopBot = ((botAttr.shading.r - topAttr.shading.r) * invDy);
			dgTopBot = ((botAttr.shading.g - topAttr.shading.g) * invDy);
			dbTopBot = ((botAttr.shading.b - topAttr.shading.b) * invDy);
		}
		if (dyMidBot != 0.0F) {
			invDy = (1.0F / dyMidBot);
			dxMidBot = ((bot.screenX - mid.screenX) * invDy);
			drMidBot = ((botAttr.shading.r - midAttr.shading.r) * invDy);
			dgMidBot = ((botAttr.shading.g - midAttr.shading.g) * invDy);
			dbMidBot = ((botAttr.shading.b - midAttr.shading.b) * invDy);
		}
		xMid = (dyTopMid * dxTopBot + top.screenX);
		rMid = (dyTopMid * drTopBot + topAttr.shading.r);
		gMid = (dyTopMid * dgTopBot + topAttr.shading.g);
		bMid = (dyTopMid * dbTopBot + topAttr.shading.b);
		spanWidth = (xMid - mid.screenX);
		if (spanWidth == 0.0F) {
			return;
		}
		if (spanWidth < 0.0F) {
			spanWidth -= 1.0F;
		} else {
			spanWidth += 1.0F;
		}
		// The table starts at zero, so a row's leftmost pixel gets exactly the colour packed for
		// that row.
		float gradBlue = 0.0F;
		float gradGreen = 0.0F;
		float gradRed = 0.0F;
		// No u or v gradients exist in this method, so this is the only use of the span
		// reciprocal.
		invDy = (255.0F / spanWidth);
		float stepRed = ((rMid - midAttr.shading.r) * invDy);
		float stepGreen = ((gMid - midAttr.shading.g) * invDy);
		float stepBlue = ((bMid - midAttr.shading.b) * invDy);
		int gradCount = (int) spanWidth;
		if (gradCount < 0) {
			gradCount = -gradCount;
		}
		for (int k = 0; k < gradCount; k++) {
			rowValues[k] = (((int) gradRed << 16) + ((int) gradGreen << 8) + (int) gradBlue);
			gradRed += stepRed;
			gradGreen += stepGreen;
			gradBlue += stepBlue;
		}
		// No texture statics are set. spanShadedGrey reads only pixels, skip and rowValues.
		int row = top.screenY * width;
		int rowEnd = mid.screenY * width;
		int lastRow = bot.screenY * width;
		float xRight = top.screenX;
		float xLeft = xRight;
		float red = topAttr.shading.r;
		float green = topAttr.shading.g;
		float blue = topAttr.shading.b;
		float dxLeft;
		float drLeft;
		float dgLeft;
		float dbLeft;
		float dxRight;
		if (xMid < mid.screenX) {
			dxLeft = dxTopBot;
			drLeft = drTopBot;
			dgLeft = dgTopBot;
			dbLeft = dbTopBot;
			dxRight = dxTopMid;
		} else {
			dxLeft = dxTopMid;
			drLeft = drTopMid;
			dgLeft = dgTopMid;
			dbLeft = dbTopMid;
			dxRight = dxTopBot;
		}
		for (int half = 0; half < 2; half++) {
			for (; row < rowEnd; row += width) {
				// The packed left-edge colour is the only per-row value besides the span bounds.
				spanShadedGrey(row + (int) xLeft, row + (int) xRight,
						((int) (red * 255.0F) << 16) + ((int) (green * 255.0F) << 8) + (int) (blue * 255.0F));
				xLeft += dxLeft;
				xRight += dxRight;
				red += drLeft;
				green += dgLeft;
				blue += dbLeft;
			}
			rowEnd = lastRow + width;
			if (xMid < mid.screenX) {
				xRight = mid.screenX;
				dxRight = dxMidBot;
			} else {
				xLeft = mid.screenX;
				red = midAttr.shading.r;
				green = midAttr.shading.g;
				blue = midAttr.shading.b;
				dxLeft = dxMidBot;
				drLeft = drMidBot;
				dgLeft = dgMidBot;
				dbLeft = dbMidBot;
			}
		}
	}

	private final void spanShadedGrey(int start, int end, int color) {
		int count = end - start;
		// total keeps the span length so that total - count gives each pixel's offset into
		// rowValues.
		int total = count;
		while (count > 0) {
			int skipCount = skip[start];
			if (skipCount != 0) {
				// A jump passes over colour offsets too. The next drawn pixel indexes rowValues by
				// its own offset, so its colour matches its position.
				count -= skipCount;
				start += skipCount;
			} else {
				skip[start] = count;
				// The pixel is the offset plus the left-edge colour with no texture, under the
				// same channel range rule as spanShaded.
				pixels[start++] = (rowValues[total - count] + color);
				// count drops once per drawn pixel, and start advances with it in the write above.
				count--;
			}
		}
	}

	/**
	 * Perspective textured and Gouraud-shaded, averaged half and half. Draws and marks only
	 * unmarked pixels.
	 */
	public void drawIndexedPerspectiveTinted(Face triangle, IndexedBitmap texture) {
		setupTriangle(triangle);
		dyTopMid = (mid.screenY - top.screenY);
		dyTopBot = (bot.screenY - top.screenY);
		dyMidBot = (bot.screenY - mid.screenY);
		float topU = topAttr.u * top.oneOverZ;
		float topV = topAttr.v * top.oneOverZ;
		float midU = midAttr.u * mid.oneOverZ;
		float midV = midAttr.v * mid.oneOverZ;
		float botU = botAttr.u * bot.oneOverZ;
		float botV = botAttr.v * bot.oneOverZ;
		if (dyTopMid != 0.0F) {
			invDy = (1.0F / dyTopMid);
			dxTopMid = ((mid.screenX - top.screenX) * invDy);
			duTopMid = ((midU - topU) * invDy);
			dvTopMid = ((midV - topV) * invDy);
			dwTopMid = ((mid.oneOverZ - top.oneOverZ) * invDy);
			drTopMid = ((midAttr.shading.r - topAttr.shading.r) * invDy);
			dgTopMid = ((midAttr.shading.g - topAttr.shading.g) * invDy);
			dbTopMid = ((midAttr.shading.b - topAttr.shading.b) * invDy);
		}
		if (dyTopBot != 0.0F) {
			invDy = (1.0F / dyTopBot);
			dxTopBot = ((bot.screenX - top.screenX) * invDy);
			duTopBot = ((botU - topU) * invDy);
			dvTopBot = ((botV - topV) * invDy);
			dwTopBot = ((bot.oneOverZ - top.oneOverZ) * invDy);
			drTopBot = ((botAttr.shading.r - topAttr.shading.r) * invDy);
			dgTopBot = ((botAttr.shading.g - topAttr.shading.g) * invDy);
			dbTopBot = ((botAttr.shading.b - topAttr.shading.b) * invDy);
		}
		if (dyMidBot != 0.0F) {
			invDy = (1.0F / dyMidBot);
			dxMidBot = ((bot.screenX - mid.screenX) * invDy);
			duMidBot = ((botU - midU) * invDy);
			dvMidBot = ((botV - midV) * invDy);
			dwMidBot = ((bot.oneOverZ - mid.oneOverZ) * invDy);
			drMidBot = ((botAttr.shading.r - midAttr.shading.r) * invDy);
			dgMidBot = ((botAttr.shading.g - midAttr.shading.g) * invDy);
			dbMidBot = ((botAttr.shading.b - midAttr.shading.b) * invDy);
		}
		xMid = (dyTopMid * dxTopBot + top.screenX);
		uMid = (dyTopMid * duTopBot + topU);
		vMid = (dyTopMid * dvTopBot + topV);
		wMid = (dyTopMid * dwTopBot + top.oneOverZ);
		rMid = (dyTopMid * drTopBot + topAttr.shading.r);
		gMid = (dyTopMid * dgTopBot + topAttr.shading.g);
		bMid = (dyTopMid * dbTopBot + topAttr.shading.b);
		spanWidth = (xMid - mid.screenX);
		if (spanWidth == 0.0F) {
			return;
		}
		if (spanWidth < 0.0F) {
			spanWidth -= 1.0F;
		} else {
			spanWidth += 1.0F;
		}
		invDy = (1.0F / spanWidth);
		dudx = ((uMid - midU) * invDy);
		dvdx = ((vMid - midV) * invDy);
		dwdx = ((wMid - mid.oneOverZ) * invDy);
		dudx16 = (dudx * 16.0F);
		dvdx16 = (dvdx * 16.0F);
		// Perspective and Gouraud scratch are both filled, because the span needs the 16-pixel
		// deltas and the colour table.
		dwdx16 = (dwdx * 16.0F);
		float gradBlue = 0.0F;
		float gradGreen = 0.0F;
		float gradRed = 0.0F;
		invDy = (255.0F / spanWidth);
		float stepRed = ((rMid - midAttr.shading.r) * invDy);
		float stepGreen = ((gMid - midAttr.shading.g) * invDy);
		float stepBlue = ((bMid - midAttr.shading.b) * invDy);
		// The colour table uses the widened width, the same value as the u, v and w gradients.
		int gradCount = (int) spanWidth;
		if (gradCount < 0) {
			gradCount = -gradCount;
		}
		for (int k = 0; k < gradCount; k++) {
			rowValues[k] = (((int) gradRed << 16) + ((int) gradGreen << 8) + (int) gradBlue);
			gradRed += stepRed;
			gradGreen += stepGreen;
			gradBlue += stepBlue;
		}
		int row = top.screenY * width;
		int rowEnd = mid.screenY * width;
		int lastRow = bot.screenY * width;
		indices = texture.indices;
		palette = texture.palette;
		float xRight = top.screenX;
		float xLeft = xRight;
		float u = topU;
		float v = topV;
		float w = top.oneOverZ;
		float red = topAttr.shading.r;
		float green = topAttr.shading.g;
		float blue = topAttr.shading.b;
		float dxLeft;
		float duLeft;
		float dvLeft;
		float dwLeft;
		float dxRight;
		float drLeft;
		float dgLeft;
		float dbLeft;
		if (xMid < mid.screenX) {
			dxLeft = dxTopBot;
			duLeft = duTopBot;
			dvLeft = dvTopBot;
			dwLeft = dwTopBot;
			dxRight = dxTopMid;
			drLeft = drTopBot;
			dgLeft = dgTopBot;
			dbLeft = dbTopBot;
		} else {
			dxLeft = dxTopMid;
			duLeft = duTopMid;
			dvLeft = dvTopMid;
			dwLeft = dwTopMid;
			dxRight = dxTopBot;
			drLeft = drTopMid;
			dgLeft = dgTopMid;
			dbLeft = dbTopMid;
		}
		for (int half = 0; half < 2; half++) {
			for (; row < rowEnd; row += width) {
				// Each row passes the premultiplied u, v and w plus the packed left-edge colour.
				spanPerspectiveShaded(row + (int) xLeft, row + (int) xRight, u, v, w,
						((int) (red * 255.0F) << 16) + ((int) (green * 255.0F) << 8) + (int) (blue * 255.0F));
				xLeft += dxLeft;
				xRight += dxRight;
				u += duLeft;
				v += dvLeft;
				w += dwLeft;
				red += drLeft;
				green += dgLeft;
				blue += dbLeft;
			}
			rowEnd = lastRow + width;
			if (xMid < mid.screenX) {
				xRight = mid.screenX;
				dxRight = dxMidBot;
			} else {
				xLeft = mid.screenX;
				u = midU;
				v = midV;
				w = mid.oneOverZ;
				dxLeft = dxMidBot;
				duLeft = duMidBot;
				dvLeft = dvMidBot;
				dwLeft = dwMidBot;
				red = midAttr.shading.r;
				green = midAttr.shading.g;
				blue = midAttr.shading.b;
				drLeft = drMidBot;
				dgLeft = dgMidBot;
				dbLeft = dbMidBot;
			}
		}
	}

	private final void spanPerspectiveShaded(int start, int end, float u, float v, float w, int color) {
		int count = end - start;
		int total = count;
		int until = -1;
		int uv = 0;
		int uvStep = 0;
		while (count > 0) {
			int skipCount = skip[start];
			if (skipCount != 0) {
				// During a jump the segment counter drops by the number of jumped pixels, so the
				// next drawn pixel still knows whether its segment has ended and a new one must be
				// computed.
				uv += uvStep * skipCount;
				count -= skipCount;
				start += skipCount;
				until -= skipCount;
			} else {
				// After a jump until can be far below zero. Any negative value starts a new
				// segment at the current offset, so a jump across a segment end still gets exact
				// coordinates.
				if (until < 0) {
					float w0 = w + (total - count) * dwdx;
					float w1 = w0 + dwdx16;
					float invW0 = 1.0F / w0;
					float invW1 = 1.0F / w1;
					until = 16;
					float u0 = u + (total - count) * dudx;
					float v0 = v + (total - count) * dvdx;
					float u1 = u0 + dudx16;
					float v1 = v0 + dvdx16;
					float texU0 = u0 * invW0;
					float texV0 = v0 * invW0;
					float texU1 = u1 * invW1;
					float texV1 = v1 * invW1;
					uv = (int) (texV0 * 256.0F) + ((int) (texU0 * 256.0F) << 16);
					uvStep = (int) ((texV1 - texV0) * 16.0F) + ((int) ((texU1 - texU0) * 16.0F) << 16);
				}
				// The pixel is claimed only after the segment set-up, and just before it is
				// written.
				skip[start] = count;
				// rowValues and the segment start both index by total - count, the pixel's offset
				// from the span start, which stays correct after a jump.
				int shade = rowValues[total - count] + color;
				// Same index expression as spanPerspective, with the texel then averaged with the
				// shaded colour.
				int texel = palette[indices[(uv & 0xFF00) + (uv >> 24) & 0xFFFF] & 0xFF];
				// Both operands are masked with 0xFEFEFE, so the written pixel's top byte is zero.
				pixels[start++] = (((texel & 0xFEFEFE) >> 1) + ((shade & 0xFEFEFE) >> 1));
				uv += uvStep;
				count--;
				until--;
			}
		}
	}

	/**
	 * Same as drawIndexedPerspectiveTinted, but samples colorMap directly.
	 */
	public void drawPerspectiveTinted(Face triangle, IntBitmap colorMap) {
		setupTriangle(triangle);
		dyTopMid = (mid.screenY - top.screenY);
		dyTopBot = (bot.screenY - top.screenY);
		dyMidBot = (bot.screenY - mid.screenY);
		float topU = topAttr.u * top.oneOverZ;
		float topV = topAttr.v * top.oneOverZ;
		float midU = midAttr.u * mid.oneOverZ;
		float midV = midAttr.v * mid.oneOverZ;
		float botU = botAttr.u * bot.oneOverZ;
		float botV = botAttr.v * bot.oneOverZ;
		if (dyTopMid != 0.0F) {
			invDy = (1.0F / dyTopMid);
			dxTopMid = ((mid.screenX - top.screenX) * invDy);
			duTopMid = ((midU - topU) * invDy);
			dvTopMid = ((midV - topV) * invDy);
			dwTopMid = ((mid.oneOverZ - top.oneOverZ) * invDy);
			drTopMid = ((midAttr.shading.r - topAttr.shading.r) * invDy);
			dgTopMid = ((midAttr.shading.g - topAttr.shading.g) * invDy);
			dbTopMid = ((midAttr.shading.b - topAttr.shading.b) * invDy);
		}
		if (dyTopBot != 0.0F) {
			invDy = (1.0F / dyTopBot);
			dxTopBot = ((bot.screenX - top.screenX) * invDy);
			duTopBot = ((botU - topU) * invDy);
			dvTopBot = ((botV - topV) * invDy);
			dwTopBot = ((bot.oneOverZ - top.oneOverZ) * invDy);
			drTopBot = ((botAttr.shading.r - topAttr.shading.r) * invDy);
			dgTopBot = ((botAttr.shading.g - topAttr.shading.g) * invDy);
			dbTopBot = ((botAttr.shading.b - topAttr.shading.b) * invDy);
		}
		if (dyMidBot != 0.0F) {
			invDy = (1.0F / dyMidBot);
			dxMidBot = ((bot.screenX - mid.screenX) * invDy);
			duMidBot = ((botU - midU) * invDy);
			dvMidBot = ((botV - midV) * invDy);
			dwMidBot = ((bot.oneOverZ - mid.oneOverZ) * invDy);
			drMidBot = ((botAttr.shading.r - midAttr.shading.r) * invDy);
			dgMidBot = ((botAttr.shading.g - midAttr.shading.g) * invDy);
			dbMidBot = ((botAttr.shading.b - midAttr.shading.b) * invDy);
		}
		xMid = (dyTopMid * dxTopBot + top.screenX);
		uMid = (dyTopMid * duTopBot + topU);
		vMid = (dyTopMid * dvTopBot + topV);
		wMid = (dyTopMid * dwTopBot + top.oneOverZ);
		rMid = (dyTopMid * drTopBot + topAttr.shading.r);
		gMid = (dyTopMid * dgTopBot + topAttr.shading.g);
		bMid = (dyTopMid * dbTopBot + topAttr.shading.b);
		spanWidth = (xMid - mid.screenX);
		if (spanWidth == 0.0F) {
			return;
		}
		if (spanWidth < 0.0F) {
			spanWidth -= 1.0F;
		} else {
			spanWidth += 1.0F;
		}
		invDy = (1.0F / spanWidth);
		dudx = ((uMid - midU) * invDy);
		dvdx = ((vMid - midV) * invDy);
		dwdx = ((wMid - mid.oneOverZ) * invDy);
		dudx16 = (dudx * 16.0F);
		dvdx16 = (dvdx * 16.0F);
		dwdx16 = (dwdx * 16.0F);
		float gradBlue = 0.0F;
		float gradGreen = 0.0F;
		float gradRed = 0.0F;
		invDy = (255.0F / spanWidth);
		float stepRed = ((rMid - midAttr.shading.r) * invDy);
		float stepGreen = ((gMid - midAttr.shading.g) * invDy);
		float stepBlue = ((bMid - midAttr.shading.b) * invDy);
		int gradCount = (int) spanWidth;
		if (gradCount < 0) {
			gradCount = -gradCount;
		}
		for (int k = 0; k < gradCount; k++) {
			rowValues[k] = (((int) gradRed << 16) + ((int) gradGreen << 8) + (int) gradBlue);
			gradRed += stepRed;
			gradGreen += stepGreen;
			gradBlue += stepBlue;
		}
		int row = top.screenY * width;
		int rowEnd = mid.screenY * width;
		int lastRow = bot.screenY * width;
		// Samples colorMap directly. Otherwise the set-up is identical to
		// drawIndexedPerspectiveTinted.
		colors = colorMap.pixels;
		float xRight = top.screenX;
		float xLeft = xRight;
		float u = topU;
		float v = topV;
		float w = top.oneOverZ;
		float red = topAttr.shading.r;
		float green = topAttr.shading.g;
		float blue = topAttr.shading.b;
		float dxLeft;
		float duLeft;
		float dvLeft;
		float dwLeft;
		float dxRight;
		float drLeft;
		float dgLeft;
		float dbLeft;
		if (xMid < mid.screenX) {
			dxLeft = dxTopBot;
			duLeft = duTopBot;
			dvLeft = dvTopBot;
			dwLeft = dwTopBot;
			dxRight = dxTopMid;
			drLeft = drTopBot;
			dgLeft = dgTopBot;
			dbLeft = dbTopBot;
		} else {
			dxLeft = dxTopMid;
			duLeft = duTopMid;
			dvLeft = dvTopMid;
			dwLeft = dwTopMid;
			dxRight = dxTopBot;
			drLeft = drTopMid;
			dgLeft = dgTopMid;
			dbLeft = dbTopMid;
		}
		for (int half = 0; half < 2; half++) {
			for (; row < rowEnd; row += width) {
				// Same arguments as the indexed variant. Only the span's sampling source differs.
				spanPerspectiveShadedColored(row + (int) xLeft, row + (int) xRight, u, v, w,
						((int) (red * 255.0F) << 16) + ((int) (green * 255.0F) << 8) + (int) (blue * 255.0F));
				xLeft += dxLeft;
				xRight += dxRight;
				u += duLeft;
				v += dvLeft;
				w += dwLeft;
				red += drLeft;
				green += dgLeft;
				blue += dbLeft;
			}
			rowEnd = lastRow + width;
			if (xMid < mid.screenX) {
				xRight = mid.screenX;
				dxRight = dxMidBot;
			} else {
				xLeft = mid.screenX;
				u = midU;
				v = midV;
				w = mid.oneOverZ;
				dxLeft = dxMidBot;
				duLeft = duMidBot;
				dvLeft = dvMidBot;
				dwLeft = dwMidBot;
				red = midAttr.shading.r;
				green = midAttr.shading.g;
				blue = midAttr.shading.b;
				drLeft = drMidBot;
				dgLeft = dgMidBot;
				dbLeft = dbMidBot;
			}
		}
	}

	private final void spanPerspectiveShadedColored(int start, int end, float u, float v, float w, int color) {
		int count = end - start;
		int total = count;
		int until = -1;
		int uv = 0;
		int uvStep = 0;
		while (count > 0) {
			int skipCount = skip[start];
			if (skipCount != 0) {
				uv += uvStep * skipCount;
				count -= skipCount;
				start += skipCount;
				until -= skipCount;
			} else {
				if (until < 0) {
					float w0 = w + (total - count) * dwdx;
					float w1 = w0 + dwdx16;
					float invW0 = 1.0F / w0;
					float invW1 = 1.0F / w1;
					until = 16;
					float u0 = u + (total - count) * dudx;
					float v0 = v + (total - count) * dvdx;
					float u1 = u0 + dudx16;
					float v1 = v0 + dvdx16;
					float texU0 = u0 * invW0;
					float texV0 = v0 * invW0;
					float texU1 = u1 * invW1;
					float texV1 = v1 * invW1;
					uv = (int) (texV0 * 256.0F) + ((int) (texU0 * 256.0F) << 16);
					uvStep = (int) ((texV1 - texV0) * 16.0F) + ((int) ((texU1 - texU0) * 16.0F) << 16);
				}
				skip[start] = count;
				int shade = rowValues[total - count] + color;
				// Unlike spanPerspectiveShaded, this reads colors with no palette step.
				int texel = colors[(uv & 0xFF00) + (uv >> 24) & 0xFFFF];
				pixels[start++] = (((texel & 0xFEFEFE) >> 1) + ((shade & 0xFEFEFE) >> 1));
				uv += uvStep;
				count--;
				until--;
			}
		}
	}

	/**
	 * Flat fill in the colour of the vertex that sorts first. No x gradients are needed, so the
	 * width is not widened. Draws and marks only unmarked pixels.
	 */
	public void drawFlat(Face triangle) {
		setupTriangle(triangle);
		dyTopMid = (mid.screenY - top.screenY);
		dyTopBot = (bot.screenY - top.screenY);
		dyMidBot = (bot.screenY - mid.screenY);
		if (dyTopMid != 0.0F) {
			// Only x changes per row, so a plain division per edge replaces the shared reciprocal.
			dxTopMid = ((mid.screenX - top.screenX) / dyTopMid);
		}
		if (dyTopBot != 0.0F) {
			dxTopBot = ((bot.screenX - top.screenX) / dyTopBot);
		}
		if (dyMidBot != 0.0F) {
			dxMidBot = ((bot.screenX - mid.screenX) / dyMidBot);
		}
		// xMid still picks which edge bounds which side, exactly as in the textured fills.
		xMid = (dyTopMid * dxTopBot + top.screenX);
		spanWidth = (xMid - mid.screenX);
		// A zero width means no area at mid's row, so the call returns. The width is never divided
		// by here.
		if (spanWidth == 0.0F) {
			return;
		}
		// Row offsets are built as in the other fills. The whole triangle uses one colour.
		int row = top.screenY * width;
		int rowEnd = mid.screenY * width;
		int lastRow = bot.screenY * width;
		// Components are scaled from 0..1 to 0..255 and packed; red 0.5 gives 127 in the red byte.
		int color = ((int) (topAttr.shading.r * 255.0F) << 16)
				+ ((int) (topAttr.shading.g * 255.0F) << 8) + (int) (topAttr.shading.b * 255.0F);
		// Both edges start at top's x, so top's own row draws nothing when the first pass runs.
		float xRight = top.screenX;
		float xLeft = xRight;
		float dxLeft;
		float dxRight;
		if (xMid < mid.screenX) {
			dxLeft = dxTopBot;
			dxRight = dxTopMid;
		} else {
			dxLeft = dxTopMid;
			dxRight = dxTopBot;
		}
		for (int half = 0; half < 2; half++) {
			for (; row < rowEnd; row += width) {
				// Each row writes and claims its unclaimed pixels in the one packed colour.
				spanFlatShaded(row + (int) xLeft, row + (int) xRight, color);
				xLeft += dxLeft;
				xRight += dxRight;
			}
			rowEnd = lastRow + width;
			if (xMid < mid.screenX) {
				xRight = mid.screenX;
				dxRight = dxMidBot;
			} else {
				xLeft = mid.screenX;
				dxLeft = dxMidBot;
			}
		}
	}

	/**
	 * The simplest skip-marking span: claim each unclaimed pixel, write one colour, and jump over
	 * claimed runs.
	 */
	private final void spanFlatShaded(int start, int end, int color) {
		int count = end - start;
		while (count > 0) {
			int skipCount = skip[start];
			if (skipCount != 0) {
				count -= skipCount;
				start += skipCount;
			} else {
				// Storing count marks how many pixels of this span remain from here, so a later
				// span landing here jumps to this span's end.
				skip[start] = count;
				pixels[start++] = (color);
				count--;
			}
		}
	}

	/**
	 * There is no bounds check: x must be in 0..width-1 and the row inside the buffer. Writes
	 * whether or not skip marks the pixel.
	 */
	public final void setPixel(int x, int y, int color) {
		// Row-major offset with no bounds check, and skip is neither read nor marked.
		pixels[y * width + x] = color;
	}

	// Per-channel add, saturating at 255.
	public final void addPixel(int x, int y, int color) {
		// Same row-major offset as setPixel, unchecked.
		int index = y * width + x;
		// Second example: green 0x80 plus 0x80 sums to 0x010000. The overflow bit gives 0x00FF00,
		// the masked sum is 0, and the result is green 255.
		int sum = (pixels[index] & 0xFEFEFE) + (color & 0xFEFEFE);
		// Clearing the low bits first leaves bits 8, 16 and 24 empty, so a bit there can only be a
		// channel's carry. overflow - (overflow >> 8) spreads each carry to 0xFF across that
		// channel, and the OR forces the channel full; the carry bits themselves are masked off.
		// For example, 0x0000F0 plus 0x000020 sums to 0x110 and gives 0x0000FF.
		int overflow = sum & 0x1010100;
		pixels[index] = (overflow - (overflow >> 8) | (sum & 0xFEFEFE));
	}

	public final void averagePixel(int x, int y, int color) {
		// Unchecked offset. The averaged value is written whatever skip holds.
		int index = y * width + x;
		// Per-channel half-and-half average, as in spanShaded.
		pixels[index] = (((pixels[index] & 0xFEFEFE) >> 1) + ((color & 0xFEFEFE) >> 1));
	}

	public final void setPixelBehind(int x, int y, int color) {
		// skip is read at the same offset as the pixel, so skip must match the pixel array's
		// layout.
		int index = y * width + x;
		// Writes only where skip is zero, and does not mark the pixel itself.
		if (skip[index] == 0) {
			// The offset is computed again here; it equals index.
			pixels[(y * width + x)] = (color);
		}
	}

	public final void addPixelBehind(int x, int y, int color) {
		int index = y * width + x;
		// Same saturating add as addPixel, applied only where skip is zero. The pixel stays
		// unclaimed, so a later skip-marking fill can still draw over it.
		if (skip[index] == 0) {
			int sum = (pixels[index] & 0xFEFEFE) + (color & 0xFEFEFE);
			int overflow = sum & 0x1010100;
			pixels[index] = (overflow - (overflow >> 8) | (sum & 0xFEFEFE));
		}
	}

	public final void averagePixelBehind(int x, int y, int color) {
		int index = y * width + x;
		// Averages only unclaimed pixels, and leaves skip as it was.
		if (skip[index] == 0) {
			pixels[index] = (((pixels[index] & 0xFEFEFE) >> 1) + ((color & 0xFEFEFE) >> 1));
		}
	}

	/**
	 * Same as drawColorSpans with mode MODE_ADD.
	 */
	public final void drawGlow(Face triangle, IntBitmap colorMap) {
		// The mode constant is passed through unchanged to spanDrawer with each run.
		drawColorSpans(triangle, colorMap, MODE_ADD);
	}

	/**
	 * Same as drawColorSpans with mode MODE_AVERAGE.
	 */
	public final void drawTranslucent(Face triangle, IntBitmap colorMap) {
		// Same as drawGlow except for the mode value.
		drawColorSpans(triangle, colorMap, MODE_AVERAGE);
	}

	/**
	 * Same edge walk as drawIndexed, but each uncovered run goes to spanDrawer along with colorMap and mode.
	 * The static fields colorObj and spanMode carry these into spanMasked.
	 */
	public void drawColorSpans(Face triangle, IntBitmap colorMap, int mode) {
		// The edge walk and u, v gradients match drawIndexed. Only the span stage differs.
		setupTriangle(triangle);
		dyTopMid = (mid.screenY - top.screenY);
		dyTopBot = (bot.screenY - top.screenY);
		dyMidBot = (bot.screenY - mid.screenY);
		if (dyTopMid != 0.0F) {
			invDy = (1.0F / dyTopMid);
			dxTopMid = ((mid.screenX - top.screenX) * invDy);
			duTopMid = ((midAttr.u - topAttr.u) * invDy);
			dvTopMid = ((midAttr.v - topAttr.v) * invDy);
		}
		if (dyTopBot != 0.0F) {
			invDy = (1.0F / dyTopBot);
			dxTopBot = ((bot.screenX - top.screenX) * invDy);
			duTopBot = ((botAttr.u - topAttr.u) * invDy);
			dvTopBot = ((botAttr.v - topAttr.v) * invDy);
		}
		if (dyMidBot != 0.0F) {
			invDy = (1.0F / dyMidBot);
			dxMidBot = ((bot.screenX - mid.screenX) * invDy);
			duMidBot = ((botAttr.u - midAttr.u) * invDy);
			dvMidBot = ((botAttr.v - midAttr.v) * invDy);
		}
		xMid = (dyTopMid * dxTopBot + top.screenX);
		uMid = (dyTopMid * duTopBot + topAttr.u);
		vMid = (dyTopMid * dvTopBot + topAttr.v);
		spanWidth = (xMid - mid.screenX);
		if (spanWidth == 0.0F) {
			return;
		}
		if (spanWidth < 0.0F) {
			spanWidth -= 1.0F;
		} else {
			spanWidth += 1.0F;
		}
		invDy = (1.0F / spanWidth);
		dudx = ((uMid - midAttr.u) * invDy);
		dvdx = ((vMid - midAttr.v) * invDy);
		// This packed step is handed to spanDrawer together with each run's start value.
		stepUV = (((int) (dudx * 256.0F) << 16) + ((int) (dvdx * colorMap.floatWidth) & 0xFFFF));
		int row = top.screenY * width;
		int rowEnd = mid.screenY * width;
		int lastRow = bot.screenY * width;

		// colorObj and spanMode are statics because spanMasked receives only positions and uv.
		colorObj = colorMap;
		spanMode = mode;
		float xRight = top.screenX;
		float xLeft = xRight;
		float u = topAttr.u;
		float v = topAttr.v;
		float dxLeft;
		float duLeft;
		float dvLeft;
		float dxRight;
		if (xMid < mid.screenX) {
			dxLeft = dxTopBot;
			duLeft = duTopBot;
			dvLeft = dvTopBot;
			dxRight = dxTopMid;
		} else {
			dxLeft = dxTopMid;
			duLeft = duTopMid;
			dvLeft = dvTopMid;
			dxRight = dxTopBot;
		}
		for (int half = 0; half < 2; half++) {
			for (; row < rowEnd; row += width) {
				// The row's packed start value goes in, and spanMasked moves it along to match
				// each run it finds.
				spanMasked(row + (int) xLeft, row + (int) xRight,
						((int) (u * 256.0F) << 16) + ((int) (v * 256.0F) & 0xFFFF));
				xLeft += dxLeft;
				xRight += dxRight;
				u += duLeft;
				v += dvLeft;
			}
			rowEnd = lastRow + width;
			if (xMid < mid.screenX) {
				xRight = mid.screenX;
				dxRight = dxMidBot;
			} else {
				xLeft = mid.screenX;
				u = midAttr.u;
				v = midAttr.v;
				dxLeft = dxMidBot;
				duLeft = duMidBot;
				dvLeft = dvMidBot;
			}
		}
	}

	// Hands each uncovered run of pixels to the span drawer.
	private final void spanMasked(int start, int end, int uv) {
		// Runs are measured against count, the pixels left in this row's span.
		int count = end - start;
		while (count > 0) {
			// A skip entry is the length left in an earlier span from this pixel, as in the fills.
			int skipCount = skip[start];
			if (skipCount != 0) {
				// Jumped pixels still move uv, so the next run starts with the texel for its own
				// position.
				uv += stepUV * skipCount;
				count -= skipCount;
				start += skipCount;
			} else {
				int before = count;
				// start++ also runs on the test that ends the loop, so afterwards start is the
				// run's first pixel plus run plus one. For a run of 5 starting at 100, start is
				// 106, and start - run - 1 gives 100 back.
				while ((skip[(start++)] == 0) && (count > 0)) {
					// Each unclaimed pixel lengthens the current run by one.
					count--;
				}
				// run is the number of unclaimed pixels found, at least 1, since this branch
				// starts on an unclaimed pixel.
				int run = before - count;
				// Pixels in the run are handed on but not marked in skip by this routine.
				spanDrawer.addBitmap(colorObj, start - run - 1, run, uv, stepUV, spanMode);
				// uv moves past the run just handed on, so the next run's start value matches its
				// first pixel.
				uv += run * stepUV;
				// This undoes the extra increment and leaves start on the pixel that stopped the
				// run. That is either a claimed pixel, which the next pass jumps over, or the span
				// end, where count is zero.
				start--;
			}
		}
	}

	/**
	 * Same as drawTextureSpans with mode MODE_ADD.
	 */
	public final void drawIndexedGlow(Face triangle, IndexedBitmap texture) {
		// Indexed counterpart of drawGlow.
		drawTextureSpans(triangle, texture, MODE_ADD);
	}

	/**
	 * Same as drawTextureSpans with mode MODE_AVERAGE.
	 */
	public final void drawIndexedTranslucent(Face triangle, IndexedBitmap texture) {
		// Indexed counterpart of drawTranslucent.
		drawTextureSpans(triangle, texture, MODE_AVERAGE);
	}

	/**
	 * Same as drawColorSpans, with the texture handed to spanDrawer.addIndexed through textureObj.
	 */
	public void drawTextureSpans(Face triangle, IndexedBitmap texture, int mode) {
		// Identical edge walk to drawColorSpans. The texture travels in textureObj instead of
		// colorObj.
		setupTriangle(triangle);
		dyTopMid = (mid.screenY - top.screenY);
		dyTopBot = (bot.screenY - top.screenY);
		dyMidBot = (bot.screenY - mid.screenY);
		if (dyTopMid != 0.0F) {
			invDy = (1.0F / dyTopMid);
			dxTopMid = ((mid.screenX - top.screenX) * invDy);
			duTopMid = ((midAttr.u - topAttr.u) * invDy);
			dvTopMid = ((midAttr.v - topAttr.v) * invDy);
		}
		if (dyTopBot != 0.0F) {
			invDy = (1.0F / dyTopBot);
			dxTopBot = ((bot.screenX - top.screenX) * invDy);
			duTopBot = ((botAttr.u - topAttr.u) * invDy);
			dvTopBot = ((botAttr.v - topAttr.v) * invDy);
		}
		if (dyMidBot != 0.0F) {
			invDy = (1.0F / dyMidBot);
			dxMidBot = ((bot.screenX - mid.screenX) * invDy);
			duMidBot = ((botAttr.u - midAttr.u) * invDy);
			dvMidBot = ((botAttr.v - midAttr.v) * invDy);
		}
		xMid = (dyTopMid * dxTopBot + top.screenX);
		uMid = (dyTopMid * duTopBot + topAttr.u);
		vMid = (dyTopMid * dvTopBot + topAttr.v);
		spanWidth = (xMid - mid.screenX);
		if (spanWidth == 0.0F) {
			return;
		}
		if (spanWidth < 0.0F) {
			spanWidth -= 1.0F;
		} else {
			spanWidth += 1.0F;
		}
		invDy = (1.0F / spanWidth);
		dudx = ((uMid - midAttr.u) * invDy);
		dvdx = ((vMid - midAttr.v) * invDy);
		stepUV = (((int) (dudx * 256.0F) << 16) + ((int) (dvdx * texture.floatWidth) & 0xFFFF));
		int row = top.screenY * width;
		int rowEnd = mid.screenY * width;
		int lastRow = bot.screenY * width;

		// Read by spanMaskedTexture, which passes it to spanDrawer.addIndexed with each run.
		textureObj = texture;
		spanMode = mode;
		float xRight = top.screenX;
		float xLeft = xRight;
		float u = topAttr.u;
		float v = topAttr.v;
		float dxLeft;
		float duLeft;
		float dvLeft;
		float dxRight;
		if (xMid < mid.screenX) {
			dxLeft = dxTopBot;
			duLeft = duTopBot;
			dvLeft = dvTopBot;
			dxRight = dxTopMid;
		} else {
			dxLeft = dxTopMid;
			duLeft = duTopMid;
			dvLeft = dvTopMid;
			dxRight = dxTopBot;
		}
		for (int half = 0; half < 2; half++) {
			for (; row < rowEnd; row += width) {
				spanMaskedTexture(row + (int) xLeft, row + (int) xRight,
						((int) (u * 256.0F) << 16) + ((int) (v * 256.0F) & 0xFFFF));
				xLeft += dxLeft;
				xRight += dxRight;
				u += duLeft;
				v += dvLeft;
			}
			rowEnd = lastRow + width;
			if (xMid < mid.screenX) {
				xRight = mid.screenX;
				dxRight = dxMidBot;
			} else {
				xLeft = mid.screenX;
				u = midAttr.u;
				v = midAttr.v;
				dxLeft = dxMidBot;
				duLeft = duMidBot;
				dvLeft = dvMidBot;
			}
		}
	}

	/**
	 * Same run scan as spanMasked, handing each run to spanDrawer.addIndexed.
	 */
	private final void spanMaskedTexture(int start, int end, int uv) {
		int count = end - start;
		while (count > 0) {
			int skipCount = skip[start];
			if (skipCount != 0) {
				uv += stepUV * skipCount;
				count -= skipCount;
				start += skipCount;
			} else {
				int before = count;
				// The same post-increment count as in spanMasked, so start ends one past the pixel
				// that stopped the run.
				while ((skip[(start++)] == 0) && (count > 0)) {
					count--;
				}
				int run = before - count;
				// start - run - 1 is the run's first pixel, worked out as in spanMasked.
				spanDrawer.addIndexed(textureObj, start - run - 1, run, uv, stepUV, spanMode);
				uv += run * stepUV;
				// Steps back onto the stopping pixel, as in spanMasked.
				start--;
			}
		}
	}

	private PixelBuffer owner;
	/**
	 * Row stride for every offset, taken from the target's bitmap.
	 */
	private int width;
	private int[] pixels;
	/**
	 * Zero means unclaimed. A positive n means a skip-marking span claimed this pixel and had n
	 * pixels left from here, counting this one.
	 */
	private int[] skip;
	/**
	 * Per-pixel colour offsets from a span's left edge, rebuilt by each shaded fill.
	 */
	private int[] rowValues;
	/**
	 * Receives the runs from the glow and translucent fills instead of drawing them here.
	 */
	protected RenderQueue spanDrawer;
	/**
	 * Per-triangle scratch shared by every instance. Each fill method overwrites it before use,
	 * except the gradients of a zero-height edge.
	 */
	private static Vertex top;
	/**
	 * After setupTriangle, mid's y lies between top's and bot's.
	 */
	private static Vertex mid;
	private static Vertex bot;
	private static Vertex tmpVertex;
	private static VertexData topAttr;
	private static VertexData midAttr;
	private static VertexData botAttr;
	private static VertexData tmpAttr;
	private static float dyTopMid;
	private static float dyTopBot;
	private static float dyMidBot;
	/**
	 * Reassigned several times per triangle: edge reciprocals, then 1 over the span width, then
	 * 255 over it in the shaded fills.
	 */
	private static float invDy;
	private static float dxTopMid;
	private static float duTopMid;
	private static float dvTopMid;
	private static float drTopMid;
	private static float dgTopMid;
	private static float dbTopMid;
	private static float dwTopMid;
	private static float dsTopMid;

	private static float dtTopMid;
	private static float dxTopBot;
	private static float duTopBot;
	private static float dvTopBot;
	private static float drTopBot;
	private static float dgTopBot;

	private static float dbTopBot;

	private static float dwTopBot;

	private static float dsTopBot;

	private static float dtTopBot;
	private static float dxMidBot;
	private static float duMidBot;
	private static float dvMidBot;
	private static float drMidBot;

	private static float dgMidBot;

	private static float dbMidBot;

	private static float dwMidBot;

	private static float dsMidBot;

	private static float dtMidBot;
	/**
	 * The long edge's x at mid's row. Comparing it with mid's x picks the left and right edges.
	 */
	private static float xMid;
	private static float uMid;
	private static float vMid;
	/**
	 * Holds the widened width once the widening step has run, and the shaded fills derive their
	 * table length from it.
	 */
	private static float spanWidth;
	private static float rMid;

	private static float gMid;

	private static float bMid;

	private static float wMid;

	private static float sMid;

	private static float tMid;
	private static float dudx;
	private static float dvdx;
	/**
	 * Packed like the span start values: u's 8.8 step in the high 16 bits, v's in the low 16.
	 */
	private static int stepUV;
	/**
	 * Per-pixel deltas times 16, so each perspective segment finds its far end with one addition.
	 */
	private static float dudx16;
	private static float dvdx16;
	private static float dsdx;

	private static float dtdx;

	/**
	 * Packed like stepUV, for the second coordinate pair s and t.
	 */
	private static int stepST;

	/**
	 * Per-pixel change of oneOverZ across a span.
	 */
	private static float dwdx;

	private static float dwdx16;

	/**
	 * Index array of the current indexed texture, set by each indexed fill before its row loop.
	 */
	private static byte[] indices;

	private static int[] palette;
	/**
	 * Packed RGB source of the current colour-map fill.
	 */
	private static int[] colors;
	private static int[] colors2;

	private static byte[] indices2;

	private static int[] palette2;
	/**
	 * Set by drawColorSpans for spanMasked to pass on.
	 */
	private static IntBitmap colorObj;
	/**
	 * Set by drawTextureSpans for spanMaskedTexture to pass on.
	 */
	private static IndexedBitmap textureObj;

	/**
	 * Bump offsets of the current lit fill.
	 */
	private static int[] lookup;

	/**
	 * Mode passed with every run handed to spanDrawer.
	 */
	private static int spanMode;

	private static int spareInt;

	private static float spareFloat;

	/**
	 * Mode passed to spanDrawer by drawGlow and drawIndexedGlow; MODE_AVERAGE is passed by
	 * drawTranslucent and drawIndexedTranslucent.
	 */
	public static final int MODE_ADD = 2;

	/**
	 * Passed by drawTranslucent and drawIndexedTranslucent.
	 */
	public static final int MODE_AVERAGE = 1;
}
