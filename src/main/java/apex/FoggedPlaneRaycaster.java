package apex;

/**
 * Draws two scrolling textured planes one row at a time. For each row, rays through the left and
 * right screen edges are cast and their hits become 16.16 texture coordinates, then the row is
 * filled by stepping linearly between them. Textures are 256×256 and wrap in both axes.
 */
public class FoggedPlaneRaycaster {
    private int width;
    private int height;

    private int[] tex1;
    private int[] tex2;

    private int offX1;
    private int offY1;
    private int offX2;
    private int offY2;

    private Ray cam;
    private Ray camB;
    private double ax;
    private double ay;
    private double az;
    private double bx;
    private double by;
    private double bz;
    private double cx;
    private double cy;
    private double cz;
    private double dx;
    private double dy;
    private double dz;
    private int[] pos1;
    private int[] pos2;

    private Orientation orient;
    private Matrix matrix;

    private int frame;

    private static final int TEX_WIDTH = 256;
    private static final int TEX_HEIGHT = 256;
    /**
     * About 42.67 texels per world unit, so 6 units along an axis span the texture once.
     */
    private static final double SCALE_X = TEX_WIDTH / 6.0;
    private static final double SCALE_Y = TEX_HEIGHT / 6.0;
    private static final double HUNDRED = 100.0;
    private static final double THOUSAND = 1000.0;
    private static final double PLANE_A = -1.0;
    private static final double PLANE_B = -4.0;

    FoggedPlaneRaycaster(int[] tex1, int[] tex2, int width, int height) {
        this.pos1 = new int[2];
        this.pos2 = new int[2];
        this.orient = new Orientation();
        this.matrix = new Matrix();
        this.width = width;
        this.height = height;
        this.tex1 = tex1;
        this.tex2 = tex2;
        this.cam = new Ray();
    }

