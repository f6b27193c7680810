// Stand-in for the Priviro API server: a customer registering as a professional (a shop of their own), the
// pages they agree to, and the professional's settings: profile, services, photos, working hours (those that
// Bookings' free times follow), bank details, payouts, replies to reviews and the NRIC and ACRA number that
// register the shop. Instagram can't be reached.
package com.priviro.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

class ProSettings {

    /** The profile fields a professional sets as they are. */
    private static final String[] PROFILE_FIELDS = {"username", "brand_name", "email", "website", "faqs", "work_experience", "education",
            "accolades", "description", "facebook", "instagram", "twitter", "service_rules", "phone_no"};
    /** The service fields a professional sets as they are. */
    private static final String[] SERVICE_FIELDS = {"category_level_1_id", "category_level_2_id", "category_level_3_id", "description",
            "buffer_time_post", "lead_time_booking", "lead_time_booking_display", "lead_time_booking_unit"};
    /** The days that "weekdays" (8) and "weekends" (9) stand for; Monday is 1, Sunday 7. */
    private static final int[][] DAYS = {{}, {1}, {2}, {3}, {4}, {5}, {6}, {7}, {1, 2, 3, 4, 5}, {6, 7}};

    static void register(final PriviroServer server) {
        server.route("GET", "pages/{slug}", request -> Feed.select(server, "pages", p -> p.path("slug").asText().equals(request.get("slug"))));

        // The user's own shop, not yet published nor registered
        server.route("POST", "users/{id}/professional", request -> {
            ObjectNode user = request.user();
            if (!user.path("_id").asText().equals(request.get("id"))) {
                throw new PriviroServer.ApiError(403, "forbidden", "This is not your account.");
            }
            if (!Feed.empty(user.path("professional_id"))) {
                throw PriviroServer.invalid("user_id", "You are already a professional.");
            }
            ObjectNode professional = server.collection("professionals").addObject();
            professional.put("_id", server.newId("pro"));
            professional.set("first_name", user.get("first_name"));
            professional.put("brand_name", user.path("first_name").asText() + " " + user.path("last_name").asText());
            professional.set("country", user.get("country"));
            professional.put("currency_code", "SGD");
            professional.put("currency_symbol", "$");
            professional.put("is_registered", false);
            professional.put("enabled_at", PriviroServer.now());
            professional.putArray("photos");
            professional.putArray("service_addresses");
            user.set("professional_id", professional.get("_id"));
            return Feed.professional(server, professional, null);
        });

        server.route("PUT", "professionals/{id}", request -> {
            ObjectNode professional = own(server, request, request.get("id"));
            String username = request.get("username");
            if (username != null && !Feed.select(server, "professionals", p -> username.trim().equalsIgnoreCase(p.path("username").asText())
                    && p != professional).isEmpty()) {
                throw PriviroServer.invalid("username", "This username is taken.");
            }
            if (request.get("brand_name") != null) {
                request.require("brand_name", "business name");
            }
            for (String field : PROFILE_FIELDS) {
                if (request.get(field) != null) {
                    professional.put(field, request.get(field).trim());
                }
            }
            for (String field : new String[]{"service_location", "housecall"}) {
                if (request.get(field) != null) {
                    professional.put(field, "1".equals(request.get(field)));
                }
            }
            if (!Feed.empty(request.get("housecall_charges"))) {
                professional.put("housecall_charges", number(request, "housecall_charges", "house call surcharge"));
            }
            if (!Feed.empty(request.get("lead_time_cancellation"))) {
                professional.put("lead_time_cancellation", Integer.parseInt(request.get("lead_time_cancellation")));
            }
            if (!Feed.empty(request.get("image"))) {
                professional.put("image", "/images/professionals/" + professional.path("_id").asText() + ".jpg");
            }
            // The owner's NRIC and the business's ACRA number, submitted for verification: the shop is registered
            if (request.get("id_no") != null) {
                String nric = request.require("id_no", "NRIC number");
                String acra = request.require("acra_no", "ACRA registration number");
                professional.put("id_no", nric);
                professional.put("acra_no", acra);
                professional.put("is_registered", true);
                ObjectNode document = server.collection("business_documents").addObject();
                document.put("_id", server.newId("document"));
                document.set("professional_id", professional.get("_id"));
                document.put("kind", "submit_nric_acra");
                document.put("submitted_at", PriviroServer.now());
            }
            return Feed.professional(server, professional, null);
        });

        // Services: drafts until published
        server.route("POST", "professional-services", request -> {
            ObjectNode professional = own(server, request, request.require("professional_id", "professional"));
            ObjectNode service = PriviroServer.JSON.createObjectNode();
            service.set("professional_id", professional.get("_id"));
            ObjectNode answer = fill(server, service, request);
            service.put("_id", server.newId("svc"));
            server.collection("services").add(service);
            answer.set("_id", service.get("_id"));
            return saved(answer, "The service is saved.");
        });
        server.route("POST", "professional-services/{id}", request -> saved(fill(server, ownService(server, request), request), "The service is saved."));
        server.route("POST", "professional-services/{id}/publish", request -> saved(state(ownService(server, request), "published_at", true), "The service is published."));
        server.route("POST", "professional-services/{id}/deactivate", request -> saved(state(ownService(server, request), "deactivated_at", true), "The service is hidden."));
        server.route("POST", "professional-services/{id}/activate", request -> saved(state(ownService(server, request), "deactivated_at", false), "The service is shown again."));
        server.route("DELETE", "professional-services/{id}", request -> {
            Feed.remove(server.collection("services"), ownService(server, request));
            return "The service is deleted.";
        });

        // Working hours by day of the week (open-day) or for dates (open-date), in the collection Bookings' free times read
        server.route("POST", "working-hours/{type}", request -> {
            ObjectNode professional = own(server, request, request.require("professional_id", "professional"));
            LocalTime start = time(request, "start_time"), end = time(request, "end_time");
            if (!start.isBefore(end)) {
                throw PriviroServer.invalid("end_time", "The hours must end after they start.");
            }
            List<ObjectNode> added = new ArrayList<>();
            if ("open-date".equals(request.get("type"))) {
                added.add(hours(server, professional, request, 0));
                added.get(0).put("start_date", request.require("start_date", "start date"));
                added.get(0).put("end_date", request.require("end_date", "end date"));
            } else {
                for (int day : DAYS[Integer.parseInt(request.require("day_of_week", "day"))]) {
                    if (!Feed.select(server, "working_hours", h -> h.path("professional_id").equals(professional.path("_id"))
                            && h.path("day_of_week").asInt() == day && start.isBefore(LocalTime.parse(h.path("end_time").asText()))
                            && LocalTime.parse(h.path("start_time").asText()).isBefore(end)).isEmpty()) {
                        throw PriviroServer.invalid("start_time", "These hours overlap hours you already have.");
                    }
                    added.add(hours(server, professional, request, day));
                }
            }
            server.collection("working_hours").addAll(added);
            return added.get(0);
        });
        server.route("DELETE", "working-hours/{id}", request -> {
            ObjectNode hours = server.find("working_hours", request.get("id"));
            own(server, request, hours.path("professional_id").asText());
            Feed.remove(server.collection("working_hours"), hours);
            return hours;
        });

        server.route("GET", "banks", request -> Feed.select(server, "banks", b -> Feed.empty(request.get("country"))
                || b.path("country").asText().equals(request.get("country"))));

        // Bank details: the user's password is asked again first (a one-time token)
        server.route("POST", "professionals/{id}/bank", request -> {
            ObjectNode professional = own(server, request, request.get("id"));
            Settings.withOtp(request.user(), request);
            List<ObjectNode> banks = Feed.select(server, "banks", b -> b.path("_id").asText().equals(request.get("bank_id")));
            if (banks.isEmpty()) {
                throw PriviroServer.invalid("bank_id", "Please select a bank.");
            }
            professional.put("bank_account_holder_name", request.require("bank_account_holder_name", "account holder's name"));
            String number = request.require("bank_account_no", "account number");
            if (!number.matches("[0-9-]{6,20}")) {
                throw PriviroServer.invalid("bank_account_no", "The account number must be 6 to 20 digits.");
            }
            professional.put("bank_account_no", number);
            professional.set("bank_identifier", banks.get(0).get("bank_identifier"));
            professional.set("bank_code", banks.get(0).get("bank_code"));
            return "Your bank details are saved.";
        });

        // Payouts: the shop's checked-out bookings, to be paid out or paid out
        server.route("GET", "payouts/pending", request -> payouts(server, request, false));
        server.route("GET", "payouts/completed", request -> payouts(server, request, true));

        // Photos of the shop: its work (object type 1) or its place (2)
        server.route("POST", "photos", request -> {
            ObjectNode professional = own(server, request, request.require("object_id", "shop"));
            if (Feed.empty(request.get("image")) || "0".equals(request.get("image"))) {
                throw PriviroServer.invalid("image", "Please choose a photo.");
            }
            ObjectNode photo = professional.withArray("photos").addObject();
            photo.put("_id", server.newId("photo"));
            photo.put("image", "/images/works/" + photo.path("_id").asText() + ".jpg");
            photo.put("obj", request.require("object_type", "type"));
            photo.set("obj_id", professional.get("_id"));
            photo.put("description", request.params.getOrDefault("description", "").trim());
            photo.put("created_at", PriviroServer.now());
            return photo;
        });
        server.route("PUT", "photos/{id}", request -> {
            ObjectNode photo = ownPhoto(server, request);
            photo.put("description", request.params.getOrDefault("description", "").trim());
            return photo;
        });
        server.route("DELETE", "photos/{id}", request -> {
            ObjectNode photo = ownPhoto(server, request);
            Feed.remove((ArrayNode) server.find("professionals", photo.path("obj_id").asText()).get("photos"), photo);
            return photo;
        });

        // The shop answers a customer's review, once
        server.route("POST", "reviews/{id}/reply", request -> {
            ObjectNode review = server.find("reviews", request.get("id"));
            own(server, request, review.path("professional_id").asText());
            if (!Feed.empty(review.path("professional_reply"))) {
                throw PriviroServer.invalid("reply", "You have already replied to this review.");
            }
            review.put("professional_reply", request.require("reply", "reply"));
            review.put("professional_replied_at", PriviroServer.now());
            return review;
        });

        // The shop's own review of a customer's visit (type 2): whether they were punctual, friendly, tipped, and may book again
        server.route("POST", "bookings/{id}/reviews", request -> {
            ObjectNode booking = server.find("bookings", request.get("id"));
            own(server, request, booking.path("professional_id").asText());
            if (booking.path("action").asInt() != Bookings.CHECKED_OUT) {
                throw PriviroServer.invalid("booking", "You can review a booking once it is completed.");
            }
            if (!Feed.select(server, "reviews", r -> r.path("booking_id").equals(booking.path("_id")) && "2".equals(r.path("type").asText())
                    && !Feed.empty(r.path("published_at"))).isEmpty()) {
                throw PriviroServer.invalid("booking", "You have already reviewed this customer.");
            }
            ObjectNode review = server.collection("reviews").addObject();
            review.put("_id", server.newId("review"));
            review.put("type", "2");
            review.set("booking_id", booking.get("_id"));
            review.set("professional_id", booking.get("professional_id"));
            review.set("customer_user_id", booking.get("customer_user_id"));
            for (String rating : new String[]{"rating_punctual", "rating_friendly", "rating_tips"}) {
                review.put(rating, Integer.parseInt(request.params.getOrDefault(rating, "0").trim()));
            }
            review.put("block", "1".equals(request.get("block")) ? "1" : "0");
            review.put("message", request.params.getOrDefault("message", "").trim());
            review.putNull("published_at");
            review.put("created_at", PriviroServer.now());
            return review;
        });
        server.route("POST", "reviews/{id}/publish", request -> {
            ObjectNode review = server.find("reviews", request.get("id"));
            own(server, request, review.path("professional_id").asText());
            review.put("published_at", PriviroServer.now());
            return review;
        });

        // Linking Instagram needs Instagram's sign-in, which can't be reached from here
        server.route("POST", "users/{id}/instagram", request -> {
            request.user();
            throw new PriviroServer.ApiError(503, "unavailable", "Instagram can't be reached. Please try again later.");
        });
    }

