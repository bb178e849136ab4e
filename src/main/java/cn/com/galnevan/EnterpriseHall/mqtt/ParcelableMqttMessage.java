package cn.com.galnevan.EnterpriseHall.mqtt;

import android.os.Parcel;
import android.os.Parcelable;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public class ParcelableMqttMessage extends MqttMessage implements Parcelable {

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
		setQos(in.readInt());
		boolean[] booleans = in.createBooleanArray();
		setRetained(booleans[0]);
		setDuplicate(booleans[1]);
		topic = in.readString();
	}

	ParcelableMqttMessage(MqttMessage message) {
		
		super(message.getPayload());
		setQos(message.getQos());
		setRetained(message.isRetained());
		setDuplicate(message.isDuplicate());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		dest.writeByteArray(getPayload());
		dest.writeInt(getQos());
		dest.writeBooleanArray(new boolean[] { isRetained(), isDuplicate() });
		dest.writeString(topic);
	}
}
