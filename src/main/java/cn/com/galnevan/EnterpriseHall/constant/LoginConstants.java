package cn.com.galnevan.EnterpriseHall.constant;

/**
 * Values of the login screen: the registration states of this device, as the back end reports them,
 * and the kinds of key a login used.
 */
public class LoginConstants {

    public enum DeviceStatus {
        /** The device was removed (unbound): log in with domain account and password. */
        IS_DEVICE_DELETED(0),
        /** Registered and bound to a user: password only. */
        IS_DEVICE_REGISTER(1),
        /** Registered, no user bound yet: domain account and password. */
        IS_REGISTER_NO_BIND_USER(2),
        /** Registered, a user binding is being approved. */
        IS_REGISTER_BINDING_USER(3),
        /** Registered, the registration check failed. */
        IS_REGISTER_CHECK_FAILURE(4),
        /** Not activated or locked: unlock by phone. */
        IS_DEVICE_NOT_USED(5);

        private final int value;

        DeviceStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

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
