package cn.com.galnevan.EnterpriseHall.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import cn.com.galnevan.EnterpriseHall.xmpp.model.ChatMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The message body rules: what goes over the wire, and a body from another client read as text. */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageJsonTest {

    @Test
    public void voiceMessageRoundTripsWithoutLocalState() {
        ChatMessage voice = new ChatMessage();
        voice.setType(ChatMessage.MessageType.VOICE.ordinal());
        voice.setContent("2026.amr");
        voice.setVoiceTime(7);
        voice.setTime(1234L);
        voice.setState(ChatMessage.DeliveryState.DS_FAILED.ordinal());
        voice.setDirection(ChatMessage.Direction.OUT.ordinal());
        String body = ChatMessage.toJson(voice);
        assertFalse(body.contains("state"));
        ChatMessage read = ChatMessage.fromJson(body);
        assertEquals(ChatMessage.MessageType.VOICE.ordinal(), read.getType());
        assertEquals(7, read.getVoiceTime());
        assertEquals(1234L, read.getTime());
        assertEquals(ChatMessage.DeliveryState.DS_SENDING.ordinal(), read.getState());
        assertNull(read.getFileData());
    }

    @Test
    public void plainBodyIsATextMessage() {
        ChatMessage read = ChatMessage.fromJson("hello from another client");
        assertEquals(ChatMessage.MessageType.NORMAL.ordinal(), read.getType());
        assertEquals("hello from another client", read.getContent());
    }
}
