/*
 * Fills screen-space triangles into a pixel array in many styles: flat colour, Gouraud gradient,
 * affine or perspective-corrected texture lookups through a palette or as packed colours,
 * two-source blends, bump-offset lookups and tinted mixes. Each draw method sorts the face's
 * vertices by y and derives per-row edge slopes, plus, where attributes vary, one set of per-pixel
 * steps taken from vMid's row. It then walks the rows in two phases and hands each row to a
 * matching span filler. The fillers share a coverage array: the first span to reach a pixel keeps
 * it, so later spans skip it. Glow and translucent draws instead queue uncovered runs that end()
 * renders after begin() has cleared the queue.
 */
package apex10;

import apex8.Face;
import apex8.Vertex;
import apex8.VertexData;

/**
 * Implements Renderer by writing straight into the target's pixel array. The per-triangle scratch
 * values are static fields, so every instance shares them, and each draw call sets the ones it
 * reads before its row loop. Each public draw method is paired with a private span filler that
 * holds the sampling and mixing for one style.
 */
public class TriangleRenderer implements Renderer {
	/**
	 * Destination buffer: the fillers write through the pixels and coverage arrays taken from it,
	 * and end() renders the queued runs into it.
	 */
	private PixelBuffer target;
	/**
	 * Row pitch in pixels, taken from the bitmap width. The offset y * stride + x addresses one
	 * pixel in both pixels and coverage, and the draw methods move down a row by adding stride.
	 */
	private int stride;
	private int[] pixels;
	// per pixel: remaining length of the span already drawn from here, 0 if free
	private int[] coverage;
	/**
	 * Per-triangle table of packed RGB changes measured from the left end of a span. The shaded
	 * draw methods fill it and their fillers read it at the pixel's distance from the span start.
	 * It is sized to one row.
	 */
	private int[] gradient;

	/**
	 * Queue for runs that are not written at once: begin() clears it, drawColorSpans and
	 * drawTextureSpans add runs, and end() renders them into target.
	 */
	protected RenderQueue spanFiller;

	/**
	 * Set by sortVertices to the face's vertices and matching vertexData, ordered top, middle,
	 * bottom; the tmp slots are used only for swapping. These are static, so the next draw call on
	 * any instance overwrites them.
	 */
	private static Vertex vTop, vMid, vBot, tmpVertex;
	private static VertexData attrTop, attrMid, attrBot, tmpAttr;

	/**
	 * Row counts along the three edges. Sorting makes all three zero or positive, and dyTopBot
	 * equals the sum of the other two.
	 */
	private static float dyTopMid, dyTopBot, dyMidBot;
	private static float recip;
	/**
	 * Per-row slopes of x and of each interpolated attribute along the edge from top to mid,
	 * followed by the top-to-bottom and mid-to-bottom sets. A set is written only when its edge
	 * spans at least one row. A zero-height edge keeps values from an earlier call; those are
	 * never used to step onto a drawn row, and in midX they are multiplied by a dyTopMid of zero.
	 */
	private static float dxTopMid;
	private static float duTopMid, dvTopMid;
	private static float drTopMid, dgTopMid, dbTopMid;
	private static float dwTopMid;
	private static float dsTopMid, dtTopMid;
	private static float dxTopBot;
	private static float duTopBot, dvTopBot;
	private static float drTopBot, dgTopBot, dbTopBot;
	private static float dwTopBot;
	private static float dsTopBot, dtTopBot;
	private static float dxMidBot;
	private static float duMidBot, dvMidBot;
	private static float drMidBot, dgMidBot, dbMidBot;
	private static float dwMidBot;
	private static float dsMidBot, dtMidBot;

	/**
	 * Attribute values on the long top-to-bottom edge at vMid's row, where the triangle is widest.
	 * Together with vMid's own values, they give one constant per-pixel step for the whole
	 * triangle.
	 */
	private static float midX;
	private static float midU, midV;
	/**
	 * Signed horizontal distance from vMid to the long edge at vMid's row. It is negative when the
	 * long edge lies left of vMid, and it is widened by one pixel before it is used as a divisor.
	 */
	private static float spanWidth;
	private static float midR, midG, midB;
	private static float midW;
	private static float midS, midT;
	/**
	 * Per-pixel change of the interpolated coordinates across a span. Interpolation across the
	 * triangle is linear, so this change is the same on every row.
	 */
	private static float dudx, dvdx;
	/**
	 * Packed per-pixel coordinate step, with the U step in the upper 16 bits and the V step in the
	 * lower 16. Fillers add it once per drawn pixel and writeLen times when they skip covered
	 * pixels, so the coordinate stays matched to the screen position.
	 */
	private static int stepUV;
	/**
	 * The oneOverZ-space steps multiplied by 16, which is the change over one 16-pixel block of a
	 * perspective span; dw16 plays the same role for oneOverZ.
	 */
	private static float du16, dv16;
	private static float dsdx, dtdx;
	private static int stepST;
	private static float dwdx;
	private static float dw16;

	/**
	 * Sources for the current draw call, copied out of the bitmaps so the span fillers can read
	 * them as plain fields. They are palette index bytes with their palettes, packed-colour
	 * arrays, and the bump offset table.
	 */
	private static byte[] texIndex1;
	private static int[] palette1;
	private static int[] colors1, colors2;
	private static byte[] texIndex2;
	private static int[] palette2;
	/**
	 * Whole bitmap objects rather than arrays, because the run fillers pass them on to spanFiller
	 * together with spanMode.
	 */
	private static IntBitmap spanColor;
	private static IndexedBitmap spanTexture;
	private static int[] shadeTable;

	private static int spanMode;

	private static int spareInt;
	private static float spareFloat;

	/**
	 * Mode values that the glow and translucent draws pass through to the span queue; how each
	 * mode mixes pixels is left to the queue.
	 */
	public static final int MODE_ADD = 2;

	public static final int MODE_AVERAGE = 1;

	/**
	 * Binds to the target's pixel and coverage arrays by reference, so every fill lands in the
	 * target directly. width and height only size the span queue.
	 */
	public TriangleRenderer(PixelBuffer target, int width, int height) {
		this.target = target;
		this.stride = target.bitmap.width;
		this.pixels = target.pixels;
		this.coverage = target.aux;

		// One entry per pixel of a row. The shaded draw methods fill as many entries as the
		// widened span width at vMid's row.
		gradient = new int[stride];

		// At this point in construction the field has not been assigned yet, so a queue of the
		// given size is created here.
		if (spanFiller == null)
			spanFiller = new RenderQueue(width, height);
	}

	/**
	 * Returns true because the coverage array lets the first span that reaches a pixel keep it, so
	 * visibility comes out right only when nearer faces are drawn first.
	 */
	@Override
	public boolean drawsFrontToBack() {
		return true;
	}

	@Override
	public void begin() {
		spanFiller.clear();
	}

	@Override
	public void reset() {
		for (int i = coverage.length - 1; i >= 0; i--)
			coverage[i] = 0;
	}

	/**
	 * Composites the queued runs into target in one pass. The runs were clipped against coverage
	 * when they were queued, not here.
	 */
	public final void end() {
		spanFiller.render(target);
	}

	// orders the vertices (and their attributes) by y, then by x
	private void sortVertices(Face face) {
		// Each vertex and its attribute record move together through every swap, so attrTop always
		// belongs to vTop. Example: screen points (5,9), (2,3) and (7,3) end as top (2,3), mid
		// (7,3) and bottom (5,9).
		vTop = face.vertices[0];
		vMid = face.vertices[1];
		vBot = face.vertices[2];
		attrTop = face.vertexData[0];
		attrMid = face.vertexData[1];
		attrBot = face.vertexData[2];
		// Ties in screenY are broken by screenX. Three compare-swaps (top-mid, top-bot, mid-bot)
		// fully order three vertices.
		if (vMid.screenY <= vTop.screenY && (vMid.screenY < vTop.screenY || vMid.screenX < vTop.screenX)) {
			tmpVertex = vTop; vTop = vMid; vMid = tmpVertex;
			tmpAttr = attrTop; attrTop = attrMid; attrMid = tmpAttr;
		}
		if (vBot.screenY <= vTop.screenY && (vBot.screenY < vTop.screenY || vBot.screenX < vTop.screenX)) {
			tmpVertex = vTop; vTop = vBot; vBot = tmpVertex;
			tmpAttr = attrTop; attrTop = attrBot; attrBot = tmpAttr;
		}
		if (vBot.screenY <= vMid.screenY && (vBot.screenY < vMid.screenY || vBot.screenX < vMid.screenX)) {
			tmpVertex = vMid; vMid = vBot; vBot = tmpVertex;
			tmpAttr = attrMid; attrMid = attrBot; attrBot = tmpAttr;
		}
	}

	/**
	 * Affine textured triangle. Each texel is a byte from texture.indices used as an index into
	 * texture.palette.
	 */
	@Override
	public void drawIndexed(Face face, IndexedBitmap texture) {
		// Sorting first fixes which edges count as top-mid, top-bot and mid-bot; every value
		// computed below depends on that order.
		sortVertices(face);

		// screenY values are whole rows, because row offsets are built from them as ints, so these
		// floats always hold integers.
		dyTopMid = vMid.screenY - vTop.screenY;
		dyTopBot = vBot.screenY - vTop.screenY;
		dyMidBot = vBot.screenY - vMid.screenY;

		// One division per edge, after which multiplying by recip gives the per-row change of x, U
		// and V. The guard leaves out edges with no height, which would otherwise divide by zero.
		if (dyTopMid != 0.0f) {
			recip = 1.0f / dyTopMid;
			dxTopMid = (vMid.screenX - vTop.screenX) * recip;
			duTopMid = (attrMid.u - attrTop.u) * recip;
			dvTopMid = (attrMid.v - attrTop.v) * recip;
		}
		if (dyTopBot != 0.0f) {
			recip = 1.0f / dyTopBot;
			dxTopBot = (vBot.screenX - vTop.screenX) * recip;
			duTopBot = (attrBot.u - attrTop.u) * recip;
			dvTopBot = (attrBot.v - attrTop.v) * recip;
		}
		if (dyMidBot != 0.0f) {
			recip = 1.0f / dyMidBot;
			dxMidBot = (vBot.screenX - vMid.screenX) * recip;
			duMidBot = (attrBot.u - attrMid.u) * recip;
			dvMidBot = (attrBot.v - attrMid.v) * recip;
		}

		// Steps the long edge down dyTopMid rows to vMid's row. Example: top x 10 and bottom x 30
		// are 20 rows apart, so dxTopBot is 1; with mid 5 rows down, midX is 15.
		midX = vTop.screenX + dyTopMid * dxTopBot;
		midU = attrTop.u + dyTopMid * duTopBot;
		midV = attrTop.v + dyTopMid * dvTopBot;

		spanWidth = midX - vMid.screenX;
		// midX equal to vMid.screenX puts vMid on the long edge, so the three vertices are collinear and
		// there is nothing to fill.
		if (spanWidth == 0.0f)
			return;

		// Widening by one pixel away from zero keeps the divisor at least 1 in size. Its sign
		// makes dudx and dvdx run left to right either way: with midX left of vMid, both the
		// difference and the width are negative. Example: midX 10 and vMid.screenX 4 give 6, widened to
		// 7, and a U difference of 14 then gives dudx 2.
		if (spanWidth < 0.0f)
			spanWidth -= 1.0f;
		else
			spanWidth += 1.0f;
		recip = 1.0f / spanWidth;
		dudx = (midU - attrMid.u) * recip;
		dvdx = (midV - attrMid.v) * recip;

		// The upper half holds the U step times 256. The lower half holds the V step times
		// floatWidth, masked to 16 bits so that a negative V step does not spread its sign bits
		// into the U half. Example: a dudx of 0.5 gives 128 in the upper half.
		stepUV = ((int)((dudx * 256.0f)) << 16) + ((int) (dvdx * texture.floatWidth) & 0xFFFF);

		// Rows are kept as buffer offsets of y * stride, so moving down one row is row += stride,
		// and a span's two ends are row + x.
		int row = vTop.screenY * stride;
		int midY = vMid.screenY * stride;
		int botY = vBot.screenY * stride;
		texIndex1 = texture.indices;
		palette1 = texture.palette;

		float startX = vTop.screenX;
		float endX = vTop.screenX;
		float startU = attrTop.u;
		float startV = attrTop.v;
		float stepStart;
		float stepStartU;
		float stepStartV;
		float stepEnd;
		// Chooses which side carries the attributes. If the long edge is left of vMid, the left
		// end follows it for the whole triangle and the right end switches from top-mid to
		// mid-bot. Otherwise the left end follows top-mid and then mid-bot. Only the left end's
		// attributes are tracked, because every span is filled from startX rightwards.
		if (midX < vMid.screenX) {
			stepStart = dxTopBot;
			stepStartU = duTopBot;
			stepStartV = dvTopBot;
			stepEnd = dxTopMid;
		} else {
			stepStart = dxTopMid;
			stepStartU = duTopMid;
			stepStartV = dvTopMid;
			stepEnd = dxTopBot;
		}
		// Phase 0 fills rows from vTop's row up to, but not including, vMid's row. Because midY
		// then becomes botY + stride, phase 1 fills from vMid's row through vBot's row inclusive.
		// row is not reset between the phases, so phase 1 continues where phase 0 stopped.
		for (int phase = 0; phase < 2; phase++) {
			for (; row < midY; row += stride) {
				// The row's start coordinate is packed like stepUV, with U and V each times 256.
				// The cast truncates x, and the pixel at (int) endX is not drawn.
				fillTextureSpan(row + (int) startX, row + (int) endX, ((int)(startU * 256.0f) << 16) + ((int)(startV *256.0f) & 0xFFFF));
				startX += stepStart;
				endX += stepEnd;
				startU += stepStartU;
				startV += stepStartV;
			}
			midY = botY + stride;
			// At vMid the short side switches edges: either the right end snaps to vMid.screenX,
			// or the left end and its attributes restart from vMid's exact values, so error built
			// up along the upper edge is not carried into the lower one. The same switch also runs
			// after phase 1, but no row follows it.
			if (midX < vMid.screenX) {
				endX = vMid.screenX;
				stepEnd = dxMidBot;
			} else {
				startX = vMid.screenX;
				startU = attrMid.u;
				startV = attrMid.v;
				stepStart = dxMidBot;
				stepStartU = duMidBot;
				stepStartV = dvMidBot;
			}
		}
	}

	/**
	 * Draws one affine palette-textured row from offset row up to, but not including, rowEnd,
	 * where uv is the packed coordinate at row. It reads stepUV, texIndex1 and palette1 from the
	 * static fields set by the current draw call.
	 */
	private final void fillTextureSpan(int row, int rowEnd, int uv) {
		// A zero or negative length draws nothing.
		int spanLength = rowEnd - row;
		while (spanLength > 0) {
			int writeLen;
			// A nonzero entry means an earlier span covers this pixel and that many pixels from
			// here. All of them are skipped at once, and uv advances by the same count. Example:
			// an earlier span drew x 10..14, leaving 5,4,3,2,1. A new span over x 8..15 draws 8
			// and 9, jumps from 10 to 15 with one pixel left, and draws 15.
			if ((writeLen = coverage[row]) != 0) {
				uv += writeLen * stepUV;
				spanLength -= writeLen;
				row += writeLen;
				continue;
			}
			// Claims the pixel by storing how many pixels of this span remain from here, which is
			// the value a later span uses to jump past it.
			coverage[row] = writeLen = spanLength;

			// The top byte is U's whole part and bits 8..15 hold V's whole part, so the index is V
			// * 256 + U, in 0..65535. Example: U 3.5 and V 2.25 pack to 896 << 16 plus 576, giving
			// an index of 512 + 3 = 515. The byte is masked to 0..255 before it indexes the
			// palette.
			pixels[row++] = palette1[texIndex1[((uv & 0xff00) + ((uv >> 24) & 0xff))] & 0xff];
			uv += stepUV;
			spanLength--;
		}
	}

