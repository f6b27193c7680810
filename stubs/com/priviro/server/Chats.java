// Stand-in for the Priviro API server: chats between users, their messages (text and photo, read and
// received), the push each new message would send to the other members' devices (to the outbox, with their unread counts), and
// the users' notifications with their unread count. A professional's public profile names the
// professional's own account, with whom a customer chats.
package com.priviro.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers chat, message and notification routes on the server, which read and change its JSON
 * collections in place. Handlers check chat membership or account ownership through helpers that
 * throw 403 errors. They then shape the stored nodes into per-user answers, such as chat and
 * message views with unread counts, and page the lists with paged. Posting a message moves the
 * chat's updated_at, clears deleted_by and, for each device of each other member, passes
 * server.send a push string holding the message and that member's badge counts. Listing
 * notifications stamps read_at only on the notifications of the returned page, and only after the
 * counts are taken, so the answer carries the counts from before that read.
 */
class Chats {

    static void register(final PriviroServer server) {
        server.route("POST", "chats", request -> {
            ObjectNode me = request.user();
            String userId = request.require("user_id", "user");
            ObjectNode other = server.find("users", userId);
            if (userId.equals(me.path("_id").asText())) {
                throw PriviroServer.invalid("user_id", "You cannot chat with yourself.");
            }
            for (JsonNode chat : server.collection("chats")) {
                if (chat.path("user_ids").size() == 2 && has(chat.path("user_ids"), userId) && has(chat.path("user_ids"), me.path("_id").asText())) {
                    return chat(server, (ObjectNode) chat, me);
                }
            }
            ObjectNode chat = server.collection("chats").addObject();
            chat.put("_id", server.newId("chat"));
            chat.putArray("user_ids").add(me.path("_id").asText()).add(other.path("_id").asText());
            chat.put("created_at", PriviroServer.now());
            chat.put("updated_at", PriviroServer.now());
            return chat(server, chat, me);
        });

        server.route("GET", "users/{id}/chats", request -> {
            ObjectNode me = own(request);
            List<ObjectNode> chats = new ArrayList<>();
            for (JsonNode chat : server.collection("chats")) {
                if (has(chat.path("user_ids"), me.path("_id").asText()) && !has(chat.path("deleted_by"), me.path("_id").asText())) {
                    chats.add((ObjectNode) chat);
                }
            }
            chats.sort((a, b) -> b.path("updated_at").asText().compareTo(a.path("updated_at").asText()));
            List<Object> answers = new ArrayList<>();
            for (ObjectNode chat : chats) {
                answers.add(chat(server, chat, me));
            }
            return new PriviroServer.Bare(paged(answers, request));
        });

        server.route("GET", "chats/{id}", request -> chat(server, member(server, request), request.user()));

        // A member deletes the chat from their list; it comes back with the next message
        server.route("DELETE", "chats/{id}", request -> {
            ObjectNode chat = member(server, request);
            String me = request.user().path("_id").asText();
            if (!has(chat.path("deleted_by"), me)) {
                chat.withArray("deleted_by").add(me);
            }
            return "The chat is deleted.";
        });

        // A member is typing: kept on the chat with the time (no push: the other members' devices would show nothing of it)
        server.route("POST", "chats/{id}/typing", request -> {
            ObjectNode chat = member(server, request);
            chat.with("typing").put(request.user().path("_id").asText(), PriviroServer.now());
            return "Typing.";
        });

        server.route("GET", "chats/{id}/messages", request -> {
            ObjectNode chat = member(server, request);
            List<Object> answers = new ArrayList<>();
            for (ObjectNode message : messages(server, chat)) {
                answers.add(message(server, message, request.user()));
            }
            return new PriviroServer.Bare(paged(answers, request));
        });

        server.route("POST", "chats/{id}/messages", request -> {
            ObjectNode chat = member(server, request);
            ObjectNode me = request.user();
            String text = request.get("message") == null ? "" : request.get("message").trim();
            boolean photo = request.get("file") != null && !request.get("file").isEmpty();
            if (text.isEmpty() && !photo) {
                throw PriviroServer.invalid("message", "The message field is required.");
            }
            ObjectNode message = server.collection("messages").addObject();
            message.put("_id", server.newId("message"));
            message.set("chat_id", chat.get("_id"));
            message.set("sender_user_id", me.get("_id"));
            message.put("message", text.isEmpty() ? null : text);
            message.put("image", photo ? "/images/chats/" + message.path("_id").asText() + ".jpg" : null);
            message.put("key", request.get("key"));
            message.put("created_at", PriviroServer.now());
            message.putArray("read_by").add(me.path("_id").asText());
            message.putArray("received_by").add(me.path("_id").asText());
            chat.put("updated_at", message.path("created_at").asText());
            chat.remove("deleted_by");
            // The other members' devices are pushed the message
            for (JsonNode userId : chat.path("user_ids")) {
                if (userId.asText().equals(me.path("_id").asText())) {
                    continue;
                }
                ObjectNode push = PriviroServer.JSON.createObjectNode();
                ObjectNode pushed = message(server, message, server.find("users", userId.asText()));
                pushed.put("sender_user_id", me.path("_id").asText());
                pushed.set("first_name", me.get("first_name"));
                pushed.set("sender_image", me.get("image"));
                push.put("_chat_message", pushed.toString());
                push.put("badge", counts(server, server.find("users", userId.asText())).toString());
                for (JsonNode device : server.collection("devices")) {
                    if (userId.asText().equals(device.path("user_id").asText())) {
                        server.send("push to device " + device.path("_id").asText() + ": " + push);
                    }
                }
            }
            return message(server, message, me);
        });

        server.route("POST", "messages/{id}/read", request -> mark(server, request, "read_by"));

        server.route("POST", "messages/{id}/received", request -> mark(server, request, "received_by"));

        // The sender deletes a message (the app's POST names the method in "_method")
        server.route("DELETE", "messages/{id}/options", request -> {
            ObjectNode message = server.find("messages", request.get("id"));
            if (!message.path("sender_user_id").equals(request.user().path("_id"))) {
                throw new PriviroServer.ApiError(403, "forbidden", "You can only delete your own messages.");
            }
            Feed.remove(server.collection("messages"), message);
            return "The message is deleted.";
        });

        server.route("GET", "users/{id}/notifications", request -> {
            ObjectNode me = own(request);
            List<ObjectNode> notifications = new ArrayList<>();
            for (JsonNode notification : server.collection("notifications")) {
                if (me.path("_id").asText().equals(notification.path("user_id").asText())) {
                    notifications.add((ObjectNode) notification);
                }
            }
            // The counts before this page is read
            ObjectNode counts = counts(server, me);
            notifications.sort((a, b) -> b.path("created_at").asText().compareTo(a.path("created_at").asText()));
            // Page 0 asks for the counts only; the notifications of a page are read once listed
            List<Object> answers = new ArrayList<>();
            for (ObjectNode notification : notifications) {
                answers.add(notification.deepCopy());
            }
            ObjectNode answer = Integer.parseInt(request.params.getOrDefault("page", "1")) < 1
                    ? paged(new ArrayList<>(), request) : paged(answers, request);
            for (JsonNode listed : answer.path("data")) {
                for (ObjectNode notification : notifications) {
                    if (notification.path("_id").equals(listed.path("_id")) && !notification.hasNonNull("read_at")) {
                        notification.put("read_at", PriviroServer.now());
                    }
                }
            }
            answer.setAll(counts);
            return new PriviroServer.Bare(answer);
        });
    }

