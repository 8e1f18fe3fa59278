package com.s1.commons.codec;

import org.apache.commons.codec.DecoderException;

/**
 * <p>
 * Binary decoder interface.
 * </p>
 */
public interface BinaryDecoder extends Decoder {

  /**
   * Decodes an array of bytes
   * 
   * @param source
   *          the bytes to decode
   * @return the decoded bytes
   * @throws DecoderException
   *           if the decode fails
   */
  public byte[] decode(byte[] source) throws DecoderException;

}
