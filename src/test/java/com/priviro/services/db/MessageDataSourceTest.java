/*
 * Each test gets a data source over the Robolectric application, opened before and closed after.
 * The tests write chats and messages, then read them back through the same source: one message
 * list per chat in time order, unread counts and read marks, deletion, and the ordered, filtered
 * chat list. The expected counts assume each test starts with no stored chats.
 */
package com.priviro.services.db;

import com.priviro.services.model.VMessage;
import com.priviro.services.model.VMessageChat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MessageDataSourceTest {

    private MessageDataSource source;

    @Before
    public void open() {
        source = new MessageDataSource(RuntimeEnvironment.getApplication());
        source.open();
    }

    @After
    public void close() {
        source.close();
    }

    /**
     * Builds a received message for a chat; the time is in epoch milliseconds, and each message
     * carries its own unread count.
     */
    private static VMessage message(String id, String chatId, String accountId, String text, long time, int unread) {
        VMessage message = new VMessage();
        message.messageId = id;
        message.chatId = chatId;
        message.accountId = accountId;
        message.message = text;
        message.receivedAt = new Date(time);
        message.messageStatus = VMessage.TYPE_RECEIVED;
        message.unreadCount = unread;
        return message;
    }

    @Test
    public void storesMessagesAndReadsThemBackInTimeOrder() {
        source.createChat("c1", "a1", false, "Salon", "Hair cut", "img", new Date(1000), 1);
        // m2 is inserted before m1, so getting m1 first proves the order comes from receivedAt
        // (1000 before 2000), not from insertion order.
        source.createMessage(message("m2", "c1", "pro", "See you at 3", 2000, 1));
        source.createMessage(message("m1", "c1", "me", "Hello", 1000, 0));
        // A message in chat c2 must not appear in c1's list, which is why the list holds 2.
        source.createMessage(message("x1", "c2", "me", "Other chat", 1500, 0));

        List<VMessage> messages = source.getChatMessages("c1");
        assertEquals(2, messages.size());
        assertEquals("m1", messages.get(0).messageId);
        assertEquals("Hello", messages.get(0).message);
        assertEquals(1000, messages.get(0).receivedAt.getTime());
        assertEquals("See you at 3", messages.get(1).message);
        assertEquals("m2", source.getLastChatMessages("c1").messageId);
        assertEquals("Salon", source.getChatById("c1").title);
    }

    @Test
    public void unreadMessagesFromOthersAreReadUntilMarked() {
        source.createChat("c1", "a1", false, "Salon", "Hair cut", "img", new Date(1000), 2);
        source.createMessage(message("m1", "c1", "me", "Hello", 1000, 1));
        source.createMessage(message("m2", "c1", "pro", "Hi", 2000, 1));

        // m2, at 2000, is the latest message from an account other than "me" while it is still
        // unmarked.
        assertEquals("m2", source.getLastRead("c1", "me").messageId);
        // Both the chat's count (2) and the two messages' unread counts (1 + 1) give 2 here.
        assertEquals(2, source.getUnRead("c1"));
        source.setChatRead("c1");
        assertEquals(0, source.getUnRead("c1"));
        source.setLastMyRead("c1", "m2", "me");
        // Once m2 is marked as read by "me", no unread message from others is left.
        assertNull(source.getLastRead("c1", "me"));

        // Deleting the chat also leaves none of its messages behind.
        source.deleteChat("c1");
        assertNull(source.getChatById("c1"));
        assertTrue(source.getChatMessages("c1").isEmpty());
    }

    @Test
    public void chatListPutsTheHappinessTeamFirstThenTheNewest() {
        source.createChat("1", "a1", false, "Old salon", "", "", new Date(1000), 0);
        // HappinessTeam has the oldest date (500) yet must come first; the other two follow newest
        // first, 3000 before 1000.
        source.createChat("2", "a2", false, "HappinessTeam", "", "", new Date(500), 0);
        source.createChat("3", "a3", false, "New salon", "", "", new Date(3000), 0);

        List<VMessageChat> chats = source.getChat(10, null, 0);
        assertEquals("HappinessTeam", chats.get(0).title);
        assertEquals("New salon", chats.get(1).title);
        assertEquals("Old salon", chats.get(2).title);
        // The text "Old" matches only the "Old salon" title.
        assertEquals(1, source.getChat(10, "Old", 0).size());
        assertEquals(1, source.getChat(1, null, 2).size());
    }
}
