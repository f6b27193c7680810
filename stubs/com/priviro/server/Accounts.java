// Stand-in for the Priviro API server: accounts, sessions, the professionals' accounts added to a user's to switch to,
// phone and email verification, devices.
package com.priviro.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.security.SecureRandom;
import java.util.Random;

class Accounts {

    private static final Random random = new SecureRandom();

    static void register(final PriviroServer server) {
        server.route("POST", "oauth/token", request -> {
            ObjectNode user = byEmail(server, request.get("username"));
            if (user == null || !user.path("password").asText().equals(request.get("password"))) {
                throw new PriviroServer.ApiError(401, "invalid_grant", "The email or password is incorrect.");
            }
            String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
            server.sessions.put(token, user.path("_id").asText());
            ObjectNode session = PriviroServer.JSON.createObjectNode();
            session.put("access_token", token);
            session.put("token_type", "Bearer");
            session.put("expires_in", 31536000);
            session.put("user_id", user.path("_id").asText());
            session.set("professional_id", user.get("professional_id"));
            return session;
        });

        server.route("POST", "users", request -> {
            String email = request.require("email", "email");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw PriviroServer.invalid("email", "The email must be a valid email address.");
            }
            if (byEmail(server, email) != null) {
                throw PriviroServer.invalid("email", "The email has already been taken.");
            }
            if (request.require("password", "password").length() < 6) {
                throw PriviroServer.invalid("password", "The password must be at least 6 characters.");
            }
            ObjectNode user = server.collection("users").addObject();
            user.put("_id", server.newId("user"));
            user.put("first_name", request.require("first_name", "first name"));
            user.put("last_name", request.get("last_name"));
            user.put("email", email);
            user.put("password", request.get("password"));
            user.put("gender", request.get("gender"));
            user.put("date_of_birth", request.get("date_of_birth"));
            user.put("country", request.get("country"));
            user.put("created_at", PriviroServer.now());
            return account(user);
        });

        // The signed-in (primary) user adds a professional's account they signed in to as well, to switch to it
        server.route("POST", "users/secondary", request -> {
            ObjectNode primary = request.user();
            if (!primary.path("_id").asText().equals(request.get("primary_user_id"))) {
                throw new PriviroServer.ApiError(403, "forbidden", "You can only add an account to your own.");
            }
            String secondaryId = server.sessions.get(request.require("secondary_user_access_token", "account"));
            ObjectNode secondary = secondaryId == null ? null : server.find("users", secondaryId);
            if (secondary == null || Feed.empty(secondary.path("professional_id"))
                    || !secondary.path("professional_id").asText().equals(request.get("secondary_professional_id"))) {
                throw PriviroServer.invalid("secondary_professional_id", "Only a professional's account can be added.");
            }
            if (secondaryId.equals(primary.path("_id").asText())) {
                throw PriviroServer.invalid("secondary_professional_id", "This is the account you are signed in to.");
            }
            if (!Feed.texts(primary.path("secondary_user_ids")).contains(secondaryId)) {
                primary.withArray("secondary_user_ids").add(secondaryId);
            }
            return account(secondary);
        });

        server.route("GET", "users/{id}", request -> Wallets.account(server, account(own(request))));

        server.route("POST", "users/{id}/email/verification", request -> {
            ObjectNode user = own(request);
            String token = Long.toHexString(random.nextLong());
            user.put("email_verification_token", token);
            server.send("email to " + user.path("email").asText() + ": verify your email at "
                    + server.url() + "users/" + user.path("_id").asText() + "/email/verify?token=" + token);
            return "A verification link has been sent to " + user.path("email").asText() + ".";
        });

        server.route("GET", "users/{id}/email/verify", request -> {
            ObjectNode user = server.find("users", request.get("id"));
            if (!user.path("email_verification_token").asText().equals(request.get("token"))) {
                throw new PriviroServer.ApiError(403, "invalid_token", "This link is no longer valid.");
            }
            user.remove("email_verification_token");
            user.put("email_verified_at", PriviroServer.now());
            return "Your email is verified.";
        });

