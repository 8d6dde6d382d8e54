/*
 * Declares a byte codec: both directions write to an OutputStream and return an int, and decode
 * also accepts a String.
 */
package com.torsadex.scwsl.common.encoders;

import java.io.IOException;
import java.io.OutputStream;

public interface Encoder 
{
  int encode(byte[] data, int off, int length, OutputStream out)
    throws IOException;

  int decode(byte[] data, int off, int length, OutputStream out)
    throws IOException;

  int decode(String data, OutputStream out)
    throws IOException;
}
