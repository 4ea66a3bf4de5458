/*
 * Builds the level's walls from text lines already held in LevelMap.lines and writes the results
 * into static fields of LevelState. load parses one header line, then one line per wall, and fills
 * the existing entries of LevelState.walls. It also derives each wall's length and checks each
 * texture number the wall names. Whenever that texture's slot is still empty, it calls loadWall or
 * loadFloor, which read the image through the Level passed to the constructor, so a texture shared
 * by many walls is read once.
 */
package apex;

import apex10.IntBitmap;

import java.util.StringTokenizer;

public class MapLoader {
  /**
   * Serves only as the image loader for wall and floor textures.
   */
  private Level source;

  public MapLoader(Level _source) {
    source = _source;
  }
  public void reset() {
  }
  private boolean check() {
    return true;
  }
  /**
   * Texture numbers are 1-based, and single digits are padded: 5 loads data/WALL05.gif into
   * wallTextures[4], while 12 loads WALL12. The image must hold at least 128*128 pixels laid out
   * as 128-pixel rows.
   */
  private boolean loadWall(int i) {
    String textureID = Integer.toString(i);
    if (textureID.length() == 1) {
      textureID = "0" + textureID;
    }

    IntBitmap texture;
    texture = new IntBitmap(source.loadImage(
        "data/WALL" + textureID + ".gif"));

    // Transpose the 128x128 texture.
    for (int ii = 0; ii < 128; ii++) {
      // Starting jj below ii swaps each off-diagonal pair once and leaves the diagonal alone; a
      // full 0..127 inner loop would swap every pair twice and undo the transpose. Afterwards
      // pixel (row r, column c) sits at c * 128 + r, so each source column is one contiguous run
      // of 128 entries.
      for (int jj = 0; jj < ii; jj++) {
        int oldValue = texture.pixels[ii * 128 + jj];
        texture.pixels[ii * 128 + jj] = texture.pixels[
            jj * 128 + ii];
        texture.pixels[jj * 128 + ii] = oldValue;
      }
    }

    LevelState.wallTextures[i - 1] = texture;
    return true;
  }
  /**
   * Uses the same padding and slot rule as loadWall, so 3 loads data/FLOOR03.gif into
   * floorTextures[2], but the pixels are kept in their original order.
   */
  private boolean loadFloor(int i) {
    String textureID = Integer.toString(i);
    if (textureID.length() == 1) {
      textureID = "0" + textureID;
    }

    IntBitmap texture;
    texture = new IntBitmap(source.loadImage(
        "data/FLOOR" + textureID +
        ".gif"));

    LevelState.floorTextures[i - 1] = texture;
    return true;
  }
  /**
   * Requires LevelMap.lines to hold a header plus at least wallCount wall lines, and
   * LevelState.walls to hold a non-null object for each wall, because only fields are assigned
   * here. A short line throws NoSuchElementException and a non-numeric token throws
   * NumberFormatException.
   */
  public boolean load(String fileName) {
    String str = LevelMap.lines[0];
    StringTokenizer tokenizer = new StringTokenizer(str, " ");

    // Read all the wall counts, the map size, and all bounds.
    LevelState.wallCount = Integer.parseInt(tokenizer.nextToken().trim());
    // The header order is wallCount, then two values copied into cameraX and cameraY, then
    // eyeHeight, then yaw narrowed to a short.
    int wide = Integer.parseInt(tokenizer.nextToken().trim());
    int high = Integer.parseInt(tokenizer.nextToken().trim());
    LevelState.eyeHeight = Integer.parseInt(tokenizer.nextToken().trim());
    LevelState.yaw = (short) Integer.parseInt(tokenizer.nextToken().trim());
    LevelState.cameraX = wide;
    LevelState.cameraY = high;
    LevelState.Α = 0;
    LevelState.Β = LevelState.eyeHeight;
    LevelState.Γ = 0;
    // The walls start on the line after the header.
    int ii = 1;

    // Read in all the walls.
    for (int i = 0; i < LevelState.wallCount; i++) {
      // Each wall line carries 17 numbers in this order: x1 y1 x2 y2, innerX1 innerY1 innerX2
      // innerY2, wall texture, four floor textures, side, otherSide, extra1, extra2; further
      // tokens are ignored.
      str = LevelMap.lines[ii++];
      StringTokenizer tok = new StringTokenizer(str, " ");

      String token = tok.nextToken();
      // StringTokenizer never returns empty tokens for runs of spaces, but a token made only of a
      // tab or carriage return trims to empty, and these loops skip it.
      while (token.trim().length() == 0) {
        token = tok.nextToken();
      }
      token = token.trim();
      LevelState.walls[i].x1 = Integer.parseInt(token);

      token = tok.nextToken();
      while (token.trim().length() == 0) {
        token = tok.nextToken();
      }
      token = token.trim();
      LevelState.walls[i].y1 = Integer.parseInt(token);

      token = tok.nextToken();
      while (token.trim().length() == 0) {
        token = tok.nextToken();
      }
      token = token.trim();
      LevelState.walls[i].x2 = Integer.parseInt(token);

      token = tok.nextToken();
      while (token.trim().length() == 0) {
        token = tok.nextToken();
      }
      token = token.trim();
      LevelState.walls[i].y2 = Integer.parseInt(token);

      // Get the first inner point.
      token = tok.nextToken();
      while (token.trim().length() == 0) {
        token = tok.nextToken();
      }
      token = token.trim();
      LevelState.walls[i].innerX1 = Integer.parseInt(token);

      token = tok.nextToken();
      while (token.trim().length() == 0) {
        token = tok.nextToken();
      }
      token = token.trim();
      LevelState.walls[i].innerY1 = Integer.parseInt(token);

      // Get the second inner point.
      token = tok.nextToken();
      while (token.trim().length() == 0) {
        token = tok.nextToken();
      }
      token = token.trim();
      LevelState.walls[i].innerX2 = Integer.parseInt(token);

      token = tok.nextToken();
      while (token.trim().length() == 0) {
        token = tok.nextToken();
      }
      token = token.trim();
      LevelState.walls[i].innerY2 = Integer.parseInt(token);

      // Get the texture.
      token = tok.nextToken();
      while (token.trim().length() == 0) {
        token = tok.nextToken();
      }
      token = token.trim();
      // The cast to byte wraps large numbers, so 300 becomes 44 and 128 to 255 become negative; a
      // 0 is replaced by 1 so the wall names slot 0 rather than none.
      LevelState.walls[i].wallTexture = (byte) Integer.
          parseInt(token);
      if (LevelState.walls[i].wallTexture == 0) {
        LevelState.walls[i].wallTexture = 1;
      }

      // Get the first floor texture.
      token = tok.nextToken();
      while (token.trim().length() == 0) {
        token = tok.nextToken();
      }
      token = token.trim();
      LevelState.walls[i].floorTexture1 = (byte) Integer.
          parseInt(token);
      if (LevelState.walls[i].floorTexture1 == 0) {
        LevelState.walls[i].floorTexture1 = 1;
      }

      // Get the second floor texture.
      token = tok.nextToken();
      while (token.trim().length() == 0) {
        token = tok.nextToken();
      }
      token = token.trim();
      LevelState.walls[i].floorTexture2 = (byte) Integer.
          parseInt(token);
      if (LevelState.walls[i].floorTexture2 == 0) {
        LevelState.walls[i].floorTexture2 = 1;
      }

      // Get the third floor texture.
      token = tok.nextToken();
      while (token.trim().length() == 0) {
        token = tok.nextToken();
      }
      token = token.trim();
      LevelState.walls[i].floorTexture3 = (byte) Integer.
          parseInt(token);
      if (LevelState.walls[i].floorTexture3 == 0) {
        LevelState.walls[i].floorTexture3 = 1;
      }

      // Get the fourth floor texture.
      token = tok.nextToken();
      while (token.trim().length() == 0) {
        token = tok.nextToken();
      }
      token = token.trim();
      LevelState.walls[i].floorTexture4 = (byte) Integer.
          parseInt(token);
      if (LevelState.walls[i].floorTexture4 == 0) {
        LevelState.walls[i].floorTexture4 = 1;
      }

      // Get first side of wall.
      token = tok.nextToken();
      while (token.trim().length() == 0) {
        token = tok.nextToken();
      }
      token = token.trim();
      // side and otherSide stay in locals until both extra values are read, and are then narrowed
      // to byte.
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
      LevelState.walls[i].extra1 = Integer.parseInt(token);

      token = tok.nextToken();
      while (token.trim().length() == 0) {
        token = tok.nextToken();
      }
      token = token.trim();
      LevelState.walls[i].extra2 = Integer.parseInt(token);

      // Store the sides.
      LevelState.walls[i].side = (byte) side;
      LevelState.walls[i].otherSide = (byte) otherSide;

      // Calculate the length of the wall.
      float len1 = LevelState.walls[i].x2 -
                          LevelState.walls[i].x1;
      float len2 = LevelState.walls[i].y2 -
                          LevelState.walls[i].y1;
      // Euclidean length truncated toward zero: (0,0) to (3,4) gives 5, and (0,0) to (1,1) gives
      // 1.
      LevelState.walls[i].length = (int) Math.
          sqrt(len1 * len1 + len2 * len2);

      // Make sure all textures are loaded. Load extras if necessary.
      if (LevelState.walls[i].wallTexture > 0 &&
          LevelState.wallTextures[LevelState.walls[i].wallTexture - 1]
          == null) {
        // A non-null slot means an earlier wall already loaded this texture, so it is not read
        // again. Negative numbers from the byte cast skip loading entirely.
        if (!loadWall(LevelState.walls[i].wallTexture)) {
          return false;
        }
      }
      if (LevelState.walls[i].floorTexture1 > 0 &&
          LevelState.floorTextures[LevelState.walls[i].floorTexture1 - 1] == null) {
        if (!loadFloor(LevelState.walls[i].floorTexture1)) {
          return false;
        }
      }
      if (LevelState.walls[i].floorTexture2 > 0 &&
          LevelState.floorTextures[LevelState.walls[i].floorTexture2 - 1] == null) {
        if (!loadFloor(LevelState.walls[i].floorTexture2)) {
          return false;
        }
      }
      if (LevelState.walls[i].floorTexture3 > 0 &&
          LevelState.floorTextures[LevelState.walls[i].floorTexture3 - 1] == null) {
        if (!loadFloor(LevelState.walls[i].floorTexture3)) {
          return false;
        }
      }
      if (LevelState.walls[i].floorTexture4 > 0 &&
          LevelState.floorTextures[LevelState.walls[i].floorTexture4 - 1] == null) {
        if (!loadFloor(LevelState.walls[i].floorTexture4)) {
          return false;
        }
      }
    }

    return true;
  }
}
