/*
 * Writes and reads primitive values at an offset in a byte array, most significant byte first.
 * When an index lies outside the array, each put prints the stack trace and returns false, and
 * each get returns -1 or -1f, so a failed read looks the same as a stored -1. Float and double go
 * through their raw bit patterns and reuse putInt, getInt, putLong and getLong. RecPacketOper
 * decodes its numeric fields through this class.
 */
package com.lanvofen.commcenter.dataOperator;

/**
 * 高字节 存在小地址 存储格式
 */
public class DataOperator_BigEndian {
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
		// A failed read keeps -1, which equals a stored 0xFF byte.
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
			// For 0x1234, dst[offset] gets 0x12 and dst[offset+1] gets 0x34; the byte cast keeps
			// only the low eight bits of each shift.
			dst[offset + 0] = (byte) (src >> 8);
            dst[offset + 1] = (byte) (src >> 0);         	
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
			 // Masking with 0xff stops sign extension: bytes 0xFF, 0x80 combine to 0xFF80, which
			 // the short cast reads as -128.
			 ret = (short)(((src[offset + 0] & 0xff) << 8) |
					(short) ((src[offset + 1] & 0xff) << 0));
			 
	     } catch (Exception e)
	     {
	         e.printStackTrace();
	         return -1;
	     } 
		 return ret;
	}
	public static boolean putInt(byte[]dst,int offset,int src){
        try {
        	// Bytes are stored lowest index first, so if the array ends partway, the earlier bytes
        	// are already written when false is returned.
        	dst[offset + 0] = (byte)(src>>24);
        	dst[offset + 1] = (byte)(src>>16);
        	dst[offset + 2] = (byte)(src>>8);
        	dst[offset + 3] = (byte)(src>>0);        	
	    } catch (Exception e) {
	        e.printStackTrace();
	        return false;
	    }
	    return true;		
	}
	public static int getInt(byte[] src, int offset) {  
        int ret;  
        try {  
            // Bytes 00 00 01 02 give 258; a leading byte of 0x80 or more makes the result
            // negative.
            ret = ((src[offset + 0] & 0xff) << 24)
            	  | ((src[offset + 1] & 0xff) << 16)
            	  | ((src[offset + 2] & 0xff) << 8)
            	  | ((src[offset + 3] & 0xff) << 0);
        } catch (Exception e) {  
            e.printStackTrace();  
            return -1;  
        }   
        return ret;  
    } 
	
	
	public static boolean putLong(byte[]dst,int offset,long src){
        try {
        	dst[offset + 0] = (byte)(src>>56);
        	dst[offset + 1] = (byte)(src>>48);
        	dst[offset + 2] = (byte)(src>>40);
        	dst[offset + 3] = (byte)(src>>32);
        	
        	dst[offset + 4] = (byte)(src>>24);
        	dst[offset + 5] = (byte)(src>>16);
        	dst[offset + 6] = (byte)(src>>8);
        	dst[offset + 7] = (byte)(src>>0);        	
	    } catch (Exception e) {
	        e.printStackTrace();
	        return false;
	    }
	    return true;		
	}
	public static long getLong(byte[] src, int offset) {  
        long ret;  
        try {  
            // The long mask 0xffL makes each shift happen in 64 bits; with an int mask, shifts of
            // 32 or more would wrap around.
            ret = ((src[offset + 0] & 0xffL) << 56)
            	  | ((src[offset + 1] & 0xffL) << 48)
            	  | ((src[offset + 2] & 0xffL) << 40)
            	  | ((src[offset + 3] & 0xffL) << 32)
            	  
            	  | ((src[offset + 4] & 0xffL) << 24)
            	  | ((src[offset + 5] & 0xffL) << 16)
            	  | ((src[offset + 6] & 0xffL) << 8)
            	  | ((src[offset + 7] & 0xffL) << 0);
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
			// Raw bits store the exact IEEE 754 pattern, which getFloat turns back into the same
			// value.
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
    
    public static boolean putDouble(byte[]datatmp,int offset,double data)   
    { 
		if(datatmp == null) return false;
		
		try
		{
			// The double's 64-bit pattern is laid out by putLong, most significant byte first.
			long t_data = Double.doubleToRawLongBits(data);
			putLong(datatmp, offset, t_data);			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}		
        return true;         	
    }     
    public static double  getDouble(byte[]datatmp,int offset)
    {
        double tmp = -1;
    	if(datatmp == null) return tmp;
    	
    	try
    	{
    		long t_tmp = getLong(datatmp, offset);
    		tmp = Double.longBitsToDouble(t_tmp);
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        	return -1;
        }		
    	return tmp;

    }     	
	
	
}