	/**
	 * As drawIndexed, but colors.pixels is read directly as packed colours instead of through a palette.
	 */
	@Override
	public void drawBitmap(Face face, IntBitmap colors) {
		sortVertices(face);

		dyTopMid = vMid.screenY - vTop.screenY;
		dyTopBot = vBot.screenY - vTop.screenY;
		dyMidBot = vBot.screenY - vMid.screenY;

		if (dyTopMid != 0.0f) {
			recip = 1.0f / dyTopMid;
			dxTopMid = (vMid.screenX - vTop.screenX) * recip;
			duTopMid = (attrMid.u - attrTop.u) * recip;
			dvTopMid = (attrMid.v - attrTop.v) * recip;
		}
		if (dyTopBot != 0.0f) {
			recip = 1.0f / dyTopBot;
			dxTopBot = (vBot.screenX - vTop.screenX) * recip;
			duTopBot = (attrBot.u - attrTop.u) * recip;
			dvTopBot = (attrBot.v - attrTop.v) * recip;
		}
		if (dyMidBot != 0.0f) {
			recip = 1.0f / dyMidBot;
			dxMidBot = (vBot.screenX - vMid.screenX) * recip;
			duMidBot = (attrBot.u - attrMid.u) * recip;
			dvMidBot = (attrBot.v - attrMid.v) * recip;
		}

		midX = vTop.screenX + dyTopMid * dxTopBot;
		midU = attrTop.u + dyTopMid * duTopBot;
		midV = attrTop.v + dyTopMid * dvTopBot;

		spanWidth = midX - vMid.screenX;
		if (spanWidth == 0.0f)
			return;

		if (spanWidth < 0.0f)
			spanWidth -= 1.0f;
		else
			spanWidth += 1.0f;
		recip = 1.0f / spanWidth;
		dudx = (midU - attrMid.u) * recip;
		dvdx = (midV - attrMid.v) * recip;

		stepUV = ((int)((dudx * 256.0f)) << 16) + ((int) (dvdx * colors.floatWidth) & 0xFFFF);

		int row = vTop.screenY * stride;
		int midY = vMid.screenY * stride;
		int botY = vBot.screenY * stride;
		// fillColorSpan reads the colour array as a field, so it has to be set before the row loop
		// starts.
		colors1 = colors.pixels;

		float startX = vTop.screenX;
		float endX = vTop.screenX;
		float startU = attrTop.u;
		float startV = attrTop.v;
		float stepStart;
		float stepStartU;
		float stepStartV;
		float stepEnd;
		if (midX < vMid.screenX) {
			stepStart = dxTopBot;
			stepStartU = duTopBot;
			stepStartV = dvTopBot;
			stepEnd = dxTopMid;
		} else {
			stepStart = dxTopMid;
			stepStartU = duTopMid;
			stepStartV = dvTopMid;
			stepEnd = dxTopBot;
		}
		for (int phase = 0; phase < 2; phase++) {
			for (; row < midY; row += stride) {
				fillColorSpan(row + (int) startX, row + (int) endX, ((int)(startU * 256.0f) << 16) + ((int)(startV *256.0f) & 0xFFFF));
				startX += stepStart;
				endX += stepEnd;
				startU += stepStartU;
				startV += stepStartV;
			}
			midY = botY + stride;
			if (midX < vMid.screenX) {
				endX = vMid.screenX;
				stepEnd = dxMidBot;
			} else {
				startX = vMid.screenX;
				startU = attrMid.u;
				startV = attrMid.v;
				stepStart = dxMidBot;
				stepStartU = duMidBot;
				stepStartV = dvMidBot;
			}
		}
	}

	private final void fillColorSpan(int row, int rowEnd, int uv) {
		int spanLength = rowEnd - row;
		while (spanLength > 0) {
			int writeLen;
			if ((writeLen = coverage[row]) != 0) {
				uv += writeLen * stepUV;
				spanLength -= writeLen;
				row += writeLen;
				continue;
			}
			coverage[row] = writeLen = spanLength;

			// Same index as fillTextureSpan, but the value found is already a packed colour, so
			// there is no palette step.
			pixels[row++] = colors1[((uv & 0xff00) + ((uv >> 24) & 0xff))];
			uv += stepUV;
			spanLength--;
		}
	}

	/**
	 * Affine colors.pixels lookup averaged with a per-vertex colour gradient.
	 */
	@Override
	public void drawTinted(Face face, IntBitmap colors) {
		sortVertices(face);

		dyTopMid = vMid.screenY - vTop.screenY;
		dyTopBot = vBot.screenY - vTop.screenY;
		dyMidBot = vBot.screenY - vMid.screenY;

		// Besides x, U and V, the shading channels r, g and b also get per-row slopes along each
		// edge.
		if (dyTopMid != 0.0f) {
			recip = 1.0f / dyTopMid;
			dxTopMid = (vMid.screenX - vTop.screenX) * recip;
			duTopMid = (attrMid.u - attrTop.u) * recip;
			dvTopMid = (attrMid.v - attrTop.v) * recip;
			drTopMid = (attrMid.shading.r - attrTop.shading.r) * recip;
			dgTopMid = (attrMid.shading.g - attrTop.shading.g) * recip;
			dbTopMid = (attrMid.shading.b - attrTop.shading.b) * recip;
		}
		if (dyTopBot != 0.0f) {
			recip = 1.0f / dyTopBot;
			dxTopBot = (vBot.screenX - vTop.screenX) * recip;
			duTopBot = (attrBot.u - attrTop.u) * recip;
			dvTopBot = (attrBot.v - attrTop.v) * recip;
			drTopBot = (attrBot.shading.r - attrTop.shading.r) * recip;
			dgTopBot = (attrBot.shading.g - attrTop.shading.g) * recip;
			dbTopBot = (attrBot.shading.b - attrTop.shading.b) * recip;
		}
		if (dyMidBot != 0.0f) {
			recip = 1.0f / dyMidBot;
			dxMidBot  = (vBot.screenX - vMid.screenX) * recip;
			duMidBot = (attrBot.u - attrMid.u) * recip;
			dvMidBot = (attrBot.v - attrMid.v) * recip;
			drMidBot = (attrBot.shading.r - attrMid.shading.r) * recip;
			dgMidBot = (attrBot.shading.g - attrMid.shading.g) * recip;
			dbMidBot = (attrBot.shading.b - attrMid.shading.b) * recip;
		}

		midX = vTop.screenX + dyTopMid * dxTopBot;
		midU = attrTop.u + dyTopMid * duTopBot;
		midV = attrTop.v + dyTopMid * dvTopBot;
		midR = attrTop.shading.r + dyTopMid * drTopBot;
		midG = attrTop.shading.g + dyTopMid * dgTopBot;
		midB = attrTop.shading.b + dyTopMid * dbTopBot;

		spanWidth = midX - vMid.screenX;
		if (spanWidth == 0.0f)
			return;

		if (spanWidth < 0.0f)
			spanWidth -= 1.0f;
		else
			spanWidth += 1.0f;
		recip = 1.0f / spanWidth;
		dudx = (midU - attrMid.u) * recip;
		dvdx = (midV - attrMid.v) * recip;

		// The gradient starts at zero because it holds only the change across a span; the filler
		// adds each row's own start colour.
		float red = 0;
		float green = 0;
		float blue = 0;

		// 255 / spanWidth folds the scale to 0..255 into the per-pixel step. Example: a red
		// difference of 0.5 over a widened width of 51 gives 2.5 per pixel, so gradient[4] holds
		// red 10.
		recip = 255.0f / spanWidth;
		float stepRed = (midR - attrMid.shading.r) * recip;
		float stepGreen = (midG - attrMid.shading.g) * recip;
		float stepBlue = (midB - attrMid.shading.b) * recip;

		// Fills one entry per pixel of the widened width, whatever its sign.
		int width = (int) spanWidth;
		if (width < 0) width = -width;
		for (int i = 0; i < width; i++) {
			gradient[i] = ((int) red << 16) + ((int)green << 8) + (int) blue;
			red += stepRed;
			green += stepGreen;
			blue += stepBlue;
		}

		stepUV = ((int)((dudx * 255.0f)) << 16) + ((int) (dvdx * colors.floatWidth) & 0xFFFF);

		int row = vTop.screenY * stride;
		int midY = vMid.screenY * stride;
		int botY = vBot.screenY * stride;
		colors1 = colors.pixels;

		float startX = vTop.screenX;
		float endX = vTop.screenX;
		float startU = attrTop.u;
		float startV = attrTop.v;
		float startR = attrTop.shading.r;
		float startG = attrTop.shading.g;
		float startB = attrTop.shading.b;
		float stepStart, stepStartU, stepStartV, stepStartR, stepStartG, stepStartB;
		float stepEnd;
		if (midX < vMid.screenX) {
			stepStart = dxTopBot;
			stepStartU = duTopBot;
			stepStartV = dvTopBot;
			stepStartR = drTopBot;
			stepStartG = dgTopBot;
			stepStartB = dbTopBot;
			stepEnd = dxTopMid;
		} else {
			stepStart = dxTopMid;
			stepStartU = duTopMid;
			stepStartV = dvTopMid;
			stepStartR = drTopMid;
			stepStartG = dgTopMid;
			stepStartB =  dbTopMid;
			stepEnd = dxTopBot;
		}
		for (int phase = 0; phase < 2; phase++) {
			for (; row < midY; row += stride) {
				// The last argument packs the row's start colour with channels times 255 into bits
				// 16, 8 and 0; the filler adds gradient entries to it.
				fillShadedColorSpan(row + (int) startX, row + (int) endX, ((int)(startU * 255.0f) << 16) + ((int)(startV * 255.0f) & 0xFFFF),
					((int)(startR * 255.0f) << 16) + ((int)(startG * 255.0f) << 8) + (int)(startB * 255.0f));
				startX += stepStart;
				endX += stepEnd;
				startU += stepStartU;
				startV += stepStartV;
				startR += stepStartR;
				startG += stepStartG;
				startB += stepStartB;
			}
			midY = botY + stride;
			if (midX < vMid.screenX) {
				endX = vMid.screenX;
				stepEnd = dxMidBot;
			} else {
				startX = vMid.screenX;
				startU = attrMid.u;
				startV = attrMid.v;
				startR = attrMid.shading.r;
				startG = attrMid.shading.g;
				startB = attrMid.shading.b;
				stepStart = dxMidBot;
				stepStartU = duMidBot;
				stepStartV = dvMidBot;
				stepStartR = drMidBot;
				stepStartG = dgMidBot;
				stepStartB = dbMidBot;
			}
		}
	}

	/**
	 * Works like fillTextureSpan, but mixes two sources per pixel: the colors1 texel, and the
	 * gradient colour at this pixel's distance from the span start.
	 */
	private final void fillShadedColorSpan(int row, int rowEnd, int uv, int rgb) {
		int spanLength = rowEnd - row;
		// origLen - spanLength is the pixel's distance from the span's first pixel, counting
		// skipped pixels too, so the gradient stays aligned after a jump.
		int origLen = spanLength;
		while (spanLength > 0) {
			int writeLen;
			if ((writeLen = coverage[row]) != 0) {
				uv += writeLen * stepUV;
				spanLength -= writeLen;
				row += writeLen;
				continue;
			}
			coverage[row] = writeLen = spanLength;

			int rgbCol = gradient[origLen - spanLength] + rgb;
			int uvCol = colors1[((uv & 0xff00) + ((uv >> 24) & 0xff))];
			// Halves each source and adds the halves, which averages all four bytes. Clearing each
			// byte's lowest bit first stops it from shifting into the byte below. Example: 0xff
			// and 0x01 in one channel give 0x7f + 0x00 = 0x7f.
			pixels[row++] = ((uvCol & 0xfefefefe) >> 1) + ((rgbCol & 0xfefefefe) >> 1);
			uv += stepUV;
			spanLength--;
		}

	}

	/**
	 * As drawTinted, but the lookup goes through texture.indices and texture.palette.
	 */
	@Override
	public void drawIndexedTinted(Face face, IndexedBitmap texture) {
		sortVertices(face);

		dyTopMid = vMid.screenY - vTop.screenY;
		dyTopBot = vBot.screenY - vTop.screenY;
		dyMidBot = vBot.screenY - vMid.screenY;

		if (dyTopMid != 0.0f) {
			recip = 1.0f / dyTopMid;
			dxTopMid = (vMid.screenX - vTop.screenX) * recip;
			duTopMid = (attrMid.u - attrTop.u) * recip;
			dvTopMid = (attrMid.v - attrTop.v) * recip;
			drTopMid = (attrMid.shading.r - attrTop.shading.r) * recip;
			dgTopMid = (attrMid.shading.g - attrTop.shading.g) * recip;
			dbTopMid = (attrMid.shading.b - attrTop.shading.b) * recip;
		}
		if (dyTopBot != 0.0f) {
			recip = 1.0f / dyTopBot;
			dxTopBot = (vBot.screenX - vTop.screenX) * recip;
			duTopBot = (attrBot.u - attrTop.u) * recip;
			dvTopBot = (attrBot.v - attrTop.v) * recip;
			drTopBot = (attrBot.shading.r - attrTop.shading.r) * recip;
			dgTopBot = (attrBot.shading.g - attrTop.shading.g) * recip;
			dbTopBot = (attrBot.shading.b - attrTop.shading.b) * recip;
		}
		if (dyMidBot != 0.0f) {
			recip = 1.0f / dyMidBot;
			dxMidBot  = (vBot.screenX - vMid.screenX) * recip;
			duMidBot = (attrBot.u - attrMid.u) * recip;
			dvMidBot = (attrBot.v - attrMid.v) * recip;
			drMidBot = (attrBot.shading.r - attrMid.shading.r) * recip;
			dgMidBot = (attrBot.shading.g - attrMid.shading.g) * recip;
			dbMidBot = (attrBot.shading.b - attrMid.shading.b) * recip;
		}

		midX = vTop.screenX + dyTopMid * dxTopBot;
		midU = attrTop.u + dyTopMid * duTopBot;
		midV = attrTop.v + dyTopMid * dvTopBot;
		midR = attrTop.shading.r + dyTopMid * drTopBot;
		midG = attrTop.shading.g + dyTopMid * dgTopBot;
		midB = attrTop.shading.b + dyTopMid * dbTopBot;

		spanWidth = midX - vMid.screenX;
		if (spanWidth == 0.0f)
			return;

		if (spanWidth < 0.0f)
			spanWidth -= 1.0f;
		else
			spanWidth += 1.0f;
		recip = 1.0f / spanWidth;
		dudx = (midU - attrMid.u) * recip;
		dvdx = (midV - attrMid.v) * recip;

		float red = 0;
		float green = 0;
		float blue = 0;

		recip = 255.0f / spanWidth;
		float stepRed = (midR - attrMid.shading.r) * recip;
		float stepGreen = (midG - attrMid.shading.g) * recip;
		float stepBlue = (midB - attrMid.shading.b) * recip;

		int width = (int) spanWidth;
		if (width < 0) width = -width;
		for (int i = 0; i < width; i++) {
			gradient[i] = ((int) red << 16) + ((int)green << 8) + (int) blue;
			red += stepRed;
			green += stepGreen;
			blue += stepBlue;
		}

		stepUV = ((int)((dudx * 255.0f)) << 16) + ((int) (dvdx * texture.floatWidth) & 0xFFFF);

		int row = vTop.screenY * stride;
		int midY = vMid.screenY * stride;
		int botY = vBot.screenY * stride;
		texIndex1 = texture.indices;
		palette1 = texture.palette;

		float startX = vTop.screenX;
		float endX = vTop.screenX;
		float startU = attrTop.u;
		float startV = attrTop.v;
		float startR = attrTop.shading.r;
		float startG = attrTop.shading.g;
		float startB = attrTop.shading.b;
		float stepStart, stepStartU, stepStartV, stepStartR, stepStartG, stepStartB;
		float stepEnd;
		if (midX < vMid.screenX) {
			stepStart = dxTopBot;
			stepStartU = duTopBot;
			stepStartV = dvTopBot;
			stepStartR = drTopBot;
			stepStartG = dgTopBot;
			stepStartB = dbTopBot;
			stepEnd = dxTopMid;
		} else {
			stepStart = dxTopMid;
			stepStartU = duTopMid;
			stepStartV = dvTopMid;
			stepStartR = drTopMid;
			stepStartG = dgTopMid;
			stepStartB =  dbTopMid;
			stepEnd = dxTopBot;
		}
		for (int phase = 0; phase < 2; phase++) {
			for (; row < midY; row += stride) {
				// Same arguments as in drawTinted; only the filler differs, sampling through the
				// palette.
				fillShadedTextureSpan(row + (int) startX, row + (int) endX, ((int)(startU * 255.0f) << 16) + ((int)(startV * 255.0f) & 0xFFFF),
					((int)(startR * 255.0f) << 16) + ((int)(startG * 255.0f) << 8) + (int)(startB * 255.0f));
				startX += stepStart;
				endX += stepEnd;
				startU += stepStartU;
				startV += stepStartV;
				startR += stepStartR;
				startG += stepStartG;
				startB += stepStartB;
			}
			midY = botY + stride;
			if (midX < vMid.screenX) {
				endX = vMid.screenX;
				stepEnd = dxMidBot;
			} else {
				startX = vMid.screenX;
				startU = attrMid.u;
				startV = attrMid.v;
				startR = attrMid.shading.r;
				startG = attrMid.shading.g;
				startB = attrMid.shading.b;
				stepStart = dxMidBot;
				stepStartU = duMidBot;
				stepStartV = dvMidBot;
				stepStartR = drMidBot;
				stepStartG = dgMidBot;
				stepStartB = dbMidBot;
			}
		}
	}

