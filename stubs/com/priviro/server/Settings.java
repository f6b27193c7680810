// Stand-in for the Priviro API server: the account settings. Email and password changes (each needs a
// one-time token that the current password buys), the addresses of users, professionals and their
// customers, and the credit cards the server holds for a user; the payment gateway's client token.
package com.priviro.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;

class Settings {

    private static final SecureRandom random = new SecureRandom();

    /** The address fields a form sets. */
    private static final String[] ADDRESS_FIELDS = {"name", "country", "address1", "address2", "city", "state", "postal_code",
            "latitude", "longitude", "notes", "neighbourhood_id"};

    static void register(final PriviroServer server) {
        server.route("POST", "users/{id}/otp", request -> {
            ObjectNode user = own(request);
            if (!user.path("password").asText().equals(request.get("password"))) {
                throw PriviroServer.invalid("password", "The current password is incorrect.");
            }
            user.put("otp_token", Long.toHexString(random.nextLong()));
            user.put("otp_expire_time", PriviroServer.time(System.currentTimeMillis() + 10 * 60 * 1000));
            ObjectNode otp = PriviroServer.JSON.createObjectNode();
            otp.set("otp_token", user.get("otp_token"));
            otp.set("otp_expire_time", user.get("otp_expire_time"));
            return otp;
        });

        server.route("PUT", "users/{id}/email", request -> {
            ObjectNode user = withOtp(request);
            String email = request.require("email", "email");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw PriviroServer.invalid("email", "The email must be a valid email address.");
            }
            for (JsonNode other : server.collection("users")) {
                if (other != user && other.path("email").asText().equalsIgnoreCase(email)) {
                    throw PriviroServer.invalid("email", "The email has already been taken.");
                }
            }
            user.put("email", email);
            user.remove("email_verified_at");
            return account(user);
        });

        server.route("PUT", "users/{id}/password", request -> {
            ObjectNode user = withOtp(request);
            if (request.require("password", "password").length() < 6) {
                throw PriviroServer.invalid("password", "The password must be at least 6 characters.");
            }
            user.put("password", request.get("password"));
            return account(user);
        });

        // A user's own addresses, a professional's, or those the professional keeps for a customer
        server.route("GET", "addresses", request -> {
            request.user();
            String[] owner = request.get("customer_id") != null ? new String[]{"3", request.get("customer_id")}
                    : request.get("professional_id") != null ? new String[]{"2", request.get("professional_id")}
                    : new String[]{"1", request.get("user_id")};
            List<JsonNode> addresses = new ArrayList<>();
            if (owner[0].equals("2")) {
                // where the shop serves, as the catalog has it
                server.find("professionals", owner[1]).path("service_addresses").forEach(addresses::add);
            }
            for (JsonNode address : server.collection("addresses")) {
                if (owner[0].equals(address.path("object_type").asText()) && owner[1].equals(address.path("object_id").asText())) {
                    addresses.add(address);
                }
            }
            return addresses;
        });

        server.route("POST", "addresses", request -> {
            ObjectNode address = server.collection("addresses").addObject();
            address.put("_id", server.newId("address"));
            address.put("object_type", request.get("object_type"));
            address.put("object_id", request.get("object_id"));
            fill(address, request);
            return address;
        });

        server.route("PUT", "addresses/{id}", request -> fill(ownAddress(server, request), request));

        server.route("DELETE", "addresses/{id}", request -> {
            ObjectNode address = ownAddress(server, request);
            Feed.remove(server.collection("addresses"), address);
            return address;
        });

        // The neighbourhoods of a postal code: Singapore's postal districts by the code's first two digits
        server.route("GET", "neighbourhoods", request -> {
            String postalCode = request.require("postal_code", "postal code");
            List<JsonNode> neighbourhoods = new ArrayList<>();
            for (JsonNode district : server.collection("postal_districts")) {
                for (JsonNode prefix : district.path("postal_prefixes")) {
                    if (postalCode.startsWith(prefix.asText()) && district.path("country").asText().equals(request.params.getOrDefault("country", "SG"))) {
                        neighbourhoods.add(district);
                    }
                }
            }
            return neighbourhoods;
        });

        server.route("GET", "users/{id}/cards", request -> {
            ObjectNode user = own(request);
            List<JsonNode> cards = new ArrayList<>();
            for (JsonNode card : server.collection("cards")) {
                if (user.path("_id").equals(card.path("user_id"))) {
                    cards.add(card);
                }
            }
            return cards;
        });

