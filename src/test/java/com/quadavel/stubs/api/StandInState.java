package com.quadavel.stubs.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads what the API stand-in keeps about accounts, for the tests' checks (ApiServer has no public
 * reader of its account records; this class sits in its package instead).
 */
public final class StandInState {

    private StandInState() {
    }

    /** The account with this phone number or e-mail as the stand-in keeps it (its JSON plus password), or null. */
    public static Map<String, Object> user(ApiServer server, String contact) {
        // Reads under the server's monitor, so a read does not interleave with other code
        // synchronized on it.
        synchronized (server) {
            ApiData.User u = server.account.userByContact(contact);
            if (u == null) {
                return null;
            }
            Map<String, Object> json = u.json();
            // The password is put into the map json() returned, so tests can check it next to the
            // account's JSON.
            json.put("password", u.password);
            return json;
        }
    }

    /** The feedback received so far (type, description, feedbackPath, phone, userId, time). */
    public static List<Map<String, Object>> feedback(ApiServer server) {
        synchronized (server) {
            // A copy, so the caller can go through it after the lock is released.
            return new ArrayList<>(server.feedback);
        }
    }

    /** The WeChat prepay id of a payment order, or null while the stand-in has no such order. */
    public static String prepayId(ApiServer server, String orderNo) {
        synchronized (server) {
            ApiData.Order order = server.orders.get(orderNo);
            return order == null ? null : order.prepayId;
        }
    }
}
