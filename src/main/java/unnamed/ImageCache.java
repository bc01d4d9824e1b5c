/*
 * Builds and caches palette-applied Bitmaps, with one cache row per pane palette. loadTiles reads
 * resource 205: on first use it puts two shared 48-byte rows in palette rows 0 and 2 and copies
 * them to palette 1, then reads a base row into row 1 and an accent row into row 3 for each pane,
 * chosen from Layout. init must size the cache before preload or get are called, and palettes must
 * be filled before bitmaps are built. preload fills entries in two passes, get fills them lazily,
 * and release empties everything.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * Cache of palette-based Bitmaps and loading of the pane palettes.
 * Two palettes are maintained: left pane (0) and right pane (1).
 */
public final class ImageCache {

  private static byte[][] palettes = null;
  private static Bitmap[][] cache = null;
  private static int count = 0;

  final static int[] ids = { 12, 14, 11, 0, 17, 16, 2, 4, 1, 8, 10, 9, 13, 6,
      5, 15, 3, 7, };

  private static int[] order = { 0, 8, 3, 6, 12, 7, 15, 4, 13, 14, 5, 16, 11,
      10, 2, 9, 1, 17, };

  static void init() {
    // The cache is sized from ids, 18 entries, with one row for each of the two palettes.
    count = ImageCache.ids.length;
    cache = new Bitmap[2][count];
  }

  static final void preload( final int pass ) {
    int i = 0;
    while ( i < count ) {
      // Nothing is loaded unless Debug.isEnabled() returns true, and loadTiles has the same guard;
      // an exception is reported and the loop moves to the next entry.
      if ( Debug.isEnabled() ) {
        try {
          // Bit order[i] of -380 decides in which pass, 0 or 1, this entry is loaded.
          if ( ( ( -380 >> ImageCache.order[i] ) & 1 ) == pass ) {
            // Entries 13 and 14, and any id of -1, are skipped here, so they are only built lazily
            // through get.
            if ( ( ImageCache.ids[ImageCache.order[i]] == -1 ) ||
                ( ( ImageCache.order[i] == 14 - 1 ) || ( ImageCache.order[i] == 14 ) ) ) {
              i++;
              continue;
            }
            int j = 0;
            while ( j < 2 ) {
              ImageCache.cache[j][ImageCache.order[i]] =
                  ResourceManager.loadImageWithPalette(ImageCache.ids[ImageCache.order[i]],
                      ImageCache.palettes[j],
                      0);
              GameHost.collectGarbage();
              j++;
            }
          }
          GameHost.collectGarbage();
          {
            i++;
            continue;
          }
        } catch ( final Exception e ) {
          Debug.report("ImageCache.java", 131);
        }
      }
      i++;
    }
  }

  /**
   * Needs loadTiles to have filled palettes. On a failed load it falls back to entry 0 of the same
   * palette, which may itself be null.
   */
  protected static final Bitmap get( final int index, final int palette ) {
    if ( ImageCache.cache[palette][index] == null ) {

      ImageCache.cache[palette][index] =
          ResourceManager.loadImageWithPalette(
              ImageCache.ids[index], ImageCache.palettes[palette], 0);

      GameHost.collectGarbage();

    }

    if ( ImageCache.cache[palette][index] != null ) {
      return ImageCache.cache[palette][index];
    }

    return ImageCache.cache[palette][0];

  }

  /**
   * Nulls every cached bitmap in both rows but keeps the arrays, so get can refill them later.
   */
  protected static final void release() {
    int i = 1;
    while ( i >= 0 ) {
      int j = ImageCache.count - 1;
      while ( j >= 0 ) {

        ImageCache.cache[i][j] = null;
        j--;

      }
      i--;
    }
    // Dropping palettes makes the next loadTiles read the shared rows again.
    ImageCache.palettes = null;
    GameHost.collectGarbage();
  }

  static final void loadTiles() {
    if ( Debug.isEnabled() ) {
      try {
        // Each pane starts from kit entry 1, and the active pane uses entry 0 instead; activePane
        // 1 selects the right pane, and any other value selects the left.
        int leftBase = Layout.leftPane.kitBase[1];
        int leftAccent = Layout.leftPane.kitAccent[1];
        int rightBase = Layout.rightPane.kitBase[1];
        int rightAccent = Layout.rightPane.kitAccent[1];
        if ( Layout.activePane == 1 ) {
          rightBase = Layout.rightPane.kitBase[0];
          rightAccent = Layout.rightPane.kitAccent[0];
        } else {
          leftBase = Layout.leftPane.kitBase[0];
          leftAccent = Layout.leftPane.kitAccent[0];
        }

        final byte[] tmp =
            { 0x00, 0x01, 0x02, 0x05, 0x06, 0x09, 0x0B };
        int k = 0;
        boolean leftok = false;
        boolean rightok = false;
        while ( k < tmp.length ) {
          if ( tmp[k] == leftBase ) {
            leftok = true;
          }
          if ( tmp[k] == rightBase ) {
            rightok = true;
          }
          k++;
        }
        // If both bases appear in tmp, or the two bases are equal, the right pane switches to its
        // entry 0 base and accent; for example left 2 and right 9 both match and trigger this.
        if ( ( leftBase == rightBase ) || ( leftok && rightok ) ) {
          rightBase = Layout.rightPane.kitBase[0];
          rightAccent = Layout.rightPane.kitAccent[0];
        }

        final DataInputStream dis =
            ResourceManager.openRecordStream(205);
        // each palette holds four 48-byte rows: two shared, then base and accent
        if ( ImageCache.palettes == null ) {

          // First use reads the two shared rows into offsets 0 and 96, leaving rows 1 and 3 for
          // the kit rows read below.
          ImageCache.palettes = new byte[2][48 * 4];
          dis.read(ImageCache.palettes[0], 0, 4 * 12);
          dis.read(ImageCache.palettes[0], 2 * ( 4 * 12 ), 4 * 12);

          System.arraycopy(ImageCache.palettes[0],
              0,
              ImageCache.palettes[1],
              0,
              ImageCache.palettes[0].length);

        } else {
          dis.skipBytes(2 * ( 4 * 12 ));
        }

        // Both branches leave the stream 96 bytes in, so the mark sits just past the shared rows.
        // Each reset-and-skip then reads kit row n at n * 48 bytes from there; base 5 reads bytes
        // 240 to 287 after the mark.
        dis.mark(ResourceManager.recordSize(205));

        dis.skipBytes(leftBase * ( 4 * 12 ));
        dis.read(ImageCache.palettes[0], 4 * 12, 4 * 12);

        dis.reset();
        dis.skipBytes(leftAccent * ( 4 * 12 ));
        dis.read(ImageCache.palettes[0], 3 * ( 4 * 12 ), 4 * 12);

        dis.reset();
        dis.skipBytes(rightBase * ( 4 * 12 ));
        dis.read(ImageCache.palettes[1], 4 * 12, 4 * 12);

        dis.reset();
        dis.skipBytes(rightAccent * ( 4 * 12 ));
        dis.read(ImageCache.palettes[1], 3 * ( 4 * 12 ), 4 * 12);

        dis.close();

        // finish work
        GameHost.collectGarbage();
      } catch ( final Exception e ) {
        // Any exception is reported, and the method returns with whatever rows were already read.
        Debug.report("ImageCache.java", 411);
      }
    }
  }
}
