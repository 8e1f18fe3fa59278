/*
 * Deprecated message record (type, content, time) that Android Parcel serialization can pass
 * between components. writeToParcel and CREATOR must keep the same field order.
 */
package com.lanvofen.commcenter.entity;

import android.os.Parcel;
import android.os.Parcelable;

@Deprecated
public class MsgInfo implements Parcelable {

	public int type;
	public String content;
	public String time;
	
	public MsgInfo() {
		
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeString(content);
		dest.writeString(time);
	}
	
	public static final Parcelable.Creator<MsgInfo> CREATOR = new Creator<MsgInfo>() {  
		  
        @Override  
        public MsgInfo createFromParcel(Parcel source) {  
            MsgInfo msgInfo = new MsgInfo(); 
            // Reads the int first, then content, then time, exactly as writeToParcel wrote them.
            // Reordering either side would shift the values into the wrong fields.
            msgInfo.type = source.readInt();
            msgInfo.content = source.readString();
            msgInfo.time = source.readString();
              
            return msgInfo;  
        }  

        @Override  
        public MsgInfo[] newArray(int size) {  
            return new MsgInfo[size];  
        }  
    }; 
}
