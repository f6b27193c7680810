// Stand-in for the Priviro API server: bookings for customers and professionals (free time slots from the
// professionals' working hours, prices with coupons and credits, create, reschedule, cancel, void, no-show,
// checkout, the lists), and the customers' reviews of their bookings, from bookings.json and the catalog.
package com.priviro.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.YearMonth;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class Bookings {

    /** A booking's "action": still to come, checked out, no-show, cancelled by the customer, voided by the professional. */
    static final int UPCOMING = 0, CHECKED_OUT = 1, NO_SHOW = 2, CANCELLED = 3, VOID = 4;
    /** Free times start every half hour. */
    private static final int SLOT_MINUTES = 30;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void register(final PriviroServer server) {
        // A seeded booking held as so many months ago took place that many months before the current one, on its day and time
        for (ObjectNode booking : Feed.select(server, "bookings", b -> b.has("months_ago"))) {
            long shift = ChronoUnit.MONTHS.between(YearMonth.from(time(booking.path("start").asText())), YearMonth.now().minusMonths(booking.path("months_ago").asInt()));
            for (String field : new String[]{"start", "end", "start_buffer", "end_buffer", "action_at", "created_at"}) {
                booking.put(field, TIME.format(time(booking.path(field).asText()).plusMonths(shift)));
            }
        }
        server.route("GET", "professionals/{id}/slots", request -> {
            ObjectNode professional = server.find("professionals", request.get("id"));
            int duration = duration(services(server, professional, ids(request.get("services"))));
            LocalDate from = LocalDate.parse(request.require("date", "date"));
            LocalDate to = Feed.empty(request.get("end_date")) ? from.withDayOfMonth(from.lengthOfMonth())
                    : LocalDate.parse(request.get("end_date"));
            Map<String, List<String>> days = new LinkedHashMap<>();
            for (LocalDate day = from.isBefore(LocalDate.now()) ? LocalDate.now() : from; !day.isAfter(to); day = day.plusDays(1)) {
                List<String> times = freeTimes(server, professional, day, duration, null);
                if (!times.isEmpty()) {
                    days.put(day.toString(), times);
                }
            }
            ObjectNode slots = PriviroServer.JSON.createObjectNode();
            slots.put("start_date", from.toString());
            slots.put("end_date", to.toString());
            slots.set("days", PriviroServer.JSON.valueToTree(days));
            return slots;
        });

        server.route("GET", "working-hours", request -> {
            request.user();
            return Feed.select(server, "working_hours", h -> h.path("professional_id").asText().equals(request.get("professional_id"))
                    && h.has("start_date") == "dates".equals(request.get("term")));
        });

        server.route("POST", "bookings/calculate", request -> {
            ObjectNode professional = server.find("professionals", request.require("professional_id", "professional"));
            List<ObjectNode> services = services(server, professional, indexed(request, "service_ids"));
            return calculation(price(server, request.user(), professional, services, request));
        });

        server.route("POST", "bookings", request -> {
            ObjectNode professional = server.find("professionals", request.require("professional_id", "professional"));
            // The shop books for a client of theirs, at the price it sets, or a customer books for themselves
            boolean byShop = !Feed.empty(request.get("customer_id"));
            ObjectNode user = byShop ? customer(server, Professionals.client(server, request.user(), request.get("customer_id"))) : request.user();
            if (byShop) {
                request.params.put("use_credits", "0");
            }
            List<ObjectNode> services = services(server, professional, indexed(request, "service_ids"));
            LocalDateTime start = start(request);
            if (!freeTimes(server, professional, start.toLocalDate(), duration(services), null).contains(start.toLocalTime().toString())) {
                throw PriviroServer.invalid("start", "This time is no longer available. Please choose another time.");
            }
            ObjectNode price = price(server, user, professional, services, request);
            JsonNode address = address(server, user, professional, request);
            String card = Feed.empty(request.get("credit_card_id")) ? null : Wallets.card(server, user, request.get("credit_card_id")).path("_id").asText();
            ObjectNode booking = server.collection("bookings").addObject();
            booking.put("_id", server.newId("booking"));
            booking.set("customer_user_id", user.get("_id"));
            booking.put("professional_id", professional.path("_id").asText());
            booking.set("service_ids", PriviroServer.JSON.valueToTree(ids(services)));
            schedule(booking, start, duration(services));
            booking.put("action", UPCOMING);
            booking.put("is_housecall", "1".equals(request.get("is_housecall")));
            booking.put("address_id", address.path("_id").asText());
            booking.put("notes", request.get("notes"));
            booking.setAll(price);
            booking.put("currency_code", professional.path("currency_code").asText());
            booking.put("created_at", PriviroServer.now());
            booking.put("credit_card_id", card);
            if (byShop) {
                booking.put("customer_id", request.get("customer_id"));
                priceByShop(booking, request);
            }
            if (booking.hasNonNull("coupon_id")) {
                server.find("coupons", booking.path("coupon_id").asText()).put("booking_id_used_in", booking.path("_id").asText());
            }
            return view(server, booking);
        });

        server.route("GET", "bookings/pending", request -> list(server, request, b -> b.path("action").asInt() == UPCOMING, "asc"));
        server.route("GET", "bookings/completed", request -> list(server, request, b -> b.path("action").asInt() != UPCOMING,
                request.params.getOrDefault("order", "desc")));
        server.route("GET", "bookings/pending-reviews", request -> {
            request.params.put("user_id", request.get("customer_user_id"));
            return list(server, request, b -> b.path("action").asInt() == CHECKED_OUT && customerReview(server, b) == null, "desc");
        });

        server.route("GET", "bookings/{id}", request -> view(server, own(server, request)));

        server.route("PUT", "bookings/{id}", request -> {
            ObjectNode booking = own(server, request);
            // The shop edits its appointment: the services, the price it sets and its private notes
            if (booking.path("professional_id").equals(request.user().path("professional_id")) && !Feed.empty(request.get("price_service"))) {
                List<ObjectNode> services = services(server, server.find("professionals", booking.path("professional_id").asText()), indexed(request, "service_ids"));
                booking.set("service_ids", PriviroServer.JSON.valueToTree(ids(services)));
                schedule(booking, time(booking.path("start").asText()), duration(services));
                priceByShop(booking, request);
            }
            if (!Feed.empty(request.get("start"))) {
                upcoming(booking);
                LocalDateTime start = start(request);
                int duration = booking.path("duration").asInt();
                if (!freeTimes(server, server.find("professionals", booking.path("professional_id").asText()), start.toLocalDate(),
                        duration, booking.path("_id").asText()).contains(start.toLocalTime().toString())) {
                    throw PriviroServer.invalid("start", "This time is no longer available. Please choose another time.");
                }
                schedule(booking, start, duration);
                booking.put("rescheduled_at", PriviroServer.now());
            }
            if (!Feed.empty(request.get("credit_card_id"))) {
                ObjectNode customer = server.find("users", booking.path("customer_user_id").asText());
                booking.put("credit_card_id", Wallets.card(server, customer, request.get("credit_card_id")).path("_id").asText());
            }
            if (request.get("notes") != null) {
                booking.put("notes", request.get("notes"));
            }
            return view(server, booking);
        });

        server.route("POST", "bookings/{id}/cancel", request -> act(server, own(server, request), CANCELLED, request));
        server.route("POST", "bookings/{id}/void", request -> act(server, professionals(server, request), VOID, request));
        server.route("POST", "bookings/{id}/no-show", request -> act(server, professionals(server, request), NO_SHOW, request));
        server.route("POST", "bookings/{id}/checkout", request -> act(server, cardTried(server, professionals(server, request)), CHECKED_OUT, request));

        server.route("POST", "bookings/{id}/reviews", request -> {
            if ("2".equals(request.get("type"))) {
                return PriviroServer.NEXT; // the shop's review of its customer (ProSettings)
            }
            ObjectNode booking = own(server, request);
            if (booking.path("action").asInt() != CHECKED_OUT) {
                throw PriviroServer.invalid("booking", "You can review a booking once it is completed.");
            }
            int rating = Integer.parseInt(request.params.getOrDefault("rating_overall", "0").trim());
            if (rating < 20 || rating > 100) {
                throw PriviroServer.invalid("rating_overall", "Please rate your experience from one to five stars.");
            }
            ObjectNode review = customerReview(server, booking);
            if (review != null && !Feed.empty(review.path("published_at"))) {
                throw PriviroServer.invalid("booking", "You have already reviewed this booking.");
            }
            if (review == null) {
                review = server.collection("reviews").addObject();
                review.put("_id", server.newId("review"));
            }
            review.put("type", "1");
            review.put("booking_id", booking.path("_id").asText());
            review.set("professional_id", booking.get("professional_id"));
            review.set("customer_user_id", booking.get("customer_user_id"));
            review.set("service_ids", booking.get("service_ids"));
            review.put("message", request.params.getOrDefault("message", "").trim());
            review.put("rating_overall_stats", rating);
            for (String aspect : new String[]{"communication", "attitude", "cleanliness", "environment"}) {
                review.put("rating_" + aspect, Integer.parseInt(request.params.getOrDefault("rating_" + aspect, String.valueOf(rating)).trim()));
            }
            ArrayNode photos = review.putArray("photos");
            for (int i = 0; request.params.containsKey("images[" + i + "]"); i++) {
                photos.addObject().put("_id", review.path("_id").asText() + "-photo" + i)
                        .put("image", "/images/reviews/" + review.path("_id").asText() + "-" + i + ".jpg");
            }
            review.putNull("published_at");
            review.put("created_at", PriviroServer.now());
            return reviewView(server, review);
        });

        server.route("POST", "reviews/{id}/publish", request -> {
            ObjectNode review = server.find("reviews", request.get("id"));
            if ("2".equals(review.path("type").asText())) {
                return PriviroServer.NEXT;
            }
            if (!review.path("customer_user_id").asText().equals(request.user().path("_id").asText())) {
                throw new PriviroServer.ApiError(403, "forbidden", "You can only publish your own reviews.");
            }
            review.put("published_at", PriviroServer.now());
            review.put("customer_published_at", review.path("published_at").asText());
            return reviewView(server, review);
        });

        // The customer's rating of each service of a completed booking, kept beside the booking's review
        server.route("POST", "reviews", request -> {
            List<ObjectNode> reviews = new ArrayList<>();
            for (int i = 0; request.params.containsKey("reviews[" + i + "][booking_id]"); i++) {
                String field = "reviews[" + i + "]";
                request.params.put("id", request.get(field + "[booking_id]"));
                ObjectNode booking = own(server, request);
                if (!booking.path("customer_user_id").equals(request.user().path("_id")) || booking.path("action").asInt() != CHECKED_OUT) {
                    throw PriviroServer.invalid("booking", "You can review a booking once it is completed.");
                }
                String serviceId = request.params.getOrDefault(field + "[service_id]", "");
                if (!Feed.texts(booking.path("service_ids")).contains(serviceId)) {
                    throw PriviroServer.invalid(field + "[service_id]", "This service was not part of the booking.");
                }
                int rating = Integer.parseInt(request.params.getOrDefault(field + "[rating]", "0").trim());
                if (rating < 20 || rating > 100) {
                    throw PriviroServer.invalid(field + "[rating]", "Please rate each service from one to five stars.");
                }
                List<ObjectNode> earlier = Feed.select(server, "service_reviews", r -> r.path("booking_id").equals(booking.path("_id"))
                        && serviceId.equals(r.path("service_id").asText()));
                if (!earlier.isEmpty() && !Feed.empty(earlier.get(0).path("published_at"))) {
                    throw PriviroServer.invalid("booking", "You have already reviewed this service.");
                }
                ObjectNode review = earlier.isEmpty() ? server.data.withArray("service_reviews").addObject() : earlier.get(0);
                review.put("_id", earlier.isEmpty() ? server.newId("review") : review.path("_id").asText());
                review.put("type", "3");
                review.set("booking_id", booking.get("_id"));
                review.set("professional_id", booking.get("professional_id"));
                review.set("customer_user_id", booking.get("customer_user_id"));
                review.put("service_id", serviceId);
                review.put("rating_overall_stats", rating);
                review.put("message", request.params.getOrDefault(field + "[message]", "").trim());
                review.putNull("published_at");
                review.put("created_at", PriviroServer.now());
                reviews.add(review);
            }
            return reviews;
        });

        server.route("POST", "reviews/publish", request -> {
            List<ObjectNode> reviews = new ArrayList<>();
            for (int i = 0; request.params.containsKey("reviews[" + i + "][id]"); i++) {
                String id = request.get("reviews[" + i + "][id]");
                List<ObjectNode> found = Feed.select(server, "service_reviews", r -> id.equals(r.path("_id").asText()));
                if (found.isEmpty()) {
                    throw new PriviroServer.ApiError(404, "not_found", "Not found.");
                }
                ObjectNode review = found.get(0);
                if (!review.path("customer_user_id").equals(request.user().path("_id"))) {
                    throw new PriviroServer.ApiError(403, "forbidden", "You can only publish your own reviews.");
                }
                if ("1".equals(request.get("reviews[" + i + "][publish]"))) {
                    review.put("published_at", PriviroServer.now());
                } else {
                    review.putNull("published_at");
                }
                reviews.add(review);
            }
            return reviews;
        });

        // The services the customer says the booking was for (the review screen of a booking paid by VaniteePay)
        server.route("PUT", "bookings/{id}/services", request -> {
            ObjectNode booking = own(server, request);
            ArrayNode serviceIds = PriviroServer.JSON.createArrayNode();
            for (int i = 0; request.params.containsKey("service_ids[" + i + "]"); i++) {
                ObjectNode service = server.find("services", request.get("service_ids[" + i + "]"));
                if (!service.path("professional_id").equals(booking.path("professional_id"))) {
                    throw PriviroServer.invalid("service_ids", "Choose services of " + server.find("professionals",
                            booking.path("professional_id").asText()).path("brand_name").asText() + ".");
                }
                serviceIds.add(service.path("_id").asText());
            }
            if (serviceIds.size() == 0) {
                throw PriviroServer.invalid("service_ids", "Choose the services you had.");
            }
            booking.set("service_ids", serviceIds);
            return view(server, booking);
        });
    }

    // The rules

    /** The times of a day at which the services fit into the professional's working hours and no booking of theirs. */
    static List<String> freeTimes(PriviroServer server, ObjectNode professional, LocalDate day, int duration, String exceptBookingId) {
        List<String> times = new ArrayList<>();
        List<ObjectNode> booked = Feed.select(server, "bookings", b -> b.path("professional_id").equals(professional.path("_id"))
                && !b.path("_id").asText().equals(exceptBookingId)
                && (b.path("action").asInt() == UPCOMING || b.path("action").asInt() == CHECKED_OUT));
        // nor in the hours the professional blocked for themselves
        booked.addAll(Feed.select(server, "blocked_hours", h -> h.path("professional_id").equals(professional.path("_id"))));
        for (ObjectNode hours : Feed.select(server, "working_hours", h -> h.path("professional_id").equals(professional.path("_id"))
                && h.path("day_of_week").asInt() == day.getDayOfWeek().getValue())) {
            LocalDateTime end = day.atTime(LocalTime.parse(hours.path("end_time").asText()));
            for (LocalDateTime t = day.atTime(LocalTime.parse(hours.path("start_time").asText()));
                 !t.plusMinutes(duration).isAfter(end); t = t.plusMinutes(SLOT_MINUTES)) {
                LocalDateTime from = t, to = t.plusMinutes(duration);
                if (from.isAfter(LocalDateTime.now()) && booked.stream().noneMatch(b -> from.isBefore(time(b.path("end").asText()))
                        && time(b.path("start").asText()).isBefore(to))) {
                    times.add(from.toLocalTime().toString());
                }
            }
        }
        return times;
    }

    /**
     * The price of the services: with the house call charge, less the coupon's discount (a bought deal's coupon pays
     * for the deal's services), then less the customer's credits when asked to use them.
     */
    static ObjectNode price(PriviroServer server, ObjectNode user, ObjectNode professional, List<ObjectNode> services, PriviroServer.Request request) {
        double service = 0;
        for (ObjectNode s : services) {
            service += s.path("price").asDouble();
        }
        double housecall = 0;
        if ("1".equals(request.get("is_housecall"))) {
            if (!professional.path("housecall").asBoolean()) {
                throw PriviroServer.invalid("is_housecall", professional.path("brand_name").asText() + " does not make house calls.");
            }
            housecall = professional.path("housecall_charges").asDouble();
        }
        double discount = 0;
        ObjectNode price = PriviroServer.JSON.createObjectNode();
        if (!Feed.empty(request.get("coupon_id"))) {
            ObjectNode coupon = Wallets.usableCoupon(server, user, request.get("coupon_id"));
            if (coupon.hasNonNull("deal_id_from")) {
                ObjectNode deal = server.find("deals", coupon.path("deal_id_from").asText());
                if (!deal.path("professional_id").equals(professional.path("_id"))) {
                    throw PriviroServer.invalid("coupon_id", "This offer is for another shop.");
                }
                discount = service - deal.path("service_discounted_price").asDouble();
            } else {
                discount = Math.min(service, Wallets.campaignOf(server, coupon).path("discount_amount").asDouble());
            }
            price.put("coupon_id", coupon.path("_id").asText());
        }
        double subtotal = service + housecall - discount;
        double credit = "0".equals(request.get("use_credits")) ? 0 : Math.min(subtotal, Wallets.credits(server, user));
        price.put("price_service", service);
        price.put("price_housecall", housecall);
        price.put("price_discount", discount);
        price.put("price_subtotal", subtotal);
        price.put("price_credit", credit);
        price.put("price_total", service + housecall);
        price.put("price_final", subtotal - credit);
        return price;
    }

    /** A price as the booking screen reads it. */
    private static ObjectNode calculation(ObjectNode price) {
        ObjectNode calculation = PriviroServer.JSON.createObjectNode();
        calculation.put("price_before_coupon", price.path("price_total").asDouble());
        calculation.put("price_after_coupon", price.path("price_subtotal").asDouble());
        calculation.put("user_credits", price.path("price_credit").asDouble());
        calculation.put("user_credits_display", Feed.money(price.path("price_credit").asDouble()));
        calculation.put("final_price", price.path("price_final").asDouble());
        calculation.put("final_price_display", Feed.money(price.path("price_final").asDouble()));
        for (String field : new String[]{"link_point_credit_usable", "link_point_balance_total", "link_point_usable"}) {
            calculation.put(field, 0.0);
        }
        calculation.put("link_point_credit_usable_display", Feed.money(0));
        return calculation;
    }

    /** Cancels, voids, marks a no-show or checks out a booking still to come. */
    private static ObjectNode act(PriviroServer server, ObjectNode booking, int action, PriviroServer.Request request) {
        if (booking.path("action").asInt() == CANCELLED || booking.path("action").asInt() == VOID) {
            throw PriviroServer.invalid("booking", "This booking is already cancelled.");
        }
        upcoming(booking);
        booking.put("action", action);
        booking.put("action_at", PriviroServer.now());
        if (action == CANCELLED || action == VOID) {
            // The coupon goes back to the wallet; the credits are only spent by bookings that go ahead
            for (ObjectNode coupon : Feed.select(server, "coupons", c -> c.path("booking_id_used_in").equals(booking.path("_id")))) {
                coupon.remove("booking_id_used_in");
            }
        } else {
            // a visit, or a no-show's fee, is paid: its price less what the shop waives, by the method the shop took
            booking.put("price_waive", Double.parseDouble(request.params.getOrDefault("price_waive", "0")));
            booking.put("price_final", Math.max(0, booking.path("price_final").asDouble() - booking.path("price_waive").asDouble()));
            booking.put("payment_method", Integer.parseInt(request.params.getOrDefault("payment_method", "1")));
            if (action == CHECKED_OUT) {
                Wallets.earnPoints(server, booking);
            }
        }
        return view(server, booking);
    }

    private static void upcoming(ObjectNode booking) {
        if (booking.path("action").asInt() != UPCOMING) {
            throw PriviroServer.invalid("booking", "This booking can no longer be changed.");
        }
    }

    /** At checkout the customer's card on file is tried first: a card held as declined is refused once, and the shop's next
     * checkout records the payment it collected another way. */
    private static ObjectNode cardTried(PriviroServer server, ObjectNode booking) {
        if (booking.path("action").asInt() == UPCOMING && booking.hasNonNull("credit_card_id") && !booking.has("card_declined_at")) {
            JsonNode card = server.find("cards", booking.path("credit_card_id").asText());
            if ("declined".equals(card.path("status").asText())) {
                booking.put("card_declined_at", PriviroServer.now());
                throw new PriviroServer.ApiError(402, "booking_process_failed", card.path("issuer").asText() + " ending in " + Settings.last4(card) + " was declined");
            }
        }
        return booking;
    }

    /** The bookings of a customer (user_id), a professional (professional_id) or a professional's client (customer_id). */
    private static List<ObjectNode> list(PriviroServer server, PriviroServer.Request request, java.util.function.Predicate<ObjectNode> state, String order) {
        ObjectNode user = request.user();
        // the bookings of a client of the signed-in professional's shop
        ObjectNode client = Feed.empty(request.get("customer_id")) ? null : Professionals.client(server, user, request.get("customer_id"));
        String professionalId = client == null ? request.get("professional_id") : user.path("professional_id").asText();
        if (!Feed.empty(professionalId) && !professionalId.equals(user.path("professional_id").asText())) {
            throw new PriviroServer.ApiError(403, "forbidden", "You can only see your own bookings.");
        }
        List<ObjectNode> bookings = Feed.select(server, "bookings", b -> state.test(b)
                && (Feed.empty(professionalId) || professionalId.equals(b.path("professional_id").asText()))
                && (client == null || Professionals.bookedFor(client, b))
                && (!Feed.empty(professionalId) || b.path("customer_user_id").equals(user.path("_id"))));
        Feed.sort(bookings, "start", order, null);
        List<ObjectNode> answer = new ArrayList<>();
        for (ObjectNode booking : Feed.page(bookings, request, "results")) {
            answer.add(view(server, booking));
        }
        return answer;
    }

    // The data

    /** A client's account or, for a client the shop added who has none, the shop's record of them in an account's fields. */
    private static ObjectNode customer(PriviroServer server, ObjectNode client) {
        if (client.hasNonNull("user_id")) {
            return server.find("users", client.path("user_id").asText());
        }
        ObjectNode account = PriviroServer.JSON.createObjectNode();
        account.set("first_name", client.get("first_name"));
        account.set("last_name", client.get("last_name"));
        account.set("email", client.get("primary_email"));
        account.set("mobile_no", client.get("primary_phone"));
        return account;
    }

    /** The booking of the path, which must be the signed-in user's or their shop's. */
    private static ObjectNode own(PriviroServer server, PriviroServer.Request request) {
        ObjectNode user = request.user();
        ObjectNode booking = server.find("bookings", request.get("id"));
        if (!booking.path("customer_user_id").equals(user.path("_id")) && !booking.path("professional_id").equals(user.path("professional_id"))) {
            throw new PriviroServer.ApiError(403, "forbidden", "This is not your booking.");
        }
        return booking;
    }

    /** The booking of the path, which must be the signed-in professional's. */
    private static ObjectNode professionals(PriviroServer server, PriviroServer.Request request) {
        ObjectNode booking = own(server, request);
        if (!booking.path("professional_id").equals(request.user().path("professional_id"))) {
            throw new PriviroServer.ApiError(403, "forbidden", "Only the shop can do this.");
        }
        return booking;
    }

    /** Where the booking takes place: the customer's address for a house call, else the shop's. */
    private static JsonNode address(PriviroServer server, ObjectNode user, ObjectNode professional, PriviroServer.Request request) {
        String id = request.get("address_id");
        if ("1".equals(request.get("is_housecall"))) {
            ObjectNode address = server.find("addresses", request.require("address_id", "address"));
            if (!"1".equals(address.path("object_type").asText()) || !address.path("object_id").equals(user.path("_id"))) {
                throw PriviroServer.invalid("address_id", "Choose one of your addresses.");
            }
            return address;
        }
        for (JsonNode address : professional.path("service_addresses")) {
            if (Feed.empty(id) || address.path("_id").asText().equals(id)) {
                return address;
            }
        }
        throw PriviroServer.invalid("address_id", "Choose one of the shop's addresses.");
    }

    /** The services asked for, which must be the professional's. */
    private static List<ObjectNode> services(PriviroServer server, ObjectNode professional, List<String> ids) {
        List<ObjectNode> services = new ArrayList<>();
        for (String id : ids) {
            ObjectNode service = server.find("services", id);
            if (!service.path("professional_id").equals(professional.path("_id"))) {
                throw PriviroServer.invalid("service_ids", service.path("name").asText() + " is not a service of " + professional.path("brand_name").asText() + ".");
            }
            services.add(service);
        }
        if (services.isEmpty()) {
            throw PriviroServer.invalid("service_ids", "Choose at least one service.");
        }
        return services;
    }

    private static int duration(List<ObjectNode> services) {
        int minutes = 0;
        for (ObjectNode service : services) {
            minutes += service.path("duration").asInt() + service.path("buffer_time_post").asInt();
        }
        return minutes;
    }

    /** What the shop sets on its own appointment: the price it charges, in place of the services' prices, and its private notes. */
    private static void priceByShop(ObjectNode booking, PriviroServer.Request request) {
        double service = Double.parseDouble(request.require("price_service", "price"));
        for (String field : new String[]{"price_service", "price_subtotal", "price_total", "price_final"}) {
            booking.put(field, service);
        }
        booking.put("notes_private", request.get("notes_private"));
    }

    private static void schedule(ObjectNode booking, LocalDateTime start, int duration) {
        booking.put("start", TIME.format(start));
        booking.put("end", TIME.format(start.plusMinutes(duration)));
        booking.put("start_buffer", booking.path("start").asText());
        booking.put("end_buffer", booking.path("end").asText());
        booking.put("duration", duration);
    }

    private static LocalDateTime start(PriviroServer.Request request) {
        try {
            return time(request.require("start", "start"));
        } catch (DateTimeParseException e) {
            throw PriviroServer.invalid("start", "The start must be a date and time.");
        }
    }

    static LocalDateTime time(String text) {
        return LocalDateTime.parse(text, TIME);
    }

    /** The values of fields named name[0], name[1], ... */
    private static List<String> indexed(PriviroServer.Request request, String name) {
        Map<Integer, String> values = new TreeMap<>();
        request.params.forEach((key, value) -> {
            if (key.startsWith(name + "[")) {
                values.put(Integer.parseInt(key.substring(name.length() + 1, key.length() - 1)), value.trim());
            }
        });
        return new ArrayList<>(values.values());
    }

    private static List<String> ids(String csv) {
        List<String> ids = new ArrayList<>();
        for (String id : (csv == null ? "" : csv).split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    private static List<String> ids(List<ObjectNode> items) {
        List<String> ids = new ArrayList<>();
        for (ObjectNode item : items) {
            ids.add(item.path("_id").asText());
        }
        return ids;
    }

    private static ObjectNode customerReview(PriviroServer server, ObjectNode booking) {
        List<ObjectNode> reviews = Feed.select(server, "reviews", r -> r.path("booking_id").equals(booking.path("_id")) && "1".equals(r.path("type").asText()));
        return reviews.isEmpty() ? null : reviews.get(0);
    }

    // As the app reads them

    /** A booking with its professional, customer, services, place, coupon, card, reviews, prices and rewards. */
    static ObjectNode view(PriviroServer server, ObjectNode booking) {
        ObjectNode answer = booking.deepCopy();
        // its last change, which the shop's detail reads as the checkout time, is its action
        answer.set("updated_at", booking.get("action_at"));
        ObjectNode professional = server.find("professionals", booking.path("professional_id").asText());
        ObjectNode shop = Feed.professional(server, professional, null);
        answer.set("professional", shop);
        // the shop's own account and names, which the booking's chat opens with
        answer.set("professional_user_id", shop.get("user_id"));
        answer.set("professional_name", professional.get("first_name"));
        answer.set("professional_brandname", professional.get("brand_name"));
        ArrayNode services = answer.putArray("services");
        for (String id : Feed.texts(booking.path("service_ids"))) {
            services.add(Feed.service(server.find("services", id)));
        }
        ObjectNode customer = booking.hasNonNull("customer_id") ? customer(server, server.find("clients", booking.path("customer_id").asText()))
                : server.find("users", booking.path("customer_user_id").asText());
        ObjectNode client = answer.putObject("customer");
        // the shop's client record when the shop keeps one for the customer (a booking the shop made names it)
        if (!booking.hasNonNull("customer_id")) {
            for (ObjectNode record : Feed.select(server, "clients", c -> c.path("professional_id").equals(booking.path("professional_id"))
                    && c.path("user_id").equals(customer.path("_id")))) {
                answer.set("customer_id", record.get("_id"));
            }
        }
        client.set("_id", answer.hasNonNull("customer_id") ? answer.get("customer_id") : customer.get("_id"));
        client.set("user_id", customer.get("_id"));
        client.set("first_name", customer.get("first_name"));
        client.set("last_name", customer.get("last_name"));
        client.set("primary_email", customer.get("email"));
        client.set("primary_phone", customer.get("mobile_no"));
        JsonNode address = null;
        for (JsonNode a : booking.path("is_housecall").asBoolean() ? server.collection("addresses") : professional.path("service_addresses")) {
            if (a.path("_id").equals(booking.path("address_id"))) {
                address = a;
            }
        }
        if (address != null) {
            answer.set("address", address);
            for (String field : new String[]{"name", "address1", "address2", "city", "state", "postal_code", "country", "latitude", "longitude", "notes"}) {
                answer.set("address_" + field, address.get(field));
            }
        }
        if (booking.hasNonNull("coupon_id")) {
            ObjectNode coupon = Wallets.view(server, server.find("coupons", booking.path("coupon_id").asText()));
            answer.set("coupon", coupon);
            answer.put("is_deal_booking", coupon.hasNonNull("deal_id_from") ? 1 : 0);
            answer.set("deal_total_display", coupon.get("service_discounted_price_display"));
        }
        if (booking.hasNonNull("credit_card_id")) {
            answer.set("credit_card", server.find("cards", booking.path("credit_card_id").asText()));
        }
        ArrayNode reviews = answer.putArray("reviews");
        ArrayNode published = answer.putArray("published_review_ids");
        for (ObjectNode review : Feed.select(server, "reviews", r -> r.path("booking_id").equals(booking.path("_id")))) {
            reviews.add(review);
            if (!Feed.empty(review.path("published_at"))) {
                published.add(review.path("_id").asText());
            }
        }
        // what the shop charges: the final price (of a no-show, its fee)
        answer.set("price_chargeable", booking.get("price_final"));
        for (String price : new String[]{"service", "housecall", "discount", "subtotal", "credit", "total", "final", "chargeable"}) {
            answer.put("price_" + price + "_display", Feed.money(answer.path("price_" + price).asDouble()));
        }
        int points = (int) booking.path("price_final").asDouble() * Math.max(1, Wallets.tier(server, customer));
        answer.putObject("rewards").put("points", points).put("points_display", String.valueOf(points));
        return answer;
    }

    private static ObjectNode reviewView(PriviroServer server, ObjectNode review) {
        ObjectNode answer = Feed.review(server, review);
        answer.set("booking", view(server, server.find("bookings", review.path("booking_id").asText())));
        return answer;
    }
}
