package apex;

/**
 * One slice of the metaball field: 15 × 15 samples, indexed [j][i].
 */
public class eb {
    public ib[][] ʼ = new ib[15][15];

    public eb() {
        for (int j = 0; j < 15; j++)
            for (int i = 0; i < 15; i++)
                ʼ[j][i] = new ib();
    }
}