    /** A professional's payouts so far, for their profile. */
    static void payouts(PriviroServer server, ObjectNode professional, ObjectNode answer) {
        double outstanding = 0, complete = 0;
        for (ObjectNode booking : Feed.select(server, "bookings", b -> b.path("professional_id").equals(professional.path("_id"))
                && b.path("action").asInt() == Bookings.CHECKED_OUT)) {
            if (booking.has("payout")) {
                complete += booking.path("price_total").asDouble();
            } else {
                outstanding += booking.path("price_total").asDouble();
            }
        }
        answer.put("payout_outstanding", outstanding).put("payout_outstanding_display", Feed.money(outstanding));
        answer.put("payout_complete", complete).put("payout_complete_display", Feed.money(complete));
        answer.put("payout_total", outstanding + complete).put("payout_total_display", Feed.money(outstanding + complete));
    }

    private static List<ObjectNode> payouts(PriviroServer server, PriviroServer.Request request, boolean paid) {
        ObjectNode professional = own(server, request, request.require("professional_id", "professional"));
        List<ObjectNode> bookings = Feed.select(server, "bookings", b -> b.path("professional_id").equals(professional.path("_id"))
                && b.path("action").asInt() == Bookings.CHECKED_OUT && b.has("payout") == paid);
        Feed.sort(bookings, "action_at", "desc", null);
        List<ObjectNode> answer = new ArrayList<>();
        for (ObjectNode booking : Feed.page(bookings, request, "results")) {
            ObjectNode view = Bookings.view(server, booking);
            view.put("price_payout", booking.path("price_total").asDouble());
            view.put("price_payout_display", Feed.money(booking.path("price_total").asDouble()));
            if (paid) {
                view.set("payout_id", booking.path("payout").get("_id"));
            }
            answer.add(view);
        }
        return answer;
    }