	private final void fillShadedTextureSpan(int row, int rowEnd, int uv, int rgb) {
		int spanLength = rowEnd - row;
		int origLen = spanLength;
		while (spanLength > 0) {
			int writeLen;
			if ((writeLen = coverage[row]) != 0) {
				uv += writeLen * stepUV;
				spanLength -= writeLen;
				row += writeLen;
				continue;
			}
			coverage[row] = writeLen = spanLength;

			int rgbCol = gradient[origLen - spanLength] + rgb;
			int uvCol = palette1[texIndex1[((uv & 0xff00) + ((uv >> 24) & 0xff))] & 0xff];
			pixels[row++] = ((uvCol & 0xfefefefe) >> 1) + ((rgbCol & 0xfefefefe) >> 1);
			uv += stepUV;
			spanLength--;
		}
	}

	/**
	 * Perspective-corrected version of drawIndexed; the division by oneOverZ happens per block in the span
	 * filler.
	 */
	public void drawIndexedPerspective(Face face, IndexedBitmap texture) {
		sortVertices(face);

		dyTopMid = vMid.screenY - vTop.screenY;
		dyTopBot = vBot.screenY - vTop.screenY;
		dyMidBot = vBot.screenY - vMid.screenY;

		// U and V are multiplied by each vertex's oneOverZ so that they, and oneOverZ itself, can be
		// interpolated linearly down the edges and across the span. The span filler divides back.
		float uTop = attrTop.u * vTop.oneOverZ;
		float vTop2 = attrTop.v * vTop.oneOverZ;
		float uMid = attrMid.u * vMid.oneOverZ;
		float vMid2 = attrMid.v * vMid.oneOverZ;
		float uBot = attrBot.u * vBot.oneOverZ;
		float vBot2 = attrBot.v * vBot.oneOverZ;
		// oneOverZ gets per-row slopes as well, because the filler needs its value at each block
		// end to divide U and V back out.
		if (dyTopMid != 0.0f) {
			recip = 1.0f / dyTopMid;
			dxTopMid = (vMid.screenX - vTop.screenX) * recip;
			duTopMid = (uMid - uTop) * recip;
			dvTopMid = (vMid2 - vTop2) * recip;
			dwTopMid = (vMid.oneOverZ - vTop.oneOverZ) * recip;
		}
		if (dyTopBot != 0.0f) {
			recip = 1.0f / dyTopBot;
			dxTopBot = (vBot.screenX - vTop.screenX) * recip;
			duTopBot = (uBot - uTop) * recip;
			dvTopBot = (vBot2 - vTop2) * recip;
			dwTopBot = (vBot.oneOverZ - vTop.oneOverZ) * recip;
		}
		if (dyMidBot != 0.0f) {
			recip = 1.0f / dyMidBot;
			dxMidBot = (vBot.screenX - vMid.screenX) * recip;
			duMidBot = (uBot - uMid) * recip;
			dvMidBot = (vBot2 - vMid2) * recip;
			dwMidBot = (vBot.oneOverZ - vMid.oneOverZ) * recip;
		}

		midX = vTop.screenX + dyTopMid * dxTopBot;
		midU = uTop + dyTopMid * duTopBot;
		midV = vTop2 + dyTopMid * dvTopBot;
		// midW is the oneOverZ on the long edge at vMid's row; it yields dwdx below in the same
		// way midU yields dudx.
		midW = vTop.oneOverZ + dyTopMid * dwTopBot;

		spanWidth = midX - vMid.screenX;
		if (spanWidth == 0.0f)
			return;

		if (spanWidth < 0.0f)
			spanWidth -= 1.0f;
		else
			spanWidth += 1.0f;
		recip = 1.0f / spanWidth;
		dudx = (midU - uMid) * recip;
		dvdx = (midV - vMid2) * recip;
		dwdx = (midW - vMid.oneOverZ) * recip;

		// With these block steps, a filler reaches the far end of a 16-pixel block from its start
		// in one addition.
		du16 = dudx * 16.0f;
		dv16 = dvdx * 16.0f;
		dw16 = dwdx * 16.0f;

		int row = vTop.screenY * stride;
		int midY = vMid.screenY * stride;
		int botY = vBot.screenY * stride;
		texIndex1 = texture.indices;
		palette1 = texture.palette;

		float startX = vTop.screenX;
		float endX = vTop.screenX;
		float startU = uTop;
		float startV = vTop2;
		float startW = vTop.oneOverZ;
		float stepStart;
		float stepStartU;
		float stepStartV;
		float stepStartW;
		float stepEnd;
		if (midX < vMid.screenX) {
			stepStart = dxTopBot;
			stepStartU = duTopBot;
			stepStartV = dvTopBot;
			stepStartW = dwTopBot;
			stepEnd = dxTopMid;
		} else {
			stepStart = dxTopMid;
			stepStartU = duTopMid;
			stepStartV = dvTopMid;
			stepStartW = dwTopMid;
			stepEnd = dxTopBot;
		}
		for (int phase = 0; phase < 2; phase++) {
			for (; row < midY; row += stride) {
				// Unlike the affine draws, the row start is passed as three floats, because the
				// filler has to divide by oneOverZ before it can pack anything.
				fillPerspectiveTextureSpan(row + (int) startX, row + (int) endX, startU, startV, startW);
				startX += stepStart;
				endX += stepEnd;
				startU += stepStartU;
				startV += stepStartV;
				startW += stepStartW;
			}
			midY = botY + stride;
			if (midX < vMid.screenX) {
				endX = vMid.screenX;
				stepEnd = dxMidBot;
			} else {
				startX = vMid.screenX;
				startU = uMid;
				startV = vMid2;
				startW = vMid.oneOverZ;
				stepStart = dxMidBot;
				stepStartU = duMidBot;
				stepStartV = dvMidBot;
				stepStartW = dwMidBot;
			}
		}
	}

	// perspective correction is recomputed every 16 pixels and interpolated linearly between
	private final void fillPerspectiveTextureSpan(int row, int rowEnd, float startU, float startV, float startW) {
		int spanLength = rowEnd - row;
		int origLength = spanLength;
		// Starting at -1 forces a block to be set up at the first pixel drawn.
		int subdivAmount = -1;
		int uv = 0;
		int stepUV = 0;
		while (spanLength > 0) {
			int writeLen;
			// Skipping also counts down the block. If that leaves the count negative, the next
			// drawn pixel starts a fresh block from its true position and the advanced uv is
			// discarded; otherwise uv stays correct within the current block.
			if ((writeLen = coverage[row]) != 0) {
				uv += stepUV * writeLen;
				spanLength -= writeLen;
				row += writeLen;
				subdivAmount -= writeLen;
				continue;
			}
			if (subdivAmount < 0) {
				// origLength - spanLength is the pixel's distance from the span start, so each
				// block begins at the exactly interpolated oneOverZ for that pixel rather than at
				// an accumulated value.
				float w1 = startW + (origLength - spanLength) * dwdx;
				float w2 = w1 + dw16;
				// U and V were interpolated premultiplied by oneOverZ. Multiplying by the reciprocal
				// of the interpolated oneOverZ recovers them at both ends of the block. A oneOverZ of
				// zero at either end gives an infinite reciprocal.
				float rcpw1 = 1.0f / w1;
				float rcpw2 = 1.0f / w2;
				subdivAmount = 16;

				float u1 = startU + (origLength - spanLength) * dudx;
				float v1 = startV + (origLength - spanLength) * dvdx;
				float u2 = u1 + du16;
				float v2 = v1 + dv16;
				u1 *= rcpw1;
				v1 *= rcpw1;
				u2 *= rcpw2;
				v2 *= rcpw2;
				// Both ends are plain texture coordinates at this point. The start packs U and V
				// times 256, and the step spreads the block's change over 16 pixels, since (u2 -
				// u1) * 256 / 16 equals (u2 - u1) * 16. Example: U rising from 2 to 4 across a
				// block gives a U step of 32, one eighth of a texel per pixel.
				uv = (((int) (u1 * 256.0f)) << 16) + ((int) (v1 * 256.0f));
				stepUV = (((int)((u2 - u1) * 16.0f)) << 16) + ((int) ((v2 - v1) * 16.0f));
			}
			coverage[row] = writeLen = spanLength;
			// The whole sum is masked with 0xffff rather than masking the top byte first, which
			// keeps the index in 0..65535 whatever sign the shifted U has.
			pixels[row++] = palette1[texIndex1[(((uv & 0xff00) + (uv >> 24)) & 0xffff)] & 0xff];
			uv += stepUV;
			spanLength--;
			subdivAmount--;
		}
	}

	/**
	 * As drawIndexedPerspective, but samples colors.pixels directly.
	 */
	@Override
	public void drawPerspective(Face face, IntBitmap colors) {
		sortVertices(face);

		dyTopMid = vMid.screenY - vTop.screenY;
		dyTopBot = vBot.screenY - vTop.screenY;
		dyMidBot = vBot.screenY - vMid.screenY;

		float uTop = attrTop.u * vTop.oneOverZ;
		float vTop2 = attrTop.v * vTop.oneOverZ;
		float uMid = attrMid.u * vMid.oneOverZ;
		float vMid2 = attrMid.v * vMid.oneOverZ;
		float uBot = attrBot.u * vBot.oneOverZ;
		float vBot2 = attrBot.v * vBot.oneOverZ;
		if (dyTopMid != 0.0f) {
			recip = 1.0f / dyTopMid;
			dxTopMid = (vMid.screenX - vTop.screenX) * recip;
			duTopMid = (uMid - uTop) * recip;
			dvTopMid = (vMid2 - vTop2) * recip;
			dwTopMid = (vMid.oneOverZ - vTop.oneOverZ) * recip;
		}
		if (dyTopBot != 0.0f) {
			recip = 1.0f / dyTopBot;
			dxTopBot = (vBot.screenX - vTop.screenX) * recip;
			duTopBot = (uBot - uTop) * recip;
			dvTopBot = (vBot2 - vTop2) * recip;
			dwTopBot = (vBot.oneOverZ - vTop.oneOverZ) * recip;
		}
		if (dyMidBot != 0.0f) {
			recip = 1.0f / dyMidBot;
			dxMidBot = (vBot.screenX - vMid.screenX) * recip;
			duMidBot = (uBot - uMid) * recip;
			dvMidBot = (vBot2 - vMid2) * recip;
			dwMidBot = (vBot.oneOverZ - vMid.oneOverZ) * recip;
		}

		midX = vTop.screenX + dyTopMid * dxTopBot;
		midU = uTop + dyTopMid * duTopBot;
		midV = vTop2 + dyTopMid * dvTopBot;
		midW = vTop.oneOverZ + dyTopMid * dwTopBot;

		spanWidth = midX - vMid.screenX;
		if (spanWidth == 0.0f)
			return;

		if (spanWidth < 0.0f)
			spanWidth -= 1.0f;
		else
			spanWidth += 1.0f;
		recip = 1.0f / spanWidth;
		dudx = (midU - uMid) * recip;
		dvdx = (midV - vMid2) * recip;
		dwdx = (midW - vMid.oneOverZ) * recip;

		du16 = dudx * 16.0f;
		dv16 = dvdx * 16.0f;
		dw16 = dwdx * 16.0f;

		int row = vTop.screenY * stride;
		int midY = vMid.screenY * stride;
		int botY = vBot.screenY * stride;
		colors1 = colors.pixels;

		float startX = vTop.screenX;
		float endX = vTop.screenX;
		float startU = uTop;
		float startV = vTop2;
		float startW = vTop.oneOverZ;
		float stepStart;
		float stepStartU;
		float stepStartV;
		float stepStartW;
		float stepEnd;
		if (midX < vMid.screenX) {
			stepStart = dxTopBot;
			stepStartU = duTopBot;
			stepStartV = dvTopBot;
			stepStartW = dwTopBot;
			stepEnd = dxTopMid;
		} else {
			stepStart = dxTopMid;
			stepStartU = duTopMid;
			stepStartV = dvTopMid;
			stepStartW = dwTopMid;
			stepEnd = dxTopBot;
		}
		for (int phase = 0; phase < 2; phase++) {
			for (; row < midY; row += stride) {
				fillPerspectiveColorSpan(row + (int) startX, row + (int) endX, startU, startV, startW);
				startX += stepStart;
				endX += stepEnd;
				startU += stepStartU;
				startV += stepStartV;
				startW += stepStartW;
			}
			midY = botY + stride;
			if (midX < vMid.screenX) {
				endX = vMid.screenX;
				stepEnd = dxMidBot;
			} else {
				startX = vMid.screenX;
				startU = uMid;
				startV = vMid2;
				startW = vMid.oneOverZ;
				stepStart = dxMidBot;
				stepStartU = duMidBot;
				stepStartV = dvMidBot;
				stepStartW = dwMidBot;
			}
		}
	}

