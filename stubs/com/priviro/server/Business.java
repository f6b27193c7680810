// Stand-in for the Priviro API server: a professional's business. Their offers (created with photos, services, price and
// dates, then published and unpublished), the collections they may ask to join, their reports worked out per month from
// the bookings held for them (and the views of their profile and offers), the checklist of what their shop still has
// to do, the business forms, the feedback they send, and their subscription: the plans and add-ons, priced for the rest
// of the billing cycle less the credits they hold. Paying for an add-on, a first plan or an upgrade charges a card through the payment
// gateway, which can't be reached from here.
package com.priviro.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

class Business {

    static void register(final PriviroServer server) {
        // Offers

        // A professional's own offers: those on offer or to come ("ongoing"), or the others
        server.route("GET", "deals", request -> {
            if (Feed.empty(request.get("professional_id"))) {
                return PriviroServer.NEXT;
            }
            String professionalId = professional(server, request).path("_id").asText();
            boolean ongoing = "ongoing".equals(request.get("status_filter"));
            List<ObjectNode> deals = Feed.select(server, "deals", d -> professionalId.equals(d.path("professional_id").asText())
                    && ongoing == (!Feed.empty(d.path("published_at")) && Feed.empty(d.path("deactivated_at"))
                            && PriviroServer.now().compareTo(d.path("end_at").asText()) <= 0));
            Feed.sort(deals, "start_at", "desc", null);
            // The app counts pages from 0
            int size = Integer.parseInt(request.params.getOrDefault("results", "10"));
            int from = Integer.parseInt(request.params.getOrDefault("page", "0")) * size;
            return deals.subList(Math.min(from, deals.size()), Math.min(from + size, deals.size())).stream()
                    .map(d -> Feed.deal(server, d, null)).toArray();
        });

        server.route("POST", "deals", request -> {
            ObjectNode professional = professional(server, request);
            String name = request.require("name", "title");
            double price;
            try {
                price = Double.parseDouble(request.require("service_discounted_price", "price"));
            } catch (NumberFormatException e) {
                throw PriviroServer.invalid("service_discounted_price", "The price must be a number.");
            }
            double original = 0;
            ArrayNode serviceIds = PriviroServer.JSON.createArrayNode();
            for (String id : Feed.ids(request.require("service_service_ids", "services"))) {
                ObjectNode service = server.find("services", id);
                if (!service.path("professional_id").equals(professional.path("_id"))) {
                    throw PriviroServer.invalid("service_service_ids", "Choose your own services.");
                }
                serviceIds.add(id);
                original += service.path("price").asDouble();
            }
            if (price < 0 || price >= original) {
                throw PriviroServer.invalid("service_discounted_price", "The offer's price must be below " + Feed.money(original) + ".");
            }
            String start = request.require("start_at", "start date"), end = request.require("end_at", "end date");
            if (end.compareTo(start) <= 0) {
                throw PriviroServer.invalid("end_at", "The offer must end after it starts.");
            }
            ObjectNode deal = server.collection("deals").addObject();
            deal.put("_id", server.newId("deal"));
            deal.set("professional_id", professional.get("_id"));
            deal.put("name", name);
            deal.put("description", "");
            deal.set("service_service_ids", serviceIds);
            deal.put("service_discounted_price", price);
            deal.put("start_at", start);
            deal.put("end_at", end);
            deal.putNull("published_at");
            deal.putNull("deactivated_at");
            deal.put("redeem_count", 0);
            deal.put("accept_housecall", Integer.parseInt(request.params.getOrDefault("accept_housecall", "0")));
            deal.put("is_first_time_customer_only", Integer.parseInt(request.params.getOrDefault("first_time_user", "0")));
            ArrayNode photos = deal.putArray("photos");
            for (int i = 0; request.get("images[" + i + "]") != null; i++) {
                photos.addObject().put("_id", deal.path("_id").asText() + "-photo" + i).put("image", "/images/deals/" + deal.path("_id").asText() + "-" + i + ".jpg");
            }
            if (photos.size() == 0) {
                throw PriviroServer.invalid("images", "Add at least one photo.");
            }
            ArrayNode collections = deal.putArray("collection_ids_requested");
            for (int i = 0; request.get("collection_ids_requested[" + i + "]") != null; i++) {
                collections.add(server.find("collections", request.get("collection_ids_requested[" + i + "]")).get("_id"));
            }
            deal.put("created_at", PriviroServer.now());
            return Feed.deal(server, deal, null);
        });

        server.route("POST", "deals/{id}/publish", request -> {
            ObjectNode deal = ownDeal(server, request);
            deal.put("published_at", PriviroServer.now());
            deal.putNull("deactivated_at");
            return Feed.deal(server, deal, null);
        });

        server.route("POST", "deals/{id}/unpublish", request -> {
            ObjectNode deal = ownDeal(server, request);
            if (Feed.empty(deal.path("published_at")) || !Feed.empty(deal.path("deactivated_at"))) {
                throw PriviroServer.invalid("deal", "This offer is not published.");
            }
            deal.put("deactivated_at", PriviroServer.now());
            return Feed.deal(server, deal, null);
        });

        // The published collections that hold offers of the categories asked for, which an offer may ask to join
        server.route("GET", "collections/professional", request -> {
            professional(server, request);
            Set<String> categoryIds = Feed.ids(request.get("category_ids_or"));
            List<ObjectNode> answer = new ArrayList<>();
            for (ObjectNode collection : Feed.select(server, "collections", c -> !Feed.empty(c.path("published_at")))) {
                List<ObjectNode> deals = new ArrayList<>();
                for (String id : Feed.texts(collection.path("deal_ids"))) {
                    ObjectNode deal = server.find("deals", id);
                    if (Feed.listed(deal)) {
                        deals.add(deal);
                    }
                }
                if (categoryIds.isEmpty() || deals.stream().anyMatch(d -> Feed.inCategories(server, d.path("service_service_ids"), categoryIds))) {
                    ObjectNode item = collection.deepCopy();
                    item.put("listed_deals_count", deals.size());
                    // The period offers may join it in: from its publishing, without an end
                    item.set("start", collection.get("published_at"));
                    answer.add(item);
                }
            }
            Feed.sort(answer, "order", "asc", null);
            return Feed.page(answer, request, "results");
        });

        // Reports

        server.route("GET", "professionals/{id}/stats", request -> {
            ObjectNode professional = own(server, request);
            LocalDate start = LocalDate.parse(request.require("start", "start")), end = LocalDate.parse(request.require("end", "end"));
            ObjectNode stats = PriviroServer.JSON.createObjectNode();
            stats.set("all_time", figures(server, professional, LocalDate.of(2000, 1, 1), end));
            ArrayNode intervals = stats.putArray("intervals");
            // Newest month first, each against the month before it
            for (YearMonth month = YearMonth.from(end); !month.isBefore(YearMonth.from(start)); month = month.minusMonths(1)) {
                ObjectNode figures = figures(server, professional, month.atDay(1), month.atEndOfMonth());
                ObjectNode before = figures(server, professional, month.minusMonths(1).atDay(1), month.minusMonths(1).atEndOfMonth());
                for (String name : new String[]{"cash_payments_revenue", "card_payments_revenue", "checkout_bookings_count",
                        "cancelled_bookings_count", "new_customer_count", "return_customer_count", "offer_total_views", "profile_total_views"}) {
                    double change = figures.path(name).asDouble() - before.path(name).asDouble();
                    figures.put(name + "_trend_direction", change > 0 ? "up" : change < 0 ? "down" : "same");
                    String amount = name.endsWith("revenue") ? Feed.money(Math.abs(change)) : String.valueOf((int) Math.abs(change));
                    figures.put(name + "_trend_display", change == 0 ? "Same as " + monthName(month.minusMonths(1))
                            : amount + (change > 0 ? " more" : " less") + " than " + monthName(month.minusMonths(1)));
                }
                intervals.add(figures);
            }
            return stats;
        });

        // What the shop has done of its checklist, and what it has left
        server.route("GET", "professionals/{id}/checklist", request -> {
            ObjectNode professional = own(server, request);
            ArrayNode items = PriviroServer.JSON.createArrayNode();
            for (JsonNode item : server.collection("checklist_items")) {
                ObjectNode answer = items.addObject();
                answer.setAll((ObjectNode) item);
                answer.put("complete", done(server, professional, item.path("slug").asText()));
            }
            return items;
        });

        server.route("GET", "forms", request -> {
            ObjectNode form = find(server, "business_forms", "country", professional(server, request).path("country").asText());
            if (form == null) {
                throw new PriviroServer.ApiError(404, "not_found", "There are no forms for your country yet.");
            }
            return form;
        });

        // Feedback to Priviro: kept, and mailed to the team
        server.route("POST", "feedback", request -> {
            ObjectNode user = request.user();
            ObjectNode feedback = server.data.withArray("feedback_messages").addObject();
            feedback.put("_id", server.newId("feedback"));
            feedback.set("user_id", user.get("_id"));
            feedback.put("type", request.get("type"));
            feedback.put("message", request.require("message", "message"));
            feedback.put("created_at", PriviroServer.now());
            server.send("email to the Priviro team: feedback from " + user.path("email").asText() + ": " + feedback.path("message").asText());
            return feedback;
        });

        // Subscriptions

        server.route("GET", "professionals/{id}/plan", request -> plan(server, subscription(server, own(server, request))));

        server.route("GET", "professionals/{id}/plans", request -> {
            own(server, request);
            List<ObjectNode> plans = Feed.select(server, "plans", p -> true);
            Feed.sort(plans, "rank", "asc", null);
            return plans;
        });

        // The add-ons by group, priced in the professional's plan or in the plan asked for
        server.route("GET", "professionals/{id}/add-ons", request -> {
            ObjectNode subscription = subscription(server, own(server, request));
            ObjectNode plan = planOf(server, Feed.empty(request.get("plan_slug")) ? subscription.path("plan_slug").asText() : request.get("plan_slug"));
            List<ObjectNode> groups = new ArrayList<>();
            for (JsonNode addOn : server.collection("add_ons")) {
                ObjectNode group = groups.stream().filter(g -> g.path("slug").equals(addOn.path("group_slug"))).findFirst().orElse(null);
                if (group == null) {
                    group = PriviroServer.JSON.createObjectNode();
                    group.set("slug", addOn.get("group_slug"));
                    group.set("title", addOn.get("group_title"));
                    group.set("android_icon", addOn.get("group_icon"));
                    group.putArray("add_ons");
                    groups.add(group);
                }
                group.withArray("add_ons").add(addOn(plan, subscription, addOn));
            }
            return groups;
        });

        server.route("GET", "professionals/{id}/add-ons/estimate", request -> {
            ObjectNode subscription = subscription(server, own(server, request));
            ObjectNode plan = planOf(server, subscription.path("plan_slug").asText());
            ArrayNode slugs = PriviroServer.JSON.createArrayNode();
            double total = 0;
            for (String slug : Feed.ids(request.require("slugs", "add-ons"))) {
                ObjectNode addOn = addOn(plan, subscription, find(server, "add_ons", "slug", slug));
                if (addOn.path("enabled").asBoolean()) {
                    throw PriviroServer.invalid("slugs", addOn.path("title").asText() + " is already part of your plan.");
                }
                double price = rest(subscription, addOn.path("price_per_month").asDouble());
                slugs.addObject().put("title", addOn.path("title").asText()).put("duration_display", daysLeft(subscription))
                        .put("price_to_charge", price).put("price_to_charge_display", Feed.money(price));
                total += price;
            }
            return charge(server, subscription, total, 0).set("slugs", slugs);
        });

        server.route("GET", "professionals/{id}/plans/{slug}/upgrade-estimate", request -> {
            ObjectNode subscription = subscription(server, own(server, request));
            ObjectNode current = planOf(server, subscription.path("plan_slug").asText()), plan = upgrade(server, current, request.get("slug"));
            ArrayNode purchases = PriviroServer.JSON.createArrayNode(), refunds = PriviroServer.JSON.createArrayNode();
            double price = rest(subscription, plan.path("price_per_month").asDouble()), total = price;
            purchases.addObject().put("title", plan.path("title").asText() + " plan").put("duration_display", daysLeft(subscription))
                    .put("price_to_charge", price).put("price_to_charge_display", Feed.money(price));
            for (String slug : Feed.ids(request.get("slugs"))) {
                ObjectNode addOn = addOn(plan, null, find(server, "add_ons", "slug", slug));
                double addOnPrice = rest(subscription, addOn.path("price_per_month").asDouble());
                purchases.addObject().put("title", addOn.path("title").asText()).put("duration_display", daysLeft(subscription))
                        .put("price_to_charge", addOnPrice).put("price_to_charge_display", Feed.money(addOnPrice));
                total += addOnPrice;
            }
            // What is left of the current plan and its paid add-ons comes back as credits
            double refund = rest(subscription, current.path("price_per_month").asDouble());
            refunds.addObject().put("title", current.path("title").asText() + " plan").put("duration_display", daysLeft(subscription))
                    .put("amount_to_refund", refund).put("amount_to_refund_display", Feed.money(refund));
            double refunded = refund;
            for (String slug : Feed.texts(subscription.path("add_ons"))) {
                ObjectNode addOn = addOn(current, null, find(server, "add_ons", "slug", slug));
                refund = rest(subscription, addOn.path("price_per_month").asDouble());
                refunds.addObject().put("title", addOn.path("title").asText()).put("duration_display", daysLeft(subscription))
                        .put("amount_to_refund", refund).put("amount_to_refund_display", Feed.money(refund));
                refunded += refund;
            }
            ObjectNode estimate = charge(server, subscription, total, refunded);
            estimate.put("plan_to_upgrade_title_display", plan.path("title").asText());
            estimate.set("purchases", purchases);
            estimate.set("refunds", refunds);
            return estimate;
        });

        // A first plan, for a shop on none yet (or a suspended shop's plan): a month of it
        server.route("GET", "professionals/{id}/plans/{slug}/estimate", request -> {
            ObjectNode plan = firstPlan(server, own(server, request), request.get("slug"));
            double price = plan.path("price_per_month").asDouble();
            ObjectNode estimate = PriviroServer.JSON.createObjectNode();
            estimate.set("_id", plan.get("_id"));
            estimate.set("slug", plan.get("slug"));
            estimate.set("title", plan.get("title"));
            estimate.put("billing_cycle_display", plan.path("title").asText() + " plan, monthly");
            estimate.put("duration_days", 30).put("duration_multiplier_display", "1 month");
            estimate.put("total_price", price).put("total_price_display", Feed.money(price));
            estimate.put("credits_to_use", 0).put("credits_to_use_display", Feed.money(0));
            return estimate.put("price_to_charge", price).put("price_to_charge_display", Feed.money(price));
        });

        server.route("POST", "professionals/{id}/plans", request -> {
            firstPlan(server, own(server, request), request.require("slugs", "plan"));
            return pay(server, request);
        });

        server.route("GET", "professionals/{id}/credits", request -> {
            ObjectNode subscription = subscription(server, own(server, request));
            double total = subscription.path("credits").asDouble(), used = subscription.path("credits_used").asDouble();
            ObjectNode credits = PriviroServer.JSON.createObjectNode();
            credits.put("total_credits", total).put("total_credits_display", Feed.money(total));
            credits.put("used_credits", used).put("used_credits_display", Feed.money(used));
            credits.put("usable_credits", total - used).put("usable_credits_display", Feed.money(total - used));
            return credits;
        });

        server.route("POST", "professionals/{id}/add-ons", request -> {
            ObjectNode subscription = subscription(server, own(server, request));
            ObjectNode plan = planOf(server, subscription.path("plan_slug").asText());
            for (String slug : Feed.ids(request.require("slugs", "add-ons"))) {
                if (addOn(plan, subscription, find(server, "add_ons", "slug", slug)).path("enabled").asBoolean()) {
                    throw PriviroServer.invalid("slugs", "This add-on is already part of your plan.");
                }
            }
            return pay(server, request);
        });

        server.route("POST", "professionals/{id}/plans/{slug}/upgrade", request -> {
            ObjectNode subscription = subscription(server, own(server, request));
            upgrade(server, planOf(server, subscription.path("plan_slug").asText()), request.get("slug"));
            return pay(server, request);
        });
    }

