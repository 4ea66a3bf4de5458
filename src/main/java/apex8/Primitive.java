package apex8;

import apex10.IntBitmap;
import apex10.TextureMap;
import apex10.BumpMap;

/**
 * CLASS NAME:   Primitive
 * PURPOSE:      General Primitive information for instancing.
 */

public class Primitive {

    /**************************************************************************
     *                        MEMBER DECLARATIONS                             *
     **************************************************************************/

    private int id;         // Primitive ID number.
    private IntBitmap primary;    // Primary data.
    private IntBitmap secondary;  // Secondary data.
    private BumpMap material;    // Material to use.
    private TextureMap texture;      // Texture to use.

    /**************************************************************************
     * METHOD:     setPrimary
     * PURPOSE:    Set the primary data to the one provided.
     * ARGUMENTS:  primary,  - Primary data to use.
     * RETURNS:    Nothing.
     **************************************************************************/

    public void setPrimary (IntBitmap primary) {
        // Replaces only the reference; the other fields keep their values.
        this.primary = primary;
    }

    /**************************************************************************
     * METHOD:     Primitive
     * PURPOSE:    Constructor for the Primitive class.
     * ARGUMENTS:  primID,   - Primitive ID number.
     *             primary,  - Primary data.
     *             secondary,  - Secondary data.
     *             material,   - Material to use.
     *             texture      - Texture to use.
     * RETURNS:    Nothing.
     **************************************************************************/

    public Primitive (int primID, IntBitmap primary, IntBitmap secondary, 
                      BumpMap material, TextureMap texture) {
        // References are stored as passed, with no null checks. id, secondary, material and
        // texture have no setter, so only primary can change after construction.
        id = primID;
        this.primary = primary;
        this.secondary = secondary;
        this.material = material;
        this.texture = texture;
    }

    /**************************************************************************
     * METHOD:     getId
     * PURPOSE:    Return the Primitive's ID number.
     * ARGUMENTS:  None.
     * RETURNS:    Id number.
     **************************************************************************/

    public final int getId() {
        return id;
    }

    /**************************************************************************
     * METHOD:     getPrimary
     * PURPOSE:    Return the Primitive's primary data.
     * ARGUMENTS:  None.
     * RETURNS:    Primary data.
     **************************************************************************/

    public final IntBitmap getPrimary() {
        // Returns the stored reference itself, so every holder of this Primitive shares that
        // object.
        return primary;
    }

    /**************************************************************************
     * METHOD:     getSecondary
     * PURPOSE:    Return the Primitive's secondary data.
     * ARGUMENTS:  None.
     * RETURNS:    Secondary data.
     **************************************************************************/

    public final IntBitmap getSecondary() {
        return secondary;
    }

    /**************************************************************************
     * METHOD:     getMaterial
     * PURPOSE:    Return the Primitive's material.
     * ARGUMENTS:  None.
     * RETURNS:    Material.
     **************************************************************************/

    public final BumpMap getMaterial() {
        return material;
    }

    /**************************************************************************
     * METHOD:     getTexture
     * PURPOSE:    Return the Primitive's texture.
     * ARGUMENTS:  None.
     * RETURNS:    Texture.
     **************************************************************************/

    public final TextureMap getTexture() {
        return texture;
    }
}
