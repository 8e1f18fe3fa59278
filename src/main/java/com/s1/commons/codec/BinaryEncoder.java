package com.s1.commons.codec;

import org.apache.commons.codec.EncoderException;

/**
 * <p>
 * Binary encoder interface.
 * </p>
 */
public interface BinaryEncoder extends Encoder {

  /**
   * Encodes an array of bytes
   * 
   * @param source
   *          the bytes to encode
   * @return the encoded bytes
   * @throws EncoderException
   *           if the encode fails
   */
  public byte[] encode(byte[] source) throws EncoderException;

}
