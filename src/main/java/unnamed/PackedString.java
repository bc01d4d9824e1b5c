package unnamed;

/**
 * Packed string with optimized encoding and operations.
 * <p>
 * PackedString provides a compact String replacement using:
 * <ul>
 * <li>Binary storage instead of char[] for memory efficiency</li>
 * <li>Variable-length encoding (8-bit or 16-bit Unicode)</li>
 * <li>In-place mutation capabilities for string building</li>
 * <li>Character mapping via CharMap</li>
 * </ul>
 *
 * <p><b>Encoding types:</b></p>
 * <table border="1">
 * <tr><th>Code</th><th>Name</th><th>Bytes/Char</th></tr>
 * <tr><td>0</td><td>Unicode (16-bit)</td><td>2</td></tr>
 * <tr><td>1</td><td>8-bit</td><td>1</td></tr>
 * <tr><td>-128</td><td>Mutable buffer</td><td>2</td></tr>
 * </table>
 *
 * @see CharMap
 */
public final class PackedString {
  private static final int MODE_UNICODE = 0;
  private static final int MODE_ASCII = 1;
  private static final int MODE_MASK = 0x7f;
  /**
   * Bit 7 and above. Because a byte is sign-extended, any negative encoding reads as mutable, e.g.
   * -128 & MUTABLE is nonzero.
   */
  private static final int MUTABLE = ~0x7f;
  /**
   * Bit 7 set with mode bits 0: a mutable buffer in Unicode mode.
   */
  private static final byte MUTABLE_UNICODE = -128;

  /** Character data */
  byte[] data;

  /** Start offset in data array */
  int offset;

  /** Number of characters */
  short length;

  /** Encoding type (bit 7 = mutable flag) */
  byte encoding;

  /** Reusable digit buffer for int conversion */
  private byte[] digits;

  /**
   * Copies bytes/chars between arrays with encoding conversion.
   *
   * @param src source data
   * @param srcOff source offset
   * @param dst destination data
   * @param dstOff destination offset
   * @param count character count
   * @param srcEnc source encoding
   * @param dstEnc destination encoding
   * @return number of bytes the characters take in the destination encoding
   */
  private static int copyChars( final byte[] src, final int srcOff, final byte[] dst,
      final int dstOff, final short count, final int srcEnc, final int dstEnc ) {
    int dstIdx = dstOff;
    // Size in the destination encoding, e.g. 5 chars take 10 bytes in Unicode and 5 in 8-bit.
    final int bytesWritten = ( dstEnc == MODE_UNICODE ) ? count << 1 : count;

    // Same encoding, or 8-bit into 8-bit, is a raw byte copy. Otherwise each source byte is
    // widened to two big-endian bytes, and codes above 0x7f are mapped through CharMap.fromCode.
    if ( ( srcEnc == dstEnc ) || ( ( srcEnc == MODE_ASCII ) && ( dstEnc != MODE_UNICODE ) ) ) {
      System.arraycopy(src, srcOff, dst, dstOff, bytesWritten);
    } else {
      int i = srcOff;
      while ( i < srcOff + count ) {
        short ch = (short) ( src[i] & 0xff );
        if ( ch > 0x7f ) {
          ch = CharMap.fromCode(ch);
        }
        dst[dstIdx++] = (byte) ( ch >> 8 );
        dst[dstIdx++] = (byte) ch;
        i++;
      }
    }

    return bytesWritten;
  }

  /**
   * Constructs an empty PackedString.
   */
  public PackedString() {
    super();
  }

  /**
   * Constructs a PackedString from a String.
   * Uses 8-bit encoding.
   *
   * @param str source string
   */
  public PackedString( final String str ) {
    super();
    // Chars above 0x7f are stored as CharMap codes, as setCharAt does. Bit 7 of the encoding stays
    // clear, so the result is immutable.
    this.encoding = MODE_ASCII;
    this.offset = 0;
    this.length = (short) str.length();
    this.data = new byte[this.length];
    int i = 0;
    while ( i < this.length ) {
      final short c = (short) str.charAt(i);
      this.data[i] = (byte) ( ( c > 0x7f ) ? CharMap.toCode(c) : c );
      i++;
    }
  }