        // The nonce stands for a card that the gateway tokenized; the server would vault it there
        server.route("POST", "users/{id}/cards", request -> {
            own(request);
            request.require("payment_method_nonce", "payment method");
            throw new PriviroServer.ApiError(502, "gateway_unreachable", "The payment gateway cannot be reached.");
        });

        server.route("DELETE", "users/{id}/cards/{card}", request -> {
            ObjectNode user = own(request);
            ObjectNode card = server.find("cards", request.get("card"));
            if (!user.path("_id").equals(card.path("user_id"))) {
                throw new PriviroServer.ApiError(403, "forbidden", "This card is not yours.");
            }
            Feed.remove(server.collection("cards"), card);
            return "Your card ending in " + last4(card) + " was removed.";
        });

        // The client token of the payment gateway's SDK: where it is, and the user's authorization there
        server.route("GET", "payments/client-token", request -> {
            ObjectNode token = PriviroServer.JSON.createObjectNode();
            token.put("version", 2);
            token.put("authorizationFingerprint", Long.toHexString(random.nextLong()) + "|created_at=" + PriviroServer.now());
            token.put("configUrl", "https://api.sandbox.braintreegateway.com:443/merchants/priviro/client_api/v1/configuration");
            ObjectNode answer = PriviroServer.JSON.createObjectNode();
            answer.put("client_token", Base64.getEncoder().encodeToString(token.toString().getBytes(StandardCharsets.UTF_8)));
            return answer;
        });
    }

    /** The user of the path, who must be the signed-in user. */
    private static ObjectNode own(PriviroServer.Request request) {
        ObjectNode user = request.user();
        if (!user.path("_id").asText().equals(request.get("id"))) {
            throw new PriviroServer.ApiError(403, "forbidden", "You can only change your own account.");
        }
        return user;
    }

    /** The signed-in user, whose one-time token must be given (once) and not expired. */
    private static ObjectNode withOtp(PriviroServer.Request request) {
        return withOtp(own(request), request);
    }

    static ObjectNode withOtp(ObjectNode user, PriviroServer.Request request) {
        if (!user.has("otp_token") || !user.path("otp_token").asText().equals(request.get("otp_token"))
                || user.path("otp_expire_time").asText().compareTo(PriviroServer.now()) < 0) {
            throw PriviroServer.invalid("otp_token", "Please enter your current password again.");
        }
        user.remove("otp_token");
        user.remove("otp_expire_time");
        return user;
    }

    private static ObjectNode ownAddress(PriviroServer server, PriviroServer.Request request) {
        ObjectNode user = request.user();
        ObjectNode address = server.find("addresses", request.get("id"));
        boolean mine = "1".equals(address.path("object_type").asText()) && user.path("_id").asText().equals(address.path("object_id").asText())
                || !"1".equals(address.path("object_type").asText()) && user.has("professional_id");
        if (!mine) {
            throw new PriviroServer.ApiError(403, "forbidden", "This address is not yours.");
        }
        return address;
    }

    private static ObjectNode fill(ObjectNode address, PriviroServer.Request request) {
        request.require("address1", "address");
        if (Double.parseDouble(request.params.getOrDefault("latitude", "0")) == 0) {
            throw PriviroServer.invalid("latitude", "Please choose the address on the map.");
        }
        for (String field : ADDRESS_FIELDS) {
            if (request.get(field) != null) {
                if (field.equals("latitude") || field.equals("longitude")) {
                    address.put(field, Double.parseDouble(request.get(field)));
                } else {
                    address.put(field, request.get(field));
                }
            }
        }
        address.put("updated_at", PriviroServer.now());
        return address;
    }

    static String last4(JsonNode card) {
        String number = card.path("credit_card_no").asText();
        return number.substring(number.length() - 4);
    }

    /** A user as the app sees it: without the password and the tokens. */
    private static ObjectNode account(ObjectNode user) {
        ObjectNode account = user.deepCopy();
        for (Iterator<String> fields = account.fieldNames(); fields.hasNext(); ) {
            String field = fields.next();
            if (field.equals("password") || field.contains("token") || field.contains("code")) {
                fields.remove();
            }
        }
        return account;
    }
}