	private final void fillPerspectiveColorSpan(int row, int rowEnd, float startU, float startV, float startW) {
		int spanLength = rowEnd - row;
		int origLength = spanLength;
		int subdivAmount = -1;
		int uv = 0;
		int stepUV = 0;
		while (spanLength > 0) {
			int writeLen;
			if ((writeLen = coverage[row]) != 0) {
				uv += stepUV * writeLen;
				spanLength -= writeLen;
				row += writeLen;
				subdivAmount -= writeLen;
				continue;
			}
			if (subdivAmount < 0) {
				float w1 = startW + (origLength - spanLength) * dwdx;
				float w2 = w1 + dw16;
				float rcpw1 = 1.0f / w1;
				float rcpw2 = 1.0f / w2;
				subdivAmount = 16;

				float u1 = startU + (origLength - spanLength) * dudx;
				float v1 = startV + (origLength - spanLength) * dvdx;
				float u2 = u1 + du16;
				float v2 = v1 + dv16;
				u1 *= rcpw1;
				v1 *= rcpw1;
				u2 *= rcpw2;
				v2 *= rcpw2;
				uv = (((int) (u1 * 256.0f)) << 16) + ((int) (v1 * 256.0f));
				stepUV = (((int)((u2 - u1) * 16.0f)) << 16) + ((int) ((v2 - v1) * 16.0f));
			}
			coverage[row] = writeLen = spanLength;
			// Same wrapped index as fillPerspectiveTextureSpan, read directly as a packed colour.
			pixels[row++] = colors1[(((uv & 0xff00) + (uv >> 24)) & 0xffff)];
			uv += stepUV;
			spanLength--;
			subdivAmount--;
		}
	}

	/**
	 * Two affine lookups, from colors.pixels and colors2.pixels, averaged per pixel.
	 */
	@Override
	public void drawBlend(Face face, IntBitmap colors, IntBitmap colors2) {
		sortVertices(face);

		dyTopMid = vMid.screenY - vTop.screenY;
		dyTopBot = vBot.screenY - vTop.screenY;
		dyMidBot = vBot.screenY - vMid.screenY;

		// A second coordinate pair, S and T, is interpolated alongside U and V, with its own edge
		// and span slopes.
		if (dyTopMid != 0.0f) {
			recip = 1.0f / dyTopMid;
			dxTopMid = (vMid.screenX - vTop.screenX) * recip;
			duTopMid = (attrMid.u - attrTop.u) * recip;
			dvTopMid = (attrMid.v - attrTop.v) * recip;
			dsTopMid = (attrMid.s - attrTop.s) * recip;
			dtTopMid = (attrMid.t - attrTop.t) * recip;
		}
		if (dyTopBot != 0.0f) {
			recip = 1.0f / dyTopBot;
			dxTopBot = (vBot.screenX - vTop.screenX) * recip;
			duTopBot = (attrBot.u - attrTop.u) * recip;
			dvTopBot = (attrBot.v - attrTop.v) * recip;
			dsTopBot = (attrBot.s - attrTop.s) * recip;
			dtTopBot = (attrBot.t - attrTop.t) * recip;
		}
		if (dyMidBot != 0.0f) {
			recip = 1.0f / dyMidBot;
			dxMidBot  = (vBot.screenX - vMid.screenX) * recip;
			duMidBot = (attrBot.u - attrMid.u) * recip;
			dvMidBot = (attrBot.v - attrMid.v) * recip;
			dsMidBot = (attrBot.s - attrMid.s) * recip;
			dtMidBot = (attrBot.t - attrMid.t) * recip;
		}

		midX = vTop.screenX + dyTopMid * dxTopBot;
		midU = attrTop.u + dyTopMid * duTopBot;
		midV = attrTop.v + dyTopMid * dvTopBot;
		midS = attrTop.s + dyTopMid * dsTopBot;
		midT = attrTop.t + dyTopMid * dtTopBot;

		spanWidth = midX - vMid.screenX;
		if (spanWidth == 0.0f)
			return;

		if (spanWidth < 0.0f)
			spanWidth -= 1.0f;
		else
			spanWidth += 1.0f;
		recip = 1.0f / spanWidth;
		dudx = (midU - attrMid.u) * recip;
		dvdx = (midV - attrMid.v) * recip;
		dsdx = (midS - attrMid.s) * recip;
		dtdx = (midT - attrMid.t) * recip;

		stepUV = ((int)((dudx * 256.0f)) << 16) + ((int) (dvdx * colors.floatWidth) & 0xFFFF);
		// The S,T pair gets its own packed step, scaled by colors2.floatWidth rather than colors.floatWidth.
		stepST = ((int)((dsdx * 256.0f)) << 16) + ((int) (dtdx * colors2.floatWidth) & 0xFFFF);

		int row = vTop.screenY * stride;
		int midY = vMid.screenY * stride;
		int botY = vBot.screenY * stride;
		colors1 = colors.pixels;
		// The parameter colors2 hides the static field of the same name, so the class name is
		// needed to reach the field.
		TriangleRenderer.colors2 = colors2.pixels;

		float startX = vTop.screenX;
		float endX = vTop.screenX;
		float startU = attrTop.u;
		float startV = attrTop.v;
		float startS = attrTop.s;
		float startT = attrTop.t;
		float stepStart, stepStartU, stepStartV, stepStartS, stepStartT;
		float stepEnd;
		if (midX < vMid.screenX) {
			stepStart = dxTopBot;
			stepStartU = duTopBot;
			stepStartV = dvTopBot;
			stepStartS = dsTopBot;
			stepStartT = dtTopBot;
			stepEnd = dxTopMid;
		} else {
			stepStart = dxTopMid;
			stepStartU = duTopMid;
			stepStartV = dvTopMid;
			stepStartS = dsTopMid;
			stepStartT =  dtTopMid;
			stepEnd = dxTopBot;
		}
		for (int phase = 0; phase < 2; phase++) {
			for (; row < midY; row += stride) {
				// Both packed start coordinates go to the filler, which steps them with stepUV and
				// stepST respectively.
				fillBlendedColorSpan(row + (int) startX, row + (int) endX,
				((int)(startU * 256.0f) << 16) + ((int)(startV * 256.0f) & 0xFFFF),
				((int)(startS * 256.0f) << 16) + ((int)(startT * 256.0f) & 0xFFFF));
				startX += stepStart;
				endX += stepEnd;
				startU += stepStartU;
				startV += stepStartV;
				startS += stepStartS;
				startT += stepStartT;
			}
			midY = botY + stride;
			if (midX < vMid.screenX) {
				endX = vMid.screenX;
				stepEnd = dxMidBot;
			} else {
				startX = vMid.screenX;
				startU = attrMid.u;
				startV = attrMid.v;
				startS = attrMid.s;
				startT = attrMid.t;
				stepStart = dxMidBot;
				stepStartU = duMidBot;
				stepStartV = dvMidBot;
				stepStartS = dsMidBot;
				stepStartT = dtMidBot;
			}
		}
	}

	/**
	 * Keeps uv and st matched to the screen position through both drawn and skipped pixels, then
	 * averages the two samples.
	 */
	private final void fillBlendedColorSpan(int row, int rowEnd, int uv, int st) {
		int spanLength = rowEnd - row;
		while (spanLength > 0) {
			int writeLen;
			if ((writeLen = coverage[row]) != 0) {
				uv += writeLen * stepUV;
				// st has to advance over skipped pixels too; otherwise the second source would
				// shift against the first after any covered gap.
				st += writeLen * stepST;
				spanLength -= writeLen;
				row += writeLen;
				continue;
			}
			coverage[row] = writeLen = spanLength;

			int uvCol = colors1[((uv & 0xff00) + ((uv >> 24) & 0xff))];
			int stCol = colors2[((st & 0xff00) + ((st >> 24) & 0xff))];
			// The 0xfefefe mask drops the top byte, so the stored colour always has 0 there.
			pixels[row++] = ((uvCol & 0xfefefe) >> 1) + ((stCol & 0xfefefe) >> 1);
			uv += stepUV;
			st += stepST;
			spanLength--;
		}
	}

	/**
	 * As drawBlend, with two palette textures.
	 */
	@Override
	public void drawIndexedBlend(Face face, IndexedBitmap texture, IndexedBitmap texture2) {
		sortVertices(face);

		dyTopMid = vMid.screenY - vTop.screenY;
		dyTopBot = vBot.screenY - vTop.screenY;
		dyMidBot = vBot.screenY - vMid.screenY;

		if (dyTopMid != 0.0f) {
			recip = 1.0f / dyTopMid;
			dxTopMid = (vMid.screenX - vTop.screenX) * recip;
			duTopMid = (attrMid.u - attrTop.u) * recip;
			dvTopMid = (attrMid.v - attrTop.v) * recip;
			dsTopMid = (attrMid.s - attrTop.s) * recip;
			dtTopMid = (attrMid.t - attrTop.t) * recip;
		}
		if (dyTopBot != 0.0f) {
			recip = 1.0f / dyTopBot;
			dxTopBot = (vBot.screenX - vTop.screenX) * recip;
			duTopBot = (attrBot.u - attrTop.u) * recip;
			dvTopBot = (attrBot.v - attrTop.v) * recip;
			dsTopBot = (attrBot.s - attrTop.s) * recip;
			dtTopBot = (attrBot.t - attrTop.t) * recip;
		}
		if (dyMidBot != 0.0f) {
			recip = 1.0f / dyMidBot;
			dxMidBot  = (vBot.screenX - vMid.screenX) * recip;
			duMidBot = (attrBot.u - attrMid.u) * recip;
			dvMidBot = (attrBot.v - attrMid.v) * recip;
			dsMidBot = (attrBot.s - attrMid.s) * recip;
			dtMidBot = (attrBot.t - attrMid.t) * recip;
		}

		midX = vTop.screenX + dyTopMid * dxTopBot;
		midU = attrTop.u + dyTopMid * duTopBot;
		midV = attrTop.v + dyTopMid * dvTopBot;
		midS = attrTop.s + dyTopMid * dsTopBot;
		midT = attrTop.t + dyTopMid * dtTopBot;

		spanWidth = midX - vMid.screenX;
		if (spanWidth == 0.0f)
			return;

		if (spanWidth < 0.0f)
			spanWidth -= 1.0f;
		else
			spanWidth += 1.0f;
		recip = 1.0f / spanWidth;
		dudx = (midU - attrMid.u) * recip;
		dvdx = (midV - attrMid.v) * recip;
		dsdx = (midS - attrMid.s) * recip;
		dtdx = (midT - attrMid.t) * recip;

		stepUV = ((int)((dudx * 256.0f)) << 16) + ((int) (dvdx * texture.floatWidth) & 0xFFFF);
		stepST = ((int)((dsdx * 256.0f)) << 16) + ((int) (dtdx * texture2.floatWidth) & 0xFFFF);

		int row = vTop.screenY * stride;
		int midY = vMid.screenY * stride;
		int botY = vBot.screenY * stride;
		// Each texture keeps its own index and palette arrays, so the two may use different
		// palettes.
		texIndex1 = texture.indices;
		palette1 = texture.palette;
		texIndex2 = texture2.indices;
		palette2 = texture2.palette;

		float startX = vTop.screenX;
		float endX = vTop.screenX;
		float startU = attrTop.u;
		float startV = attrTop.v;
		float startS = attrTop.s;
		float startT = attrTop.t;
		float stepStart, stepStartU, stepStartV, stepStartS, stepStartT;
		float stepEnd;
		if (midX < vMid.screenX) {
			stepStart = dxTopBot;
			stepStartU = duTopBot;
			stepStartV = dvTopBot;
			stepStartS = dsTopBot;
			stepStartT = dtTopBot;
			stepEnd = dxTopMid;
		} else {
			stepStart = dxTopMid;
			stepStartU = duTopMid;
			stepStartV = dvTopMid;
			stepStartS = dsTopMid;
			stepStartT =  dtTopMid;
			stepEnd = dxTopBot;
		}
		for (int phase = 0; phase < 2; phase++) {
			for (; row < midY; row += stride) {
				fillBlendedTextureSpan(row + (int) startX, row + (int) endX,
				((int)(startU * 256.0f) << 16) + ((int)(startV * 256.0f) & 0xFFFF),
				((int)(startS * 256.0f) << 16) + ((int)(startT * 256.0f) & 0xFFFF));
				startX += stepStart;
				endX += stepEnd;
				startU += stepStartU;
				startV += stepStartV;
				startS += stepStartS;
				startT += stepStartT;
			}
			midY = botY + stride;
			if (midX < vMid.screenX) {
				endX = vMid.screenX;
				stepEnd = dxMidBot;
			} else {
				startX = vMid.screenX;
				startU = attrMid.u;
				startV = attrMid.v;
				startS = attrMid.s;
				startT = attrMid.t;
				stepStart = dxMidBot;
				stepStartU = duMidBot;
				stepStartV = dvMidBot;
				stepStartS = dsMidBot;
				stepStartT = dtMidBot;
			}
		}
	}

	private final void fillBlendedTextureSpan(int row, int rowEnd, int uv, int st) {
		int spanLength = rowEnd - row;
		while (spanLength > 0) {
			int writeLen;
			if ((writeLen = coverage[row]) != 0) {
				uv += writeLen * stepUV;
				st += writeLen * stepST;
				spanLength -= writeLen;
				row += writeLen;
				continue;
			}
			coverage[row] = writeLen = spanLength;

			int uvCol = palette1[texIndex1[((uv & 0xff00) + ((uv >> 24) & 0xff))] & 0xff];
			int stCol = palette2[texIndex2[((st & 0xff00) + ((st >> 24) & 0xff))] & 0xff];
			pixels[row++] = ((uvCol & 0xfefefe) >> 1) + ((stCol & 0xfefefe) >> 1);

			uv += stepUV;
			st += stepST;
			spanLength--;
		}
	}

