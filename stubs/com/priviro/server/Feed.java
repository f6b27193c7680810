// Stand-in for the Priviro API server: the customer's home feed and the lists it opens (categories,
// banners, collections, offers, shops, reviews, the blog's posts, the first-time coupon and invites),
// computed from catalog.json.
package com.priviro.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;

/**
 * Registers catalog routes (categories, banners, collections, deals, professionals, reviews, blog
 * posts, the first-time coupon and invites) that filter the server's data collections with select,
 * order them with sort and cut them with page before shaping each item. Filters read request
 * parameters: flag accepts "1" or "true", ids splits comma lists, coord parses "lat,lng", and
 * distance takes the smallest great-circle distance in kilometres to any of a professional's
 * service_addresses, or Double.MAX_VALUE when there are none. Start and end checks compare
 * timestamp text from PriviroServer.now. The answer builders deep-copy stored nodes before adding
 * derived fields such as money strings, ratings averaged over published reviews and the linked
 * user account.
 */
class Feed {

    /** An offer ends soon in its last week. */
    private static final long ENDING_SOON_MS = 7L * 24 * 60 * 60 * 1000;
    /** Shops listed near a place are this close to it. */
    private static final double NEARBY_KM = 1.5;

    static void register(final PriviroServer server) {
        server.route("GET", "categories", request -> {
            String level = request.params.getOrDefault("level", "1");
            // "all": the top categories with their subcategories
            List<ObjectNode> categories = select(server, "categories", c -> c.path("level").asText().equals("all".equals(level) ? "1" : level));
            sort(categories, "order", "asc", null);
            List<ObjectNode> answer = new ArrayList<>();
            for (ObjectNode category : categories) {
                answer.add(withSubcategories(server, category));
            }
            return answer;
        });

        server.route("GET", "categories/{id}", request -> {
            ObjectNode category = server.find("categories", request.get("id"));
            return "1".equals(request.get("with_children")) ? withSubcategories(server, category) : category;
        });

        // The home's banners come with the app version they are made for
        server.route("GET", "banners", request -> {
            ObjectNode answer = PriviroServer.JSON.createObjectNode();
            answer.set("data", PriviroServer.JSON.valueToTree(banners(server, request, "home")));
            answer.set("client_version", server.data.get("client_version"));
            return new PriviroServer.Bare(answer);
        });

        server.route("GET", "banners/adspace", request -> banners(server, request, "adspace"));

        server.route("GET", "collections", request -> {
            Set<String> categoryIds = ids(request.get("category_ids_or")), offerIds = ids(request.get("offer_ids_and"));
            List<ObjectNode> answer = new ArrayList<>();
            for (ObjectNode collection : select(server, "collections", c -> !empty(c.path("published_at")))) {
                List<ObjectNode> deals = collectionDeals(server, collection);
                // those holding the offers asked for, if any
                if (!deals.isEmpty() && texts(collection.path("deal_ids")).containsAll(offerIds) && (categoryIds.isEmpty()
                        || deals.stream().anyMatch(d -> inCategories(server, d.path("service_service_ids"), categoryIds)))) {
                    answer.add(collection(collection, deals));
                }
            }
            sort(answer, "order", "asc", null);
            return page(answer, request, "results");
        });

        server.route("GET", "collections/{id}", request -> {
            ObjectNode collection = server.find("collections", request.get("id"));
            return collection(collection, collectionDeals(server, collection));
        });

        server.route("GET", "collections/{id}/deals", request -> {
            List<ObjectNode> deals = collectionDeals(server, server.find("collections", request.get("id")));
            return page(deals, request, "results").stream().map(d -> deal(server, d, null)).toArray();
        });

        server.route("GET", "blog/posts", request -> {
            Set<String> tags = ids(request.get("tags"));
            List<ObjectNode> posts = select(server, "blog_posts", p -> p.path("status").asText().equals("publish")
                    && (tags.isEmpty() || texts(p.path("tags")).stream().anyMatch(tags::contains)));
            sort(posts, "date", "desc", null);
            return new PriviroServer.Bare(page(posts, request, "per_page"));
        });

        server.route("GET", "deals/featured", request -> {
            double[] coord = coord(request.get("coord"));
            List<ObjectNode> deals = select(server, "deals", d -> offered(server, d, request));
            sort(deals, request.get("order_by"), request.get("order"),
                    coord == null ? null : d -> distance(professionalOf(server, d), coord));
            return page(deals, request, "results").stream().map(d -> deal(server, d, coord)).toArray();
        });

        server.route("GET", "professionals", request -> {
            double[] coord = coord(request.get("coord"));
            List<ObjectNode> professionals = select(server, "professionals", p -> inShopListing(server, p, request));
            sort(professionals, request.get("order_by"), request.get("order"), coord == null ? null : p -> distance(p, coord));
            return page(professionals, request, "results").stream().map(p -> professional(server, p, coord)).toArray();
        });

        server.route("GET", "professionals/sponsored", request -> {
            List<ObjectNode> professionals = select(server, "professionals", p -> !empty(p.path("featured_at")) && inShopListing(server, p, request));
            sort(professionals, "featured_at", "desc", null);
            return professionals.stream().map(p -> professional(server, p, null)).toArray();
        });

        // The published shops whose username is exactly the one asked for
        server.route("GET", "professionals/exact", request -> {
            String username = request.require("username", "username");
            return select(server, "professionals", p -> username.equals(p.path("username").asText()) && !empty(p.path("published_at")))
                    .stream().map(p -> professional(server, p, null)).toArray();
        });

        server.route("GET", "reviews", request -> {
            Set<String> categoryIds = ids(request.get("category_id"));
            String professionalId = request.get("professional_id");
            List<ObjectNode> reviews = select(server, "reviews", r -> {
                boolean message = !empty(r.path("message"));
                boolean image = r.path("photos").size() > 0;
                return !empty(r.path("published_at"))
                        && (categoryIds.isEmpty() || inCategories(server, r.path("service_ids"), categoryIds))
                        && (empty(professionalId) || professionalId.equals(r.path("professional_id").asText()))
                        && (!flag(request, "with_message") || message)
                        && (!flag(request, "with_image") || image)
                        && (!flag(request, "with_message_or_image") || message || image)
                        && (!flag(request, "with_good_rating") || r.path("rating_overall_stats").asDouble() >= 80);
            });
            sort(reviews, "published_at", "desc", null);
            return page(reviews, request, "results").stream().map(r -> review(server, r)).toArray();
        });

        // A review: once published anyone may read it; before that only its writer
        server.route("GET", "reviews/{id}", request -> {
            ObjectNode review = server.find("reviews", request.get("id"));
            if (empty(review.path("published_at")) && !review.path("customer_user_id").equals(request.user().path("_id"))) {
                throw new PriviroServer.ApiError(404, "not_found", "This review is not published.");
            }
            return review(server, review);
        });

        server.route("GET", "coupons/first-time", request -> {
            ObjectNode campaign = campaign(server, "first_time");
            String userId = request.params.getOrDefault("user_id", "");
            boolean returning = select(server, "bookings", b -> userId.equals(b.path("user_id").asText())).size() > 0
                    || select(server, "coupons", c -> userId.equals(c.path("user_id").asText())
                        && campaign.path("_id").equals(c.path("campaign_id"))).size() > 0;
            ObjectNode coupon = PriviroServer.JSON.createObjectNode();
            if (!returning) {
                coupon.set("campaign_id", campaign.get("_id"));
                coupon.set("code", campaign.get("code"));
                coupon.set("discount_amount", campaign.get("discount_amount"));
                coupon.put("discount_amount_display", money(campaign.path("discount_amount").asDouble()));
                coupon.set("title_display", campaign.get("title"));
                coupon.set("description_display", campaign.get("description"));
            }
            return coupon;
        });

        server.route("GET", "invite", request -> {
            ObjectNode campaign = campaign(server, "referral");
            String give = money(campaign.path("referee_gift_discount_amount").asDouble());
            String get = money(campaign.path("referrer_gift_discount_amount").asDouble());
            ObjectNode invite = PriviroServer.JSON.createObjectNode();
            invite.put("home_screen_invite_text", "Give " + give + ", get " + get);
            invite.set("image_referrer", campaign.get("image"));
            invite.set("referrer_gift_discount_amount", campaign.get("referrer_gift_discount_amount"));
            invite.put("referrer_gift_discount_amount_display", get);
            invite.set("referee_gift_discount_amount", campaign.get("referee_gift_discount_amount"));
            invite.put("referee_gift_discount_amount_display", give);
            return invite;
        });
    }

