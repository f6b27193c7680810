package com.priviro.services.nativeModules;

import android.app.Activity;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.priviro.services.AppDriver;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays React Native's bridge, whose JavaScript engine does not run on the JVM: makes the app's native
 * modules with AnExampleReactPackage as React Native does, and calls their @ReactMethod methods by name,
 * as JS's NativeModules.X.y(...) would, with a ReactApplicationContext whose current activity is the
 * React Native screen in front, JS values as the bridge hands them (objects as JavaOnlyMap, arrays as
 * JavaOnlyArray, every number as a double) and a Promise. The JS's data comes from the server stand-in.
 */
public class ReactBridge {

    /** What JS's event emitter got from the modules, as "name data" */
    public final List<String> events = new ArrayList<>();
    public final ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication()) {
        /** The JS modules: the event emitter, the only one the modules call, keeps what it gets. */
        @Override
        @SuppressWarnings("unchecked")
        public <T extends JavaScriptModule> T getJSModule(Class<T> module) {
            // Every call on any JS module records its first two arguments. For the event emitter
            // these are the event name and its data.
            return (T) Proxy.newProxyInstance(module.getClassLoader(), new Class<?>[]{module}, (p, m, a) -> events.add(a[0] + " " + a[1]));
        }
    };
    /** The modules by their JS names */
    public final Map<String, NativeModule> modules = new LinkedHashMap<>();
    /** Whether the last method called took a Promise */
    public boolean promised;
    private final AppDriver app;

    public ReactBridge(AppDriver app) {
        this.app = app;
        // LinkedHashMap keeps the package's order. A later module with an existing name replaces
        // the earlier one.
        for (NativeModule module : new AnExampleReactPackage().createNativeModules(context)) {
            modules.put(module.getName(), module);
        }
    }

    /** Makes the React Native screen the one whose JS calls the modules. */
    public void runIn(Activity screen) {
        // onHostResume makes this activity the context's current one, which the modules use to
        // start screens.
        context.onHostResume(screen);
    }

    /** Calls the module's method with the JS arguments and waits for the app; returns the value of the Promise a method ends with. */
    public Object call(String module, String method, Object... args) throws Exception {
        // getMethods includes inherited public methods. The first @ReactMethod with this name is
        // used, so overloads are not told apart.
        for (Method m : modules.get(module).getClass().getMethods()) {
            if (m.getName().equals(method) && m.isAnnotationPresent(ReactMethod.class)) {
                final Object[] value = new Object[1];
                // Missing trailing arguments become null. For example, 2 args to a 3-parameter
                // method leave the third slot free for the Promise. Extra args are cut off.
                Object[] values = Arrays.copyOf(args, m.getParameterTypes().length);
                // Any parameter left past the given args is taken to be a trailing Promise.
                promised = values.length > args.length;
                if (promised) {
                    // Resolving keeps the first value; rejecting keeps "rejected: " plus the first
                    // value. If neither happens before settle, null is returned.
                    values[args.length] = new PromiseImpl(a -> value[0] = a[0], a -> value[0] = "rejected: " + a[0]);
                }
                m.invoke(modules.get(module), values);
                // Waiting for the app lets the Promise settle and the activity starts be recorded
                // before anything is returned or read.
                app.settle();
                return value[0];
            }
        }
        throw new AssertionError(module + " has no @ReactMethod " + method);
    }

    /** The data of the API's answer to a GET, as the JS fetches it. */
    public JsonNode fetch(String path) throws Exception {
        // path() gives a missing node, not null, when the answer has no "data".
        return new ObjectMapper().readTree(new URL(app.server.url() + path)).path("data");
    }

    /** A JSON value as the bridge hands it to Java. */
    public static Object js(JsonNode json) {
        List<Object> items = new ArrayList<>();
        if (json.isObject()) {
            json.fields().forEachRemaining(field -> items.addAll(Arrays.asList(field.getKey(), js(field.getValue()))));
            // JavaOnlyMap.of takes keys and values alternately, as collected above.
            return JavaOnlyMap.of(items.toArray());
        } else if (json.isArray()) {
            json.forEach(item -> items.add(js(item)));
            return JavaOnlyArray.from(items);
        }
        // Every number becomes a double, so 45 becomes 45.0. JSON null becomes null, and
        // everything else becomes its text.
        return json.isNumber() ? (Object) json.asDouble() : json.isBoolean() ? (Object) json.asBoolean() : json.isNull() ? null : json.asText();
    }
}
