// Stand-in for the Priviro API server: an offer's detail for a customer, its price, and buying it. A deal
// bought is a coupon in the customer's wallet ("coupons"), with which the deal is then booked.
package com.priviro.server;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

class Offers {

    static void register(final PriviroServer server) {
        server.route("GET", "deals/{id}", request ->
                forCustomer(server, server.find("deals", request.get("id")), request.params.getOrDefault("user_id", "")));

        server.route("POST", "deals/calculate", request -> {
            ObjectNode user = request.user();
            double price = server.find("deals", request.require("deal_id", "offer")).path("service_discounted_price").asDouble();
            double credits = user.path("credits").asDouble();
            ObjectNode calculation = PriviroServer.JSON.createObjectNode();
            calculation.put("price_before_coupon", price);
            calculation.put("price_after_coupon", price);
            calculation.put("final_price", price);
            calculation.put("final_price_display", Feed.money(price));
            calculation.put("user_credits", credits);
            calculation.put("user_credits_display", Feed.money(credits));
            calculation.put("link_point_balance_total", 0);
            calculation.put("link_point_usable", 0);
            calculation.put("link_point_credit_usable", 0);
            calculation.put("link_point_credit_usable_display", Feed.money(0));
            return calculation;
        });

        // What a promo code takes off a deal's price: the campaign's discount, up to the price
        server.route("POST", "deals/discount", request -> {
            ObjectNode user = request.user();
            double price = server.find("deals", request.require("deal_id", "offer")).path("service_discounted_price").asDouble();
            ObjectNode coupon = Wallets.usableCoupon(server, user, request.require("coupon_id", "promo code"));
            if (coupon.has("deal_id_from")) {
                throw PriviroServer.invalid("coupon_id", "An offer can't be paid with another offer.");
            }
            double discount = Math.min(price, Wallets.campaignOf(server, coupon).path("discount_amount").asDouble());
            ObjectNode answer = PriviroServer.JSON.createObjectNode();
            answer.put("promo_discount_price", discount);
            answer.put("promo_discount_price_display", Feed.money(discount));
            return answer;
        });

        server.route("POST", "deals/buy", request -> {
            String userId = request.user().path("_id").asText();
            ObjectNode deal = server.find("deals", request.require("deal_id", "offer"));
            if (!Feed.listed(deal)) {
                throw PriviroServer.invalid("deal_id", "This offer is no longer available.");
            }
            if (soldOut(deal)) {
                throw PriviroServer.invalid("deal_id", "This offer is sold out.");
            }
            if (coupon(server, userId, deal) != null) {
                throw PriviroServer.invalid("deal_id", "You already have this offer in your wallet.");
            }
            if (deal.path("is_first_time_customer_only").asInt() == 1 && !Feed.select(server, "bookings", b -> userId.equals(b.path("user_id").asText())
                    && deal.path("professional_id").equals(b.path("professional_id"))).isEmpty()) {
                throw PriviroServer.invalid("deal_id", "This offer is for first-time customers only.");
            }
            ObjectNode coupon = server.data.withArray("coupons").addObject();
            coupon.put("_id", server.newId("coupon"));
            coupon.put("user_id", userId);
            coupon.set("deal_id_from", deal.get("_id"));
            coupon.set("title_display", deal.get("name"));
            coupon.set("service_discounted_price", deal.get("service_discounted_price"));
            coupon.put("service_discounted_price_display", Feed.money(deal.path("service_discounted_price").asDouble()));
            coupon.set("service_usage_expire_at", deal.get("end_at"));
            coupon.put("created_at", PriviroServer.now());
            deal.put("redeem_count", deal.path("redeem_count").asInt() + 1);
            deal.put("last_redeemed_at", PriviroServer.now());
            return forCustomer(server, deal, userId);
        });
    }

    /** A deal as a customer sees it: bought once, it is booked with the coupon they hold. */
    private static ObjectNode forCustomer(PriviroServer server, ObjectNode deal, String userId) {
        ObjectNode answer = Feed.deal(server, deal, null);
        ObjectNode coupon = coupon(server, userId, deal);
        boolean listed = Feed.listed(deal);
        answer.put("is_buyable", listed && coupon == null && !soldOut(deal) ? 1 : 0);
        answer.put("is_bookable", listed && coupon != null ? 1 : 0);
        if (coupon != null) {
            answer.set("bookable_coupon_id", coupon.get("_id"));
        }
        return answer;
    }

    /** The coupon of the deal that the user holds and has not booked yet, if any. */
    private static ObjectNode coupon(PriviroServer server, String userId, ObjectNode deal) {
        List<ObjectNode> coupons = Feed.select(server, "coupons", c -> userId.equals(c.path("user_id").asText())
                && deal.path("_id").equals(c.path("deal_id_from")) && Feed.empty(c.path("booking_id_used_in")));
        return coupons.isEmpty() ? null : coupons.get(0);
    }

    static boolean soldOut(ObjectNode deal) {
        return deal.hasNonNull("redeem_limit") && deal.path("redeem_count").asInt() >= deal.path("redeem_limit").asInt();
    }
}