    // Offers

    /** The signed-in user's shop. */
    private static ObjectNode professional(PriviroServer server, PriviroServer.Request request) {
        ObjectNode user = request.user();
        if (Feed.empty(user.path("professional_id"))) {
            throw new PriviroServer.ApiError(403, "forbidden", "Only a professional can do this.");
        }
        return server.find("professionals", user.path("professional_id").asText());
    }

    /** The professional of the path, who must be the signed-in user's shop. */
    private static ObjectNode own(PriviroServer server, PriviroServer.Request request) {
        return ProSettings.own(server, request, request.get("id"));
    }

    private static ObjectNode ownDeal(PriviroServer server, PriviroServer.Request request) {
        ObjectNode deal = server.find("deals", request.get("id"));
        if (!deal.path("professional_id").equals(request.user().path("professional_id"))) {
            throw new PriviroServer.ApiError(403, "forbidden", "This is not your offer.");
        }
        return deal;
    }

    // Reports

    /** A professional's figures over the days from start to end: revenue by cash and card, bookings, customers and views. */
    private static ObjectNode figures(PriviroServer server, ObjectNode professional, LocalDate start, LocalDate end) {
        String id = professional.path("_id").asText(), from = start + " 00:00:00", to = end + " 23:59:59";
        List<ObjectNode> bookings = Feed.select(server, "bookings", b -> id.equals(b.path("professional_id").asText())
                && b.path("start").asText().compareTo(from) >= 0 && b.path("start").asText().compareTo(to) <= 0);
        double cash = 0, card = 0;
        int checkedOut = 0, cancelled = 0;
        Set<String> customers = new HashSet<>(), returning = new HashSet<>();
        for (ObjectNode booking : bookings) {
            int action = booking.path("action").asInt();
            if (action == Bookings.CANCELLED || action == Bookings.VOID) {
                cancelled++;
            } else if (action == Bookings.CHECKED_OUT || action == Bookings.NO_SHOW) {
                // paid: a visit, or a no-show's fee
                if (booking.path("payment_method").asInt() == 2) {
                    card += booking.path("price_final").asDouble();
                } else {
                    cash += booking.path("price_final").asDouble();
                }
                if (action == Bookings.NO_SHOW) {
                    continue;
                }
                checkedOut++;
                String customer = booking.path("customer_user_id").asText();
                customers.add(customer);
                // A customer who had come before
                if (!Feed.select(server, "bookings", b -> id.equals(b.path("professional_id").asText()) && customer.equals(b.path("customer_user_id").asText())
                        && b.path("action").asInt() == Bookings.CHECKED_OUT && b.path("start").asText().compareTo(from) < 0).isEmpty()) {
                    returning.add(customer);
                }
            }
        }
        ObjectNode figures = PriviroServer.JSON.createObjectNode();
        figures.put("start", start.toString());
        figures.put("end", end.toString());
        figures.put("cash_payments_revenue", (int) cash).put("cash_payments_revenue_display", Feed.money(cash));
        figures.put("card_payments_revenue", (int) card).put("card_payments_revenue_display", Feed.money(card));
        figures.put("checkout_bookings_count", checkedOut);
        figures.put("cancelled_bookings_count", cancelled);
        figures.put("new_customer_count", customers.size() - returning.size());
        figures.put("return_customer_count", returning.size());
        for (String name : new String[]{"profile_total_views", "profile_unique_views", "offer_total_views"}) {
            figures.put(name, (int) Feed.select(server, "profile_views", v -> {
                // Each month's views are held as so many months before the current one
                YearMonth month = YearMonth.now().minusMonths(v.path("months_ago").asInt());
                return id.equals(v.path("professional_id").asText()) && !month.isBefore(YearMonth.from(start)) && !month.isAfter(YearMonth.from(end));
            }).stream().mapToDouble(v -> v.path(name).asDouble()).sum());
        }
        return figures;
    }

