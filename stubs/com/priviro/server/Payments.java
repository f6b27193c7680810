// Stand-in for the Priviro API server: VaniteePay and gift cards. A customer who scans a shop's QR code
// (or finds the shop) pays it an amount as a booking made with "vpay": the amount comes out of the
// user's balance (the credits in the wallet), which must cover it. The shops scanned are the user's VaniteePay history. Gift cards
// are bought with a card the server holds for the user.
package com.priviro.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

class Payments {

    /** Relationship action and object type of a shop scanned to pay it */
    private static final String SCAN = "4";
    private static final String PROFESSIONALS = "2";

    static void register(final PriviroServer server) {
        server.route("POST", "bookings", request -> {
            if (!"1".equals(request.get("vpay"))) {
                return PriviroServer.NEXT;
            }
            ObjectNode user = request.user();
            ObjectNode professional = server.find("professionals", request.require("professional_id", "shop"));
            double amount = amount(request.get("price_service"));
            ObjectNode payment = server.collection("vpay_payments").addObject();
            payment.put("_id", server.newId("vpay"));
            payment.set("user_id", user.get("_id"));
            payment.set("professional_id", professional.get("_id"));
            payment.put("price_service", amount);
            payment.put("status", "pending");
            payment.put("created_at", PriviroServer.now());
            return booking(server, update(payment, request));
        });

        server.route("PUT", "bookings/{id}", request -> {
            ObjectNode payment = payment(server, request);
            return payment == null ? PriviroServer.NEXT : booking(server, update(payment, request));
        });

        server.route("POST", "bookings/{id}/checkout", request -> {
            ObjectNode payment = payment(server, request);
            if (payment == null) {
                return PriviroServer.NEXT;
            }
            if (!"pending".equals(payment.path("status").asText())) {
                throw PriviroServer.invalid("booking_id", "This payment was made already.");
            }
            double balance = balance(server, payment.path("user_id").asText());
            double amount = payment.path("price_service").asDouble();
            if (amount > balance) {
                throw PriviroServer.invalid("price_service", "Your balance of " + money(server, payment, balance)
                        + " does not cover " + money(server, payment, amount) + ".");
            }
            payment.put("price_credit", amount);
            payment.put("status", "paid");
            payment.put("paid_at", PriviroServer.now());
            return booking(server, payment);
        });

        server.route("POST", "vpay/scans", request -> {
            ObjectNode user = request.user();
            ObjectNode professional = server.find("professionals", request.require("object_id", "shop"));
            ObjectNode scan = null;
            for (JsonNode relationship : server.collection("vpay_scans")) {
                if (scanOf(relationship, user) && relationship.path("obj_id").equals(professional.get("_id"))) {
                    scan = (ObjectNode) relationship;
                }
            }
            if (scan == null) {
                scan = server.collection("vpay_scans").addObject();
                scan.put("_id", server.newId("relationship"));
                scan.set("user_id", user.get("_id"));
                scan.put("action", Integer.parseInt(SCAN));
                scan.put("obj", Integer.parseInt(PROFESSIONALS));
                scan.set("obj_id", professional.get("_id"));
                scan.put("created_at", PriviroServer.now());
            }
            scan.put("updated_at", PriviroServer.now());
            return scan;
        });

        // The shops the user scanned, last scanned first
        server.route("GET", "users/{id}/relationships", request -> {
            if (!SCAN.equals(request.get("action")) || !PROFESSIONALS.equals(request.get("object_type"))) {
                return PriviroServer.NEXT;
            }
            ObjectNode user = request.user();
            List<ObjectNode> scans = new ArrayList<>();
            for (JsonNode relationship : server.collection("vpay_scans")) {
                if (scanOf(relationship, user)) {
                    ObjectNode scan = relationship.deepCopy();
                    scan.set("professional", server.find("professionals", relationship.path("obj_id").asText()));
                    scans.add(scan);
                }
            }
            scans.sort((a, b) -> b.path("updated_at").asText().compareTo(a.path("updated_at").asText()));
            int page = Integer.parseInt(request.params.getOrDefault("page", "1"));
            int size = 10;
            ObjectNode answer = PriviroServer.JSON.createObjectNode();
            answer.putArray("data").addAll(scans.subList(Math.min(scans.size(), (page - 1) * size), Math.min(scans.size(), page * size)));
            answer.put("total", scans.size());
            return new PriviroServer.Bare(answer);
        });

        server.route("POST", "gift-cards", request -> {
            ObjectNode user = request.user();
            ObjectNode campaign = server.find("gift_card_campaigns", request.require("campaign_id", "gift card"));
            ObjectNode card = server.find("cards", request.require("credit_card_id", "card"));
            if (!user.path("_id").equals(card.path("user_id"))) {
                throw PriviroServer.invalid("credit_card_id", "Please choose one of your cards.");
            }
            ObjectNode giftCard = server.collection("gift_cards").addObject();
            giftCard.put("id", server.newId("giftcard"));
            giftCard.set("account_id", user.get("_id"));
            giftCard.set("campaign_id", campaign.get("_id"));
            giftCard.set("amount", campaign.get("amount"));
            giftCard.set("credit_card_id", card.get("_id"));
            giftCard.put("name", request.require("name", "recipient's name"));
            giftCard.put("address", request.require("address", "recipient's address"));
            giftCard.put("postal_code", request.require("postal_code", "postal code"));
            giftCard.put("message", request.get("message"));
            giftCard.put("payment_txn_id", "txn-" + giftCard.path("id").asText());
            giftCard.put("created_at", PriviroServer.now());
            server.send("email to " + user.path("email").asText() + ": your $" + campaign.path("amount").asText()
                    + " gift card for " + giftCard.path("name").asText() + " was charged to your card ending in " + Settings.last4(card));
            return giftCard;
        });
    }

