package com.s1.commons.codec;

import org.apache.commons.codec.DecoderException;

/**
 * <p>
 * Decodes an object.
 * </p>
 */
public interface Decoder {
  
  /**
   * Decodes an object
   * 
   * @param source
   *          the object to decode
   * @return the decoded object
   * @throws DecoderException
   *           if the decode fails
   */
  public Object decode(Object source) throws DecoderException;
}
