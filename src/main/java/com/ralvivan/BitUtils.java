/*
 * Static bit helpers plus an enum-keyed bit-field packer. The free methods read single bits,
 * extract or set half-open bit ranges [start, limit) through masks built by byteMask and intMask,
 * check whether a value fits an unsigned byte or short, narrow it after that check, and render
 * bytes as padded binary text. BitsMapper holds one 64-bit word. newBuilder gives a
 * BitsMapperBuilder, addRange maps each enum constant to an inclusive bit range, and build copies
 * those ranges into a mapper. setValue or setField then write the word that getLong, getInt,
 * getShort and getBoolean read back.
 */
package com.ralvivan;

import com.ralvivan.support.util.SerialCommander;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class BitUtils {

  /**
   * The enum type is inferred from the assignment target, e.g. BitsMapper.BitsMapperBuilder<Field>
   * b = BitUtils.newBuilder(); each call returns a fresh, empty builder.
   */
  public static final <T extends Enum<T>> BitsMapper.BitsMapperBuilder<T> newBuilder() {
    return new BitsMapper.BitsMapperBuilder<T>();
  }

  /**
   * Renders every byte as eight binary digits, with gap only between bytes, e.g. {5, -1} with gap
   * " " gives "00000101 11111111"; a null prefix or gap is skipped.
   */
  public static final String toBinaryString(byte[] bs, String prefix, String gap, String suffix) {
    StringBuilder sb = new StringBuilder();
    if (prefix != null) {
      sb.append(prefix);
    }
    for (int i = 0; i < bs.length; i++) {
      // Masking with 0xff turns the sign-extended int of a negative byte into 0..255, so -1 yields
      // "11111111" instead of thirty-two ones.
      String bString = Integer.toBinaryString(bs[i] & 0xff);

      // Integer.toBinaryString drops leading zeros, so 5 gives "101" and five zeros are written
      // first to reach eight digits.
      for (int j = 0; j < 8 - bString.length(); j++) {
        sb.append("0");
      }
      sb.append(bString);
      if (i != bs.length - 1 && gap != null) {
        sb.append(gap);
      }
    }
    // Unlike prefix and gap, suffix is appended without a null check, so StringBuilder writes a
    // null suffix as the text "null".
    sb.append(suffix);
    return sb.toString();
  }

  /**
   * Shifts the wanted bit down to position 0 and tests it; e.g. value 0b1010 gives true for index
   * 1 and false for index 2. Negative indexes throw IllegalArgumentException.
   */
  public static final boolean getBit(long value, int bitIndexFrom0) {
    if (bitIndexFrom0 < 0 || bitIndexFrom0 > 64) {
      throw new IllegalArgumentException();
    }
    return (byte) ((value >> bitIndexFrom0) & 0x01) == (byte) 0x01;
  }

  /**
   * Same shift-and-test on an int; negative indexes throw IllegalArgumentException.
   */
  public static final boolean getBit(int value, int bitIndexFrom0) {
    if (bitIndexFrom0 < 0 || bitIndexFrom0 > 32) {
      throw new IllegalArgumentException();
    }
    return (byte) ((value >> bitIndexFrom0) & 0x01) == (byte) 0x01;
  }

  /*
   *
   * @param value
   * @param start    start bit,zero-based,include
   * @param limit    end bit,zero-based,exclude
   * @return
   * @throws IllegalArgumentException
   */
  public static final byte getBits(byte value, int start, int limit) {
    // start must be 0..7 and limit 0..8 with start not above limit; anything else throws
    // IllegalArgumentException.
    if (start < 0 || start > 7) {
      throw new IllegalArgumentException();
    }
    if (limit < 0 || limit > 8) {
      throw new IllegalArgumentException();
    }
    if (start > limit) {
      throw new IllegalArgumentException();
    }
    // The byte is sign-extended when widened for the shift, but the mask of limit-start low bits
    // drops those copied bits; e.g. 0xB4 (10110100), start 2, limit 5 gives 0b101 = 5. start equal
    // to limit gives a zero mask and returns 0.
    return (byte) ((value >> start) & byteMask(0, limit - start));
  }


  /*
   *
   * @param value
   * @param start     start bit, zero-based, include
   * @param limit    end bit, zero-based, exclude
   * @return
   * @throws IllegalArgumentException
   */
  public static final int getBits(int value, int start, int limit) {
    if (start < 0 || start > 31) {
      throw new IllegalArgumentException();
    }
    if (limit < 0 || limit > 32) {
      throw new IllegalArgumentException();
    }
    if (start > limit) {
      throw new IllegalArgumentException();
    }
    // Arithmetic >> copies the sign bit down and intMask(0, limit-start) keeps only the field
    // width; e.g. value -1, start 28, limit 32 gives 0xF, and start 0, limit 32 returns value
    // unchanged.
    return (int) ((value >> start) & intMask(0, limit - start));
  }


  /*
   *
   * @param destination
   * @param start           start bit, zero-based, include
   * @param limit          end bit, zero-based, exclude
   * @param value
   * @return
   * @throws IllegalArgumentException
   */
  public static final byte setBits(byte destination, int start, int limit, boolean value) {
    if (start < 0 || start > 7) {
      throw new IllegalArgumentException();
    }
    if (limit < 0 || limit > 8) {
      throw new IllegalArgumentException();
    }
    if (start > limit) {
      throw new IllegalArgumentException();
    }
    // Here the mask uses absolute positions, unlike getBits, which masks after shifting.
    byte mask = byteMask(start, limit);
    // true ORs the range in and false ANDs with the inverted mask; e.g. destination 0x0F, start 2,
    // limit 6 uses mask 0x3C and gives 0x3F when setting or 0x03 when clearing.
    return value ? (byte) (destination | mask) : (byte) (~mask & (byte) destination);
  }

  /*
   *
   * @param bitStartIndexFrom0                 start, zero-based, include
   * @param bitLimitAbsoluteIndexFrom0    end, zero-based, exclude
   * @return
   * @throws IllegalArgumentException
   */
  public static final byte byteMask(int bitStartIndexFrom0, int bitLimitAbsoluteIndexFrom0) {
    if (bitStartIndexFrom0 < 0 || bitStartIndexFrom0 > 7) {
      throw new IllegalArgumentException();
    }
    if (bitLimitAbsoluteIndexFrom0 < 0 || bitLimitAbsoluteIndexFrom0 > 8) {
      throw new IllegalArgumentException();
    }
    if (bitStartIndexFrom0 > bitLimitAbsoluteIndexFrom0) {
      throw new IllegalArgumentException();
    }
    int ret = 0;
    // Sets bits start through limit-1 one at a time; e.g. (2, 5) gives 0x1C, and (0, 8) gives
    // 0xFF, which as a byte is -1 and sign-extends when widened to int.
    for (int i = bitStartIndexFrom0; i < bitLimitAbsoluteIndexFrom0; i++) {
      ret = ret | (0x01 << i);
    }
    return (byte) ret;
  }


  /*
   *
   * @param bitStartIndexFrom0
   * @param bitLimitAbsoluteIndexFrom0
   * @return
   * @throws IllegalArgumentException
   */
  public static final int intMask(int bitStartIndexFrom0, int bitLimitAbsoluteIndexFrom0) {
    if (bitStartIndexFrom0 < 0 || bitStartIndexFrom0 > 31) {
      throw new IllegalArgumentException();
    }
    if (bitLimitAbsoluteIndexFrom0 < 0 || bitLimitAbsoluteIndexFrom0 > 32) {
      throw new IllegalArgumentException();
    }
    if (bitStartIndexFrom0 > bitLimitAbsoluteIndexFrom0) {
      throw new IllegalArgumentException();
    }

    int ret = 0;
    // 0x01 << 31 sets the sign bit, so (0, 32) gives -1 and (31, 32) gives Integer.MIN_VALUE.
    for (int i = bitStartIndexFrom0; i < bitLimitAbsoluteIndexFrom0; i++) {
      ret = ret | (0x01 << i);
    }
    return ret;
  }


  // Byte

  public static final boolean isByteRange(/*byte*/ byte byteOfByte) {
    // A byte argument is in range by its type, so the result is always true.
    return true;
  }

  public static final boolean isUnsignedByte(/*short*/ short shortOfByte) {
    // The short is sign-extended to long before the mask, so only 0..255 pass; negative values
    // carry high ones and fail.
    return ((shortOfByte & 0xFFFF_FFFF_FFFF_FF00L) == 0L);
  }

  public static final boolean isUnsignedByte(/*char*/ char shortOfByte) {
    // A char widens without sign extension, so exactly 0..255 pass.
    return ((shortOfByte & 0xFFFF_FFFF_FFFF_FF00L) == 0L);
  }

  public static final boolean isUnsignedByte(/*int*/ int intOfByte) {
    // e.g. 255 passes, while 256 and -1 fail because bits above the low eight are set after
    // widening.
    return ((intOfByte & 0xFFFF_FFFF_FFFF_FF00L) == 0L);
  }

  public static final boolean isUnsignedByte(/*long*/ long longOfByte) {
    return ((longOfByte & 0xFFFF_FFFF_FFFF_FF00L) == 0L);
  }


  public static final byte toByte(/*byte*/ byte byteOfByte) {
    return (byte) byteOfByte;
  }

  public static final byte toUnsignedByte(/*char*/ char byteOfChar) {
    if (!isUnsignedByte(byteOfChar)) {
      throw new IllegalArgumentException();
    }
    return (byte) byteOfChar;
  }

  public static final byte toUnsignedByte(/*short*/ short byteOfShort) {
    if (!isUnsignedByte(byteOfShort)) {
      throw new IllegalArgumentException();
    }
    return (byte) byteOfShort;
  }

  public static final byte toUnsignedByte(/*int*/ int intOfByte) {
    if (!isUnsignedByte(intOfByte)) {
      throw new IllegalArgumentException();
    }
    // Values 128..255 pass the check and narrow to negative bytes, e.g. 200 becomes -56; a caller
    // recovers the unsigned value with & 0xFF.
    return (byte) intOfByte;
  }

  public static final byte toUnsignedByte(/*long*/ long longOfByte) {
    if (!isUnsignedByte(longOfByte)) {
      throw new IllegalArgumentException();
    }
    return (byte) longOfByte;
  }

  /**
   * The byte, short and char overloads of isUnsignedShort all return true without looking at the
   * value.
   */
  public static final boolean isUnsignedShort(/*byte*/ byte byteOfShort) {
    return true;
  }

  public static final boolean isUnsignedShort(/*short*/ short shortOfShort) {
    return true;
  }

  public static final boolean isUnsignedShort(/*char*/ char charOfShort) {
    return true;
  }

  public static final boolean isUnsignedShort(/*int*/ int intOfShort) {
    // Only 0..65535 pass; the int is sign-extended to long first, so any negative value fails.
    return ((intOfShort & 0xFFFF_FFFF_FFFF_0000L) == 0L);
  }

  public static final boolean isUnsignedShort(/*long*/ long longOfShort) {
    return ((longOfShort & 0xFFFF_FFFF_FFFF_0000L) == 0L);
  }

  public static final short toUnsignedShort(/*byte*/ byte byteOfShort) {
    if (!isUnsignedShort(byteOfShort)) {
      throw new IllegalArgumentException();
    }
    // Masking with 0xFF reads the byte as unsigned, e.g. -1 becomes 255.
    return (short) (byteOfShort & 0xFF);
  }

  public static final short toUnsignedShort(/*char*/ char charOfShort) {
    if (!isUnsignedShort(charOfShort)) {
      throw new IllegalArgumentException();
    }
    // A char keeps its 16-bit pattern, so 0xFFFF comes back as short -1.
    return (short) (charOfShort & 0xFFFF);
  }

  public static final short toUnsignedShort(/*short*/ short shortOfShort) {
    if (!isUnsignedShort(shortOfShort)) {
      throw new IllegalArgumentException();
    }
    return (short) (shortOfShort & 0xFFFF);
  }

  public static final short toUnsignedShort(/*int*/ int intOfShort) {
    if (!isUnsignedShort(intOfShort)) {
      throw new IllegalArgumentException();
    }
    // Values 32768..65535 pass and narrow to negative shorts, e.g. 65535 becomes -1.
    return (short) intOfShort;
  }

  public static final short toUnsignedShort(/*long*/ long longOfShort) {
    if (!isUnsignedShort(longOfShort)) {
      throw new IllegalArgumentException();
    }
    return (short) longOfShort;
  }

  public static final short combineShort(byte byteOfH, byte byteOfL) {
    // Both bytes are masked to 0..255 before shifting and ORing; without the mask a negative low
    // byte would sign-extend and overwrite the high byte. e.g. 0x12, (byte) 0x80 gives 0x1280.
    return (short) ((((byteOfH & 0xff) << 8) | (byteOfL & 0xff)));
  }


  /**
   * Keeps one 64-bit word and, per enum constant, an inclusive bit range inside it; the ranges are
   * fixed at construction and only the word changes afterwards.
   */
  public static final class BitsMapper<TOfMapper extends Enum<TOfMapper>> implements Cloneable {
    private final HashMap<TOfMapper, BitRange<TOfMapper>> bitRanges = new HashMap<TOfMapper, BitRange<TOfMapper>>();
    /**
     * Keeps the order in which ranges were added and is read only by toString; for a repeated
     * constant the map keeps the later range while this list keeps both entries.
     */
    private final ArrayList<BitRange<TOfMapper>> rangeList = new ArrayList<BitRange<TOfMapper>>();
    /**
     * Starts at 0, so every field reads 0 until setValue or setField runs.
     */
    private long value = 0;

    @Override
    public Object clone() throws CloneNotSupportedException {
      // Delegates to copy, so the result has its own collections and its own word.
      return copy();
    }

    /**
     * Copies the entries into this instance's own collections; the BitRange objects themselves are
     * shared, and they have only final fields.
     */
    private BitsMapper(ArrayList<BitRange<TOfMapper>> ranges, Map<TOfMapper, BitRange<TOfMapper>> maps) {
      rangeList.addAll(ranges);
      bitRanges.putAll(maps);
    }

    /**
     * Replaces the whole word, including bits outside every range, which stay visible through
     * getValue.
     */
    public BitsMapper<TOfMapper> setValue(/*int64*/ long mappedValue) {
      value = (long) mappedValue;
      return this;
    }

    public /*int64*/ long getLong(TOfMapper t) {
      BitRange<TOfMapper> bitsMap = bitRanges.get(t);
      // A constant with no range throws IllegalArgumentException, as in the other getters and
      // setField.
      if (bitsMap == null) {
        throw new IllegalArgumentException();
      }
      if ((bitsMap.endBit - bitsMap.startBit + 1) > 64) {
        throw new IllegalArgumentException();
      }
      long mask = 0x0000_0000_0000_0000l;
      // Builds a mask over startBit..endBit inclusive, keeps those bits, then shifts down with >>>
      // so a range reaching bit 63 reads back without sign extension; e.g. range [4, 7] on 0xAB
      // gives 0xA.
      for (int i = bitsMap.startBit; i <= bitsMap.endBit; i++) {
        long eleMask = 0x0000_0000_0000_0001l << i;
        mask |= eleMask;
      }
      long masked = (value & mask);
      return (long) (masked >>> bitsMap.startBit);
    }

    public /*int16*/ short getShort(TOfMapper t) {
      BitRange<TOfMapper> bitsMap = bitRanges.get(t);
      if (bitsMap == null) {
        throw new IllegalArgumentException();
      }
      // Fields wider than 16 bits throw instead of being truncated; a 16-bit field whose top bit
      // is set comes back as a negative short.
      if ((bitsMap.endBit - bitsMap.startBit + 1) > 16) {
        throw new IllegalArgumentException();
      }
      return (short) getLong(t);
    }

    public /*int32*/ int getInt(TOfMapper t) {
      BitRange<TOfMapper> bitsMap = bitRanges.get(t);
      if (bitsMap == null) {
        throw new IllegalArgumentException();
      }
      // Fields wider than 32 bits throw; a 32-bit field with its top bit set comes back negative.
      if ((bitsMap.endBit - bitsMap.startBit + 1) > 32) {
        throw new IllegalArgumentException();
      }
      return (int) getLong(t);
    }

    public boolean getBoolean(TOfMapper t) {
      BitRange<TOfMapper> bitsMap = bitRanges.get(t);
      if (bitsMap == null) {
        throw new IllegalArgumentException();
      }
      // Only single-bit ranges are accepted, so the field value can only be 0 or 1.
      if ((bitsMap.startBit != bitsMap.endBit)) {
        throw new IllegalArgumentException();
      }
      return getLong(t) == 1;
    }


    public BitsMapper<TOfMapper> setField(TOfMapper t, /*int64*/ long putValueOrg) {
      BitRange<TOfMapper> bitsMap = bitRanges.get(t);
      if (bitsMap == null) {
        throw new IllegalArgumentException();
      }

      // maskFrom0 holds len low ones; e.g. range [4, 7] gives len 4 and mask 0xF.
      long len = (bitsMap.endBit - bitsMap.startBit + 1);
      long maskFrom0 = 0x0000_0000_0000_0000;
      for (int i = 0; i < len; i++) {
        long eleMask = 0x0000_0000_0000_0001l << i;
        maskFrom0 |= eleMask;
      }


      // Rejects values that do not fit the field instead of truncating them; a negative value
      // fails unless the field is 64 bits wide, and the message shows the bits outside the mask.
      if ((putValueOrg & (~maskFrom0)) != 0) {
        throw new IllegalArgumentException(
                "TOfMapper:" + t
                        + " putValueOrg:" + Long.toHexString(putValueOrg)
                        + " maskFrom0:" + Long.toHexString(maskFrom0)
                        + " (putValueOrg&(~maskFrom0)):" + Long.toHexString(putValueOrg & (~maskFrom0))
        );
      }


      long clearMask = (maskFrom0 << bitsMap.startBit);
      long putValue = (long) (putValueOrg & (maskFrom0));

      // Clears the field's bits and ORs in the shifted value, leaving every other bit; e.g. range
      // [4, 7], word 0xAB, put 0x5 uses clearMask 0xF0 and gives 0x5B.
      value = (value & (~clearMask)) | (putValue << bitsMap.startBit);

      return this;
    }

    public /*int64*/ long getValue() {
      return (long) value;
    }

    public /*int32*/ int getIntValue() {
      // Keeps only the low 32 bits of the word.
      return (int) value;
    }

    public BitsMapper<TOfMapper> copy() {
      // The copy starts from the same word, but later writes to either mapper do not reach the
      // other.
      return new BitsMapper<TOfMapper>(rangeList, bitRanges).setValue(value);
    }

    @Override
    public String toString() {
      StringBuilder sb = new StringBuilder();
      sb.append("BitsMapper:" + SerialCommander.ByteUtils.toHexString(getValue()) + "[");
      // Fields print in the order they were added, each with its inclusive bit range and its
      // current value in hex.
      for (int i = 0; i < rangeList.size(); i++) {
        BitRange<TOfMapper> v = rangeList.get(i);
        sb.append(v.field.name() + "[" + v.startBit + "," + v.endBit + "]:" + SerialCommander.ByteUtils.toHexString(getLong(v.field)));
        sb.append("  ");
      }
      sb.append("]");
      return sb.toString();
    }

    public static final class BitsMapperBuilder<TOfBuilder extends Enum<TOfBuilder>> {
      /**
       * Ranges are collected until build; overlap is not checked, so overlapping fields share bits
       * and setField on one changes the other.
       */
      private final HashMap<TOfBuilder, BitRange<TOfBuilder>> bitRanges = new HashMap<TOfBuilder, BitRange<TOfBuilder>>();
      private final ArrayList<BitRange<TOfBuilder>> rangeList = new ArrayList<BitRange<TOfBuilder>>();

      private BitsMapperBuilder() {
      }

      public BitsMapperBuilder<TOfBuilder> addRange(TOfBuilder t, int includeAbsoluteStart, int includeAbsoluteLatest) {
        BitRange<TOfBuilder> v = new BitRange<TOfBuilder>(t, includeAbsoluteStart, includeAbsoluteLatest);
        // A repeated constant replaces its map entry but is appended to the list again.
        bitRanges.put(t, v);
        rangeList.add(v);

        return this;
      }

      public BitsMapperBuilder<TOfBuilder> addRangeOneBased(TOfBuilder t, int includeAbsoluteStart, int includeAbsoluteLatest) {
        // Converts to zero-based positions, e.g. (1, 8) becomes bits 0..7; a start of 0 becomes -1
        // and is rejected by BitRange.
        BitRange<TOfBuilder> v = new BitRange<TOfBuilder>(t, (includeAbsoluteStart - 1), (includeAbsoluteLatest - 1));
        bitRanges.put(t, v);
        rangeList.add(v);

        return this;
      }

      public BitsMapper<TOfBuilder> build() {
        // The mapper copies these collections, so ranges added after build do not change mappers
        // already built.
        return new BitsMapper<TOfBuilder>(rangeList, bitRanges);
      }
    }

    /**
     * Both ends are zero-based and inclusive, so [3, 3] is a single bit and [0, 63] is the whole
     * word.
     */
    private static final class BitRange<TOfMap extends Enum<TOfMap>> {
      public final TOfMap field;
      public final int startBit;
      public final int endBit;

      public BitRange(TOfMap element, int includeAbsoluteStart, int includeAbsoluteLatest) {
        if (element == null) {
          throw new IllegalArgumentException();
        }
        // Accepts only 0 <= start <= end <= 63, so every field lies inside one long.
        if (includeAbsoluteStart < 0) {
          throw new IllegalArgumentException();
        }
        if (includeAbsoluteStart > includeAbsoluteLatest) {
          throw new IllegalArgumentException();
        }
        if (includeAbsoluteLatest >= 64) {
          throw new IllegalArgumentException();
        }
        field = element;
        startBit = includeAbsoluteStart;
        endBit = includeAbsoluteLatest;
      }
    }
  }
}