    /** The user's unread notifications and chats, as the notifications' answer and a push's badge give them. */
    private static ObjectNode counts(PriviroServer server, ObjectNode me) {
        int unread = 0;
        for (JsonNode notification : server.collection("notifications")) {
            if (me.path("_id").asText().equals(notification.path("user_id").asText()) && !notification.hasNonNull("read_at")) {
                unread++;
            }
        }
        int unreadChats = 0;
        for (JsonNode chat : server.collection("chats")) {
            if (has(chat.path("user_ids"), me.path("_id").asText()) && unread(server, (ObjectNode) chat, me) > 0) {
                unreadChats++;
            }
        }
        ObjectNode counts = PriviroServer.JSON.createObjectNode();
        counts.put("new_notification_count", unread);
        counts.put("unread_notification_count", unread);
        counts.put("unread_chat_count", unreadChats);
        return counts;
    }

    /** The user of the path, who must be the signed-in user. */
    private static ObjectNode own(PriviroServer.Request request) {
        ObjectNode user = request.user();
        if (!user.path("_id").asText().equals(request.get("id"))) {
            throw new PriviroServer.ApiError(403, "forbidden", "You can only see your own account.");
        }
        return user;
    }

    /** The chat of the path, of which the signed-in user must be a member. */
    static ObjectNode member(PriviroServer server, PriviroServer.Request request) {
        ObjectNode chat = server.find("chats", request.get("id"));
        if (!has(chat.path("user_ids"), request.user().path("_id").asText())) {
            throw new PriviroServer.ApiError(403, "forbidden", "You are not in this chat.");
        }
        return chat;
    }

