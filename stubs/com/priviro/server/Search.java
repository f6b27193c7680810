// Stand-in for the Priviro API server: the services on offer, searched by text, filtered by category, price,
// kind of shop and distance from a place, and sorted as the search screen asks.
package com.priviro.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Comparator;
import java.util.List;
import java.util.Set;

class Search {

    static void register(final PriviroServer server) {
        server.route("GET", "services", request -> {
            double[] coord = Feed.coord(request.get("coord"));
            List<ObjectNode> services = Feed.select(server, "services", s -> found(server, s, request, coord));
            String order = request.params.getOrDefault("order_by", "");
            Comparator<ObjectNode> comparator = "location".equals(order) && coord != null
                    ? Comparator.comparingDouble(s -> Feed.distance(Feed.professionalOf(server, s), coord))
                    : "booking_count".equals(order) ? Comparator.comparingDouble(s -> -Feed.professionalOf(server, s).path("booking_count").asDouble())
                    : "price".equals(order) ? Comparator.comparingDouble(s -> s.path("price").asDouble())
                    : "-price".equals(order) ? Comparator.comparingDouble(s -> -s.path("price").asDouble()) : null;
            if (comparator != null) {
                services.sort(comparator);
            }
            return Feed.page(services, request, "results").stream().map(s -> withProfessional(server, s, coord)).toArray();
        });

        server.route("GET", "services/{id}", request -> withProfessional(server, server.find("services", request.get("id")), null));
    }

    /** Whether a published service matches the search's text and filters. */
    private static boolean found(PriviroServer server, ObjectNode service, PriviroServer.Request request, double[] coord) {
        ObjectNode professional = Feed.professionalOf(server, service);
        Set<String> categoryIds = Feed.ids(request.get("category_ids"));
        Set<String> kinds = Feed.ids(request.get("provider_type"));
        double price = service.path("price").asDouble();
        return !Feed.empty(service.path("published_at")) && !Feed.empty(professional.path("published_at"))
                && Feed.mentions(request.get("q"), service.path("name"), category(server, service, 1), category(server, service, 2),
                        professional.path("username"), professional.path("brand_name"))
                && (categoryIds.isEmpty() || categoryIds.contains(service.path("category_level_1_id").asText())
                        || categoryIds.contains(service.path("category_level_2_id").asText()))
                && (Feed.empty(request.get("min_price")) || price >= Double.parseDouble(request.get("min_price")))
                && (Feed.empty(request.get("max_price")) || price <= Double.parseDouble(request.get("max_price")))
                && (!Feed.flag(request, "top_only") || !Feed.empty(professional.path("is_top_artist")))
                && (kinds.isEmpty() || (kinds.contains("shop") && "1".equals(professional.path("location_type").asText()))
                        || (kinds.contains("home") && "2".equals(professional.path("location_type").asText()))
                        || (kinds.contains("housecall") && professional.path("housecall").asBoolean()))
                && Feed.inRange(professional, request);
    }

    private static JsonNode category(PriviroServer server, ObjectNode service, int level) {
        return server.find("categories", service.path("category_level_" + level + "_id").asText()).path("name");
    }

    private static ObjectNode withProfessional(PriviroServer server, ObjectNode service, double[] coord) {
        ObjectNode answer = Feed.service(service);
        answer.set("professional", Feed.professional(server, Feed.professionalOf(server, service), coord));
        return answer;
    }
}