    /** The professional, who must be the signed-in user's. */
    static ObjectNode own(PriviroServer server, PriviroServer.Request request, String professionalId) {
        if (!professionalId.equals(request.user().path("professional_id").asText())) {
            throw new PriviroServer.ApiError(403, "forbidden", "This is not your shop.");
        }
        return server.find("professionals", professionalId);
    }

    private static ObjectNode ownService(PriviroServer server, PriviroServer.Request request) {
        ObjectNode service = server.find("services", request.get("id"));
        own(server, request, service.path("professional_id").asText());
        return service;
    }

    private static ObjectNode ownPhoto(PriviroServer server, PriviroServer.Request request) {
        String professionalId = request.user().path("professional_id").asText();
        for (JsonNode photo : Feed.empty(professionalId) ? PriviroServer.JSON.createArrayNode() : server.find("professionals", professionalId).path("photos")) {
            if (photo.path("_id").asText().equals(request.get("id"))) {
                return (ObjectNode) photo;
            }
        }
        throw new PriviroServer.ApiError(404, "not_found", "Not found.");
    }

    /** Sets a service's name, price, duration and the rest from the form. */
    private static ObjectNode fill(PriviroServer server, ObjectNode service, PriviroServer.Request request) {
        String name = request.require("title", "service name");
        double price = number(request, "price", "price");
        int duration = (int) number(request, "duration", "duration");
        if (duration <= 0) {
            throw PriviroServer.invalid("duration", "The duration must be at least one minute.");
        }
        server.find("categories", request.require("category_level_2_id", "service type"));
        service.put("name", name);
        service.put("price", price);
        service.put("duration", duration);
        for (String field : SERVICE_FIELDS) {
            if (request.get(field) != null) {
                service.put(field, request.get(field).trim());
            }
        }
        return Feed.service(service);
    }