    private static boolean scanOf(JsonNode relationship, ObjectNode user) {
        return relationship.path("user_id").equals(user.get("_id")) && SCAN.equals(relationship.path("action").asText())
                && PROFESSIONALS.equals(relationship.path("obj").asText());
    }

    private static double amount(String text) {
        try {
            double amount = Double.parseDouble(text);
            if (amount > 0) {
                return amount;
            }
        } catch (NumberFormatException | NullPointerException e) {
            // refused below
        }
        throw PriviroServer.invalid("price_service", "Please enter an amount to pay.");
    }

    /** The signed-in user's VaniteePay payment of the path; null if the path names another booking. */
    private static ObjectNode payment(PriviroServer server, PriviroServer.Request request) {
        for (JsonNode payment : server.collection("vpay_payments")) {
            if (payment.path("_id").asText().equals(request.get("id"))) {
                if (!payment.path("user_id").equals(request.user().get("_id"))) {
                    throw new PriviroServer.ApiError(403, "forbidden", "This payment is not yours.");
                }
                return (ObjectNode) payment;
            }
        }
        return null;
    }

    private static ObjectNode update(ObjectNode payment, PriviroServer.Request request) {
        if (request.get("use_credits") != null) {
            payment.put("use_credits", "1".equals(request.get("use_credits")));
        }
        if (request.get("credit_card_id") != null) {
            payment.put("credit_card_id", request.get("credit_card_id"));
        }
        return payment;
    }

    /** The balance is the user's credits in the wallet. */
    private static double balance(PriviroServer server, String userId) {
        return Wallets.credits(server, server.find("users", userId));
    }

    private static String money(PriviroServer server, ObjectNode payment, double amount) {
        String symbol = server.find("professionals", payment.path("professional_id").asText()).path("currency_symbol").asText("$");
        return String.format("%s%.2f", symbol, amount);
    }

    /** A payment as the app reads a booking: its prices, the part the balance covers, and the shop. */
    private static ObjectNode booking(PriviroServer server, ObjectNode payment) {
        double amount = payment.path("price_service").asDouble();
        double credits = payment.path("use_credits").asBoolean(true)
                ? Math.min(amount, balance(server, payment.path("user_id").asText())) : 0;
        if ("paid".equals(payment.path("status").asText())) {
            credits = amount;
        }
        ObjectNode booking = PriviroServer.JSON.createObjectNode();
        booking.set("_id", payment.get("_id"));
        booking.set("status", payment.get("status"));
        booking.set("professional", server.find("professionals", payment.path("professional_id").asText()));
        booking.set("created_at", payment.get("created_at"));
        String[][] prices = {{"price_service", "" + amount}, {"price_total", "" + amount}, {"price_subtotal", "" + amount},
                {"price_discount", "0"}, {"price_credit", "" + credits}, {"price_final", "" + (amount - credits)}};
        for (String[] price : prices) {
            booking.put(price[0], Double.parseDouble(price[1]));
            booking.put(price[0] + "_display", money(server, payment, Double.parseDouble(price[1])));
        }
        return booking;
    }
}