    // The catalog's rules

    private static List<ObjectNode> banners(PriviroServer server, PriviroServer.Request request, String placement) {
        String top = request.get("is_top");
        List<ObjectNode> banners = select(server, "banners", b -> b.path("placement").asText().equals(placement)
                && current(b) && (empty(top) || top.equals(b.path("is_top").asText())));
        sort(banners, request.params.getOrDefault("order_by", "order"), request.params.getOrDefault("order", "asc"), null);
        return banners;
    }

    /** Started and not ended. */
    static boolean current(JsonNode item) {
        String now = PriviroServer.now();
        return item.path("start_at").asText().compareTo(now) <= 0 && now.compareTo(item.path("end_at").asText()) <= 0;
    }

    /** On offer now: published, not taken down, started and not ended. */
    static boolean listed(JsonNode deal) {
        return !empty(deal.path("published_at")) && empty(deal.path("deactivated_at")) && current(deal);
    }

    /** Whether a deal passes the offer listing's filters. */
    static boolean offered(PriviroServer server, ObjectNode deal, PriviroServer.Request request) {
        ObjectNode professional = professionalOf(server, deal);
        double price = deal.path("service_discounted_price").asDouble();
        return (!"listed".equals(request.get("status_filter")) || listed(deal))
                && (empty(request.get("service_category_ids_or"))
                        || inCategories(server, deal.path("service_service_ids"), ids(request.get("service_category_ids_or"))))
                && (empty(request.get("professional_id")) || request.get("professional_id").equals(deal.path("professional_id").asText()))
                && mentions(request.get("q"), deal.path("name"), deal.path("description"), professional.path("username"))
                && (empty(request.get("min_price")) || price >= Double.parseDouble(request.get("min_price")))
                && (empty(request.get("max_price")) || price <= Double.parseDouble(request.get("max_price")))
                && (!flag(request, "ending_soon") || endingSoon(deal))
                && (!flag(request, "is_first_time_customer_only") || deal.path("is_first_time_customer_only").asInt() == 1)
                && (!flag(request, "is_service_by_top_artist") || !empty(professional.path("is_top_artist")))
                && ofKind(request, "is_", professional, deal.path("accept_housecall").asInt() == 1)
                && inRange(professional, request);
    }