	/**
	 * The uv pair indexes shade.bumps, and the st pair, offset by that entry, indexes colors.pixels.
	 */
	@Override
	public void drawLit(Face face, IntBitmap colors, BumpMap shade) {
		sortVertices(face);

		dyTopMid = vMid.screenY - vTop.screenY;
		dyTopBot = vBot.screenY - vTop.screenY;
		dyMidBot = vBot.screenY - vMid.screenY;

		if (dyTopMid != 0.0f) {
			recip = 1.0f / dyTopMid;
			dxTopMid = (vMid.screenX - vTop.screenX) * recip;
			duTopMid = (attrMid.u - attrTop.u) * recip;
			dvTopMid = (attrMid.v - attrTop.v) * recip;
			dsTopMid = (attrMid.s - attrTop.s) * recip;
			dtTopMid = (attrMid.t - attrTop.t) * recip;
		}
		if (dyTopBot != 0.0f) {
			recip = 1.0f / dyTopBot;
			dxTopBot = (vBot.screenX - vTop.screenX) * recip;
			duTopBot = (attrBot.u - attrTop.u) * recip;
			dvTopBot = (attrBot.v - attrTop.v) * recip;
			dsTopBot = (attrBot.s - attrTop.s) * recip;
			dtTopBot = (attrBot.t - attrTop.t) * recip;
		}
		if (dyMidBot != 0.0f) {
			recip = 1.0f / dyMidBot;
			dxMidBot  = (vBot.screenX - vMid.screenX) * recip;
			duMidBot = (attrBot.u - attrMid.u) * recip;
			dvMidBot = (attrBot.v - attrMid.v) * recip;
			dsMidBot = (attrBot.s - attrMid.s) * recip;
			dtMidBot = (attrBot.t - attrMid.t) * recip;
		}

		midX = vTop.screenX + dyTopMid * dxTopBot;
		midU = attrTop.u + dyTopMid * duTopBot;
		midV = attrTop.v + dyTopMid * dvTopBot;
		midS = attrTop.s + dyTopMid * dsTopBot;
		midT = attrTop.t + dyTopMid * dtTopBot;

		spanWidth = midX - vMid.screenX;
		if (spanWidth == 0.0f)
			return;

		if (spanWidth < 0.0f)
			spanWidth -= 1.0f;
		else
			spanWidth += 1.0f;
		recip = 1.0f / spanWidth;
		dudx = (midU - attrMid.u) * recip;
		dvdx = (midV - attrMid.v) * recip;
		dsdx = (midS - attrMid.s) * recip;
		dtdx = (midT - attrMid.t) * recip;

		stepUV = ((int)((dudx * 256.0f)) << 16) + ((int) (dvdx * colors.floatWidth) & 0xFFFF);
		stepST = ((int)((dsdx * 256.0f)) << 16) + ((int) (dtdx * shade.floatWidth) & 0xFFFF);

		int row = vTop.screenY * stride;
		int midY = vMid.screenY * stride;
		int botY = vBot.screenY * stride;
		colors1 = colors.pixels;
		// shadeTable holds per-texel offsets that fillTableColorSpan adds to the S,T texel index.
		shadeTable = shade.bumps;

		float startX = vTop.screenX;
		float endX = vTop.screenX;
		float startU = attrTop.u;
		float startV = attrTop.v;
		float startS = attrTop.s;
		float startT = attrTop.t;
		float stepStart, stepStartU, stepStartV, stepStartS, stepStartT;
		float stepEnd;
		if (midX < vMid.screenX) {
			stepStart = dxTopBot;
			stepStartU = duTopBot;
			stepStartV = dvTopBot;
			stepStartS = dsTopBot;
			stepStartT = dtTopBot;
			stepEnd = dxTopMid;
		} else {
			stepStart = dxTopMid;
			stepStartU = duTopMid;
			stepStartV = dvTopMid;
			stepStartS = dsTopMid;
			stepStartT =  dtTopMid;
			stepEnd = dxTopBot;
		}
		for (int phase = 0; phase < 2; phase++) {
			// Each row passes both packed starts: the filler takes the offset from U,V and samples
			// at S,T.
			for (; row < midY; row += stride) {
				fillTableColorSpan(row + (int) startX, row + (int) endX,
					((int)(startU * 256.0f) << 16) + ((int)(startV * 256.0f) & 0xFFFF),
					((int)(startS * 256.0f) << 16) + ((int)(startT * 256.0f) & 0xFFFF));
				startX += stepStart;
				endX += stepEnd;
				startU += stepStartU;
				startV += stepStartV;
				startS += stepStartS;
				startT += stepStartT;
			}
			midY = botY + stride;
			if (midX < vMid.screenX) {
				endX = vMid.screenX;
				stepEnd = dxMidBot;
			} else {
				startX = vMid.screenX;
				startU = attrMid.u;
				startV = attrMid.v;
				startS = attrMid.s;
				startT = attrMid.t;
				stepStart = dxMidBot;
				stepStartU = duMidBot;
				stepStartV = dvMidBot;
				stepStartS = dsMidBot;
				stepStartT = dtMidBot;
			}
		}
	}

	// the table entry at uv offsets the st lookup
	private final void fillTableColorSpan(int row, int rowEnd, int uv, int st) {
		int spanLength = rowEnd - row;
		while (spanLength > 0) {
			int writeLen;
			if ((writeLen = coverage[row]) != 0) {
				uv += writeLen * stepUV;
				st += writeLen * stepST;
				spanLength -= writeLen;
				row += writeLen;
				continue;
			}
			coverage[row] = writeLen = spanLength;

			// The bump value read at the U,V texel is added to the S,T index, and the sum is
			// wrapped to 0..65535. Example: S 3 and T 2 give index 515; an entry of 256 moves the
			// read to 771, one texel row further on.
			int shade = shadeTable[((uv & 0xff00) + ((uv >> 24) & 0xff))];
			pixels[row++] = colors1[((st & 0xff00) + ((st >> 24) & 0xff) + shade) & 0xffff];
			uv += stepUV;
			st += stepST;
			spanLength--;
		}
	}

	/**
	 * As drawLit, with the offset lookup going through texture.indices and texture.palette.
	 */
	@Override
	public void drawIndexedLit(Face face, IndexedBitmap texture, BumpMap shade) {
		sortVertices(face);

		dyTopMid = vMid.screenY - vTop.screenY;
		dyTopBot = vBot.screenY - vTop.screenY;
		dyMidBot = vBot.screenY - vMid.screenY;

		if (dyTopMid != 0.0f) {
			recip = 1.0f / dyTopMid;
			dxTopMid = (vMid.screenX - vTop.screenX) * recip;
			duTopMid = (attrMid.u - attrTop.u) * recip;
			dvTopMid = (attrMid.v - attrTop.v) * recip;
			dsTopMid = (attrMid.s - attrTop.s) * recip;
			dtTopMid = (attrMid.t - attrTop.t) * recip;
		}
		if (dyTopBot != 0.0f) {
			recip = 1.0f / dyTopBot;
			dxTopBot = (vBot.screenX - vTop.screenX) * recip;
			duTopBot = (attrBot.u - attrTop.u) * recip;
			dvTopBot = (attrBot.v - attrTop.v) * recip;
			dsTopBot = (attrBot.s - attrTop.s) * recip;
			dtTopBot = (attrBot.t - attrTop.t) * recip;
		}
		if (dyMidBot != 0.0f) {
			recip = 1.0f / dyMidBot;
			dxMidBot  = (vBot.screenX - vMid.screenX) * recip;
			duMidBot = (attrBot.u - attrMid.u) * recip;
			dvMidBot = (attrBot.v - attrMid.v) * recip;
			dsMidBot = (attrBot.s - attrMid.s) * recip;
			dtMidBot = (attrBot.t - attrMid.t) * recip;
		}

		midX = vTop.screenX + dyTopMid * dxTopBot;
		midU = attrTop.u + dyTopMid * duTopBot;
		midV = attrTop.v + dyTopMid * dvTopBot;
		midS = attrTop.s + dyTopMid * dsTopBot;
		midT = attrTop.t + dyTopMid * dtTopBot;

		spanWidth = midX - vMid.screenX;
		if (spanWidth == 0.0f)
			return;

		if (spanWidth < 0.0f)
			spanWidth -= 1.0f;
		else
			spanWidth += 1.0f;
		recip = 1.0f / spanWidth;
		dudx = (midU - attrMid.u) * recip;
		dvdx = (midV - attrMid.v) * recip;
		dsdx = (midS - attrMid.s) * recip;
		dtdx = (midT - attrMid.t) * recip;

		stepUV = ((int)((dudx * 256.0f)) << 16) + ((int) (dvdx * texture.floatWidth) & 0xFFFF);
		stepST = ((int)((dsdx * 256.0f)) << 16) + ((int) (dtdx * shade.floatWidth) & 0xFFFF);

		int row = vTop.screenY * stride;
		int midY = vMid.screenY * stride;
		int botY = vBot.screenY * stride;
		texIndex1 = texture.indices;
		palette1 = texture.palette;
		shadeTable = shade.bumps;

		float startX = vTop.screenX;
		float endX = vTop.screenX;
		float startU = attrTop.u;
		float startV = attrTop.v;
		float startS = attrTop.s;
		float startT = attrTop.t;
		float stepStart, stepStartU, stepStartV, stepStartS, stepStartT;
		float stepEnd;
		if (midX < vMid.screenX) {
			stepStart = dxTopBot;
			stepStartU = duTopBot;
			stepStartV = dvTopBot;
			stepStartS = dsTopBot;
			stepStartT = dtTopBot;
			stepEnd = dxTopMid;
		} else {
			stepStart = dxTopMid;
			stepStartU = duTopMid;
			stepStartV = dvTopMid;
			stepStartS = dsTopMid;
			stepStartT =  dtTopMid;
			stepEnd = dxTopBot;
		}
		for (int phase = 0; phase < 2; phase++) {
			for (; row < midY; row += stride) {
				fillTableTextureSpan(row + (int) startX, row + (int) endX,
					((int)(startU * 256.0f) << 16) + ((int)(startV * 256.0f) & 0xFFFF),
					((int)(startS * 256.0f) << 16) + ((int)(startT * 256.0f) & 0xFFFF));
				startX += stepStart;
				endX += stepEnd;
				startU += stepStartU;
				startV += stepStartV;
				startS += stepStartS;
				startT += stepStartT;
			}
			midY = botY + stride;
			if (midX < vMid.screenX) {
				endX = vMid.screenX;
				stepEnd = dxMidBot;
			} else {
				startX = vMid.screenX;
				startU = attrMid.u;
				startV = attrMid.v;
				startS = attrMid.s;
				startT = attrMid.t;
				stepStart = dxMidBot;
				stepStartU = duMidBot;
				stepStartV = dvMidBot;
				stepStartS = dsMidBot;
				stepStartT = dtMidBot;
			}
		}
	}

	private final void fillTableTextureSpan(int row, int rowEnd, int uv, int st) {
		int spanLength = rowEnd - row;
		while (spanLength > 0) {
			int writeLen;
			if ((writeLen = coverage[row]) != 0) {
				uv += writeLen * stepUV;
				st += writeLen * stepST;
				spanLength -= writeLen;
				row += writeLen;
				continue;
			}
			coverage[row] = writeLen = spanLength;

			int shade = shadeTable[((uv & 0xff00) + ((uv >> 24) & 0xff))];
			// The offset index selects a byte from texIndex1, which is masked to 0..255 and then
			// looked up in palette1.
			pixels[row++] = palette1[texIndex1[((st & 0xff00) + ((st >> 24) & 0xff) + shade) & 0xffff] & 0xff];
			uv += stepUV;
			st += stepST;
			spanLength--;
		}
	}

	/**
	 * As drawLit for colors2, averaged with a plain uv lookup into colors.
	 */
	@Override
	public void drawBlendLit(Face face, IntBitmap colors, IntBitmap colors2, BumpMap shade) {
		sortVertices(face);

		dyTopMid = vMid.screenY - vTop.screenY;
		dyTopBot = vBot.screenY - vTop.screenY;
		dyMidBot = vBot.screenY - vMid.screenY;

		if (dyTopMid != 0.0f) {
			recip = 1.0f / dyTopMid;
			dxTopMid = (vMid.screenX - vTop.screenX) * recip;
			duTopMid = (attrMid.u - attrTop.u) * recip;
			dvTopMid = (attrMid.v - attrTop.v) * recip;
			dsTopMid = (attrMid.s - attrTop.s) * recip;
			dtTopMid = (attrMid.t - attrTop.t) * recip;
		}
		if (dyTopBot != 0.0f) {
			recip = 1.0f / dyTopBot;
			dxTopBot = (vBot.screenX - vTop.screenX) * recip;
			duTopBot = (attrBot.u - attrTop.u) * recip;
			dvTopBot = (attrBot.v - attrTop.v) * recip;
			dsTopBot = (attrBot.s - attrTop.s) * recip;
			dtTopBot = (attrBot.t - attrTop.t) * recip;
		}
		if (dyMidBot != 0.0f) {
			recip = 1.0f / dyMidBot;
			dxMidBot  = (vBot.screenX - vMid.screenX) * recip;
			duMidBot = (attrBot.u - attrMid.u) * recip;
			dvMidBot = (attrBot.v - attrMid.v) * recip;
			dsMidBot = (attrBot.s - attrMid.s) * recip;
			dtMidBot = (attrBot.t - attrMid.t) * recip;
		}

		midX = vTop.screenX + dyTopMid * dxTopBot;
		midU = attrTop.u + dyTopMid * duTopBot;
		midV = attrTop.v + dyTopMid * dvTopBot;
		midS = attrTop.s + dyTopMid * dsTopBot;
		midT = attrTop.t + dyTopMid * dtTopBot;

		spanWidth = midX - vMid.screenX;
		if (spanWidth == 0.0f)
			return;

		if (spanWidth < 0.0f)
			spanWidth -= 1.0f;
		else
			spanWidth += 1.0f;
		recip = 1.0f / spanWidth;
		dudx = (midU - attrMid.u) * recip;
		dvdx = (midV - attrMid.v) * recip;
		dsdx = (midS - attrMid.s) * recip;
		dtdx = (midT - attrMid.t) * recip;

		stepUV = ((int)((dudx * 256.0f)) << 16) + ((int) (dvdx * colors.floatWidth) & 0xFFFF);
		stepST = ((int)((dsdx * 256.0f)) << 16) + ((int) (dtdx * shade.floatWidth) & 0xFFFF);

		int row = vTop.screenY * stride;
		int midY = vMid.screenY * stride;
		int botY = vBot.screenY * stride;
		colors1 = colors.pixels;
		// As in drawBlend, the class name is needed because the parameter hides the static colors2
		// field.
		TriangleRenderer.colors2 = colors2.pixels;
		shadeTable = shade.bumps;

		float startX = vTop.screenX;
		float endX = vTop.screenX;
		float startU = attrTop.u;
		float startV = attrTop.v;
		float startS = attrTop.s;
		float startT = attrTop.t;
		float stepStart, stepStartU, stepStartV, stepStartS, stepStartT;
		float stepEnd;
		if (midX < vMid.screenX) {
			stepStart = dxTopBot;
			stepStartU = duTopBot;
			stepStartV = dvTopBot;
			stepStartS = dsTopBot;
			stepStartT = dtTopBot;
			stepEnd = dxTopMid;
		} else {
			stepStart = dxTopMid;
			stepStartU = duTopMid;
			stepStartV = dvTopMid;
			stepStartS = dsTopMid;
			stepStartT =  dtTopMid;
			stepEnd = dxTopBot;
		}
		for (int phase = 0; phase < 2; phase++) {
			for (; row < midY; row += stride) {
				fillTableBlendedColorSpan(row + (int) startX, row + (int) endX,
					((int)(startU * 256.0f) << 16) + ((int)(startV * 256.0f) & 0xFFFF),
					((int)(startS * 256.0f) << 16) + ((int)(startT * 256.0f) & 0xFFFF));
				startX += stepStart;
				endX += stepEnd;
				startU += stepStartU;
				startV += stepStartV;
				startS += stepStartS;
				startT += stepStartT;
			}
			midY = botY + stride;
			if (midX < vMid.screenX) {
				endX = vMid.screenX;
				stepEnd = dxMidBot;
			} else {
				startX = vMid.screenX;
				startU = attrMid.u;
				startV = attrMid.v;
				startS = attrMid.s;
				startT = attrMid.t;
				stepStart = dxMidBot;
				stepStartU = duMidBot;
				stepStartV = dvMidBot;
				stepStartS = dsMidBot;
				stepStartT = dtMidBot;
			}
		}
	}

