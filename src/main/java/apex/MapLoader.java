package apex;

import apex10.ec;

import java.util.StringTokenizer;

public class MapLoader {
  private lb source;

  public MapLoader(lb _source) {
    source = _source;
  }
  public void reset() {
  }
  private boolean check() {
    return true;
  }
  /**
   * The id is zero-padded to two digits: 7 becomes WALL07.gif, 12 stays WALL12.gif, and 100 gives
   * WALL100.gif. The result goes into slot i − 1, so i must be 1 or more.
   */
  private boolean loadWall(int i) {
    String textureID = Integer.toString(i);
    if (textureID.length() == 1) {
      textureID = "0" + textureID;
    }

    ec texture;
    texture = new ec(source.loadImage(
        "data/WALL" + textureID + ".gif"));

    // Transpose the 128x128 texture.
    for (int ii = 0; ii < 128; ii++) {
      for (int jj = 0; jj < ii; jj++) {
        int oldValue = texture.Ѓ[ii * 128 + jj];
        texture.Ѓ[ii * 128 + jj] = texture.Ѓ[
            jj * 128 + ii];
        texture.Ѓ[jj * 128 + ii] = oldValue;
      }
    }

    rb.___38[i - 1] = texture;
    return true;
  }
  /**
   * Uses the same two-digit padding as loadWall but without the transpose. The result is stored in
   * floor slot i − 1.
   */
  private boolean loadFloor(int i) {
    String textureID = Integer.toString(i);
    if (textureID.length() == 1) {
      textureID = "0" + textureID;
    }

    ec texture;
    texture = new ec(source.loadImage(
        "data/FLOOR" + textureID +
        ".gif"));

    rb.Έ[i - 1] = texture;
    return true;
  }
  public boolean load(String fileName) {
    String str = ob._̰[0];
    StringTokenizer tokenizer = new StringTokenizer(str, " ");

    // Read all the wall counts, the map size, and all bounds.
    rb.Ά = Integer.parseInt(tokenizer.nextToken().trim());
    int wide = Integer.parseInt(tokenizer.nextToken().trim());
    int high = Integer.parseInt(tokenizer.nextToken().trim());
    rb.ΐ = Integer.parseInt(tokenizer.nextToken().trim());
    rb.Ε = (short) Integer.parseInt(tokenizer.nextToken().trim());
    rb.Ύ = wide;
    rb.Ώ = high;
    rb.Α = 0;
    rb.Β = rb.ΐ;
    rb.Γ = 0;
    // The walls start on the line after the header.
    int ii = 1;

    // Read in all the walls.
    for (int i = 0; i < rb.Ά; i++) {
      str = ob._̰[ii++];
      StringTokenizer tok = new StringTokenizer(str, " ");

      String token = tok.nextToken();
      // The delimiter is only a space, so a token can consist of tabs alone. Such tokens are
      // skipped here. A line with too few values throws NoSuchElementException.
      while (token.trim().length() == 0) {
        token = tok.nextToken();
      }
      token = token.trim();
      rb.___37[i].ϊ = Integer.parseInt(token);

      token = tok.nextToken();
      while (token.trim().length() == 0) {
        token = tok.nextToken();
      }
      token = token.trim();
      rb.___37[i].ϋ = Integer.parseInt(token);

      token = tok.nextToken();
      while (token.trim().length() == 0) {
        token = tok.nextToken();
      }
      token = token.trim();
      rb.___37[i].ό = Integer.parseInt(token);

      token = tok.nextToken();
      while (token.trim().length() == 0) {
        token = tok.nextToken();
      }
      token = token.trim();
      rb.___37[i].ύ = Integer.parseInt(token);

      // Get the first inner point.
      token = tok.nextToken();
      while (token.trim().length() == 0) {
        token = tok.nextToken();
      }
      token = token.trim();
      rb.___37[i].ϑ = Integer.parseInt(token);

      token = tok.nextToken();
      while (token.trim().length() == 0) {
        token = tok.nextToken();
      }
      token = token.trim();
      rb.___37[i].ϒ = Integer.parseInt(token);

      // Get the second inner point.
      token = tok.nextToken();
      while (token.trim().length() == 0) {
        token = tok.nextToken();
      }
      token = token.trim();
      rb.___37[i].ϓ = Integer.parseInt(token);

      token = tok.nextToken();
      while (token.trim().length() == 0) {
        token = tok.nextToken();
      }
      token = token.trim();
      rb.___37[i].ϔ = Integer.parseInt(token);

      // Get the texture.
      token = tok.nextToken();
      while (token.trim().length() == 0) {
        token = tok.nextToken();
      }
      token = token.trim();
      // The texture number is cast to byte, so values above 127 wrap (200 becomes −56). A 0 in the
      // file is read as texture 1.
      rb.___37[i].Ϛ = (byte) Integer.
          parseInt(token);
      if (rb.___37[i].Ϛ == 0) {
        rb.___37[i].Ϛ = 1;
      }

      // Get the first floor texture.
      token = tok.nextToken();
      while (token.trim().length() == 0) {
        token = tok.nextToken();
      }
      token = token.trim();
      rb.___37[i].Ϝ = (byte) Integer.
          parseInt(token);
      if (rb.___37[i].Ϝ == 0) {
        rb.___37[i].Ϝ = 1;
      }

      // Get the second floor texture.
      token = tok.nextToken();
      while (token.trim().length() == 0) {
        token = tok.nextToken();
      }
      token = token.trim();
      rb.___37[i].Ϟ = (byte) Integer.
          parseInt(token);
      if (rb.___37[i].Ϟ == 0) {
        rb.___37[i].Ϟ = 1;
      }

      // Get the third floor texture.
      token = tok.nextToken();
      while (token.trim().length() == 0) {
        token = tok.nextToken();
      }
      token = token.trim();
      rb.___37[i].Ϡ = (byte) Integer.
          parseInt(token);
      if (rb.___37[i].Ϡ == 0) {
        rb.___37[i].Ϡ = 1;
      }

      // Get the fourth floor texture.
      token = tok.nextToken();
      while (token.trim().length() == 0) {
        token = tok.nextToken();
      }
      token = token.trim();
      rb.___37[i].Ϣ = (byte) Integer.
          parseInt(token);
      if (rb.___37[i].Ϣ == 0) {
        rb.___37[i].Ϣ = 1;
      }

      // Get first side of wall.
      token = tok.nextToken();
      while (token.trim().length() == 0) {
        token = tok.nextToken();
      }
      token = token.trim();
      int side = Integer.parseInt(token);

      // Get second side of wall.
      token = tok.nextToken();
      while (token.trim().length() == 0) {
        token = tok.nextToken();
      }
      token = token.trim();
      int otherSide = Integer.parseInt(token);

      token = tok.nextToken();
      while (token.trim().length() == 0) {
        token = tok.nextToken();
      }
      token = token.trim();
      rb.___37[i].ώ = Integer.parseInt(token);

      token = tok.nextToken();
      while (token.trim().length() == 0) {
        token = tok.nextToken();
      }
      token = token.trim();
      rb.___37[i].ϐ = Integer.parseInt(token);

      // Store the sides.
      rb.___37[i].ϕ = (byte) side;
      rb.___37[i].ϖ = (byte) otherSide;

      // Calculate the length of the wall.
      float len1 = rb.___37[i].ό -
                          rb.___37[i].ϊ;
      float len2 = rb.___37[i].ύ -
                          rb.___37[i].ϋ;
      rb.___37[i].ϣ = (int) Math.
          sqrt(len1 * len1 + len2 * len2);

      // Make sure all textures are loaded. Load extras if necessary.
      if (rb.___37[i].Ϛ > 0 &&
          rb.___38[rb.___37[i].Ϛ - 1]
          == null) {
        if (!loadWall(rb.___37[i].Ϛ)) {
          // A false result from any loader stops reading the remaining walls.
          return false;
        }
      }
      if (rb.___37[i].Ϝ > 0 &&
          rb.Έ[rb.___37[i].Ϝ - 1] == null) {
        if (!loadFloor(rb.___37[i].Ϝ)) {
          return false;
        }
      }
      if (rb.___37[i].Ϟ > 0 &&
          rb.Έ[rb.___37[i].Ϟ - 1] == null) {
        if (!loadFloor(rb.___37[i].Ϟ)) {
          return false;
        }
      }
      if (rb.___37[i].Ϡ > 0 &&
          rb.Έ[rb.___37[i].Ϡ - 1] == null) {
        if (!loadFloor(rb.___37[i].Ϡ)) {
          return false;
        }
      }
      if (rb.___37[i].Ϣ > 0 &&
          rb.Έ[rb.___37[i].Ϣ - 1] == null) {
        if (!loadFloor(rb.___37[i].Ϣ)) {
          return false;
        }
      }
    }

    // A wall count of 0 reads only the header.
    return true;
  }
}