    private static String monthName(YearMonth month) {
        return month.format(DateTimeFormatter.ofPattern("MMMM", Locale.ENGLISH));
    }

    /** The photos of the place (object type 2), kept with those of the work. */
    private static long shopPhotos(ObjectNode professional) {
        return professional.path("photos").findValuesAsText("obj").stream().filter("2"::equals).count();
    }

    /** Whether the shop has done a task of its checklist, as its data shows. */
    private static boolean done(PriviroServer server, ObjectNode professional, String slug) {
        String id = professional.path("_id").asText();
        switch (slug) {
            case "submit_nric_acra":
            case "submit_business_info":
                return !Feed.select(server, "business_documents", d -> id.equals(d.path("professional_id").asText()) && slug.equals(d.path("kind").asText())).isEmpty();
            case "upload_shop_photos":
                return shopPhotos(professional) > 0;
            case "upload_portfolio_photos":
                return professional.path("photos").size() > shopPhotos(professional);
            case "update_business_profile":
                return !Feed.empty(professional.path("description")) && !Feed.empty(professional.path("image"));
            case "list_services":
                return !Feed.select(server, "services", s -> id.equals(s.path("professional_id").asText()) && !Feed.empty(s.path("published_at"))).isEmpty();
            case "set_availability_hours":
                return !Feed.select(server, "working_hours", h -> id.equals(h.path("professional_id").asText())).isEmpty();
            case "payout_details":
                return !Feed.empty(professional.path("bank_account_no"));
            case "subscribe_to_plan":
                return find(server, "plan_subscriptions", "professional_id", id) != null;
            default:
                return false;
        }
    }