    /** Whether a professional is published and passes the shop listing's filters. */
    static boolean inShopListing(PriviroServer server, ObjectNode professional, PriviroServer.Request request) {
        String categoryId = request.get("category_id");
        String level = request.params.getOrDefault("level", "1");
        // the search's category pills send their type: 101 for a top category ("All ..."), 0 for a subcategory
        String field = "category_level_" + ("101".equals(level) ? "1" : "0".equals(level) ? "2" : level) + "_id";
        return (!"published".equals(request.get("status_filter")) || !empty(professional.path("published_at")))
                && (empty(categoryId) || select(server, "services", s -> s.path("professional_id").equals(professional.path("_id"))
                        && categoryId.equals(s.path(field).asText())).size() > 0)
                && mentions(request.get("q"), professional.path("username"), professional.path("brand_name"))
                && mentions(request.get("username"), professional.path("username"), professional.path("brand_name"))
                && (!flag(request, "is_top_artist") || !empty(professional.path("is_top_artist")))
                && ofKind(request, "", professional, professional.path("housecall").asBoolean())
                // shops near a place: within walking distance of it
                && (!"location".equals(request.get("order_by")) || coord(request.get("coord")) == null
                        || distance(professional, coord(request.get("coord"))) <= NEARBY_KM)
                && inRange(professional, request);
    }

