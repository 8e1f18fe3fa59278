package com.s1.commons.codec;

import org.apache.commons.codec.EncoderException;

/**
 * <p>
 * Encodes an object.
 * </p>
 */
public interface Encoder {

  /**
   * Encodes an object
   * 
   * @param source
   *          the object to encode
   * @return the encoded object
   * @throws EncoderException
   *           if the encode fails
   */
  public Object encode(Object source) throws EncoderException;

}