    // Subscriptions

    private static ObjectNode find(PriviroServer server, String collection, String field, String value) {
        List<ObjectNode> found = Feed.select(server, collection, item -> value.equals(item.path(field).asText()));
        return found.isEmpty() ? null : found.get(0);
    }

    private static ObjectNode subscription(PriviroServer server, ObjectNode professional) {
        ObjectNode subscription = find(server, "plan_subscriptions", "professional_id", professional.path("_id").asText());
        if (subscription == null) {
            throw new PriviroServer.ApiError(404, "not_found", "You are not on a plan yet.");
        }
        // A plan renews monthly: its billing cycle is the current calendar month
        YearMonth month = YearMonth.now();
        return subscription.put("start", month.atDay(1).toString()).put("end", month.atEndOfMonth().toString());
    }

    private static ObjectNode planOf(PriviroServer server, String slug) {
        ObjectNode plan = find(server, "plans", "slug", slug);
        if (plan == null) {
            throw PriviroServer.invalid("slug", "There is no such plan.");
        }
        return plan;
    }

    /** The plan asked for by a shop that is on none yet, or a suspended shop's own plan, paid for again. */
    private static ObjectNode firstPlan(PriviroServer server, ObjectNode professional, String slug) {
        ObjectNode subscription = find(server, "plan_subscriptions", "professional_id", professional.path("_id").asText());
        if (subscription != null && !(professional.hasNonNull("suspended_at") && subscription.path("plan_slug").asText().equals(slug))) {
            throw PriviroServer.invalid("slug", "You are already on a plan: upgrade it instead.");
        }
        return planOf(server, slug);
    }

