/*
 * Builds typed model objects from React Native bridge maps: each map becomes a JSONObject, then a
 * Jackson JsonNode, and that tree is bound to a model class. Every public method repeats the same
 * steps for its own target class: convert through getJsonNode, create an ObjectMapper that ignores
 * unknown properties, and read through a TreeTraversingParser. A binding failure is printed and
 * swallowed, so callers receive null instead of an exception, or a partial list from the list
 * method.
 */
package com.priviro.services.nativeModules.Helper;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.TreeTraversingParser;
import com.priviro.services.model.Account;
import com.priviro.services.model.Appointment;
import com.priviro.services.model.Coupon;
import com.priviro.services.model.DiscoveryPhoto;
import com.priviro.services.model.Professional;
import com.priviro.services.model.SearchItemServices;
import com.priviro.services.model.Service;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelGenerator {

    public static Professional getProfessionalModel(ReadableMap data) {
        JsonNode jsonNode = getJsonNode(data);
        ObjectMapper mapper = new ObjectMapper();
        // With unknown-property failure turned off, keys in the bridge map that the model class
        // does not declare are ignored instead of aborting the bind.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        Professional professional = null;
        try {
            // TreeTraversingParser lets the mapper read the already-built tree directly, with no
            // round trip through JSON text. On IOException, professional stays null and null is
            // returned.
            professional = mapper.readValue(new TreeTraversingParser(jsonNode), Professional.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return professional;
    }

    /**
     * Every getter uses this conversion: ReadableMap to JSONObject via ConvertMapToJson, then to a
     * JsonNode via ConvertJsonFormat. If the first step throws, the trace is printed and a null
     * JSONObject is handed to the second step.
     */
    private static JsonNode getJsonNode(ReadableMap data) {
        JSONObject jsonObject = null;
        try {
            jsonObject = ConvertMapToJson.convertMapToJson(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ConvertJsonFormat.convertJsonFormat(jsonObject);
    }

    /**
     * One try block wraps the whole loop, so a failure on element i stops processing and returns
     * only the services already bound, elements 0 to i-1. An empty input array yields an empty
     * list.
     */
    public static ArrayList<Service> getServiceModels(ReadableArray data) {
        ArrayList<Service> services = new ArrayList<>();
        try {
            for (int i = 0; i < data.size(); i++) {
                // Each element is read with getMap, so every entry of the array is expected to be
                // a map.
                JsonNode jsonNode = getJsonNode(data.getMap(i));
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                services.add(mapper.readValue(new TreeTraversingParser(jsonNode), Service.class));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return services;
    }

    public static SearchItemServices getServiceModel(ReadableMap data) {
        JsonNode jsonNode = getJsonNode(data);
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        SearchItemServices service = null;
        try {
            // The bind target here is SearchItemServices, a different class from the Service used
            // by getServiceModels.
            service = mapper.readValue(new TreeTraversingParser(jsonNode), SearchItemServices.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return service;
    }

    public static DiscoveryPhoto getDiscoveryPhotoModel(ReadableMap data) {
        JsonNode jsonNode = getJsonNode(data);
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        DiscoveryPhoto photo = null;
        try {
            photo = mapper.readValue(new TreeTraversingParser(jsonNode), DiscoveryPhoto.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return photo;
    }

    public static Account getAccountModel(ReadableMap data) {
        JsonNode jsonNode = getJsonNode(data);
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        Account account = null;
        try {
            account = mapper.readValue(new TreeTraversingParser(jsonNode), Account.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return account;
    }

    public static Appointment getAppointmentModel(ReadableMap data) {
        JsonNode jsonNode = getJsonNode(data);
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        Appointment appointment = null;
        try {
            appointment = mapper.readValue(new TreeTraversingParser(jsonNode), Appointment.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return appointment;
    }

    public static Coupon getCouponModel(ReadableMap data) {
        JsonNode jsonNode = getJsonNode(data);
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        Coupon coupon = null;
        try {
            coupon = mapper.readValue(new TreeTraversingParser(jsonNode), Coupon.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return coupon;
    }
}