    /** An answer with its data and the message the app shows. */
    private static PriviroServer.Bare saved(ObjectNode data, String message) {
        ObjectNode answer = PriviroServer.JSON.createObjectNode();
        answer.set("data", data);
        answer.put("message", message);
        return new PriviroServer.Bare(answer);
    }

    private static ObjectNode state(ObjectNode service, String field, boolean set) {
        if (set) {
            service.put(field, PriviroServer.now());
        } else {
            service.remove(field);
        }
        return Feed.service(service);
    }

    private static ObjectNode hours(PriviroServer server, ObjectNode professional, PriviroServer.Request request, int day) {
        ObjectNode hours = PriviroServer.JSON.createObjectNode();
        hours.put("_id", server.newId("hours"));
        hours.set("professional_id", professional.get("_id"));
        hours.put("day_of_week", day);
        hours.put("start_time", request.get("start_time"));
        hours.put("end_time", request.get("end_time"));
        return hours;
    }

    private static LocalTime time(PriviroServer.Request request, String field) {
        try {
            return LocalTime.parse(request.require(field, "time"));
        } catch (DateTimeParseException e) {
            throw PriviroServer.invalid(field, "The time must be given as hours and minutes.");
        }
    }

    private static double number(PriviroServer.Request request, String field, String label) {
        try {
            double value = Double.parseDouble(request.require(field, label));
            if (value < 0) {
                throw PriviroServer.invalid(field, "The " + label + " can't be negative.");
            }
            return value;
        } catch (NumberFormatException e) {
            throw PriviroServer.invalid(field, "The " + label + " must be a number.");
        }
    }
}
