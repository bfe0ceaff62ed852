/*
 * Part of the stand-in for the RalveBex backend, which cannot be had (see BackendServer):
 * notifications and their switches, partners, feedback, and the Google Places autocomplete and
 * place details over the places file.
 */
package com.ralvebex.backend;

import com.ralvebex.android.api.ApiPaths;
import com.ralvebex.android.api.Results;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class Messages {

    private static final int MAX_PREDICTIONS = 5;

    private final BackendServer mServer;

    Messages(BackendServer server) {
        mServer = server;
    }

    void register() {
        mServer.route(ApiPaths.NOTIFICATIONS, this::notifications);
        mServer.route(ApiPaths.NOTIFICATION, this::notification);
        mServer.route(ApiPaths.NOTIFICATION_READ, this::markRead);
        mServer.route(ApiPaths.USER_NOTIFICATIONS, this::userNotifications);
        mServer.route(ApiPaths.USER_NOTIFICATIONS_ENABLE, call -> setUserNotifications(call, true));
        mServer.route(ApiPaths.USER_NOTIFICATIONS_DISABLE, call -> setUserNotifications(call, false));
        mServer.route(ApiPaths.PARTNERSHIP, this::partnership);
        mServer.route(ApiPaths.FEEDBACK, this::feedback);
        mServer.route(ApiPaths.PLACE_AUTOCOMPLETE, this::autocomplete);
        mServer.route(ApiPaths.PLACE_DETAILS, this::placeDetails);
    }

    private static Results.NotificationResult notificationResult(Store.Notification data, Set<Long> read) {
        Results.NotificationResult result = Accounts.status(new Results.NotificationResult(), "success");
        result.notification_id = data.notification_id;
        result.subject = data.subject;
        result.body = data.body;
        result.type = data.type;
        result.date = data.date;
        long days = Duration.between(LocalDateTime.parse(data.date), LocalDateTime.now()).toDays();
        result.age = days < 1 ? "Today" : days == 1 ? "1 day ago" : days + " days ago";
        result.is_read = read.contains(data.notification_id);
        return result;
    }

    /** The ids read: the user's, or the session's for an app that never signed in. */
    private static Set<Long> read(BackendServer.Call call, Store.Account user) {
        return user != null ? user.read_notifications : call.session().mReadNotifications;
    }

    /** The user's notifications (without a user, those sent to all), newest first. */
    private static List<Store.Notification> notificationsOf(Store store, Store.Account user) {
        List<Store.Notification> found = new ArrayList<>();
        for (Store.Notification notification : store.mNotifications) {
            if ("all".equals(notification.to) || (user != null && user.email.equalsIgnoreCase(notification.to))) {
                found.add(notification);
            }
        }
        found.sort(Comparator.comparing((Store.Notification n) -> n.date).reversed());
        return found;
    }

    private Object notifications(BackendServer.Call call) {
        Store.Account user = call.optionalUser();
        Results.NotificationsResult result = Accounts.status(new Results.NotificationsResult(), "success");
        result.notifications = new ArrayList<>();
        for (Store.Notification notification : notificationsOf(call.mStore, user)) {
            result.notifications.add(notificationResult(notification, read(call, user)));
        }
        return result;
    }

    private Store.Notification find(BackendServer.Call call, Store.Account user) {
        Double id = call.number(ApiPaths.P_NOTIFICATION_ID);
        for (Store.Notification notification : notificationsOf(call.mStore, user)) {
            if (id != null && notification.notification_id == id.longValue()) {
                return notification;
            }
        }
        return null;
    }

    private Object notification(BackendServer.Call call) {
        Store.Account user = call.optionalUser();
        Store.Notification notification = find(call, user);
        return notification == null ? Accounts.status(new Results.NotificationResult(), "error")
                : notificationResult(notification, read(call, user));
    }

    private Object markRead(BackendServer.Call call) {
        Store.Account user = call.optionalUser();
        Store.Notification notification = find(call, user);
        if (notification == null) {
            return Accounts.status(new Results.GenericResult(), "error");
        }
        read(call, user).add(notification.notification_id);
        return Accounts.status(new Results.GenericResult(), "success");
    }

    private Object userNotifications(BackendServer.Call call) {
        Results.NotificationsEnabledResult result = new Results.NotificationsEnabledResult();
        result.has_notifications_enabled = call.user().notifications_enabled;
        return result;
    }

    private Object setUserNotifications(BackendServer.Call call, boolean enabled) {
        call.user().notifications_enabled = enabled;
        return Accounts.status(new Results.GenericResult(), "success");
    }

    private Object partnership(BackendServer.Call call) {
        String key = call.text(ApiPaths.P_PARTNERSHIP_ID);
        Store.Account user = call.optionalUser();
        if (key == null && user != null) {
            key = user.b2b_partner_key;
        }
        Results.PartnershipResult partner = key == null ? null : call.mStore.partner(key);
        if (partner == null) {
            return Accounts.status(new Results.PartnershipResult(), "error");
        }
        Results.PartnershipResult result = Accounts.status(new Results.PartnershipResult(), "success");
        result.key = partner.key;
        result.name = partner.name;
        result.type = partner.type;
        result.home_page_logo = mServer.url(partner.home_page_logo);
        result.mobile_home_page_logo = mServer.url(partner.mobile_home_page_logo);
        return result;
    }

    private Object feedback(BackendServer.Call call) {
        Store store = call.mStore;
        Map<String, List<String>> errors = new HashMap<>();
        String subject = call.text(ApiPaths.P_SUBJECT);
        String body = call.text(ApiPaths.P_BODY);
        String type = call.text(ApiPaths.P_CONTACT_TYPE);
        String address = call.text(ApiPaths.P_CONTACT_ADDRESS);
        if (subject == null) {
            Accounts.put(errors, ApiPaths.P_SUBJECT, "Please choose a subject.");
        }
        if (body == null || body.trim().isEmpty()) {
            Accounts.put(errors, ApiPaths.P_BODY, "Please write a message.");
        }
        if ("email".equals(type)) {
            Accounts.put(errors, "contact", Store.failedRules(store.mSettings.email_rules, address == null ? "" : address.trim()));
        } else if ("phone".equals(type) && (address == null || address.replaceAll("\\D", "").length() < 10)) {
            Accounts.put(errors, "contact", "Please enter a phone number with its area code.");
        }
        if (errors.isEmpty()) {
            Store.Account user = call.optionalUser();
            store.mFeedback.add(BackendServer.JSON.createObjectNode()
                    .put("user", user == null ? null : user.email)
                    .put(ApiPaths.P_SUBJECT, subject).put(ApiPaths.P_BODY, body)
                    .put(ApiPaths.P_CONTACT_TYPE, type).put(ApiPaths.P_CONTACT_ADDRESS, address));
        }
        return Accounts.mapResult(errors);
    }

    private static Results.GoogleAutocompleteResult.GoogleAutocompleteTerm term(String value, int offset) {
        Results.GoogleAutocompleteResult.GoogleAutocompleteTerm term = new Results.GoogleAutocompleteResult.GoogleAutocompleteTerm();
        term.value = value;
        term.offset = offset;
        return term;
    }

    /** Places whose description has a word starting with the input, nearest to the given point first. */
    private Object autocomplete(BackendServer.Call call) {
        String input = call.text(ApiPaths.P_INPUT);
        Double lat = call.number(ApiPaths.P_LAT);
        Double lng = call.number(ApiPaths.P_LNG);
        String needle = input == null ? null : input.trim().toLowerCase(Locale.US);
        List<Store.Place> found = new ArrayList<>();
        // Predictions come only from the places file, where a place matches when a word of its
        // description begins with the trimmed input, ignoring case, and a missing or empty input
        // matches no place; Google's Place Autocomplete instead predicts from its own place data.
        for (Store.Place place : call.mStore.mPlaces) {
            String text = place.description.toLowerCase(Locale.US);
            int at = needle == null || needle.isEmpty() ? -1 : text.indexOf(needle);
            if (at == 0 || (at > 0 && !Character.isLetterOrDigit(text.charAt(at - 1)))) {
                found.add(place);
            }
        }
        if (lat != null && lng != null) {
            found.sort(Comparator.comparingDouble(p -> p.lat == null ? Double.MAX_VALUE : Pharmacies.miles(lat, lng, p.lat, p.lng)));
        }
        Results.GoogleAutocompleteResult result = new Results.GoogleAutocompleteResult();
        result.predictions = new ArrayList<>();
        for (Store.Place place : found.subList(0, Math.min(found.size(), MAX_PREDICTIONS))) {
            Results.GoogleAutocompleteResult.GoogleAutocompletePrediction prediction = new Results.GoogleAutocompleteResult.GoogleAutocompletePrediction();
            prediction.description = place.description;
            prediction.place_id = place.place_id;
            prediction.terms = new ArrayList<>();
            int offset = 0;
            for (String part : place.description.split(", ")) {
                prediction.terms.add(term(part, offset));
                offset += part.length() + 2;
            }
            result.predictions.add(prediction);
        }
        return result;
    }

    private Object placeDetails(BackendServer.Call call) {
        String id = call.text(ApiPaths.P_PLACE_ID);
        Results.GooglePlaceDetailsResult result = new Results.GooglePlaceDetailsResult();
        result.result = new Results.GooglePlaceDetailsResult.GooglePlaceDetails();
        result.status = "NOT_FOUND";
        result.result.error_message = "This place could not be found.";
        for (Store.Place place : call.mStore.mPlaces) {
            if (place.place_id.equals(id)) {
                result.status = "OK";
                result.result.error_message = place.lat == null ? "This place has no location to search around." : null;
                if (place.lat != null) {
                    result.result.geometry = new Results.GooglePlaceDetailsResult.GooglePlaceDetailsGeometry();
                    result.result.geometry.location = new Results.GooglePlaceDetailsResult.GooglePlaceDetailsLocation();
                    result.result.geometry.location.lat = place.lat;
                    result.result.geometry.location.lng = place.lng;
                }
            }
        }
        return result;
    }
}