    /** Shops, home studios and housecalls (the filters named with the prefix): of the kinds asked for, or any when none is. */
    private static boolean ofKind(PriviroServer.Request request, String prefix, JsonNode professional, boolean housecall) {
        boolean shop = flag(request, prefix + "shop"), home = flag(request, prefix + "home"), call = flag(request, prefix + "housecall");
        return !(shop || home || call) || (shop && "1".equals(professional.path("location_type").asText()))
                || (home && "2".equals(professional.path("location_type").asText())) || (call && housecall);
    }

    /** Within the radius asked (km) of the place asked; the widest choice (":)", all Singapore) has no limit. */
    static boolean inRange(JsonNode professional, PriviroServer.Request request) {
        String range = request.get("coord_range");
        double[] coord = coord(request.get("coord"));
        return empty(range) || !range.matches("[0-9.]+") || coord == null || distance(professional, coord) <= Double.parseDouble(range);
    }

    private static boolean endingSoon(JsonNode deal) {
        return deal.path("end_at").asText().compareTo(PriviroServer.time(System.currentTimeMillis() + ENDING_SOON_MS)) < 0;
    }

    /** A collection's deals on offer now, in the collection's order. */
    private static List<ObjectNode> collectionDeals(PriviroServer server, JsonNode collection) {
        List<ObjectNode> deals = new ArrayList<>();
        for (String id : texts(collection.path("deal_ids"))) {
            ObjectNode deal = server.find("deals", id);
            if (listed(deal)) {
                deals.add(deal);
            }
        }
        return deals;
    }

    /** Whether any of the services is in one of the categories (of either level). */
    static boolean inCategories(PriviroServer server, JsonNode serviceIds, Set<String> categoryIds) {
        for (String serviceId : texts(serviceIds)) {
            JsonNode service = server.find("services", serviceId);
            if (categoryIds.contains(service.path("category_level_1_id").asText())
                    || categoryIds.contains(service.path("category_level_2_id").asText())) {
                return true;
            }
        }
        return false;
    }

    /** Whether the texts mention the words searched for, if any. */
    static boolean mentions(String q, JsonNode... texts) {
        StringBuilder all = new StringBuilder();
        for (JsonNode text : texts) {
            all.append(text.asText()).append(' ');
        }
        return empty(q) || all.toString().toLowerCase(Locale.ROOT).contains(q.trim().toLowerCase(Locale.ROOT));
    }

    static ObjectNode professionalOf(PriviroServer server, JsonNode item) {
        return server.find("professionals", item.path("professional_id").asText());
    }

    private static ObjectNode campaign(PriviroServer server, String type) {
        return select(server, "campaigns", c -> c.path("type").asText().equals(type)).get(0);
    }

    // As the app reads them

    private static ObjectNode withSubcategories(PriviroServer server, ObjectNode category) {
        List<ObjectNode> children = select(server, "categories", c -> category.path("_id").equals(c.path("parent_id")));
        sort(children, "order", "asc", null);
        ObjectNode answer = category.deepCopy();
        answer.set("level_2_categories", PriviroServer.JSON.valueToTree(children));
        // and theirs: the names of services a professional lists under them (none in the catalog)
        for (JsonNode child : answer.get("level_2_categories")) {
            ((ObjectNode) child).set("level_3_categories", PriviroServer.JSON.valueToTree(select(server, "categories", c -> child.path("_id").equals(c.path("parent_id")))));
        }
        return answer;
    }

