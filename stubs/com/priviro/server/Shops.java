// Stand-in for the Priviro API server: a shop's (professional's) profile, addresses, photos and reviews,
// and whether the signed-in customer follows the shop (a "relationship").
package com.priviro.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

class Shops {

    /** A relationship's object type and action: following a professional. */
    private static final int PROFESSIONAL = 2;
    private static final int FOLLOW = 2;

    static void register(final PriviroServer server) {
        server.route("GET", "professionals/{id}", request -> {
            ObjectNode professional = Feed.professional(server, server.find("professionals", request.get("id")), null);
            String userId = server.sessions.get(request.get("access_token"));
            professional.put("is_followed", userId != null && like(server, userId, request.get("id")) != null);
            if (userId != null && request.get("id").equals(server.find("users", userId).path("professional_id").asText())) {
                ProSettings.payouts(server, server.find("professionals", request.get("id")), professional);
            }
            return professional;
        });

        // A shop's published services, by category and subcategory
        server.route("GET", "professionals/{id}/professions", request -> {
            ObjectNode professional = server.find("professionals", request.get("id"));
            Map<String, ObjectNode> professions = new LinkedHashMap<>();
            Map<String, ObjectNode> menus = new LinkedHashMap<>();
            // the shop's own professional sees its drafts too
            String userId = server.sessions.get(request.get("access_token"));
            boolean own = userId != null && professional.path("_id").equals(server.find("users", userId).path("professional_id"));
            for (ObjectNode service : Feed.select(server, "services", s -> s.path("professional_id").equals(professional.path("_id"))
                    && (own || !Feed.empty(s.path("published_at"))))) {
                ObjectNode profession = professions.computeIfAbsent(service.path("category_level_1_id").asText(),
                        id -> category(server, id, professional));
                ObjectNode menu = menus.computeIfAbsent(service.path("category_level_2_id").asText(), id -> {
                    ObjectNode answer = category(server, id, professional);
                    answer.set("category_id", answer.get("parent_id"));
                    profession.withArray("level_2_categories").add(answer);
                    return answer;
                });
                menu.withArray("services").add(Feed.service(service));
            }
            return professions.values();
        });

        server.route("GET", "professionals/{id}/addresses", request -> server.find("professionals", request.get("id")).get("service_addresses"));

        server.route("GET", "professionals/{id}/reviews", request -> {
            List<ObjectNode> reviews = Feed.select(server, "reviews", r -> request.get("id").equals(r.path("professional_id").asText())
                    && !Feed.empty(r.path("published_at")));
            Feed.sort(reviews, "published_at", "desc", null);
            // with their number before paging, which the reviews' header shows
            ObjectNode answer = PriviroServer.JSON.createObjectNode();
            answer.set("data", PriviroServer.JSON.valueToTree(Feed.page(reviews, request, "results").stream().map(r -> Feed.review(server, r)).toArray()));
            answer.put("total", reviews.size());
            return new PriviroServer.Bare(answer);
        });

        // The photos of the shops' work: a shop's, or those of the shops the words searched for mention
        server.route("GET", "photos", request -> {
            String professionalId = request.params.getOrDefault("professional_id", request.get("object_id"));
            String q = request.params.getOrDefault("multiq", request.get("q"));
            ArrayNode photos = PriviroServer.JSON.createArrayNode();
            for (ObjectNode professional : Feed.select(server, "professionals", p -> (Feed.empty(professionalId) || p.path("_id").asText().equals(professionalId))
                    && !Feed.empty(p.path("published_at")) && Feed.mentions(q, p.path("username"), p.path("brand_name"), p.path("description")))) {
                for (JsonNode photo : professional.path("photos")) {
                    ObjectNode answer = photos.addObject();
                    answer.setAll((ObjectNode) photo);
                    answer.set("professional_id", professional.get("_id"));
                    answer.set("professional", Feed.professional(server, professional, null));
                }
            }
            return photos;
        });

        // The tags of the shops' photos (a comma-separated text) that hold the term, each with its number of photos, most used first
        server.route("GET", "photos/suggestions", request -> {
            String term = request.params.getOrDefault("term", "").trim().toLowerCase(Locale.ROOT);
            Map<String, Integer> counts = new TreeMap<>();
            for (ObjectNode professional : Feed.select(server, "professionals", p -> !Feed.empty(p.path("published_at")))) {
                for (JsonNode photo : professional.path("photos")) {
                    for (String tag : photo.path("tags").asText().split("\\s*,\\s*")) {
                        if (!tag.isEmpty() && tag.toLowerCase(Locale.ROOT).contains(term)) {
                            counts.merge(tag, 1, Integer::sum);
                        }
                    }
                }
            }
            ArrayNode tags = PriviroServer.JSON.createArrayNode();
            counts.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue())
                    .forEach(tag -> tags.addObject().put("keyword", tag.getKey()).put("count", tag.getValue()));
            return tags;
        });
    }

    /** A category as a shop offers it: published with the shop. */
    private static ObjectNode category(PriviroServer server, String id, ObjectNode professional) {
        ObjectNode category = server.find("categories", id).deepCopy();
        category.put("category_id", id);
        category.set("professional_id", professional.get("_id"));
        category.set("published_at", professional.get("published_at"));
        return category;
    }

    private static ObjectNode like(PriviroServer server, String userId, String professionalId) {
        List<ObjectNode> likes = Feed.select(server, "relationships", r -> userId.equals(r.path("user_id").asText())
                && professionalId.equals(r.path("obj_id").asText()) && r.path("obj").asInt() == PROFESSIONAL
                && r.path("action").asInt() == FOLLOW);
        return likes.isEmpty() ? null : likes.get(0);
    }
}
