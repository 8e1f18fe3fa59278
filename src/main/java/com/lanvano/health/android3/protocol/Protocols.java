/*
 * Maps each model code number (100 to 109) to the 16-bit data code sent in protocol packets
 * (0x0001 to 0x000A), for use by subclasses of the base Protocol. Constructing only passes the
 * context to Protocol.
 */
package com.lanvano.health.android3.protocol;

import android.content.Context;

import com.lanvofen.commcenter.protocol.Protocol;

public abstract class Protocols extends Protocol {
	
	protected enum ModelCode{
		Step((short)0x0001,100),
		HeartRate((short)0x0002,101),
		Sleep((short)0x0003,102),
		Sports((short)0x0004,103),
		SportsHeart((short)0x0005,104),
		BloodOxygen((short)0x0006,105),
		BloodPressure((short)0x0007,106),
		Location((short)0x0008,107),
		SPORTS_RESULT((short)0x0009,108),
		SPORTS_PEISPEED((short)0x000A,109);
		
		private Short protocolsCode;
		private Integer canCode;
		
		private ModelCode(Short protocolsCode,Integer canCode){
			this.protocolsCode=protocolsCode;
			this.canCode=canCode;
		}
		
		public Short getProtocolsCode(){
			return this.protocolsCode;
		}
		
		public Integer getCanCode(){
			return this.canCode;
		}
		
		/**
		 * Linear search over all constants; returns -1 when no constant matches, e.g. 103 gives
		 * 0x0004, 99 gives -1, and null matches nothing.
		 */
		public static Short getInstance(Integer canCode){
			Short code=-1;
			ModelCode[] codeMode = ModelCode.values();
			
			for(ModelCode e:codeMode){
				if(e.getCanCode().equals(canCode)){
					code = e.getProtocolsCode();
					break;
				}
			}
			return code;
		}
	}
	
	public Protocols(Context context) {
		super(context);
	}

}