    /** The plan asked for, which must be above the current one. */
    private static ObjectNode upgrade(PriviroServer server, ObjectNode current, String slug) {
        ObjectNode plan = planOf(server, slug);
        if (plan.path("rank").asInt() <= current.path("rank").asInt()) {
            throw PriviroServer.invalid("slug", "You can only upgrade to a bigger plan.");
        }
        return plan;
    }

    /** An add-on as a plan prices it: included (free) in the plan, or bought with the subscription. */
    private static ObjectNode addOn(ObjectNode plan, ObjectNode subscription, JsonNode addOn) {
        if (addOn == null) {
            throw PriviroServer.invalid("slugs", "There is no such add-on.");
        }
        double price = plan.path("add_on_prices").path(addOn.path("slug").asText()).asDouble();
        ObjectNode answer = PriviroServer.JSON.createObjectNode();
        answer.set("slug", addOn.get("slug"));
        answer.set("title", addOn.get("title"));
        answer.set("display_description", addOn.get("display_description"));
        answer.put("price_per_month", (int) price);
        answer.put("price_per_month_display", price == 0 ? "Included" : Feed.money(price) + "/month");
        answer.put("enabled", price == 0 || subscription != null && Feed.texts(subscription.path("add_ons")).contains(addOn.path("slug").asText()));
        return answer;
    }

