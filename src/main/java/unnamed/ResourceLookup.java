/*
 * Maps four fixed id strings to consecutive image resources 209 to 212 and loads that one; any
 * other id returns null without loading.
 */
package unnamed;

final class ResourceLookup extends BuyMenu {

  ResourceLookup( int width, int height ) {
    super(width, height);
  }

  public final Bitmap loadIcon( String id ) {
    Bitmap icon = null;
    int r = 0;
    r = ( id.equals("27688") ) ? ( 208 + 1 ) : 0;
    if ( r == 0 ) {
      r = ( id.equals("27683") ) ? ( 208 + 1 + 1 ) : 0;
    }
    if ( r == 0 ) {
      r = ( id.equals("24171") ) ? ( 208 + 1 + 1 + 1 ) : 0;
    }
    if ( r == 0 ) {
      r = ( id.equals("LOG") ) ? ( 208 + 1 + 1 + 1 + 1 ) : 0;
    }

    if ( r != 0 ) {
      icon = ResourceManager.loadImage(r);
    }
    return icon;
  }
}