	private final void fillTableBlendedColorSpan(int row, int rowEnd, int uv, int st) {
		int spanLength = rowEnd - row;
		while (spanLength > 0) {
			int writeLen;
			if ((writeLen = coverage[row]) != 0) {
				uv += writeLen * stepUV;
				st += writeLen * stepST;
				spanLength -= writeLen;
				row += writeLen;
				continue;
			}
			coverage[row] = writeLen = spanLength;

			// The U,V coordinate is read twice, once from shadeTable for the offset and once from
			// colors1 for the plain sample, while the offset S,T sample comes from colors2.
			int shade = shadeTable[((uv & 0xff00) + ((uv >> 24) & 0xff))];
			int stCol = colors2[((st & 0xff00) + ((st >> 24) & 0xff) + shade) & 0xffff];
			int uvCol = colors1[((uv & 0xff00) + ((uv >> 24) & 0xff))];
			pixels[row++] = ((stCol & 0xfefefe) >> 1) + ((uvCol & 0xfefefe) >> 1);
			uv += stepUV;
			st += stepST;
			spanLength--;
		}
	}

	/**
	 * As drawBlendLit, with texture and texture2 in place of the two colour tables.
	 */
	@Override
	public void drawIndexedBlendLit(Face face, IndexedBitmap texture, IndexedBitmap texture2, BumpMap shade) {
		sortVertices(face);

		dyTopMid = vMid.screenY - vTop.screenY;
		dyTopBot = vBot.screenY - vTop.screenY;
		dyMidBot = vBot.screenY - vMid.screenY;

		if (dyTopMid != 0.0f) {
			recip = 1.0f / dyTopMid;
			dxTopMid = (vMid.screenX - vTop.screenX) * recip;
			duTopMid = (attrMid.u - attrTop.u) * recip;
			dvTopMid = (attrMid.v - attrTop.v) * recip;
			dsTopMid = (attrMid.s - attrTop.s) * recip;
			dtTopMid = (attrMid.t - attrTop.t) * recip;
		}
		if (dyTopBot != 0.0f) {
			recip = 1.0f / dyTopBot;
			dxTopBot = (vBot.screenX - vTop.screenX) * recip;
			duTopBot = (attrBot.u - attrTop.u) * recip;
			dvTopBot = (attrBot.v - attrTop.v) * recip;
			dsTopBot = (attrBot.s - attrTop.s) * recip;
			dtTopBot = (attrBot.t - attrTop.t) * recip;
		}
		if (dyMidBot != 0.0f) {
			recip = 1.0f / dyMidBot;
			dxMidBot  = (vBot.screenX - vMid.screenX) * recip;
			duMidBot = (attrBot.u - attrMid.u) * recip;
			dvMidBot = (attrBot.v - attrMid.v) * recip;
			dsMidBot = (attrBot.s - attrMid.s) * recip;
			dtMidBot = (attrBot.t - attrMid.t) * recip;
		}

		midX = vTop.screenX + dyTopMid * dxTopBot;
		midU = attrTop.u + dyTopMid * duTopBot;
		midV = attrTop.v + dyTopMid * dvTopBot;
		midS = attrTop.s + dyTopMid * dsTopBot;
		midT = attrTop.t + dyTopMid * dtTopBot;

		spanWidth = midX - vMid.screenX;
		if (spanWidth == 0.0f)
			return;

		if (spanWidth < 0.0f)
			spanWidth -= 1.0f;
		else
			spanWidth += 1.0f;
		recip = 1.0f / spanWidth;
		dudx = (midU - attrMid.u) * recip;
		dvdx = (midV - attrMid.v) * recip;
		dsdx = (midS - attrMid.s) * recip;
		dtdx = (midT - attrMid.t) * recip;

		stepUV = ((int)((dudx * 256.0f)) << 16) + ((int) (dvdx * texture.floatWidth) & 0xFFFF);
		stepST = ((int)((dsdx * 256.0f)) << 16) + ((int) (dtdx * shade.floatWidth) & 0xFFFF);

		int row = vTop.screenY * stride;
		int midY = vMid.screenY * stride;
		int botY = vBot.screenY * stride;
		texIndex1 = texture.indices;
		palette1 = texture.palette;
		texIndex2 = texture2.indices;
		palette2 = texture2.palette;
		shadeTable = shade.bumps;

		float startX = vTop.screenX;
		float endX = vTop.screenX;
		float startU = attrTop.u;
		float startV = attrTop.v;
		float startS = attrTop.s;
		float startT = attrTop.t;
		float stepStart, stepStartU, stepStartV, stepStartS, stepStartT;
		float stepEnd;
		if (midX < vMid.screenX) {
			stepStart = dxTopBot;
			stepStartU = duTopBot;
			stepStartV = dvTopBot;
			stepStartS = dsTopBot;
			stepStartT = dtTopBot;
			stepEnd = dxTopMid;
		} else {
			stepStart = dxTopMid;
			stepStartU = duTopMid;
			stepStartV = dvTopMid;
			stepStartS = dsTopMid;
			stepStartT =  dtTopMid;
			stepEnd = dxTopBot;
		}
		for (int phase = 0; phase < 2; phase++) {
			for (; row < midY; row += stride) {
				fillTableBlendedTextureSpan(row + (int) startX, row + (int) endX,
					((int)(startU * 256.0f) << 16) + ((int)(startV * 256.0f) & 0xFFFF),
					((int)(startS * 256.0f) << 16) + ((int)(startT * 256.0f) & 0xFFFF));
				startX += stepStart;
				endX += stepEnd;
				startU += stepStartU;
				startV += stepStartV;
				startS += stepStartS;
				startT += stepStartT;
			}
			midY = botY + stride;
			if (midX < vMid.screenX) {
				endX = vMid.screenX;
				stepEnd = dxMidBot;
			} else {
				startX = vMid.screenX;
				startU = attrMid.u;
				startV = attrMid.v;
				startS = attrMid.s;
				startT = attrMid.t;
				stepStart = dxMidBot;
				stepStartU = duMidBot;
				stepStartV = dvMidBot;
				stepStartS = dsMidBot;
				stepStartT = dtMidBot;
			}
		}
	}

	private final void fillTableBlendedTextureSpan(int row, int rowEnd, int uv, int st) {
		int spanLength = rowEnd - row;
		while (spanLength > 0) {
			int writeLen;
			if ((writeLen = coverage[row]) != 0) {
				uv += writeLen * stepUV;
				st += writeLen * stepST;
				spanLength -= writeLen;
				row += writeLen;
				continue;
			}
			coverage[row] = writeLen = spanLength;

			// The offset sample comes from texture2's tables and the plain sample from texture's;
			// the two are then averaged as in fillBlendedTextureSpan.
			int shade = shadeTable[((uv & 0xff00) + ((uv >> 24) & 0xff))];
			int stCol = palette2[texIndex2[((st & 0xff00) + ((st >> 24) & 0xff) + shade) & 0xffff] & 0xff];
			int uvCol = palette1[texIndex1[((uv & 0xff00) + ((uv >> 24) & 0xff))] & 0xff];
			pixels[row++] = ((stCol & 0xfefefe) >> 1) + ((uvCol & 0xfefefe) >> 1);
			uv += stepUV;
			st += stepST;
			spanLength--;
		}
	}

	/**
	 * Smooth-shaded triangle with no texture: only x and the shading channels are interpolated,
	 * and each pixel is its row's start colour plus a gradient entry.
	 */
	@Override
	public void drawGouraud(Face face) {
		sortVertices(face);

		dyTopMid = vMid.screenY - vTop.screenY;
		dyTopBot = vBot.screenY - vTop.screenY;
		dyMidBot = vBot.screenY - vMid.screenY;
		if (dyTopMid != 0.0f) {
			recip = 1.0f / dyTopMid;
			dxTopMid = (vMid.screenX - vTop.screenX) * recip;
			drTopMid = (attrMid.shading.r - attrTop.shading.r) * recip;
			dgTopMid = (attrMid.shading.g - attrTop.shading.g) * recip;
			dbTopMid = (attrMid.shading.b - attrTop.shading.b) * recip;
		}
		if (dyTopBot != 0.0f) {
			recip = 1.0f / dyTopBot;
			dxTopBot = (vBot.screenX - vTop.screenX) * recip;
			drTopBot = (attrBot.shading.r - attrTop.shading.r) * recip;
			dgTopBot = (attrBot.shading.g - attrTop.shading.g) * recip;
			dbTopBot = (attrBot.shading.b - attrTop.shading.b) * recip;
		}
		if (dyMidBot != 0.0f) {
			recip = 1.0f / dyMidBot;
			dxMidBot  = (vBot.screenX - vMid.screenX) * recip;
			drMidBot = (attrBot.shading.r - attrMid.shading.r) * recip;
			dgMidBot = (attrBot.shading.g - attrMid.shading.g) * recip;
			dbMidBot = (attrBot.shading.b - attrMid.shading.b) * recip;
		}

		midX = vTop.screenX + dyTopMid * dxTopBot;
		midR = attrTop.shading.r + dyTopMid * drTopBot;
		midG = attrTop.shading.g + dyTopMid * dgTopBot;
		midB = attrTop.shading.b + dyTopMid * dbTopBot;

		spanWidth = midX - vMid.screenX;
		if (spanWidth == 0.0f)
			return;

		if (spanWidth < 0.0f)
			spanWidth -= 1.0f;
		else
			spanWidth += 1.0f;

		float red = 0;
		float green = 0;
		float blue = 0;

		// As in drawTinted, 255 / spanWidth gives per-pixel channel steps already scaled to
		// 0..255, and the sign of spanWidth makes them run left to right.
		recip = 255.0f / spanWidth;
		float stepRed = (midR - attrMid.shading.r) * recip;
		float stepGreen = (midG - attrMid.shading.g) * recip;
		float stepBlue = (midB - attrMid.shading.b) * recip;

		int width = (int) spanWidth;
		if (width < 0) width = -width;
		for (int i = 0; i < width; i++) {
			gradient[i] = ((int) red << 16) + ((int)green << 8) + (int) blue;
			red += stepRed;
			green += stepGreen;
			blue += stepBlue;
		}

		int row = vTop.screenY * stride;
		int midY = vMid.screenY * stride;
		int botY = vBot.screenY * stride;

		float startX = vTop.screenX;
		float endX = vTop.screenX;
		float startR = attrTop.shading.r;
		float startG = attrTop.shading.g;
		float startB = attrTop.shading.b;
		float stepStart, stepStartR, stepStartG, stepStartB;
		float stepEnd;
		if (midX < vMid.screenX) {
			stepStart = dxTopBot;
			stepStartR = drTopBot;
			stepStartG = dgTopBot;
			stepStartB = dbTopBot;
			stepEnd = dxTopMid;
		} else {
			stepStart = dxTopMid;
			stepStartR = drTopMid;
			stepStartG = dgTopMid;
			stepStartB =  dbTopMid;
			stepEnd = dxTopBot;
		}
		for (int phase = 0; phase < 2; phase++) {
			for (; row < midY; row += stride) {
				// The row's start colour is packed with channels times 255 into bits 16, 8 and 0.
				fillGradientSpan(row + (int) startX, row + (int) endX,
					((int)(startR * 255.0f) << 16) + ((int)(startG * 255.0f) << 8) + (int)(startB * 255.0f));
				startX += stepStart;
				endX += stepEnd;
				startR += stepStartR;
				startG += stepStartG;
				startB += stepStartB;
			}
			midY = botY + stride;
			if (midX < vMid.screenX) {
				endX = vMid.screenX;
				stepEnd = dxMidBot;
			} else {
				startX = vMid.screenX;
				startR = attrMid.shading.r;
				startG = attrMid.shading.g;
				startB = attrMid.shading.b;
				stepStart = dxMidBot;
				stepStartR = drMidBot;
				stepStartG = dgMidBot;
				stepStartB = dbMidBot;
			}
		}
	}

	/**
	 * There are no coordinates to advance, so covered runs are skipped by offset and length alone.
	 */
	private final void fillGradientSpan(int row, int rowEnd, int rgb) {
		int spanLength = rowEnd - row;
		int origLen = spanLength;
		while (spanLength > 0) {
			int writeLen;
			if ((writeLen = coverage[row]) != 0) {
				spanLength -= writeLen;
				row += writeLen;
				continue;
			}
			coverage[row] = writeLen = spanLength;

			// The start colour and the change are combined with a plain integer add, so the
			// channels stay separate only while each sum stays within 0..255.
			pixels[row++] = gradient[origLen - spanLength] + rgb;
			spanLength--;
		}
	}

