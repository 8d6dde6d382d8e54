/*
 * Declares a block codec that converts between byte arrays at given offsets and reports its
 * encoded and decoded block sizes.
 */
package com.torsadex.scwsl.common.encoders;

public interface Translator
{
  int getEncodedBlockSize();

  int encode(byte[] in, int inOff, int length, byte[] out, int outOff);

  int getDecodedBlockSize();

  int decode(byte[] in, int inOff, int length, byte[] out, int outOff);
}
