/*
 * Part of the stand-in for the RalveBex backend, which cannot be had (see BackendServer): savings
 * and cards (insurance settings and card photos, the discount card, coupon eligibility settings,
 * redeem tracking).
 */
package com.ralvebex.backend;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ralvebex.android.api.ApiPaths;
import com.ralvebex.android.api.Results;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class Cards {

    private static final DateTimeFormatter APP_DATE = DateTimeFormatter.ofPattern("MM/dd/uuuu").withResolverStyle(ResolverStyle.STRICT);
    private static final String COMPLETE = "complete";
    private static final String PENDING = "pending";

    private final BackendServer mServer;

    Cards(BackendServer server) {
        mServer = server;
    }

    void register() {
        mServer.route(ApiPaths.INSURANCE_SETTINGS, this::insurance);
        mServer.route(ApiPaths.INSURANCE_UPDATE, this::updateInsurance);
        mServer.route(ApiPaths.INSURANCE_DELETE, this::deleteInsurance);
        mServer.route(ApiPaths.INSURANCE_CARD, this::uploadCard);
        mServer.route(ApiPaths.INSURANCE_CARD_CANCEL, this::cancelCard);
        mServer.route(ApiPaths.DISCOUNT_INFO, this::discountCard);
        mServer.route(ApiPaths.COUPON_SETTINGS, this::couponSettings);
        mServer.route(ApiPaths.COUPON_SETTINGS_UPDATE, this::updateCouponSettings);
        mServer.route(ApiPaths.REDEEM_EVENT, this::redeem);
    }

    /** The discount card's member id: the user's, or the anonymous session's; null without either. */
    static String memberId(Store store, BackendServer.Call call) {
        Store.Account user = call.optionalUser();
        String prefix = store.mSettings.card.member_prefix;
        if (user != null) {
            return prefix + String.format(Locale.US, "%06d", user.user_id);
        }
        return call.mSession == null ? null : prefix + "C" + call.mSession.mCustomerId;
    }

    /** A date the app sends (MM/dd/yyyy, or the ISO form it was given) as the ISO form it reads; null if invalid. */
    static LocalDate date(String text) {
        if (text == null) {
            return null;
        }
        try {
            return text.contains("/") ? LocalDate.parse(text, APP_DATE) : LocalDate.parse(text.substring(0, Math.min(10, text.length())));
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    static String iso(LocalDate date) {
        return date + "T00:00:00";
    }

    private static boolean isGender(String gender) {
        return gender != null && gender.toLowerCase(Locale.US).matches("m|f|male|female");
    }

    /** Checks birth date, gender and zip code, the fields that insurance and coupon settings share. */
    private static LocalDate checkPerson(BackendServer.Call call, Map<String, List<String>> errors) {
        LocalDate birth = date(call.text("birth_date"));
        if (birth == null || !birth.isBefore(LocalDate.now())) {
            Accounts.put(errors, "birth_date", "Please enter a valid birth date (MM/DD/YYYY).");
        }
        if (!isGender(call.text("gender"))) {
            Accounts.put(errors, "gender", "Please select a gender.");
        }
        String zip = call.text("zip_code");
        if (zip == null || !zip.matches("\\d{5}")) {
            Accounts.put(errors, "zip_code", "Please enter a 5-digit zip code.");
        }
        return birth;
    }

    private Results.InsuranceSettingsResult settingsResult(Store store, Results.InsuranceSettingsResult stored) {
        Results.InsuranceSettingsResult result = stored == null ? new Results.InsuranceSettingsResult()
                : BackendServer.JSON.convertValue(stored, Results.InsuranceSettingsResult.class);
        Store.Plan plan = result.bin == null ? null : store.plan(result.bin);
        result.logo = plan == null ? null : mServer.url(plan.logo);
        return Accounts.status(result, "success");
    }

    private Object insurance(BackendServer.Call call) {
        return settingsResult(call.mStore, call.user().insurance);
    }

    private Object updateInsurance(BackendServer.Call call) {
        Store store = call.mStore;
        Store.Account user = call.user();
        Map<String, List<String>> errors = new HashMap<>();
        for (String field : new String[]{"first_name", "last_name"}) {
            if (call.text(field) == null) {
                Accounts.put(errors, field, "Please enter the " + field.replace('_', ' ') + ".");
            }
        }
        LocalDate birth = checkPerson(call, errors);
        Double relationship = call.number("patient_relationship_code");
        if (relationship == null || relationship < 1 || relationship > store.mSettings.relationship_codes) {
            Accounts.put(errors, "patient_relationship_code", "Please select who holds the policy.");
        }
        Double cardId = call.number(ApiPaths.P_INSURANCE_CARD_ID);
        Store.InsuranceCard card = cardId == null || cardId <= 0 ? null : store.mCards.get(cardId.intValue());
        Map<String, String> general = new HashMap<>();
        if (cardId != null && cardId > 0 && (card == null || card.mUserId != user.user_id)) {
            Accounts.put(errors, "general", "The card photos were not found. Please take them again.");
            general.put("general", "The card photos were not found. Please take them again.");
        } else if (card == null) {
            String bin = call.text("bin");
            if (bin == null || !bin.matches("\\d{6}")) {
                Accounts.put(errors, "bin", "The BIN has 6 digits.");
            } else if (store.plan(bin) == null) {
                Accounts.put(errors, "bin", "We could not find a plan with this BIN.");
            }
            if (call.text("member_id") == null) {
                Accounts.put(errors, "member_id", "Please enter the member ID.");
            }
        }
        Results.InsuranceUpdateResult result = new Results.InsuranceUpdateResult();
        if (!errors.isEmpty()) {
            result.status = "error";
            result.errors = errors;
            result.header = "Please check your insurance details";
            result.extended_error_message = join(errors);
            result.general_errors = general.isEmpty() ? null : general;
            result.insurance_status = user.insurance == null ? null : user.insurance.insurance_status;
            return result;
        }
        if (card != null && !card.mRead) {
            // Reading the photos takes a moment: the app asks again after the wait.
            card.mRead = true;
            result.status = "wait";
            result.wait = store.mSettings.card_read_wait_seconds;
            result.feedback = "Reading your insurance card…";
            result.insurance_status = PENDING;
            return result;
        }
        Results.InsuranceSettingsResult stored = new Results.InsuranceSettingsResult();
        stored.first_name = call.text("first_name");
        stored.last_name = call.text("last_name");
        stored.birth_date = iso(birth);
        stored.gender = call.text("gender");
        stored.zip_code = call.text("zip_code");
        stored.patient_relationship_code = String.valueOf(relationship.intValue());
        stored.user_selected_insurance_status = "insured";
        if (card != null) {
            stored.insurance_card_id = card.mId;
            stored.insurance_status = PENDING;
        } else {
            stored.bin = call.text("bin");
            stored.pcn = call.text("pcn");
            stored.group_id = call.text("group_id");
            stored.member_id = call.text("member_id");
            stored.person_code = call.text("person_code");
            stored.insurance_status = COMPLETE;
        }
        user.insurance = stored;
        result.status = "success";
        result.insurance_status = stored.insurance_status;
        return result;
    }

    private Object deleteInsurance(BackendServer.Call call) {
        Store.Account user = call.user();
        call.mStore.mCards.values().removeIf(card -> card.mUserId == user.user_id);
        user.insurance = new Results.InsuranceSettingsResult();
        user.insurance.user_selected_insurance_status = "no_insurance";
        return settingsResult(call.mStore, user.insurance);
    }

    /** The decoded size of a Base64 photo; -1 if the text is not Base64 or decodes to nothing. */
    private static int photoSize(String base64) {
        try {
            int size = base64 == null ? 0 : Base64.getMimeDecoder().decode(base64).length;
            return size > 0 ? size : -1;
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }

    private Object uploadCard(BackendServer.Call call) {
        Store.Account user = call.user();
        Map<String, List<String>> errors = new HashMap<>();
        int front = photoSize(call.text(ApiPaths.P_FRONT));
        int back = call.text(ApiPaths.P_BACK) == null ? 0 : photoSize(call.text(ApiPaths.P_BACK));
        if (front < 0) {
            Accounts.put(errors, ApiPaths.P_FRONT, "Please take a photo of the front of your card.");
        }
        if (back < 0) {
            Accounts.put(errors, ApiPaths.P_BACK, "The photo of the back of your card could not be read.");
        }
        Results.InsuranceCardResult result = new Results.InsuranceCardResult();
        result.status = errors.isEmpty() ? "success" : "error";
        if (errors.isEmpty()) {
            Store.InsuranceCard card = new Store.InsuranceCard();
            card.mId = call.mStore.newCardId();
            card.mUserId = user.user_id;
            call.mStore.mCards.put(card.mId, card);
            result.insurance_card_id = card.mId;
        } else {
            result.errors = errors;
        }
        return result;
    }

    private Object cancelCard(BackendServer.Call call) {
        Store.Account user = call.user();
        Double id = call.number(ApiPaths.P_INSURANCE_CARD_ID);
        Store.InsuranceCard card = id == null ? null : call.mStore.mCards.get(id.intValue());
        if (card == null || card.mUserId != user.user_id) {
            return Accounts.status(new Results.GenericResult(), "error");
        }
        call.mStore.mCards.remove(card.mId);
        if (user.insurance != null && user.insurance.insurance_card_id == card.mId) {
            user.insurance.insurance_card_id = 0;
            if (PENDING.equals(user.insurance.insurance_status)) {
                user.insurance.insurance_status = null;
            }
        }
        return Accounts.status(new Results.GenericResult(), "success");
    }

    private Object discountCard(BackendServer.Call call) {
        Store.Card card = call.mStore.mSettings.card;
        Results.InsuranceSettingsResult result = Accounts.status(new Results.InsuranceSettingsResult(), "success");
        result.bin = card.bin;
        result.pcn = card.pcn;
        result.group_id = card.group_id;
        // A signed-out app gets its card too: the call opens the anonymous session it is numbered by.
        call.session();
        result.member_id = memberId(call.mStore, call);
        result.logo = mServer.url(card.logo);
        return result;
    }

    private Object couponSettings(BackendServer.Call call) {
        Results.CouponSettingsResult stored = call.user().coupon;
        Results.CouponSettingsResult result = stored == null ? new Results.CouponSettingsResult()
                : BackendServer.JSON.convertValue(stored, Results.CouponSettingsResult.class);
        return Accounts.status(result, "success");
    }

    private Object updateCouponSettings(BackendServer.Call call) {
        Store.Account user = call.user();
        Map<String, List<String>> errors = new HashMap<>();
        LocalDate birth = checkPerson(call, errors);
        if (errors.isEmpty()) {
            user.coupon = new Results.CouponSettingsResult();
            user.coupon.birth_date = iso(birth);
            user.coupon.gender = call.text("gender");
            user.coupon.zip_code = call.text("zip_code");
        }
        return Accounts.mapResult(errors);
    }

    private Object redeem(BackendServer.Call call) {
        Store.Account user = call.optionalUser();
        ObjectNode event = BackendServer.JSON.createObjectNode()
                .put("coupon", call.flag(ApiPaths.P_COUPON))
                .put("positive_button", call.flag(ApiPaths.P_POSITIVE_BUTTON))
                .put("user", user == null ? null : user.email)
                .put("customer", call.mSession == null ? null : call.mSession.mCustomerId);
        call.mStore.mRedeemEvents.add(event);
        return Accounts.status(new Results.GenericResult(), "success");
    }

    /** Joins the field errors into one message, a line each. */
    private static String join(Map<String, List<String>> errors) {
        StringBuilder text = new StringBuilder();
        for (List<String> messages : errors.values()) {
            for (String message : messages) {
                text.append(text.length() > 0 ? "\n" : "").append(message);
            }
        }
        return text.toString();
    }
}