    /**
     * dst must hold width*height pixels, row after row. Each call advances the frame counter and
     * the scroll offsets, so the animation moves per call, not per unit of time.
     */
    public final void render(int[] dst) {
        // 6.282 is close to 2π, so these values repeat every 190, 180, 220 or 210 frames.
        this.orient.fromX = Math.cos(6.282 * this.frame / 190.0);
        this.orient.fromY = Math.sin(6.282 * this.frame / 180.0) * 0.8 - 1.0;
        this.orient.fromZ = Math.sin(6.282 * this.frame / 220.0);
        this.orient.toX = Math.cos(6.282 * this.frame / 190.0) * THOUSAND;
        this.orient.toY = Math.sin(6.282 * this.frame / 220.0) * THOUSAND * 0.5 + THOUSAND;
        this.orient.toZ = Math.sin(6.282 * this.frame / 210.0) * THOUSAND * 1.4;
        this.orient.apply(this.matrix);
        this.cam.eye.x = this.orient.fromX;
        this.cam.eye.y = this.orient.fromY;
        this.cam.eye.z = this.orient.fromZ;

        for (int row = 0; row < this.height; row++) {
            // Reset per row, so a ray that misses its plane leaves that row end at coordinate 0.
            this.pos1[0] = 0;
            this.pos1[1] = 0;
            this.pos2[0] = 0;
            this.pos2[1] = 0;
            double sumA = 0.0;
            double sumB = 0.0;
            double py = (row - this.height / 2.0) * 64.0;
            // tan(0.8726646...) is tan 50°. For a width of 400, pz = 200 / 1.1918 × 64 ≈ 10740.
            // The common factor 64 scales px, py and pz alike.
            double pz = this.width / 2.0 / Math.tan(0.8726646259971648) * 64.0;
            double px = -this.width / 2.0 * 64.0;
            // The rows of matrix.m applied to (px, py, pz) give the left-edge vector for this
            // row.
            this.cam.target.x = this.matrix.m[0][0] * px + this.matrix.m[0][1] * py + this.matrix.m[0][2] * pz;
            this.cam.target.y = this.matrix.m[1][0] * px + this.matrix.m[1][1] * py + this.matrix.m[1][2] * pz;
            this.cam.target.z = this.matrix.m[2][0] * px + this.matrix.m[2][1] * py + this.matrix.m[2][2] * pz;
            // The samples below read cam, so this order is kept for both edges.
            this.cam.updateDirection();
            sumA += this.sampleA(this.pos1);
            sumB += this.sampleB(this.pos2);

            // Copied now because the right-edge samples overwrite pos1 and pos2.
            int ax0 = this.pos1[0];
            int ay0 = this.pos1[1];
            int bx0 = this.pos2[0];
            int by0 = this.pos2[1];

            double px2 = this.width / 2.0 * 64.0;
            this.cam.target.x = this.matrix.m[0][0] * px2 + this.matrix.m[0][1] * py + this.matrix.m[0][2] * pz;
            this.cam.target.y = this.matrix.m[1][0] * px2 + this.matrix.m[1][1] * py + this.matrix.m[1][2] * pz;
            this.cam.target.z = this.matrix.m[2][0] * px2 + this.matrix.m[2][1] * py + this.matrix.m[2][2] * pz;
            this.cam.updateDirection();
            sumA += this.sampleA(this.pos1);
            sumB += this.sampleB(this.pos2);

            int ax1 = this.pos1[0];
            int ay1 = this.pos1[1];
            int bx1 = this.pos2[0];
            int by1 = this.pos2[1];

            int texXa = ax0;
            int texYa = ay0;
            // Per-pixel 16.16 step. Integer division truncates, so a row can fall short of the
            // right-edge value by up to width/65536 texel.
            int stepXa = (ax1 - ax0) / this.width;
            int stepYa = (ay1 - ay0) / this.width;

            int texXb = bx0;
            int texYb = by0;
            int stepXb = (bx1 - bx0) / this.width;
            int stepYb = (by1 - by0) / this.width;

            // sumA is a sum of squared lengths, so lenA grows with distance to the hits. For
            // example, sumA 400 gives lenA 100.
            double lenA = Math.sqrt(Math.abs(sumA)) * 5.0;
            double lenB = Math.sqrt(Math.abs(sumB)) * 5.0;

            int shade = (int) lenA;
            int rowStart = row * this.width;

            // No hit at either edge, or a shade past 255, fills the row with opaque white.
            if (lenA == 0.0 || shade >= TEX_WIDTH) {
                for (int i = 0; i < this.width; i++) {
                    dst[rowStart++] = 0xFFFFFFFF;
                }
            } else if (shade == 0) {
                int[] tex1 = this.tex1;
                int[] tex2 = this.tex2;
                int[] out = dst;
                for (int i = 0; i < this.width; i++) {
                    // per-channel add of two texels, saturated via the carry bits
                    int c = (tex1[(texYa >> 8 & 0xFF00) + (texXa >> 16 & 0xFF)] & 0xFEFEFE)
                            + (tex2[(texYb >> 8 & 0xFF00) + (texXb >> 16 & 0xFF)] & 0xFEFEFE);
                    // Masking with 0xFEFEFE makes a carry out of one channel land in the cleared
                    // low bit of the next. carry - (carry >> 8) turns each carry into 0xFF for its
                    // channel, so 0xC0 + 0x80 = 0x140 saturates to 0xFF.
                    int carry = c & 0x1010100;
                    out[rowStart++] = carry - (carry >> 8) | c;
                    texXa += stepXa;
                    texYa += stepYa;
                    texXb += stepXb;
                    texYb += stepYb;
                }
            } else {
                // Gray with shade in each channel, so shade 100 gives 0x646464. The mask covers
                // the whole sum because + binds tighter than &.
                int shadeColor = (shade << 16) + (shade << 8) + shade & 0xFEFEFE;
                int[] tex1 = this.tex1;
                int[] tex2 = this.tex2;
                int[] out = dst;
                for (int i = 0; i < this.width; i++) {
                    int sum = (tex1[(texYa >> 8 & 0xFF00) + (texXa >> 16 & 0xFF)] & 0xFEFEFE) + shadeColor;
                    int carry = sum & 0x1010100;
                    int mix = (tex2[(texYb >> 8 & 0xFF00) + (texXb >> 16 & 0xFF)] & 0xFEFEFE)
                            + ((carry - (carry >> 8) | sum) & 0xFEFEFE);
                    int carry2 = mix & 0x1010100;
                    int blend = carry2 - (carry2 >> 8) | mix;
                    // Each channel is halved and masked with 0x7F7F7F before adding, so no bit
                    // crosses into the next channel and the sum cannot carry.
                    int old = out[rowStart];
                    // average with the pixel already in the buffer
                    out[rowStart++] = (blend >> 1 & 0x7F7F7F) + (old >> 1 & 0x7F7F7F);
                    texXa += stepXa;
                    texYa += stepYa;
                    texXb += stepXb;
                    texYb += stepYb;
                }
            }
        }

        // 65536 is one texel in 16.16, so the textures scroll one texel in x and two in y per
        // frame. Int overflow is harmless because its wrap is 65536 texels, a multiple of 256.
        this.offX1 += 65536;
        this.offY1 += 131072;
        this.offX2 += 65536;
        this.offY2 += 131072;
        this.frame++;
    }

