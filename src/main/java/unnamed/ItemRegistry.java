/*
 * Keeps a Vector of ClipRegion entries keyed by rectangle corners plus id. addOrUpdate overwrites
 * value and extra of the first entry with the same x, y, right, bottom and id, and otherwise
 * appends a new ClipRegion. find returns the rect of the first entry with a given id, or null.
 */
package unnamed;

import java.util.Vector;

public final class ItemRegistry {
  Vector items;
  Selection cursor = null;

  public ItemRegistry() {
    super();
    this.items = new Vector();
  }

  public final void addOrUpdate( ClipRegion match ) {
    boolean found = false;
    int i = 0;
    while ( i < this.items.size() ) {
      final ClipRegion current = (ClipRegion) this.items.elementAt(i);
      if ( current != null ) {
        final Rect mine = current.rect;
        final Rect theirs = match.rect;
        if ( ( ( mine.x == theirs.x ) && ( mine.y == theirs.y ) && ( mine.right == theirs.right ) &&
            ( mine.bottom == theirs.bottom ) ) && ( current.id == match.id ) ) {
          found = true;
          current.value = match.value;
          current.extra = match.extra;
          break;
        }
      }
      i++;
    }

    if ( !found ) {
      this.items.addElement(
          new ClipRegion(match.rect, match.value, match.extra, match.id));
    }
  }

  /**
   * Entries sharing an id but not a rectangle are stored separately, and only the earliest added
   * is returned.
   */
  public final Rect find( int id ) {
    int i = 0;
    while ( i < this.items.size() ) {
      final ClipRegion current = (ClipRegion) this.items.elementAt(i);
      if ( current.id == id ) {
        return current.rect;
      }
      i++;
    }
    return null;
  }
}