	/**
	 * Perspective-corrected palette texture averaged with a Gouraud colour. U, V and oneOverZ are
	 * handled as in drawIndexedPerspective, while the shading channels stay affine and go into
	 * gradient as in drawTinted.
	 */
	@Override
	public void drawIndexedPerspectiveTinted(Face face, IndexedBitmap texture) {
		sortVertices(face);

		dyTopMid = vMid.screenY - vTop.screenY;
		dyTopBot = vBot.screenY - vTop.screenY;
		dyMidBot = vBot.screenY - vMid.screenY;

		float uTop = attrTop.u * vTop.oneOverZ;
		float vTop2 = attrTop.v * vTop.oneOverZ;
		float uMid = attrMid.u * vMid.oneOverZ;
		float vMid2 = attrMid.v * vMid.oneOverZ;
		float uBot = attrBot.u * vBot.oneOverZ;
		float vBot2 = attrBot.v * vBot.oneOverZ;
		if (dyTopMid != 0.0f) {
			recip = 1.0f / dyTopMid;
			dxTopMid = (vMid.screenX - vTop.screenX) * recip;
			duTopMid = (uMid - uTop) * recip;
			dvTopMid = (vMid2 - vTop2) * recip;
			dwTopMid = (vMid.oneOverZ - vTop.oneOverZ) * recip;
			drTopMid = (attrMid.shading.r - attrTop.shading.r) * recip;
			dgTopMid = (attrMid.shading.g - attrTop.shading.g) * recip;
			dbTopMid = (attrMid.shading.b - attrTop.shading.b) * recip;
		}
		if (dyTopBot != 0.0f) {
			recip = 1.0f / dyTopBot;
			dxTopBot = (vBot.screenX - vTop.screenX) * recip;
			duTopBot = (uBot - uTop) * recip;
			dvTopBot = (vBot2 - vTop2) * recip;
			dwTopBot = (vBot.oneOverZ - vTop.oneOverZ) * recip;
			drTopBot = (attrBot.shading.r - attrTop.shading.r) * recip;
			dgTopBot = (attrBot.shading.g - attrTop.shading.g) * recip;
			dbTopBot = (attrBot.shading.b - attrTop.shading.b) * recip;
		}
		if (dyMidBot != 0.0f) {
			recip = 1.0f / dyMidBot;
			dxMidBot  = (vBot.screenX - vMid.screenX) * recip;
			duMidBot = (uBot - uMid) * recip;
			dvMidBot = (vBot2 - vMid2) * recip;
			dwMidBot = (vBot.oneOverZ - vMid.oneOverZ) * recip;
			drMidBot = (attrBot.shading.r - attrMid.shading.r) * recip;
			dgMidBot = (attrBot.shading.g - attrMid.shading.g) * recip;
			dbMidBot = (attrBot.shading.b - attrMid.shading.b) * recip;
		}

		midX = vTop.screenX + dyTopMid * dxTopBot;
		midU = uTop + dyTopMid * duTopBot;
		midV = vTop2 + dyTopMid * dvTopBot;
		midW = vTop.oneOverZ + dyTopMid * dwTopBot;
		midR = attrTop.shading.r + dyTopMid * drTopBot;
		midG = attrTop.shading.g + dyTopMid * dgTopBot;
		midB = attrTop.shading.b + dyTopMid * dbTopBot;

		spanWidth = midX - vMid.screenX;
		if (spanWidth == 0.0f)
			return;

		if (spanWidth < 0.0f)
			spanWidth -= 1.0f;
		else
			spanWidth += 1.0f;
		recip = 1.0f / spanWidth;
		dudx = (midU - uMid) * recip;
		dvdx = (midV - vMid2) * recip;
		dwdx = (midW - vMid.oneOverZ) * recip;

		du16 = dudx * 16.0f;
		dv16 = dvdx * 16.0f;
		dw16 = dwdx * 16.0f;

		float red = 0;
		float green = 0;
		float blue = 0;

		recip = 255.0f / spanWidth;
		float stepRed = (midR - attrMid.shading.r) * recip;
		float stepGreen = (midG - attrMid.shading.g) * recip;
		float stepBlue = (midB - attrMid.shading.b) * recip;

		int width = (int) spanWidth;
		if (width < 0) width = -width;
		for (int i = 0; i < width; i++) {
			gradient[i] = ((int) red << 16) + ((int)green << 8) + (int) blue;
			red += stepRed;
			green += stepGreen;
			blue += stepBlue;
		}

		int row = vTop.screenY * stride;
		int midY = vMid.screenY * stride;
		int botY = vBot.screenY * stride;
		texIndex1 = texture.indices;
		palette1 = texture.palette;

		float startX = vTop.screenX;
		float endX = vTop.screenX;
		float startU = uTop;
		float startV = vTop2;
		float startW = vTop.oneOverZ;
		float startR = attrTop.shading.r;
		float startG = attrTop.shading.g;
		float startB = attrTop.shading.b;
		float stepStart, stepStartU, stepStartV, stepStartW, stepStartR, stepStartG, stepStartB;
		float stepEnd;
		if (midX < vMid.screenX) {
			stepStart = dxTopBot;
			stepStartU = duTopBot;
			stepStartV = dvTopBot;
			stepStartW = dwTopBot;
			stepStartR = drTopBot;
			stepStartG = dgTopBot;
			stepStartB = dbTopBot;
			stepEnd = dxTopMid;
		} else {
			stepStart = dxTopMid;
			stepStartU = duTopMid;
			stepStartV = dvTopMid;
			stepStartW = dwTopMid;
			stepStartR = drTopMid;
			stepStartG = dgTopMid;
			stepStartB =  dbTopMid;
			stepEnd = dxTopBot;
		}
		// Each row the filler gets the oneOverZ-space U, V and W as floats, plus the packed start
		// colour.
		for (int phase = 0; phase < 2; phase++) {
			for (; row < midY; row += stride) {
				fillPerspectiveGradientTextureSpan(row + (int) startX, row + (int) endX, startU, startV, startW,
					((int)(startR * 255.0f) << 16) + ((int)(startG * 255.0f) << 8) + (int)(startB * 255.0f));
				startX += stepStart;
				endX += stepEnd;
				startU += stepStartU;
				startV += stepStartV;
				startW += stepStartW;
				startR += stepStartR;
				startG += stepStartG;
				startB += stepStartB;
			}
			midY = botY + stride;
			if (midX < vMid.screenX) {
				endX = vMid.screenX;
				stepEnd = dxMidBot;
			} else {
				startX = vMid.screenX;
				startU = uMid;
				startV = vMid2;
				startW = vMid.oneOverZ;
				startR = attrMid.shading.r;
				startG = attrMid.shading.g;
				startB = attrMid.shading.b;
				stepStart = dxMidBot;
				stepStartU = duMidBot;
				stepStartV = dvMidBot;
				stepStartW = dwMidBot;
				stepStartR = drMidBot;
				stepStartG = dgMidBot;
				stepStartB = dbMidBot;
			}
		}
	}

	/**
	 * Combines the 16-pixel blocks of fillPerspectiveTextureSpan with the gradient mix of
	 * fillShadedTextureSpan. The gradient index is the distance from the span start, so block
	 * setup does not affect it.
	 */
	private final void fillPerspectiveGradientTextureSpan(int row, int rowEnd, float startU, float startV, float startW, int rgb) {
		int spanLength = rowEnd - row;
		int origLength = spanLength;
		int subdivAmount = -1;
		int uv = 0;
		int stepUV = 0;
		while (spanLength > 0) {
			int writeLen;
			if ((writeLen = coverage[row]) != 0) {
				uv += stepUV * writeLen;
				spanLength -= writeLen;
				row += writeLen;
				subdivAmount -= writeLen;
				continue;
			}
			if (subdivAmount < 0) {
				float w1 = startW + (origLength - spanLength) * dwdx;
				float w2 = w1 + dw16;
				float rcpw1 = 1.0f / w1;
				float rcpw2 = 1.0f / w2;
				subdivAmount = 16;

				float u1 = startU + (origLength - spanLength) * dudx;
				float v1 = startV + (origLength - spanLength) * dvdx;
				float u2 = u1 + du16;
				float v2 = v1 + dv16;
				u1 *= rcpw1;
				v1 *= rcpw1;
				u2 *= rcpw2;
				v2 *= rcpw2;
				uv = (((int) (u1 * 256.0f)) << 16) + ((int) (v1 * 256.0f));
				stepUV = (((int)((u2 - u1) * 16.0f)) << 16) + ((int) ((v2 - v1) * 16.0f));
			}
			coverage[row] = writeLen = spanLength;

			int rgbCol = gradient[origLength - spanLength] + rgb;
			int uvCol = palette1[texIndex1[(((uv & 0xff00) + (uv >> 24)) & 0xffff)] & 0xff];
			// This mix masks with 0xfefefe, so the top byte of the result is always 0.
			pixels[row++] = ((rgbCol & 0xfefefe) >> 1) + ((uvCol & 0xfefefe) >> 1);

			uv += stepUV;
			spanLength--;
			subdivAmount--;
		}
	}

	/**
	 * As drawIndexedPerspectiveTinted, but samples colors.pixels directly.
	 */
	@Override
	public void drawPerspectiveTinted(Face face, IntBitmap colors) {
		sortVertices(face);

		dyTopMid = vMid.screenY - vTop.screenY;
		dyTopBot = vBot.screenY - vTop.screenY;
		dyMidBot = vBot.screenY - vMid.screenY;

		float uTop = attrTop.u * vTop.oneOverZ;
		float vTop2 = attrTop.v * vTop.oneOverZ;
		float uMid = attrMid.u * vMid.oneOverZ;
		float vMid2 = attrMid.v * vMid.oneOverZ;
		float uBot = attrBot.u * vBot.oneOverZ;
		float vBot2 = attrBot.v * vBot.oneOverZ;
		if (dyTopMid != 0.0f) {
			recip = 1.0f / dyTopMid;
			dxTopMid = (vMid.screenX - vTop.screenX) * recip;
			duTopMid = (uMid - uTop) * recip;
			dvTopMid = (vMid2 - vTop2) * recip;
			dwTopMid = (vMid.oneOverZ - vTop.oneOverZ) * recip;
			drTopMid = (attrMid.shading.r - attrTop.shading.r) * recip;
			dgTopMid = (attrMid.shading.g - attrTop.shading.g) * recip;
			dbTopMid = (attrMid.shading.b - attrTop.shading.b) * recip;
		}
		if (dyTopBot != 0.0f) {
			recip = 1.0f / dyTopBot;
			dxTopBot = (vBot.screenX - vTop.screenX) * recip;
			duTopBot = (uBot - uTop) * recip;
			dvTopBot = (vBot2 - vTop2) * recip;
			dwTopBot = (vBot.oneOverZ - vTop.oneOverZ) * recip;
			drTopBot = (attrBot.shading.r - attrTop.shading.r) * recip;
			dgTopBot = (attrBot.shading.g - attrTop.shading.g) * recip;
			dbTopBot = (attrBot.shading.b - attrTop.shading.b) * recip;
		}
		if (dyMidBot != 0.0f) {
			recip = 1.0f / dyMidBot;
			dxMidBot  = (vBot.screenX - vMid.screenX) * recip;
			duMidBot = (uBot - uMid) * recip;
			dvMidBot = (vBot2 - vMid2) * recip;
			dwMidBot = (vBot.oneOverZ - vMid.oneOverZ) * recip;
			drMidBot = (attrBot.shading.r - attrMid.shading.r) * recip;
			dgMidBot = (attrBot.shading.g - attrMid.shading.g) * recip;
			dbMidBot = (attrBot.shading.b - attrMid.shading.b) * recip;
		}

		midX = vTop.screenX + dyTopMid * dxTopBot;
		midU = uTop + dyTopMid * duTopBot;
		midV = vTop2 + dyTopMid * dvTopBot;
		midW = vTop.oneOverZ + dyTopMid * dwTopBot;
		midR = attrTop.shading.r + dyTopMid * drTopBot;
		midG = attrTop.shading.g + dyTopMid * dgTopBot;
		midB = attrTop.shading.b + dyTopMid * dbTopBot;

		spanWidth = midX - vMid.screenX;
		if (spanWidth == 0.0f)
			return;

		if (spanWidth < 0.0f)
			spanWidth -= 1.0f;
		else
			spanWidth += 1.0f;
		recip = 1.0f / spanWidth;
		dudx = (midU - uMid) * recip;
		dvdx = (midV - vMid2) * recip;
		dwdx = (midW - vMid.oneOverZ) * recip;

		du16 = dudx * 16.0f;
		dv16 = dvdx * 16.0f;
		dw16 = dwdx * 16.0f;

		float red = 0;
		float green = 0;
		float blue = 0;

		recip = 255.0f / spanWidth;
		float stepRed = (midR - attrMid.shading.r) * recip;
		float stepGreen = (midG - attrMid.shading.g) * recip;
		float stepBlue = (midB - attrMid.shading.b) * recip;

		int width = (int) spanWidth;
		if (width < 0) width = -width;
		for (int i = 0; i < width; i++) {
			gradient[i] = ((int) red << 16) + ((int)green << 8) + (int) blue;
			red += stepRed;
			green += stepGreen;
			blue += stepBlue;
		}

		colors1 = colors.pixels;
		int row = vTop.screenY * stride;
		int midY = vMid.screenY * stride;
		int botY = vBot.screenY * stride;

		float startX = vTop.screenX;
		float endX = vTop.screenX;
		float startU = uTop;
		float startV = vTop2;
		float startW = vTop.oneOverZ;
		float startR = attrTop.shading.r;
		float startG = attrTop.shading.g;
		float startB = attrTop.shading.b;
		float stepStart, stepStartU, stepStartV, stepStartW, stepStartR, stepStartG, stepStartB;
		float stepEnd;
		if (midX < vMid.screenX) {
			stepStart = dxTopBot;
			stepStartU = duTopBot;
			stepStartV = dvTopBot;
			stepStartW = dwTopBot;
			stepStartR = drTopBot;
			stepStartG = dgTopBot;
			stepStartB = dbTopBot;
			stepEnd = dxTopMid;
		} else {
			stepStart = dxTopMid;
			stepStartU = duTopMid;
			stepStartV = dvTopMid;
			stepStartW = dwTopMid;
			stepStartR = drTopMid;
			stepStartG = dgTopMid;
			stepStartB =  dbTopMid;
			stepEnd = dxTopBot;
		}
		for (int phase = 0; phase < 2; phase++) {
			for (; row < midY; row += stride) {
				fillPerspectiveGradientColorSpan(row + (int) startX, row + (int) endX, startU, startV, startW,
					((int)(startR * 255.0f) << 16) + ((int)(startG * 255.0f) << 8) + (int)(startB * 255.0f));
				startX += stepStart;
				endX += stepEnd;
				startU += stepStartU;
				startV += stepStartV;
				startW += stepStartW;
				startR += stepStartR;
				startG += stepStartG;
				startB += stepStartB;
			}
			midY = botY + stride;
			if (midX < vMid.screenX) {
				endX = vMid.screenX;
				stepEnd = dxMidBot;
			} else {
				startX = vMid.screenX;
				startU = uMid;
				startV = vMid2;
				startW = vMid.oneOverZ;
				startR = attrMid.shading.r;
				startG = attrMid.shading.g;
				startB = attrMid.shading.b;
				stepStart = dxMidBot;
				stepStartU = duMidBot;
				stepStartV = dvMidBot;
				stepStartW = dwMidBot;
				stepStartR = drMidBot;
				stepStartG = dgMidBot;
				stepStartB = dbMidBot;
			}
		}
	}

	private final void fillPerspectiveGradientColorSpan(int row, int rowEnd, float startU, float startV, float startW, int rgb) {
		int spanLength = rowEnd - row;
		int origLength = spanLength;
		int subdivAmount = -1;
		int uv = 0;
		int stepUV = 0;
		while (spanLength > 0) {
			int writeLen;
			if ((writeLen = coverage[row]) != 0) {
				uv += stepUV * writeLen;
				spanLength -= writeLen;
				row += writeLen;
				subdivAmount -= writeLen;
				continue;
			}
			if (subdivAmount < 0) {
				float w1 = startW + (origLength - spanLength) * dwdx;
				float w2 = w1 + dw16;
				float rcpw1 = 1.0f / w1;
				float rcpw2 = 1.0f / w2;
				subdivAmount = 16;

				float u1 = startU + (origLength - spanLength) * dudx;
				float v1 = startV + (origLength - spanLength) * dvdx;
				float u2 = u1 + du16;
				float v2 = v1 + dv16;
				u1 *= rcpw1;
				v1 *= rcpw1;
				u2 *= rcpw2;
				v2 *= rcpw2;
				uv = (((int) (u1 * 256.0f)) << 16) + ((int) (v1 * 256.0f));
				stepUV = (((int)((u2 - u1) * 16.0f)) << 16) + ((int) ((v2 - v1) * 16.0f));
			}
			coverage[row] = writeLen = spanLength;

			int rgbCol = gradient[origLength - spanLength] + rgb;
			// Same wrapped index as the other perspective fillers, read as a packed colour.
			int uvCol = colors1[(((uv & 0xff00) + (uv >> 24)) & 0xffff)];
			pixels[row++] = ((rgbCol & 0xfefefe) >> 1) + ((uvCol & 0xfefefe) >> 1);

			uv += stepUV;
			spanLength--;
			subdivAmount--;
		}
	}

