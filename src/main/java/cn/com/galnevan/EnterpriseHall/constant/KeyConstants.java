package cn.com.galnevan.EnterpriseHall.constant;

/**
 * Kinds of security key, as stored in the "KeyType" preference.
 */
public class KeyConstants {

	public enum KeyType {
		NONE("NONE"), TF("TF"), BLUETOOTH("BLUETOOTH");

		private final String value;

		KeyType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}
}
