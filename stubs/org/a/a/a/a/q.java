// Stand-in for Paho MQTT's message class (org.eclipse.paho.client.mqttv3.MqttMessage) under the
// obfuscated name the code uses; every method hands on to the served Paho class.
package org.a.a.a.a;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public class q extends MqttMessage {

    public q() {
        super();
    }

    public q(byte[] payload) {
        super(payload);
    }

    /** setQos */
    public void ck(int qos) {
        setQos(qos);
    }

    /** getQos */
    public int sg() {
        return getQos();
    }

    /** setRetained */
    public void az(boolean retained) {
        setRetained(retained);
    }

    /** isRetained */
    public boolean sf() {
        return isRetained();
    }

    /** setDuplicate */
    public void S(boolean duplicate) {
        setDuplicate(duplicate);
    }

    /** isDuplicate */
    public boolean si() {
        return isDuplicate();
    }
}