    /** The subscription's plan, with what it allows and which plans are above and below it. */
    private static ObjectNode plan(PriviroServer server, ObjectNode subscription) {
        ObjectNode plan = planOf(server, subscription.path("plan_slug").asText());
        ObjectNode answer = PriviroServer.JSON.createObjectNode();
        answer.set("professional_id", subscription.get("professional_id"));
        answer.set("plan_id", subscription.get("_id"));
        answer.set("plan_slug", plan.get("slug"));
        answer.set("plan_title", plan.get("title"));
        answer.set("display_image", plan.get("display_image"));
        answer.set("start", subscription.get("start"));
        answer.set("end", subscription.get("end"));
        ArrayNode up = answer.putArray("upgradeable_to_slugs"), down = answer.putArray("downgradeable_slugs");
        List<ObjectNode> plans = Feed.select(server, "plans", p -> true);
        Feed.sort(plans, "rank", "asc", null);
        for (ObjectNode other : plans) {
            if (other.path("rank").asInt() > plan.path("rank").asInt()) {
                if (up.size() == 0) {
                    answer.set("upgradable_to", other.get("title"));
                }
                up.add(other.get("slug"));
            } else if (other.path("rank").asInt() < plan.path("rank").asInt()) {
                down.add(other.get("slug"));
            }
        }
        answer.set("rules", plan.get("rules"));
        ArrayNode permissions = answer.putArray("permissions");
        for (JsonNode addOn : server.collection("add_ons")) {
            permissions.add(addOn(plan, subscription, addOn));
        }
        return answer;
    }