        server.route("POST", "users/{id}/mobile/verification", request -> {
            ObjectNode user = own(request);
            String mobile = request.require("mobile_no", "mobile number");
            int length = Integer.parseInt(request.params.getOrDefault("code_length", "4"));
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < length; i++) {
                code.append(random.nextInt(10));
            }
            user.put("pending_mobile_no", mobile);
            user.put("pending_mobile_code", code.toString());
            server.send("SMS to " + callingCode(server, request.get("mobile_no_country")) + " " + mobile
                    + ": your Priviro code is " + code);
            return "A code has been sent to " + mobile + ".";
        });

        server.route("POST", "users/{id}/mobile/verify", request -> {
            ObjectNode user = own(request);
            if (!user.has("pending_mobile_code") || !user.path("pending_mobile_code").asText().equals(request.get("code"))) {
                throw PriviroServer.invalid("code", "The code is incorrect.");
            }
            user.set("mobile_no", user.remove("pending_mobile_no"));
            user.remove("pending_mobile_code");
            user.put("mobile_no_verified_at", PriviroServer.now());
            return "Your mobile number is verified.";
        });

        server.route("POST", "devices", request -> {
            request.user();
            ObjectNode device = server.collection("devices").addObject();
            device.put("_id", server.newId("device"));
            device.put("user_id", request.get("user_id"));
            device.put("type", request.get("type"));
            device.put("identifier", request.get("identifier"));
            return device;
        });

        // Signing out unregisters the device from the user's push messages
        server.route("DELETE", "devices", request -> {
            String userId = request.user().path("_id").asText();
            if (!userId.equals(request.get("user_id"))) {
                throw new PriviroServer.ApiError(403, "forbidden", "You can only remove your own devices.");
            }
            int removed = 0;
            for (int i = server.collection("devices").size() - 1; i >= 0; i--) {
                JsonNode device = server.collection("devices").get(i);
                if (userId.equals(device.path("user_id").asText()) && device.path("identifier").asText().equals(request.params.getOrDefault("identifier", ""))) {
                    server.collection("devices").remove(i);
                    removed++;
                }
            }
            if (removed == 0) {
                throw new PriviroServer.ApiError(404, "not_found", "This device is not registered.");
            }
            return "The device is removed.";
        });

        server.route("GET", "countries", request -> {
            ObjectNode countries = PriviroServer.JSON.createObjectNode();
            for (JsonNode country : server.collection("countries")) {
                countries.set(country.path("iso_3166_2").asText(), country);
            }
            return countries;
        });
    }

    private static ObjectNode byEmail(PriviroServer server, String email) {
        for (JsonNode user : server.collection("users")) {
            if (user.path("email").asText().equalsIgnoreCase(email == null ? "" : email.trim())) {
                return (ObjectNode) user;
            }
        }
        return null;
    }

    /** The user of the path, who must be the signed-in user. */
    private static ObjectNode own(PriviroServer.Request request) {
        ObjectNode user = request.user();
        if (!user.path("_id").asText().equals(request.get("id"))) {
            throw new PriviroServer.ApiError(403, "forbidden", "You can only see your own account.");
        }
        return user;
    }

    private static String callingCode(PriviroServer server, String iso2) {
        for (JsonNode country : server.collection("countries")) {
            if (country.path("iso_3166_2").asText().equals(iso2)) {
                return "+" + country.path("calling_code").asText();
            }
        }
        return "";
    }

    /** A user as the app sees it: without the password and pending codes. */
    private static ObjectNode account(ObjectNode user) {
        ObjectNode account = user.deepCopy();
        account.remove("password");
        account.remove("pending_mobile_code");
        account.remove("email_verification_token");
        return account;
    }
}