    private static ObjectNode collection(ObjectNode collection, List<ObjectNode> deals) {
        ObjectNode answer = collection.deepCopy();
        answer.put("listed_deals_count", deals.size());
        return answer;
    }

    static ObjectNode service(JsonNode service) {
        ObjectNode answer = service.deepCopy();
        answer.set("title", service.get("name"));
        answer.put("price_display", money(service.path("price").asDouble()));
        return answer;
    }

    /** A professional with their services, ratings from their reviews, their own user account and, from a place, their distance. */
    static ObjectNode professional(PriviroServer server, ObjectNode professional, double[] coord) {
        ObjectNode answer = professional.deepCopy();
        ArrayNode services = answer.putArray("services");
        List<String> names = new ArrayList<>();
        for (ObjectNode service : select(server, "services", s -> s.path("professional_id").equals(professional.path("_id"))
                && !empty(s.path("published_at")))) {
            services.add(service(service));
            names.add(service.path("name").asText());
        }
        answer.set("service_preview", services);
        answer.put("service_preview_total_published_count", names.size());
        answer.put("menus_display", String.join(" · ", names));
        List<ObjectNode> reviews = select(server, "reviews", r -> r.path("professional_id").equals(professional.path("_id"))
                && !empty(r.path("published_at")));
        answer.put("review_count", reviews.size());
        answer.put("rating_overall_stats", reviews.stream().mapToDouble(r -> r.path("rating_overall_stats").asDouble()).average().orElse(0));
        answer.put("housecall_charges_display", money(professional.path("housecall_charges").asDouble()));
        // the shop's own user account, for chatting with it
        for (JsonNode user : server.collection("users")) {
            if (professional.path("_id").equals(user.path("professional_id"))) {
                answer.set("user_id", user.get("_id"));
                answer.set("user", Chats.member(user));
            }
        }
        for (JsonNode country : server.collection("countries")) {
            if (country.path("iso_3166_2").equals(professional.path("country"))) {
                answer.set("country_obj", country);
            }
        }
        if (coord != null) {
            double km = distance(professional, coord);
            answer.put("distance", String.format(Locale.ROOT, "%.1f", km));
            answer.put("distance_unit", "km");
            answer.put("distance_display", String.format(Locale.ROOT, "%.1f km", km));
        }
        return answer;
    }

    /** A deal with its professional, services and prices: the services' total against the deal's price. */
    static ObjectNode deal(PriviroServer server, ObjectNode deal, double[] coord) {
        ObjectNode answer = deal.deepCopy();
        answer.set("professional", professional(server, professionalOf(server, deal), coord));
        ArrayNode services = answer.putArray("service_services");
        double original = 0;
        for (String id : texts(deal.path("service_service_ids"))) {
            ObjectNode service = server.find("services", id);
            services.add(service(service));
            original += service.path("price").asDouble();
        }
        double price = deal.path("service_discounted_price").asDouble();
        answer.put("service_original_price", original);
        answer.put("service_original_price_display", money(original));
        answer.put("service_discounted_price_display", money(price));
        answer.put("service_savings_display", "Save " + money(original - price));
        boolean listed = listed(deal);
        answer.put("ending_soon", listed && endingSoon(deal) ? 1 : 0);
        answer.put("is_buyable", listed ? 1 : 0);
        answer.put("is_bookable", listed ? 1 : 0);
        // not ended, and not sold out (one to come is "coming soon")
        answer.put("is_slots_available", PriviroServer.now().compareTo(deal.path("end_at").asText()) <= 0 && !Offers.soldOut(deal));
        return answer;
    }

