package com.quadavel.print.dl.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.quadavel.universal.util.L;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * A WebView with a two-way bridge for the app's web pages.
 * <p>
 * Page to app: the page calls {@code window._dsbridge.call("namespace.method", argJson)}, where
 * argJson is {@code {"data": value}}; the call reaches the method of that name, marked
 * {@link JavascriptInterface} and taking one Object, on the object registered under the namespace
 * with {@link #addJavascriptObject}. The value arrives as a JSONObject, JSONArray, String, Number or
 * Boolean (so toString() gives its JSON text); the method's return value goes back as
 * {@code {"code": 0, "data": value}}, or code -1 when no such method exists.
 * <p>
 * App to page: {@link #callHandler} runs {@code window._handleMessageFromNative(info)} with
 * {@code {"method", "callbackId", "data"}} (data: the arguments as JSON array text); the page
 * answers through {@code _dsbridge.call("_dsb.returnValue", {"id": callbackId, "data": value})},
 * which hands the value to the waiting {@link OnBridgeValue}.
 */
public class CustomWebView extends WebView {

    private static final String BRIDGE_NAME = "_dsbridge";
    private static final String INNER_NAMESPACE = "_dsb";

    private final Map<String, Object> namespaces = new HashMap<>();
    private final Map<Integer, OnBridgeValue<Object>> handlers = new HashMap<>();
    /**
     * Guarded by the handlers lock. The first id is 1, so -1 never matches a waiting handler.
     */
    private int callId = 0;

    public CustomWebView(Context context) {
        super(context);
        init();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        // The Bridge is the only object the page sees; registered objects are reached through
        // dispatch.
        super.addJavascriptInterface(new Bridge(), BRIDGE_NAME);
    }

    /**
     * Makes the object's {@link JavascriptInterface} methods callable as "namespace.method"; an
     * empty or null namespace makes them callable by their bare name.
     */
    public void addJavascriptObject(Object object, String namespace) {
        // A second object under the same namespace replaces the first.
        namespaces.put(namespace == null ? "" : namespace, object);
    }

    /**
     * Calls the page's handler named method with the arguments; its answer arrives in handler on
     * the main thread (a handler may be null when no answer is wanted).
     */
    @SuppressWarnings("unchecked")
    public <T> void callHandler(String method, Object[] args, OnBridgeValue<T> handler) {
        int id;
        // The id is taken and the handler stored under one lock, because returnValue removes
        // handlers on the bridge thread.
        synchronized (handlers) {
            id = ++callId;
            // Without a handler the id is still used up, and the page's answer for it is dropped.
            if (handler != null) {
                handlers.put(id, (OnBridgeValue<Object>) handler);
            }
        }
        JSONArray data = new JSONArray();
        if (args != null) {
            for (Object arg : args) {
                data.put(arg);
            }
        }
        String script;
        try {
            JSONObject info = new JSONObject();
            info.put("method", method);
            info.put("callbackId", id);
            // data goes as a string of JSON text, not as an array, so the page has to parse it.
            info.put("data", data.toString());
            script = "window._handleMessageFromNative(" + info + ")";
        } catch (Exception e) {
            L.wtf(e);
            return;
        }
        // evaluateJavascript must run on the UI thread, so posting lets callHandler be called from
        // any thread.
        post(() -> evaluateJavascript(script, null));
    }

    /**
     * Runs a page call; called by the page on the WebView's bridge thread.
     */
    String dispatch(String name, String argJson) {
        JSONObject result = new JSONObject();
        try {
            // A missing "data" gives a null argument, while malformed JSON throws and the call
            // answers code -1.
            Object arg = argJson == null ? null : new JSONObject(argJson).opt("data");
            if (arg == JSONObject.NULL) {
                arg = null;
            }
            String namespace = "";
            String methodName = name;
            // The last dot splits the name, so "a.b.c" calls c in namespace "a.b"; a leading dot
            // leaves the whole name under the empty namespace.
            int dot = name.lastIndexOf('.');
            if (dot > 0) {
                namespace = name.substring(0, dot);
                methodName = name.substring(dot + 1);
            }
            // This is checked before the registry, so an object registered as "_dsb" cannot take
            // over returnValue.
            if (INNER_NAMESPACE.equals(namespace) && "returnValue".equals(methodName)) {
                // Data that is not a JSON object throws ClassCastException here, and the call
                // answers code -1.
                returnValue((JSONObject) arg);
                result.put("code", 0);
                return result.toString();
            }
            Object target = namespaces.get(namespace);
            Method method = target == null ? null : findMethod(target.getClass(), methodName);
            if (method == null) {
                L.e("CustomWebView", "no bridge method " + name);
                result.put("code", -1);
                return result.toString();
            }
            // The method runs on the bridge thread, not the main thread. An exception it throws
            // arrives wrapped and gives code -1.
            Object ret = method.invoke(target, arg);
            result.put("code", 0);
            // JSONObject.NULL keeps the "data" key present when the method returns null.
            result.put("data", ret == null ? JSONObject.NULL : ret);
        } catch (Exception e) {
            L.wtf(e);
            try {
                result.put("code", -1);
            } catch (Exception ignore) {
            }
        }
        return result.toString();
    }

    private Method findMethod(Class<?> type, String name) {
        // getMethods lists public methods only, inherited ones included. The first match wins, and
        // overloads with other parameters are skipped.
        for (Method m : type.getMethods()) {
            if (m.getName().equals(name)
                    && m.isAnnotationPresent(JavascriptInterface.class)
                    && m.getParameterTypes().length == 1
                    && m.getParameterTypes()[0] == Object.class) {
                return m;
            }
        }
        return null;
    }

    private void returnValue(JSONObject answer) {
        if (answer == null) {
            return;
        }
        int id = answer.optInt("id", -1);
        Object value = answer.opt("data");
        OnBridgeValue<Object> handler;
        synchronized (handlers) {
            // The handler is removed, so each one runs at most once; a second answer with the same
            // id is ignored.
            handler = handlers.remove(id);
        }
        if (handler != null) {
            Object delivered = value == JSONObject.NULL ? null : value;
            post(() -> handler.onValue(delivered));
        }
    }

    /**
     * The one object the page sees; every call goes through {@link #dispatch}.
     */
    private class Bridge {
        /**
         * Without this annotation the WebView does not expose call to the page.
         */
        @JavascriptInterface
        public String call(String name, String argJson) {
            return dispatch(name, argJson);
        }
    }
}
