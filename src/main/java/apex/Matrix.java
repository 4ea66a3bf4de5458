/*
 * Mutable 4x4 double matrix for 3D transforms, with translation in row 3 and each rotation mixing
 * two columns of every row. Translate and the rotations change m in place, so their call order
 * sets the combined transform.
 */
package apex;

public final class Matrix
{
    public double m[][] = new double[4][4];
    private static Matrix scratch = new Matrix();

    public final void clear()
    {
        for(int i = 0; i < 4; i++)
            for(int j = 0; j < 4; j++)
                m[i][j] = 0.0D;

    }

    public final void setIdentity()
    {
        clear();
        for(int i = 0; i < 4; i++)
            m[i][i] = 1.0D;
    }

    public final void translate(double x, double y, double z)
    {
        // The offset is subtracted: on identity, translate(2,0,0) makes m[3][0] -2, so the row
        // vector (5,0,0,1) times m gets x 3.
        m[3][0] -= x;
        m[3][1] -= y;
        m[3][2] -= z;
    }

    public final void rotateX(double angle)
    {
        scratch.setIdentity();
        double sin = Math.sin(angle);
        double cos = Math.cos(angle);
        for(int i = 0; i < 4; i++)
        {
            double r1 = m[i][1] * cos - m[i][2] * sin;
            m[i][2] = m[i][1] * sin + m[i][2] * cos;
            m[i][1] = r1;
        }

    }

    public final void rotateY(double angle)
    {
        double sin = Math.sin(angle);
        double cos = Math.cos(angle);
        for(int i = 0; i < 4; i++)
        {
            double r1 = m[i][0] * cos - m[i][2] * sin;
            m[i][2] = m[i][0] * sin + m[i][2] * cos;
            m[i][0] = r1;
        }

    }

    public final void rotateZ(double angle)
    {
        double sin = Math.sin(angle);
        double cos = Math.cos(angle);
        for(int i = 0; i < 4; i++)
        {
            // For angle pi/2, cos is 0 and sin is 1, so a row with (1,0) in columns 0 and 1
            // becomes (0,1).
            double r1 = m[i][0] * cos - m[i][1] * sin;
            m[i][1] = m[i][0] * sin + m[i][1] * cos;
            m[i][0] = r1;
        }

    }

    public final void multiply(Matrix p, Matrix q)
    {
        for(int i = 0; i < 4; i++)
            for(int j = 0; j < 4; j++)
            {
                // Entries are overwritten while p and q are still being read, so neither may be
                // this matrix.
                m[i][j] = 0.0D;
                for(int k = 0; k < 4; k++)
                    m[i][j] += p.m[i][k] * q.m[k][j];

            }

    }
}