  /**
   * Constructs a mutable PackedString with given capacity.
   *
   * @param capacity initial buffer capacity
   */
  public PackedString( final int capacity ) {
    super();
    this.encoding = MUTABLE_UNICODE;
    // Capacity counts characters at two bytes each, e.g. 10 gives 20 bytes. Appends never grow
    // this array.
    this.data = new byte[capacity << 1];
    this.offset = 0;
    this.length = 0;
  }

  /**
   * Checks if this string is mutable.
   *
   * @return true if mutable
   */
  private boolean isMutable() {
    return ( this.encoding & MUTABLE ) != 0;
  }

  /**
   * Appends another PackedString.
   *
   * @param other string to append
   * @return this string (for chaining)
   */
  public final PackedString append( final PackedString other ) {
    // Immutable strings ignore appends and return themselves unchanged.
    if ( !this.isMutable() ) {
      return this;
    }

    int destEnc = this.encoding & MODE_MASK;
    int srcEnc = other.encoding & MODE_MASK;

    // With modes 0 and 1, only a Unicode source into an 8-bit destination is refused here.
    if ( ( srcEnc != destEnc ) && ( srcEnc != MODE_ASCII ) && ( destEnc != MODE_UNICODE ) ) {
      return this;
    }

    int dstOffset = this.offset;
    // The append point is in bytes, so the length is doubled in Unicode mode.
    int dstLen = ( destEnc == MODE_UNICODE ) ? this.length << 1 : this.length;
    copyChars(other.data, other.offset, this.data, dstOffset + dstLen, other.length, srcEnc, destEnc);
    this.length += other.length;
    return this;
  }

  /**
   * Appends a Java String.
   *
   * @param str string to append
   * @return this string (for chaining)
   */
  public final PackedString append( final String str ) {
    if ( !this.isMutable() ) {
      return this;
    }
    final int pos = this.length;
    this.length += str.length();
    int i = 0;
    while ( i < str.length() ) {
      // Going through setCharAt maps chars above 0x7f with CharMap.toCode in 8-bit mode.
      this.setCharAt(pos + i, str.charAt(i));
      i++;
    }
    return this;
  }

  /**
   * Appends an integer as decimal digits.
   *
   * @param num integer to append
   * @return this string (for chaining)
   */
  public final PackedString appendInt( final int num ) {
    if ( !this.isMutable() ) {
      return this;
    }

    // build digits
    if ( this.digits == null ) {
      // 11 bytes fit the 10 digits of any int plus a sign.
      this.digits = new byte[11];
    }

    int pos = this.digits.length - 1;
    // Widened to long so that negating Integer.MIN_VALUE does not overflow.
    long val = num;
    boolean negative = num < 0;

    if ( negative ) {
      val = -val;
    }

    // All 11 slots are filled right to left, leading zeros included, and pos ends on the leftmost
    // nonzero digit. For 305, pos is 8; for 0, pos stays 10 and yields "0".
    int i = this.digits.length - 1;
    while ( i >= 0 ) {
      this.digits[i] = (byte) ( ( val % 10L ) | 0x30 );
      val = val / 10L;
      if ( this.digits[i] != 0x30 ) {
        pos = i;
      }
      i--;
    }

    if ( negative ) {
      // Even for MIN_VALUE the digits start at index 1, so the sign fits at index 0.
      this.digits[--pos] = '-';
    }

    // convert digits to string
    final short len = (short) ( this.digits.length - pos );
    int destEnc = this.encoding & MODE_MASK;
    final int dstOffset = this.offset;
    int dstLen = ( destEnc == MODE_UNICODE ) ? this.length << 1 : this.length;
    // The digits are ASCII, so they are copied as an 8-bit source.
    copyChars(this.digits, pos, this.data, dstOffset + dstLen, len, MODE_ASCII, destEnc);
    this.length += len;

    return this;
  }

