// Stand-in for the Priviro API server: the customer's wallet (coupons: promo discounts, credits, points and
// bought deals; promo codes redeemed), cards, loyalty tier, likes of professionals and photos, and referral
// code, from bookings.json and the catalog.
package com.priviro.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class Wallets {

    /** The loyalty tiers by the amount spent in the last twelve months: none, Explorer, Rockstar, Unicorn. */
    private static final int[] TIER_SPEND = {0, 1, 500, 1500};

    static void register(final PriviroServer server) {
        server.route("GET", "coupons", request -> {
            ObjectNode user = own(request, request.get("user_id"));
            List<ObjectNode> coupons = Feed.select(server, "coupons", c -> c.path("user_id").equals(user.path("_id"))
                    && (!Feed.flag(request, "credit_coupon") || c.has("credits_total"))
                    && (!Feed.flag(request, "point_coupon") || c.has("points_total"))
                    && (!Feed.flag(request, "deal_coupon") || c.has("deal_id_from"))
                    && (!Feed.flag(request, "discount_coupon") || discount(c) && usable(c)));
            return page(server, coupons, request);
        });

        server.route("GET", "coupons/usable", request -> {
            ObjectNode user = own(request, request.get("user_id"));
            return page(server, Feed.select(server, "coupons", c -> c.path("user_id").equals(user.path("_id")) && discount(c) && usable(c)), request);
        });

        server.route("POST", "coupons/redeem", request -> {
            ObjectNode user = own(request, request.get("user_id"));
            String code = request.require("code", "code");
            List<ObjectNode> campaigns = Feed.select(server, "campaigns", c -> code.equalsIgnoreCase(c.path("code").asText()));
            if (campaigns.isEmpty()) {
                throw PriviroServer.invalid("code", "The code " + code + " is not valid.");
            }
            ObjectNode campaign = campaigns.get(0);
            if (!Feed.empty(campaign.path("end_at")) && campaign.path("end_at").asText().compareTo(PriviroServer.now()) < 0) {
                throw PriviroServer.invalid("code", "The code " + code + " has expired.");
            }
            if (!Feed.select(server, "coupons", c -> c.path("user_id").equals(user.path("_id")) && c.path("campaign_id").equals(campaign.path("_id"))).isEmpty()) {
                throw PriviroServer.invalid("code", "You have already redeemed the code " + code + ".");
            }
            if ("first_time".equals(campaign.path("type").asText())
                    && !Feed.select(server, "bookings", b -> b.path("customer_user_id").equals(user.path("_id"))).isEmpty()) {
                throw PriviroServer.invalid("code", "The code " + code + " is for first-time customers only.");
            }
            ObjectNode coupon = server.collection("coupons").addObject();
            coupon.put("_id", server.newId("coupon"));
            coupon.set("user_id", user.get("_id"));
            coupon.set("campaign_id", campaign.get("_id"));
            coupon.put("code", campaign.path("code").asText());
            coupon.put("created_at", PriviroServer.now());
            coupon.put("discount_redeem_expire_at", Feed.empty(campaign.path("end_at"))
                    ? Bookings.TIME.format(LocalDateTime.now().plusDays(30)) : campaign.path("end_at").asText());
            return view(server, coupon);
        });

        // A bought deal not booked yet is refunded to the user's credits (for a year)
        server.route("POST", "users/{id}/coupons/{coupon}/refund", request -> {
            ObjectNode user = own(request, request.get("id"));
            ObjectNode coupon = server.find("coupons", request.get("coupon"));
            if (!coupon.path("user_id").equals(user.path("_id")) || !coupon.has("deal_id_from")) {
                throw new PriviroServer.ApiError(403, "forbidden", "This offer is not yours to refund.");
            }
            if (!Feed.empty(coupon.path("booking_id_used_in")) || !Feed.empty(coupon.path("refunded_at"))) {
                throw PriviroServer.invalid("coupon", "This offer has been used or refunded already.");
            }
            coupon.put("refunded_at", PriviroServer.now());
            ObjectNode deal = server.find("deals", coupon.path("deal_id_from").asText());
            deal.put("redeem_count", Math.max(0, deal.path("redeem_count").asInt() - 1));
            ObjectNode credits = server.collection("coupons").addObject();
            credits.put("_id", server.newId("coupon"));
            credits.set("user_id", user.get("_id"));
            credits.set("credits_total", deal.get("service_discounted_price"));
            credits.put("title_display", "Refund of " + deal.path("name").asText());
            credits.put("created_at", PriviroServer.now());
            credits.put("credits_expire_at", Bookings.TIME.format(LocalDateTime.now().plusYears(1)));
            return view(server, coupon);
        });

        server.route("GET", "users/{id}/wallet", request -> wallet(server, own(request, request.get("id"))));

        server.route("GET", "users/{id}/ntuc", request -> {
            ObjectNode user = own(request, request.get("id"));
            return Feed.select(server, "ntuc_members", m -> m.path("user_id").equals(user.path("_id")));
        });

        server.route("GET", "users/{id}/relationships", request -> {
            ObjectNode user = own(request, request.get("id"));
            List<ObjectNode> likes = Feed.select(server, "relationships", r -> r.path("user_id").equals(user.path("_id"))
                    && r.path("action").asText().equals(request.get("action")) && r.path("obj").asText().equals(request.get("object_type")));
            Feed.sort(likes, "created_at", "desc", null);
            List<ObjectNode> answer = new ArrayList<>();
            for (ObjectNode like : Feed.page(likes, request, "results")) {
                answer.add(relationship(server, like));
            }
            return answer;
        });

        server.route("POST", "professionals/{id}/follow", request ->
                like(server, request, server.find("professionals", request.get("id")), 2, 2));

        server.route("POST", "photos/{id}/like", request -> like(server, request, photo(server, request.get("id")), 4, 1));
    }

    // The rules

    private static boolean discount(JsonNode coupon) {
        return coupon.has("campaign_id") && !coupon.has("credits_total") && !coupon.has("points_total") && !coupon.has("deal_id_from");
    }

    /** Not used in a booking yet, nor expired. */
    private static boolean usable(JsonNode coupon) {
        String expiry = coupon.has("deal_id_from") ? coupon.path("service_usage_expire_at").asText() : coupon.path("discount_redeem_expire_at").asText();
        return Feed.empty(coupon.path("booking_id_used_in")) && Feed.empty(coupon.path("refunded_at"))
                && (expiry.isEmpty() || expiry.compareTo(PriviroServer.now()) >= 0);
    }

    /** The user's coupon for a booking: a promo discount or a bought deal, not yet used. */
    static ObjectNode usableCoupon(PriviroServer server, ObjectNode user, String id) {
        ObjectNode coupon = server.find("coupons", id);
        if (!coupon.path("user_id").equals(user.path("_id")) || !(discount(coupon) || coupon.has("deal_id_from"))) {
            throw PriviroServer.invalid("coupon_id", "This coupon is not yours to use.");
        }
        if (!usable(coupon)) {
            throw PriviroServer.invalid("coupon_id", "This coupon has been used or has expired.");
        }
        return coupon;
    }

    static ObjectNode campaignOf(PriviroServer server, JsonNode coupon) {
        return server.find("campaigns", coupon.path("campaign_id").asText());
    }

    static ObjectNode card(PriviroServer server, ObjectNode user, String id) {
        ObjectNode card = server.find("cards", id);
        if (!card.path("user_id").equals(user.path("_id"))) {
            throw PriviroServer.invalid("credit_card_id", "Choose one of your cards.");
        }
        return card;
    }

    /** Credits given (not expired), less those that bookings going ahead and VaniteePay payments use. */
    static double credits(PriviroServer server, ObjectNode user) {
        double credits = 0;
        for (ObjectNode coupon : creditCoupons(server, user)) {
            credits += coupon.path("credits_total").asDouble();
        }
        return credits - creditsUsed(server, user);
    }

    private static double creditsUsed(PriviroServer server, ObjectNode user) {
        double used = 0;
        for (ObjectNode booking : Feed.select(server, "bookings", b -> b.path("customer_user_id").equals(user.path("_id"))
                && b.path("action").asInt() != Bookings.CANCELLED && b.path("action").asInt() != Bookings.VOID)) {
            used += booking.path("price_credit").asDouble();
        }
        // and the VaniteePay payments paid from them
        for (ObjectNode payment : Feed.select(server, "vpay_payments", p -> p.path("user_id").equals(user.path("_id")))) {
            used += payment.path("price_credit").asDouble();
        }
        return used;
    }

    private static List<ObjectNode> creditCoupons(PriviroServer server, ObjectNode user) {
        List<ObjectNode> coupons = Feed.select(server, "coupons", c -> c.path("user_id").equals(user.path("_id")) && c.has("credits_total")
                && c.path("credits_expire_at").asText().compareTo(PriviroServer.now()) >= 0);
        Feed.sort(coupons, "credits_expire_at", "asc", null);
        return coupons;
    }

    /** A checked-out booking earns a point per dollar paid, times the customer's tier. */
    static void earnPoints(PriviroServer server, ObjectNode booking) {
        if (!booking.hasNonNull("customer_user_id")) {
            return; // a client the shop added, who has no account
        }
        ObjectNode customer = server.find("users", booking.path("customer_user_id").asText());
        ObjectNode coupon = server.collection("coupons").addObject();
        coupon.put("_id", server.newId("coupon"));
        coupon.set("user_id", customer.get("_id"));
        coupon.put("points_total", (int) booking.path("price_final").asDouble() * Math.max(1, tier(server, customer)));
        coupon.put("title_display", "Booking at " + server.find("professionals", booking.path("professional_id").asText()).path("brand_name").asText());
        coupon.set("booking_id_from", booking.get("_id"));
        coupon.put("created_at", PriviroServer.now());
        coupon.put("points_expire_at", Bookings.TIME.format(LocalDateTime.now().plusYears(1)));
    }

    /** The tier counts the spending of the last twelve months. */
    private static LocalDate anniversary() {
        return LocalDate.now().minusYears(1);
    }

    private static double spent(PriviroServer server, ObjectNode user) {
        String since = anniversary() + " 00:00:00";
        double spent = 0;
        for (ObjectNode booking : Feed.select(server, "bookings", b -> b.path("customer_user_id").equals(user.path("_id"))
                && b.path("action").asInt() == Bookings.CHECKED_OUT && b.path("start").asText().compareTo(since) >= 0)) {
            spent += booking.path("price_final").asDouble();
        }
        return spent;
    }

    static int tier(PriviroServer server, ObjectNode user) {
        double spent = spent(server, user);
        int tier = 0;
        while (tier + 1 < TIER_SPEND.length && spent >= TIER_SPEND[tier + 1]) {
            tier++;
        }
        return tier;
    }

    /** Likes (action 1) a photo or follows (action 2) a professional, or undoes it with status 0. */
    private static ObjectNode like(PriviroServer server, PriviroServer.Request request, JsonNode object, int objectType, int action) {
        ObjectNode user = request.user();
        List<ObjectNode> existing = Feed.select(server, "relationships", r -> r.path("user_id").equals(user.path("_id"))
                && r.path("obj_id").equals(object.path("_id")) && r.path("action").asInt() == action);
        ObjectNode like = existing.isEmpty() ? null : existing.get(0);
        if ("0".equals(request.get("status"))) {
            if (like == null) {
                throw PriviroServer.invalid("status", "You have not liked this.");
            }
            Feed.remove(server.collection("relationships"), like);
            like.put("deleted_at", PriviroServer.now());
            return like;
        }
        if (like == null) {
            like = server.collection("relationships").addObject();
            like.put("_id", server.newId("like"));
            like.set("user_id", user.get("_id"));
            like.put("obj", objectType);
            like.set("obj_id", object.get("_id"));
            like.put("action", action);
            like.put("created_at", PriviroServer.now());
        }
        return like;
    }

    private static ObjectNode photo(PriviroServer server, String id) {
        for (JsonNode professional : server.collection("professionals")) {
            for (JsonNode photo : professional.path("photos")) {
                if (photo.path("_id").asText().equals(id)) {
                    ObjectNode answer = photo.deepCopy();
                    answer.put("professional_id", professional.path("_id").asText());
                    return answer;
                }
            }
        }
        throw new PriviroServer.ApiError(404, "not_found", "Not found.");
    }

    /** The user of the parameter, who must be the signed-in user. */
    private static ObjectNode own(PriviroServer.Request request, String userId) {
        ObjectNode user = request.user();
        if (!user.path("_id").asText().equals(userId)) {
            throw new PriviroServer.ApiError(403, "forbidden", "You can only see your own wallet.");
        }
        return user;
    }

    // As the app reads them

    static ObjectNode wallet(PriviroServer server, ObjectNode user) {
        double given = 0, points = 0, pointsPending = 0;
        for (ObjectNode coupon : creditCoupons(server, user)) {
            given += coupon.path("credits_total").asDouble();
        }
        for (ObjectNode coupon : Feed.select(server, "coupons", c -> c.path("user_id").equals(user.path("_id")) && c.has("points_total"))) {
            if (coupon.path("pending").asInt() == 1) {
                pointsPending += coupon.path("points_total").asDouble();
            } else {
                points += coupon.path("points_total").asDouble();
            }
        }
        double used = creditsUsed(server, user);
        ObjectNode wallet = PriviroServer.JSON.createObjectNode();
        wallet.put("user_id", user.path("_id").asText());
        wallet.put("credits_total", given);
        wallet.put("credits_used", used);
        wallet.put("credits_remaining", given - used);
        wallet.put("credits_pending", 0.0);
        wallet.put("points_remaining", points);
        wallet.put("points_pending", pointsPending);
        for (String field : new String[]{"credits_total", "credits_used", "credits_remaining", "credits_pending"}) {
            wallet.put(field + "_display", Feed.money(wallet.path(field).asDouble()));
        }
        wallet.put("points_remaining_display", String.valueOf((int) points));
        wallet.put("points_pending_display", String.valueOf((int) pointsPending));
        return wallet;
    }

    /** The account with its wallet, loyalty tier and referral code. */
    static ObjectNode account(PriviroServer server, ObjectNode account) {
        ObjectNode user = server.find("users", account.path("_id").asText());
        int tier = tier(server, user);
        double spent = spent(server, user);
        int goal = TIER_SPEND[Math.min(tier + 1, TIER_SPEND.length - 1)];
        account.set("wallet", wallet(server, user));
        account.put("tier", tier);
        account.put("anniversary_date", anniversary() + " 00:00:00");
        account.put("amount_spent_display", Feed.money(spent));
        account.put("goal_amount", goal);
        account.put("goal_amount_display", Feed.money(goal));
        account.put("checkout_spend", (int) spent);
        account.put("payout_spend", (int) spent);
        account.put("extra_spend", 0);
        account.put("gems_multiplier", Math.max(1, tier));
        account.put("referral_code", user.path("first_name").asText().replaceAll("[^A-Za-z]", "").toUpperCase(Locale.ROOT)
                + user.path("_id").asText().replaceAll("\\D", ""));
        return account;
    }

    /** A coupon with its campaign (or bought deal) and the texts the wallet shows. */
    static ObjectNode view(PriviroServer server, ObjectNode coupon) {
        ObjectNode answer = coupon.deepCopy();
        if (coupon.has("deal_id_from")) {
            ObjectNode deal = Feed.deal(server, server.find("deals", coupon.path("deal_id_from").asText()), null);
            ObjectNode campaign = answer.putObject("campaign");
            campaign.set("_id", deal.get("_id"));
            campaign.set("name", deal.get("name"));
            campaign.set("deal_belongs_to_professional_id", deal.get("professional_id"));
            answer.set("title_display", deal.get("name"));
            answer.set("service_original_price", deal.get("service_original_price"));
            answer.set("service_discounted_price", deal.get("service_discounted_price"));
            answer.set("service_original_price_display", deal.get("service_original_price_display"));
            answer.set("service_discounted_price_display", deal.get("service_discounted_price_display"));
            answer.set("deal_photos", deal.get("photos"));
            answer.put("expiry_display", "Book by " + day(coupon.path("service_usage_expire_at").asText()));
        } else if (coupon.has("credits_total")) {
            double remaining = coupon.path("credits_total").asDouble();
            double used = creditsUsed(server, server.find("users", coupon.path("user_id").asText()));
            for (ObjectNode earlier : creditCoupons(server, server.find("users", coupon.path("user_id").asText()))) {
                double spent = Math.min(used, earlier.path("credits_total").asDouble());
                used -= spent;
                if (earlier.path("_id").equals(coupon.path("_id"))) {
                    remaining -= spent;
                }
            }
            answer.put("credits_remaining", remaining);
            answer.put("credits_remaining_display", Feed.money(remaining));
            answer.put("credits_total_display", Feed.money(coupon.path("credits_total").asDouble()));
            answer.put("expiry_display", "Expires " + day(coupon.path("credits_expire_at").asText()));
        } else if (coupon.has("points_total")) {
            answer.put("points_total_display", String.valueOf(coupon.path("points_total").asInt()));
            answer.put("points_remaining_display", String.valueOf(coupon.path("points_total").asInt()));
            answer.put("expiry_display", "Expires " + day(coupon.path("points_expire_at").asText()));
        } else {
            ObjectNode campaign = campaignOf(server, coupon).deepCopy();
            campaign.remove("type");
            answer.set("campaign", campaign);
            answer.set("discount_amount", campaign.get("discount_amount"));
            answer.put("discount_type", 2);
            answer.put("discount_amount_display", Feed.money(campaign.path("discount_amount").asDouble()));
            answer.set("title_display", campaign.get("name"));
            answer.set("description_display", campaign.get("description"));
            answer.put("expiry_display", "Expires " + day(coupon.path("discount_redeem_expire_at").asText()));
        }
        return answer;
    }

    private static List<ObjectNode> page(PriviroServer server, List<ObjectNode> coupons, PriviroServer.Request request) {
        Feed.sort(coupons, request.params.getOrDefault("order_by", "created_at"), request.params.getOrDefault("order", "desc"), null);
        List<ObjectNode> answer = new ArrayList<>();
        for (ObjectNode coupon : Feed.page(coupons, request, "results")) {
            answer.add(view(server, coupon));
        }
        return answer;
    }

    private static ObjectNode relationship(PriviroServer server, ObjectNode like) {
        ObjectNode answer = like.deepCopy();
        if (like.path("action").asInt() == 2) {
            answer.set("professional", Feed.professional(server, server.find("professionals", like.path("obj_id").asText()), null).put("is_followed", true));
        } else {
            ObjectNode photo = photo(server, like.path("obj_id").asText());
            ObjectNode professional = server.find("professionals", photo.path("professional_id").asText());
            photo.putObject("professional").set("_id", professional.get("_id"));
            ((ObjectNode) photo.get("professional")).set("username", professional.get("username"));
            photo.put("is_liked", true);
            photo.put("like_count", Feed.select(server, "relationships", r -> r.path("obj_id").equals(like.path("obj_id"))).size());
            answer.set("photo", photo);
        }
        return answer;
    }

    private static String day(String time) {
        return time.isEmpty() ? "" : LocalDate.parse(time.substring(0, 10)).format(java.time.format.DateTimeFormatter.ofPattern("d MMM yyyy", Locale.ENGLISH));
    }
}