    /** Marks the message, and the chat's messages before it, as read (or received) by the signed-in user. */
    private static Object mark(PriviroServer server, PriviroServer.Request request, String field) {
        ObjectNode message = server.find("messages", request.get("id"));
        request.params.put("id", message.path("chat_id").asText());
        ObjectNode chat = member(server, request);
        String me = request.user().path("_id").asText();
        for (ObjectNode earlier : messages(server, chat)) {
            if (!has(earlier.path(field), me)) {
                ((ArrayNode) earlier.get(field)).add(me);
            }
            if (earlier == message) {
                break;
            }
        }
        return "Marked.";
    }

    private static List<ObjectNode> messages(PriviroServer server, ObjectNode chat) {
        List<ObjectNode> messages = new ArrayList<>();
        for (JsonNode message : server.collection("messages")) {
            if (chat.path("_id").equals(message.path("chat_id"))) {
                messages.add((ObjectNode) message);
            }
        }
        return messages;
    }

    private static int unread(PriviroServer server, ObjectNode chat, ObjectNode user) {
        int unread = 0;
        for (ObjectNode message : messages(server, chat)) {
            unread += has(message.path("read_by"), user.path("_id").asText()) ? 0 : 1;
        }
        return unread;
    }

    /** A chat as the user sees it: named after the other member. */
    private static ObjectNode chat(PriviroServer server, ObjectNode chat, ObjectNode user) {
        ObjectNode answer = PriviroServer.JSON.createObjectNode();
        answer.set("_id", chat.get("_id"));
        answer.set("chat_id", chat.get("_id"));
        ArrayNode users = answer.putArray("users");
        for (JsonNode userId : chat.path("user_ids")) {
            ObjectNode member = server.find("users", userId.asText());
            users.add(member(member));
            if (!member.equals(user)) {
                answer.set("name", member.get("first_name"));
                answer.set("image", member.get("image"));
            }
        }
        answer.put("users_count", users.size());
        List<ObjectNode> messages = messages(server, chat);
        answer.put("total_count", messages.size());
        answer.put("unread_count", unread(server, chat, user));
        if (!messages.isEmpty()) {
            ObjectNode last = message(server, messages.get(messages.size() - 1), user);
            answer.set("last_message", last);
            answer.set("description", last.get("message"));
        }
        answer.put("can_chat", true);
        answer.set("created_at", chat.get("created_at"));
        answer.set("updated_at", chat.get("updated_at"));
        return answer;
    }

    /** A message as the user sees it. */
    private static ObjectNode message(PriviroServer server, ObjectNode message, ObjectNode user) {
        ObjectNode answer = PriviroServer.JSON.createObjectNode();
        answer.set("_id", message.get("_id"));
        answer.set("chat_id", message.get("chat_id"));
        answer.set("owner_user_id", user.get("_id"));
        answer.set("user", member(server.find("users", message.path("sender_user_id").asText())));
        answer.set("key", message.get("key"));
        answer.set("message", message.get("message"));
        answer.set("image", message.get("image"));
        ObjectNode chat = server.find("chats", message.path("chat_id").asText());
        answer.put("unread_count", chat.path("user_ids").size() - message.path("read_by").size());
        answer.put("received", message.path("received_by").size() == chat.path("user_ids").size());
        answer.set("created_at", message.get("created_at"));
        answer.set("updated_at", message.get("created_at"));
        return answer;
    }

    /** A chat member as other members see them. */
    static ObjectNode member(JsonNode user) {
        ObjectNode member = PriviroServer.JSON.createObjectNode();
        for (String field : new String[]{"_id", "first_name", "last_name", "image", "professional_id"}) {
            if (user.has(field)) {
                member.set(field, user.get(field));
            }
        }
        return member;
    }

    private static boolean has(JsonNode ids, String id) {
        for (JsonNode each : ids) {
            if (each.asText().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /** The page asked for ("page" from 1, "results" a page, 20 by default), with the number of the last page. */
    private static ObjectNode paged(List<Object> items, PriviroServer.Request request) {
        int size = Integer.parseInt(request.params.getOrDefault("results", "20"));
        int page = Math.max(1, Integer.parseInt(request.params.getOrDefault("page", "1")));
        ObjectNode answer = PriviroServer.JSON.createObjectNode();
        ArrayNode data = answer.putArray("data");
        for (int i = (page - 1) * size; i < Math.min(items.size(), page * size); i++) {
            data.add(PriviroServer.JSON.valueToTree(items.get(i)));
        }
        answer.put("current_page", page);
        answer.put("last_page", (items.size() + size - 1) / size);
        answer.put("total_count", items.size());
        return answer;
    }
}
