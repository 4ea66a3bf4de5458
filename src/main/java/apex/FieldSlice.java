package apex;

/**
 * One slice of the metaball field: 15 × 15 samples, indexed [j][i].
 */
public class FieldSlice {
    public FieldSample[][] samples = new FieldSample[15][15];

    public FieldSlice() {
        for (int j = 0; j < 15; j++)
            for (int i = 0; i < 15; i++)
                samples[j][i] = new FieldSample();
    }
}