    static ObjectNode review(PriviroServer server, ObjectNode review) {
        ObjectNode answer = review.deepCopy();
        answer.set("professional", professional(server, professionalOf(server, review), null));
        ObjectNode customer = server.find("users", review.path("customer_user_id").asText());
        ObjectNode user = answer.putObject("customer_user");
        user.set("_id", customer.get("_id"));
        user.set("first_name", customer.get("first_name"));
        user.set("image", customer.get("image"));
        ArrayNode services = answer.putArray("services");
        for (String id : texts(review.path("service_ids"))) {
            services.add(service(server.find("services", id)));
        }
        return answer;
    }

    // Helpers

    static List<ObjectNode> select(PriviroServer server, String collection, Predicate<ObjectNode> test) {
        List<ObjectNode> items = new ArrayList<>();
        for (JsonNode item : server.data.path(collection)) {
            if (test.test((ObjectNode) item)) {
                items.add((ObjectNode) item);
            }
        }
        return items;
    }

    /** Takes this very item (not an equal one) out of the items. */
    static void remove(ArrayNode items, JsonNode item) {
        for (Iterator<JsonNode> i = items.iterator(); i.hasNext(); ) {
            if (i.next() == item) {
                i.remove();
            }
        }
    }

    /** Sorts by a field, or by distance for "location"; text sorts as text, so dates sort by time. */
    static void sort(List<ObjectNode> items, String field, String order, ToDoubleFunction<ObjectNode> distance) {
        if (empty(field) || ("location".equals(field) && distance == null)) {
            return;
        }
        Comparator<ObjectNode> comparator = "location".equals(field) ? Comparator.comparingDouble(distance)
                : (a, b) -> a.path(field).isNumber() || b.path(field).isNumber()
                    ? Double.compare(a.path(field).asDouble(), b.path(field).asDouble())
                    : a.path(field).asText().compareTo(b.path(field).asText());
        items.sort("desc".equals(order) ? comparator.reversed() : comparator);
    }

    /** The page asked for ("page" from 1), of the size asked for (10 by default). */
    static <T> List<T> page(List<T> items, PriviroServer.Request request, String sizeParam) {
        int size = Integer.parseInt(request.params.getOrDefault(sizeParam, "10"));
        int from = (Integer.parseInt(request.params.getOrDefault("page", "1")) - 1) * size;
        return items.subList(Math.min(from, items.size()), Math.min(from + size, items.size()));
    }

    /** "lat,lng" as sent by the app, or null. */
    static double[] coord(String coord) {
        if (empty(coord)) {
            return null;
        }
        String[] parts = coord.split(",");
        return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    /** Kilometres from a place to the professional's nearest address (great-circle distance). */
    static double distance(JsonNode professional, double[] coord) {
        double nearest = Double.MAX_VALUE;
        for (JsonNode address : professional.path("service_addresses")) {
            double lat1 = Math.toRadians(coord[0]), lat2 = Math.toRadians(address.path("latitude").asDouble());
            double dLat = lat2 - lat1, dLng = Math.toRadians(address.path("longitude").asDouble() - coord[1]);
            double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
            nearest = Math.min(nearest, 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
        }
        return nearest;
    }

    static String money(double amount) {
        return String.format(Locale.ROOT, "$%.2f", amount);
    }

    /** A filter asked for: "1", or "true" as some lists send it. */
    static boolean flag(PriviroServer.Request request, String name) {
        return "1".equals(request.get(name)) || "true".equals(request.get(name));
    }

    static boolean empty(String text) {
        return text == null || text.trim().isEmpty();
    }

    static boolean empty(JsonNode node) {
        return node.isMissingNode() || node.isNull() || node.asText().isEmpty();
    }

    /** Comma-separated ids, without blanks. */
    static Set<String> ids(String csv) {
        Set<String> ids = new HashSet<>();
        for (String id : (csv == null ? "" : csv).split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    static List<String> texts(JsonNode array) {
        List<String> texts = new ArrayList<>();
        for (JsonNode item : array) {
            texts.add(item.asText());
        }
        return texts;
    }
}