    /**
     * Solves direction.y·t + origin.y + offset = 0, the plane with normal (0, 1, 0). Returns false when direction.y is
     * 0 or t is negative. Otherwise both vector triples get t·direction, with origin not added.
     */
    public final boolean intersectA(double offset) {
        double denom = (0.0 * this.cam.direction.x + this.cam.direction.y + 0.0 * this.cam.direction.z);
        if (denom == 0.0) {
            return false;
        } else {
            double t = -((0.0 * this.cam.origin.x + this.cam.origin.y + 0.0 * this.cam.origin.z + offset) / denom);
            double t2 = t;
            if (t < 0.0) {
                return false;
            } else {
                this.ax = t * this.cam.direction.x;
                this.ay = t * this.cam.direction.y;
                this.az = t * this.cam.direction.z;
                this.bx = t2 * this.cam.direction.x;
                this.by = t2 * this.cam.direction.y;
                this.bz = t2 * this.cam.direction.z;
                return true;
            }
        }
    }

    /**
     * pos is not used, and the result always goes to pos1. Returns the larger squared length of
     * the two stored vectors. On a miss it returns 0 and leaves pos1 untouched.
     */
    public final double sampleA(int[] pos) {
        if (this.intersectA(PLANE_A)) {
            double lenSqA = this.ax * this.ax + this.ay * this.ay + this.az * this.az;
            double lenSqB = this.bx * this.bx + this.by * this.by + this.bz * this.bz;
            double texU;
            double texV;
            if (lenSqA > lenSqB) {
                texU = this.ax;
                texV = this.az;
            } else {
                texU = this.bx;
                texV = this.bz;
            }

            // Scaled to texels, then to 16.16. Java's (int) cast clamps at Integer.MAX_VALUE once
            // texU × SCALE_X passes 32768 texels (texU ≈ 768).
            this.pos1[0] = (int) (texU * SCALE_X * 65536.0) + this.offX1;
            this.pos1[1] = (int) (texV * SCALE_Y * 65536.0) + this.offY1;
            return lenSqA < lenSqB ? lenSqB : lenSqA;
        } else {
            return 0.0;
        }
    }

    /**
     * Same plane test as intersectA. It writes the c and d fields so the two planes keep separate
     * results.
     */
    public final boolean intersectB(double offset) {
        double denom = (0.0 * this.cam.direction.x + this.cam.direction.y + 0.0 * this.cam.direction.z);
        if (denom == 0.0) {
            return false;
        } else {
            double t = -((0.0 * this.cam.origin.x + this.cam.origin.y + 0.0 * this.cam.origin.z + offset) / denom);
            double t2 = t;
            if (t < 0.0) {
                return false;
            } else {
                this.cx = t * this.cam.direction.x;
                this.cy = t * this.cam.direction.y;
                this.cz = t * this.cam.direction.z;
                this.dx = t2 * this.cam.direction.x;
                this.dy = t2 * this.cam.direction.y;
                this.dz = t2 * this.cam.direction.z;
                return true;
            }
        }
    }

    /**
     * Works like sampleA for offset −4 and writes pos2.
     */
    public final double sampleB(int[] pos) {
        if (this.intersectB(PLANE_B)) {
            double lenSqA = this.cx * this.cx + this.dy * this.cy + this.cz * this.cz;
            double lenSqB = this.dx * this.dx + this.dy * this.dy + this.dz * this.dz;
            double texU;
            double texV;
            if (lenSqA > lenSqB) {
                texU = this.cx;
                texV = this.cz;
            } else {
                texU = this.dx;
                texV = this.dz;
            }

            this.pos2[0] = (int) (texU * SCALE_X * 65536.0) + this.offX2;
            this.pos2[1] = (int) (texV * SCALE_Y * 65536.0) + this.offY2;
            return lenSqA < lenSqB ? lenSqB : lenSqA;
        } else {
            return 0.0;
        }
    }
}
