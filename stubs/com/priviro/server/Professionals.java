// Stand-in for the Priviro API server: a professional's clients (with what their bookings add up to; the shop adds
// and edits them), the hours the professional blocks for themselves and the announcements to professionals, from
// professionals.json, the accounts and the bookings.
package com.priviro.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

class Professionals {

    static void register(final PriviroServer server) {
        server.route("GET", "clients", request -> {
            ObjectNode user = request.user();
            own(user, request.get("professional_id"));
            List<ObjectNode> clients = Feed.select(server, "clients", c -> c.path("professional_id").asText().equals(request.get("professional_id"))
                    && Feed.mentions(request.get("q"), c.path("first_name"), c.path("last_name"), c.path("primary_email"), c.path("primary_phone")));
            Feed.sort(clients, "first_name", "asc", null);
            List<ObjectNode> answer = new ArrayList<>();
            for (ObjectNode client : Feed.page(clients, request, "results")) {
                answer.add(view(server, client));
            }
            return answer;
        });

        server.route("GET", "clients/{id}", request -> view(server, client(server, request.user(), request.get("id"))));

        // The shop adds a client of its own, or edits one: a client needs a first name
        server.route("POST", "clients", request -> {
            own(request.user(), request.get("professional_id"));
            ObjectNode client = edit(PriviroServer.JSON.createObjectNode().put("_id", server.newId("client")), request);
            client.put("professional_id", request.get("professional_id"));
            client.put("created_at", PriviroServer.now());
            server.collection("clients").add(client);
            return view(server, client);
        });

        server.route("PUT", "clients/{id}", request -> view(server, edit(client(server, request.user(), request.get("id")), request)));

        server.route("GET", "professionals/{id}/blocked-hours", request -> {
            own(request.user(), request.get("id"));
            List<ObjectNode> hours = Feed.select(server, "blocked_hours", h -> h.path("professional_id").asText().equals(request.get("id")));
            Feed.sort(hours, "start", "asc", null);
            return Feed.page(hours, request, "results");
        });

        // She blocks days, or hours of them, for herself: her free times then leave them out
        server.route("POST", "professionals/{id}/blocked-hours", request -> {
            ObjectNode user = request.user();
            own(user, request.get("id"));
            LocalDate startDate = date(request.require("start_date", "start date")), endDate = date(request.require("end_date", "end date"));
            boolean allDay = Feed.empty(request.get("start_time")) && Feed.empty(request.get("end_time"));
            LocalDateTime start = startDate.atTime(allDay ? LocalTime.MIN : clock(request.require("start_time", "start time")));
            LocalDateTime end = allDay ? endDate.plusDays(1).atStartOfDay() : endDate.atTime(clock(request.require("end_time", "end time")));
            if (!end.isAfter(start)) {
                throw PriviroServer.invalid("end_date", "The end must be after the start.");
            }
            ObjectNode hours = server.collection("blocked_hours").addObject();
            hours.put("_id", server.newId("blocked"));
            hours.put("professional_id", request.get("id"));
            hours.set("owner_user_id", user.get("_id"));
            hours.put("start", start.format(Bookings.TIME));
            hours.put("end", end.format(Bookings.TIME));
            for (String field : new String[]{"start_date", "end_date", "start_time", "end_time", "notes"}) {
                hours.put(field, request.get(field));
            }
            return hours;
        });

        // The newest announcement to professionals that is on now
        server.route("GET", "announcements/latest", request -> {
            request.user();
            List<ObjectNode> announcements = Feed.select(server, "announcements", Feed::current);
            Feed.sort(announcements, "start_at", "desc", null);
            return announcements.isEmpty() ? null : announcements.get(0);
        });
    }

    private static LocalDate date(String text) {
        try {
            return LocalDate.parse(text);
        } catch (DateTimeParseException e) {
            throw PriviroServer.invalid("start_date", "The date is not valid.");
        }
    }

    private static LocalTime clock(String text) {
        try {
            return LocalTime.parse(text);
        } catch (DateTimeParseException e) {
            throw PriviroServer.invalid("start_time", "The time is not valid.");
        }
    }

    /** The client of the signed-in professional's shop. */
    static ObjectNode client(PriviroServer server, ObjectNode user, String id) {
        ObjectNode client = server.find("clients", id);
        own(user, client.path("professional_id").asText());
        return client;
    }

    private static ObjectNode edit(ObjectNode client, PriviroServer.Request request) {
        client.put("first_name", request.require("first_name", "first name"));
        for (String field : new String[]{"last_name", "primary_phone", "primary_email", "notes"}) {
            client.put(field, Feed.empty(request.get(field)) ? "" : request.get(field).trim());
        }
        return client;
    }

    /** Whether the booking is the client's: the shop made it for them, or their account did. */
    static boolean bookedFor(ObjectNode client, JsonNode booking) {
        return booking.path("customer_id").equals(client.path("_id"))
                || client.hasNonNull("user_id") && booking.path("customer_user_id").equals(client.path("user_id"));
    }

    private static void own(ObjectNode user, String professionalId) {
        if (Feed.empty(professionalId) || !professionalId.equals(user.path("professional_id").asText())) {
            throw new PriviroServer.ApiError(403, "forbidden", "You can only see your own clients.");
        }
    }

    /** A client with their phone and email by kind, and their bookings with the shop: how many were paid, for how much, the last. */
    private static ObjectNode view(PriviroServer server, ObjectNode client) {
        ObjectNode answer = client.deepCopy();
        answer.putArray("phones").addObject().set("Main", client.get("primary_phone"));
        answer.putArray("emails").addObject().set("Main", client.get("primary_email"));
        int count = 0;
        double gmv = 0;
        String last = null;
        for (JsonNode booking : Feed.select(server, "bookings", b -> b.path("professional_id").equals(client.path("professional_id"))
                && bookedFor(client, b) && b.path("action").asInt() == Bookings.CHECKED_OUT)) {
            count++;
            gmv += booking.path("price_final").asDouble();
            last = last == null || booking.path("start").asText().compareTo(last) > 0 ? booking.path("start").asText() : last;
        }
        answer.put("booking_count", count);
        answer.put("gmv_count", gmv);
        answer.put("last_booking_stats", last);
        return answer;
    }
}
