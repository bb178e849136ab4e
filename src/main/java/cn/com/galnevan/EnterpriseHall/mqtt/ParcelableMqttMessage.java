package cn.com.galnevan.EnterpriseHall.mqtt;

import android.os.Parcel;
import android.os.Parcelable;

import org.a.a.a.a.q;

public class ParcelableMqttMessage extends q implements Parcelable {

	String topic = null;

	public static final Parcelable.Creator<ParcelableMqttMessage> CREATOR = new Parcelable.Creator<ParcelableMqttMessage>() {
		
		@Override
		public ParcelableMqttMessage createFromParcel(Parcel in) {
			return new ParcelableMqttMessage(in);
		}

		@Override
		public ParcelableMqttMessage[] newArray(int size) {
			return new ParcelableMqttMessage[size];
		}
	};

	ParcelableMqttMessage(Parcel in) {
		
		super(in.createByteArray());
		ck(in.readInt());
		boolean[] booleans = in.createBooleanArray();
		az(booleans[0]);
		S(booleans[1]);
		topic = in.readString();
	}

	ParcelableMqttMessage(q message) {
		
		super(message.getPayload());
		ck(message.sg());
		az(message.sf());
		S(message.si());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		dest.writeByteArray(getPayload());
		dest.writeInt(sg());
		dest.writeBooleanArray(new boolean[] { sf(), si() });
		dest.writeString(topic);
	}
}
