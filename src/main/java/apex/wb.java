package apex;

/**
 * One metaball: position ο, π, ρ and radius ς. A negative radius subtracts from the field.
 */
public class wb {
    public float ο;
    public float π;
    public float ρ;
    public float ς;
}