    private static long days(ObjectNode subscription) {
        return ChronoUnit.DAYS.between(LocalDate.parse(subscription.path("start").asText()), LocalDate.parse(subscription.path("end").asText())) + 1;
    }

    /** The days of the billing cycle from today to its end. */
    private static long left(ObjectNode subscription) {
        return Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(subscription.path("end").asText())) + 1);
    }

    private static String daysLeft(ObjectNode subscription) {
        return left(subscription) + " days (to " + LocalDate.parse(subscription.path("end").asText()).format(DateTimeFormatter.ofPattern("d MMM yyyy", Locale.ENGLISH)) + ")";
    }

    /** A monthly price for the rest of the billing cycle. */
    private static double rest(ObjectNode subscription, double perMonth) {
        return Math.round(perMonth * left(subscription) * 100.0 / days(subscription)) / 100.0;
    }

    /** What a purchase costs: its total, less the credits held and those refunded, which pay first. */
    private static ObjectNode charge(PriviroServer server, ObjectNode subscription, double total, double refunded) {
        double credits = Math.min(total, subscription.path("credits").asDouble() - subscription.path("credits_used").asDouble() + refunded);
        ObjectNode estimate = PriviroServer.JSON.createObjectNode();
        estimate.put("total_price", total).put("total_price_display", Feed.money(total));
        estimate.put("credits_to_use", credits).put("credits_to_use_display", Feed.money(credits));
        estimate.put("credits_to_refund", refunded).put("credits_to_refund_display", Feed.money(refunded));
        estimate.put("price_to_charge", total - credits).put("price_to_charge_display", Feed.money(total - credits));
        return estimate;
    }

    /** Pays with a card of the user's: the card is charged through the payment gateway, which can't be reached from here. */
    private static Object pay(PriviroServer server, PriviroServer.Request request) {
        Wallets.card(server, request.user(), request.require("credit_card_id", "card"));
        throw new PriviroServer.ApiError(502, "payment_gateway", "The payment gateway can't be reached. Please try again later.");
    }
}