  /**
   * Sets character at position.
   *
   * @param pos position
   * @param ch new character
   */
  public final void setCharAt( final int pos, final char ch ) {
    if ( !this.isMutable() ) {
      return;
    }
    final int encoding_mode = this.encoding & MODE_MASK;
    short c = (short) ch;
    // 8-bit mode stores chars above 0x7f as CharMap codes; Unicode mode stores the full value
    // big-endian.
    if ( ( c > 0x7f ) && ( encoding_mode != MODE_UNICODE ) ) {
      c = CharMap.toCode(c);
    }

    // pos is not checked against the length or the array size.
    int index = this.offset + ( ( encoding_mode == MODE_UNICODE ) ? pos << 1 : pos );
    if ( encoding_mode == MODE_UNICODE ) {
      this.data[index++] = (byte) ( c >> 8 );
    }
    this.data[index] = (byte) c;
  }

  /**
   * Gets character at position.
   *
   * @param pos position
   * @return character at position
   */
  public final char charAt( final int pos ) {
    short val = this.rawChar(pos);
    // Reverse mapping applies only in 8-bit mode; Unicode values are returned as stored.
    if ( val > 0x7f ) {
      final int encoding_mode = this.encoding & MODE_MASK;
      if ( encoding_mode != MODE_UNICODE ) {
        return (char) CharMap.fromCode(val);
      }
    }
    return (char) val;
  }

  /**
   * Gets raw character value at position.
   *
   * @param pos position
   * @return raw character value
   */
  final short rawChar( final int pos ) {
    if ( ( this.encoding & MODE_MASK ) == MODE_UNICODE ) {
      final int i = this.offset + ( pos << 1 );
      return (short) ( ( this.data[i] & 0xff ) << 8 | this.data[i + 1] & 0xff );
    } else {
      return (short) ( this.data[this.offset + pos] & 0xff );
    }
  }

  /**
   * Converts to Java String.
   *
   * @return Java String representation
   */
  public final String toString() {
    final StringBuffer sb = new StringBuffer(this.length);
    int i = 0;
    while ( i < this.length ) {
      sb.append(this.charAt(i));
      i++;
    }
    return sb.toString();
  }

  /**
   * Creates a copy of this string by concatenating it with an empty string.
   *
   * @return new PackedString with same content
   */
  public final PackedString copy() {
    // Concatenating with an empty 8-bit string keeps this encoding but drops the mutable bit. The
    // copy owns a new array of exactly the needed size.
    final PackedString dummy = new PackedString("");
    final int srcEnc1 = this.encoding & MODE_MASK;
    final int srcEnc2 = dummy.encoding & MODE_MASK;

    final PackedString result = new PackedString();
    result.length = (short) ( this.length + dummy.length );
    result.offset = 0;

    if ( ( srcEnc1 == srcEnc2 ) || ( srcEnc2 == MODE_ASCII ) ) {
      result.encoding = (byte) srcEnc1;
    } else {
      result.encoding = MODE_UNICODE;
    }

    result.data = new byte[( result.encoding == MODE_UNICODE ) ? result.length << 1 : result.length];

    final int endOffset = copyChars(this.data, this.offset, result.data, 0, this.length, srcEnc1, result.encoding);
    copyChars(dummy.data, dummy.offset, result.data, endOffset, dummy.length, srcEnc2, result.encoding);
    return result;
  }

  /**
   * Returns string length.
   *
   * @return character count
   */
  public final int size() {
    return this.length;
  }

  /**
   * Returns encoding type.
   *
   * @return encoding code
   */
  public final int encodingType() {
    return this.encoding & MODE_MASK;
  }

  /**
   * Extracts a substring (shares underlying data).
   *
   * @param start start index
   * @param end end index
   * @return substring
   */
  public final PackedString substring( final int start, final int end ) {
    final PackedString sub = new PackedString();

    // The view shares data with this string, so later writes to a mutable parent show through it.
    // The view is always immutable, end is exclusive, and neither bound is checked.
    sub.encoding = (byte) ( this.encoding & MODE_MASK );
    final int charSize = ( sub.encoding == MODE_UNICODE ) ? 2 : 1;
    sub.length = (short) ( end - start );
    sub.offset = this.offset + ( start * charSize );
    sub.data = this.data;

    return sub;
  }

  /**
   * Sets length directly.
   *
   * @param newLen new length
   */
  public final void setLength( final int newLen ) {
    if ( !this.isMutable() ) {
      return;
    }

    // Only the count changes, so a longer length exposes whatever bytes are already in the buffer.
    this.length = (short) newLen;
  }
}
