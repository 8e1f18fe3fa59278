/*
 * Writes and reads primitive values at an offset in a byte array, least significant byte first. It
 * mirrors DataOperator_BigEndian method for method, except that it has no double methods. When an
 * index is out of range, puts print the stack trace and return false, and gets return -1 or -1f.
 * Floats are stored as their raw IEEE 754 bits through putInt and read back through getInt.
 */
package com.lanvofen.commcenter.dataOperator;

/**
 * 低字节 存在小地址 存储格式
 */
public class DataOperator_LittleEndian {
	public static final long ERROR = -1;
	
	/**
	 * 放置一个字节 
	 */
	public static boolean putByte(byte[]dst,int offset,byte src){
		try
		{
			dst[offset]   = src;
		} catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}               	
		return true;
	}
	
	/**
	 * 获取一个字节
	 */
	public static byte getByte(byte[]src,int offset){
		byte ret = -1;
		try {
			ret = src[offset];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public static boolean putShort(byte[]dst,int offset,short src){
		try
        {
			// For 0x1234, dst[offset] gets 0x34 and dst[offset+1] gets 0x12, the reverse of the
			// big-endian layout.
			dst[offset + 1] = (byte) (src >> 8);
            dst[offset + 0] = (byte) (src >> 0);         	
        } catch (Exception e)
        {
        	e.printStackTrace();
            return false;
        }
        
	    return true;		
	}
	
	public static short getShort(byte[]src,int offset){
		 short ret= -1;
		 try
	     {
			 // The byte at offset+1 is the high half: bytes 0x80, 0xFF read as 0xFF80, which is
			 // -128.
			 ret = (short)(((src[offset + 1] & 0xff) << 8) |
					(short) ((src[offset + 0] & 0xff) << 0));
			 
	     } catch (Exception e)
	     {
	         e.printStackTrace();
	         return -1;
	     } 
		 return ret;
	}
	public static boolean putInt(byte[]dst,int offset,int src){
        try {
        	// The highest index is written first, so for a non-negative offset, an array too short
        	// at the end fails before any byte is stored.
        	dst[offset + 3] = (byte)(src>>24);
        	dst[offset + 2] = (byte)(src>>16);
        	dst[offset + 1] = (byte)(src>>8);
        	dst[offset + 0] = (byte)(src>>0);        	
	    } catch (Exception e) {
	        e.printStackTrace();
	        return false;
	    }
	    return true;		
	}
	public static int getInt(byte[] src, int offset) {  
        int ret;  
        try {  
            // Bytes 02 01 00 00 give 258; here the last byte holds the sign.
            ret = ((src[offset + 3] & 0xff) << 24)
            	  | ((src[offset + 2] & 0xff) << 16)
            	  | ((src[offset + 1] & 0xff) << 8)
            	  | ((src[offset + 0] & 0xff) << 0);
        } catch (Exception e) {  
            e.printStackTrace();  
            return -1;  
        }   
        return ret;  
    } 
	
	
	public static boolean putLong(byte[]dst,int offset,long src){
        try {
        	dst[offset + 7] = (byte)(src>>56);
        	dst[offset + 6] = (byte)(src>>48);
        	dst[offset + 5] = (byte)(src>>40);
        	dst[offset + 4] = (byte)(src>>32);
        	
        	dst[offset + 3] = (byte)(src>>24);
        	dst[offset + 2] = (byte)(src>>16);
        	dst[offset + 1] = (byte)(src>>8);
        	dst[offset + 0] = (byte)(src>>0);        	
	    } catch (Exception e) {
	        e.printStackTrace();
	        return false;
	    }
	    return true;		
	}
	public static long getLong(byte[] src, int offset) {  
        long ret;  
        try {  
            // Masks use 0xffL so shifts of 32 and above act on a long instead of wrapping as int
            // shifts do.
            ret = ((src[offset + 7] & 0xffL) << 56)
            	  | ((src[offset + 6] & 0xffL) << 48)
            	  | ((src[offset + 5] & 0xffL) << 40)
            	  | ((src[offset + 4] & 0xffL) << 32)
            	  
            	  | ((src[offset + 3] & 0xffL) << 24)
            	  | ((src[offset + 2] & 0xffL) << 16)
            	  | ((src[offset + 1] & 0xffL) << 8)
            	  | ((src[offset + 0] & 0xffL) << 0);
        } catch (Exception e) {  
            e.printStackTrace();  
            return -1;  
        }   
        return ret;  
    } 
	
	
	
	public static boolean putFloat(byte[]datatmp,int offset,float data)   
    { 
		if(datatmp == null) return false;
		
		try
		{
			// The float's raw bit pattern is stored as a little-endian int.
			int t_data = Float.floatToRawIntBits(data);
			putInt(datatmp, offset, t_data);			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}		
        return true;         	
    } 	
    public static float  getFloat(byte[]datatmp,int offset)
    {
    	float tmp = -1f;
    	if(datatmp == null) return tmp;
    	
    	try
    	{
    		int t_tmp = getInt(datatmp, offset);
    		tmp = Float.intBitsToFloat(t_tmp);
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        	return -1f;
        }		
    	return tmp;
    }
	
}