	/**
	 * Single-colour triangle with only x interpolated, so spanWidth serves only as the
	 * degenerate-triangle test and is never widened.
	 */
	@Override
	public void drawFlat(Face face) {
		sortVertices(face);

		dyTopMid = vMid.screenY - vTop.screenY;
		dyTopBot = vBot.screenY - vTop.screenY;
		dyMidBot = vBot.screenY - vMid.screenY;

		// With no attributes on the edges, each edge needs one division and no shared recip.
		if (dyTopMid != 0.0f)
			dxTopMid = (vMid.screenX - vTop.screenX) / dyTopMid;
		if (dyTopBot != 0.0f)
			dxTopBot = (vBot.screenX - vTop.screenX) / dyTopBot;
		if (dyMidBot != 0.0f)
			dxMidBot = (vBot.screenX - vMid.screenX) / dyMidBot;

		// Only x matters here; midX decides which side the long edge is on.
		midX = vTop.screenX + dyTopMid * dxTopBot;

		spanWidth = midX - vMid.screenX;
		if (spanWidth == 0.0f)
			return;

		int row = vTop.screenY * stride;
		int midY = vMid.screenY * stride;
		int botY = vBot.screenY * stride;
		// The colour comes from attrTop, the vertex highest on screen after sorting, at 255 per
		// channel. Example: shading 1.0, 0.5 and 0 gives 0xff0000 + (127 << 8) + 0 = 0xff7f00.
		int rgb = (((int) (attrTop.shading.r * 255)) << 16) + (((int) (attrTop.shading.g * 255)) << 8) + ((int) (attrTop.shading.b * 255));

		float startX = vTop.screenX;
		float endX = vTop.screenX;
		float stepStart;
		float stepEnd;
		if (midX < vMid.screenX) {
			stepStart = dxTopBot;
			stepEnd = dxTopMid;
		} else {
			stepStart = dxTopMid;
			stepEnd = dxTopBot;
		}
		for (int phase = 0; phase < 2; phase++) {
			for (; row < midY; row += stride) {
				fillFlatSpan(row + (int) startX, row + (int) endX, rgb);
				startX += stepStart;
				endX += stepEnd;
			}
			// Switches to the mid-bot edge as in the other draw methods; only x has to restart.
			midY = botY + stride;
			if (midX < vMid.screenX) {
				endX = vMid.screenX;
				stepEnd = dxMidBot;
			} else {
				startX = vMid.screenX;
				stepStart = dxMidBot;
			}
		}
	}

	/**
	 * Writes rgb into each uncovered pixel and marks it, skipping covered runs as the other
	 * fillers do.
	 */
	private final void fillFlatSpan(int row, int rowEnd, int rgb) {
		int spanLength = rowEnd - row;
		while (spanLength > 0) {
			int writeLen;
			if ((writeLen = coverage[row]) != 0) {
				spanLength -= writeLen;
				row += writeLen;
				continue;
			}
			coverage[row] = writeLen = spanLength;

			pixels[row++] = rgb;
			spanLength--;
		}
	}

	/**
	 * Writes one pixel at x, y without checking or marking coverage, so later spans still draw
	 * over it.
	 */
	public final void setPixel(int xPos, int yPos, int col) {
		pixels[yPos * stride + xPos] = col;
	}

	/**
	 * Adds col to the pixel channel by channel, ignoring coverage.
	 */
	public final void addPixel(int xPos, int yPos, int col) {
		int fragment = yPos * stride + xPos;
		// per-channel add, saturating at 0xff
		int sum = ((pixels[fragment] & 0xfefefe) + (col & 0xfefefe));
		// Dropping each channel's low bit leaves room for its carry in bit 8, 16 or 24. Each set
		// carry bit c becomes c - (c >> 8), a full 0xff in that channel, and the OR keeps the
		// other channels' sums. Example: blue 0xf0 plus 0x20 sums to 0x110; the carry 0x100
		// becomes 0xff, and 0xff | 0x10 is 0xff.
		int alpha = sum & 0x1010100;
		pixels[fragment] = alpha - (alpha >> 8) | (sum & 0xfefefe);
	}

	/**
	 * Replaces the pixel with the per-channel mean of itself and col, losing each channel's low
	 * bit. Example: 0x204060 and 0x000020 give 0x102030 + 0x000010 = 0x102040.
	 */
	public final void averagePixel(int xPos, int yPos, int col) {
		int fragment = yPos * stride + xPos;
		pixels[fragment] = ((pixels[fragment] & 0xfefefe) >> 1) + ((col & 0xfefefe) >> 1);
	}

	/**
	 * Writes only where no span has claimed the pixel, so the point appears behind faces already
	 * drawn; coverage stays unchanged.
	 */
	public final void setPixelBehind(int xPos, int yPos, int col) {
		if (coverage[yPos * stride + xPos] == 0)
			pixels[yPos * stride + xPos] = col;
	}

	/**
	 * addPixel's saturating add, applied only to pixels that no span has claimed.
	 */
	public final void addPixelBehind(int xPos, int yPos, int col) {
		int fragment = yPos * stride + xPos;
		if (coverage[fragment] == 0) {
			int sum = ((pixels[fragment] & 0xfefefe) + (col & 0xfefefe));
			int alpha = sum & 0x1010100;
			pixels[fragment] = alpha - (alpha >> 8) | (sum & 0xfefefe);
		}
	}

	/**
	 * averagePixel's mean, applied only to pixels that no span has claimed.
	 */
	public final void averagePixelBehind(int xPos, int yPos, int col) {
		int fragment = yPos * stride + xPos;
		if (coverage[fragment] == 0) {
			pixels[fragment] = ((pixels[fragment] & 0xfefefe) >> 1) + ((col & 0xfefefe) >> 1);
		}
	}

	/**
	 * Queues the face's uncovered runs; they reach the target only when end() runs.
	 */
	public final void drawGlow(Face face, IntBitmap colors) {
		// 2 is MODE_ADD; the mode goes unchanged to spanFiller.addBitmap.
		drawColorSpans(face, colors, MODE_ADD);
	}

	/**
	 * Same as drawGlow, but with MODE_AVERAGE.
	 */
	public final void drawTranslucent(Face face, IntBitmap colors) {
		drawColorSpans(face, colors, MODE_AVERAGE);
	}

	/**
	 * Same setup as drawBitmap, but runs of uncovered pixels go to spanFiller together with the colour and
	 * mode instead of being written here.
	 */
	public void drawColorSpans(Face face, IntBitmap color, int mode) {
		// The edge, span and packed-step setup match drawBitmap exactly; only the per-row call
		// differs.
		sortVertices(face);

		dyTopMid = vMid.screenY - vTop.screenY;
		dyTopBot = vBot.screenY - vTop.screenY;
		dyMidBot = vBot.screenY - vMid.screenY;

		if (dyTopMid != 0.0f) {
			recip = 1.0f / dyTopMid;
			dxTopMid = (vMid.screenX - vTop.screenX) * recip;
			duTopMid = (attrMid.u - attrTop.u) * recip;
			dvTopMid = (attrMid.v - attrTop.v) * recip;
		}
		if (dyTopBot != 0.0f) {
			recip = 1.0f / dyTopBot;
			dxTopBot = (vBot.screenX - vTop.screenX) * recip;
			duTopBot = (attrBot.u - attrTop.u) * recip;
			dvTopBot = (attrBot.v - attrTop.v) * recip;
		}
		if (dyMidBot != 0.0f) {
			recip = 1.0f / dyMidBot;
			dxMidBot  = (vBot.screenX - vMid.screenX) * recip;
			duMidBot = (attrBot.u - attrMid.u) * recip;
			dvMidBot = (attrBot.v - attrMid.v) * recip;
		}

		midX = vTop.screenX + dyTopMid * dxTopBot;
		midU = attrTop.u + dyTopMid * duTopBot;
		midV = attrTop.v + dyTopMid * dvTopBot;

		spanWidth = midX - vMid.screenX;
		if (spanWidth == 0.0f)
			return;

		if (spanWidth < 0.0f)
			spanWidth -= 1.0f;
		else
			spanWidth += 1.0f;
		recip = 1.0f / spanWidth;
		dudx = (midU - attrMid.u) * recip;
		dvdx = (midV - attrMid.v) * recip;

		stepUV = ((int)((dudx * 256.0f)) << 16) + ((int) (dvdx * color.floatWidth) & 0xFFFF);

		int row = vTop.screenY * stride;
		int midY = vMid.screenY * stride;
		int botY = vBot.screenY * stride;
		// fillRunSpan reads these as fields and hands them to spanFiller with each run, so they
		// must be set before the row loop.
		spanColor = color;
		spanMode = mode;

		float startX = vTop.screenX;
		float endX = vTop.screenX;
		float startU = attrTop.u;
		float startV = attrTop.v;
		float stepStart;
		float stepStartU;
		float stepStartV;
		float stepEnd;
		if (midX < vMid.screenX) {
			stepStart = dxTopBot;
			stepStartU = duTopBot;
			stepStartV = dvTopBot;
			stepEnd = dxTopMid;
		} else {
			stepStart = dxTopMid;
			stepStartU = duTopMid;
			stepStartV = dvTopMid;
			stepEnd = dxTopBot;
		}
		for (int phase = 0; phase < 2; phase++) {
			for (; row < midY; row += stride) {
				// Rows are processed as in drawBitmap, but their uncovered runs are queued rather
				// than drawn.
				fillRunSpan(row + (int) startX, row + (int) endX, ((int)(startU * 256.0f) << 16) + ((int)(startV *256.0f) & 0xFFFF));
				startX += stepStart;
				endX += stepEnd;
				startU += stepStartU;
				startV += stepStartV;
			}
			midY = botY + stride;
			if (midX < vMid.screenX) {
				endX = vMid.screenX;
				stepEnd = dxMidBot;
			} else {
				startX = vMid.screenX;
				startU = attrMid.u;
				startV = attrMid.v;
				stepStart = dxMidBot;
				stepStartU = duMidBot;
				stepStartV = dvMidBot;
			}
		}
	}

	// hands each run of uncovered pixels to the span filler
	private final void fillRunSpan(int row, int rowEnd, int uv) {
		// Unlike the opaque fillers, this never writes coverage, so queued pixels do not block
		// faces drawn after them.
		int spanLength = rowEnd - row;
		while (spanLength > 0) {
			int writeLen;
			if ((writeLen = coverage[row]) != 0) {
				uv += writeLen * stepUV;
				spanLength -= writeLen;
				row += writeLen;
				continue;
			}
			// offs records the remaining length at the point where this uncovered run begins.
			int offs = writeLen = spanLength;

			// Scans forward while pixels are free and length remains. The coverage read and row++
			// happen before the length test, so row ends two past the run's last pixel. Example:
			// three free pixels at r..r+2 with spanLength 3 end with row at r+4 and spanLength 0.
			while ((writeLen = coverage[row++]) == 0 && spanLength > 0)
				spanLength--;

			// In the example above, writeLen is 3 and row - writeLen - 1 is r, the run's first
			// pixel; uv is the coordinate at that pixel.
			writeLen = offs - spanLength;
			spanFiller.addBitmap(spanColor, row - writeLen - 1, writeLen, uv, stepUV, spanMode);
			uv += writeLen * stepUV;
			// Steps back one so that the next pass looks at the pixel that ended the scan; when
			// coverage stopped the scan, that pixel starts a covered skip.
			row--;
		}
	}

	/**
	 * Queues the uncovered runs of the palette texture with MODE_ADD.
	 */
	public final void drawIndexedGlow(Face face, IndexedBitmap texture) {
		// The mode goes unchanged to spanFiller.addIndexed.
		drawTextureSpans(face, texture, MODE_ADD);
	}

	/**
	 * Same as drawIndexedGlow, but with MODE_AVERAGE.
	 */
	public final void drawIndexedTranslucent(Face face, IndexedBitmap texture) {
		drawTextureSpans(face, texture, MODE_AVERAGE);
	}

	/**
	 * Counterpart of drawColorSpans for palette textures: the setup is the same as drawIndexed,
	 * but runs are queued through spanFiller.addIndexed.
	 */
	public void drawTextureSpans(Face face, IndexedBitmap texture, int mode) {
		sortVertices(face);

		dyTopMid = vMid.screenY - vTop.screenY;
		dyTopBot = vBot.screenY - vTop.screenY;
		dyMidBot = vBot.screenY - vMid.screenY;

		if (dyTopMid != 0.0f) {
			recip = 1.0f / dyTopMid;
			dxTopMid = (vMid.screenX - vTop.screenX) * recip;
			duTopMid = (attrMid.u - attrTop.u) * recip;
			dvTopMid = (attrMid.v - attrTop.v) * recip;
		}
		if (dyTopBot != 0.0f) {
			recip = 1.0f / dyTopBot;
			dxTopBot = (vBot.screenX - vTop.screenX) * recip;
			duTopBot = (attrBot.u - attrTop.u) * recip;
			dvTopBot = (attrBot.v - attrTop.v) * recip;
		}
		if (dyMidBot != 0.0f) {
			recip = 1.0f / dyMidBot;
			dxMidBot  = (vBot.screenX - vMid.screenX) * recip;
			duMidBot = (attrBot.u - attrMid.u) * recip;
			dvMidBot = (attrBot.v - attrMid.v) * recip;
		}

		midX = vTop.screenX + dyTopMid * dxTopBot;
		midU = attrTop.u + dyTopMid * duTopBot;
		midV = attrTop.v + dyTopMid * dvTopBot;

		spanWidth = midX - vMid.screenX;
		if (spanWidth == 0.0f)
			return;

		if (spanWidth < 0.0f)
			spanWidth -= 1.0f;
		else
			spanWidth += 1.0f;
		recip = 1.0f / spanWidth;
		dudx = (midU - attrMid.u) * recip;
		dvdx = (midV - attrMid.v) * recip;

		stepUV = ((int)((dudx * 256.0f)) << 16) + ((int) (dvdx * texture.floatWidth) & 0xFFFF);

		int row = vTop.screenY * stride;
		int midY = vMid.screenY * stride;
		int botY = vBot.screenY * stride;
		// Read by fillTextureRunSpan for every run it queues.
		spanTexture = texture;
		spanMode = mode;

		float startX = vTop.screenX;
		float endX = vTop.screenX;
		float startU = attrTop.u;
		float startV = attrTop.v;
		float stepStart;
		float stepStartU;
		float stepStartV;
		float stepEnd;
		if (midX < vMid.screenX) {
			stepStart = dxTopBot;
			stepStartU = duTopBot;
			stepStartV = dvTopBot;
			stepEnd = dxTopMid;
		} else {
			stepStart = dxTopMid;
			stepStartU = duTopMid;
			stepStartV = dvTopMid;
			stepEnd = dxTopBot;
		}
		for (int phase = 0; phase < 2; phase++) {
			for (; row < midY; row += stride) {
				fillTextureRunSpan(row + (int) startX, row + (int) endX, ((int)(startU * 256.0f) << 16) + ((int)(startV *256.0f) & 0xFFFF));
				startX += stepStart;
				endX += stepEnd;
				startU += stepStartU;
				startV += stepStartV;
			}
			midY = botY + stride;
			if (midX < vMid.screenX) {
				endX = vMid.screenX;
				stepEnd = dxMidBot;
			} else {
				startX = vMid.screenX;
				startU = attrMid.u;
				startV = attrMid.v;
				stepStart = dxMidBot;
				stepStartU = duMidBot;
				stepStartV = dvMidBot;
			}
		}
	}

	/**
	 * Uses the same run scan as fillRunSpan but hands each run to addIndexed with spanTexture;
	 * coverage is read here but never written.
	 */
	private final void fillTextureRunSpan(int row, int rowEnd, int uv) {
		int spanLength = rowEnd - row;
		while (spanLength > 0) {
			int writeLen;
			if ((writeLen = coverage[row]) != 0) {
				uv += writeLen * stepUV;
				spanLength -= writeLen;
				row += writeLen;
				continue;
			}
			int offs = writeLen = spanLength;

			while ((writeLen = coverage[row++]) == 0 && spanLength > 0)
				spanLength--;

			writeLen = offs - spanLength;
			// The arguments mirror fillRunSpan: the texture, the run's first pixel offset, its
			// length, its packed start coordinate, the step and the mode.
			spanFiller.addIndexed(spanTexture, row - writeLen - 1, writeLen, uv, stepUV, spanMode);
			uv += writeLen * stepUV;
			row--;
		}
	}
}
