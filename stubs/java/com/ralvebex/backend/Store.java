/*
 * Part of the stand-in for the RalveBex backend, which cannot be had (see BackendServer): the
 * in-memory store, built fresh from the JSON files in stubs/data, plus what the requests add to it
 * (sessions, accounts, favourites, cards, feedback and redeem events).
 */
package com.ralvebex.backend;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.ralvebex.android.api.Results;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

class Store {

    static class Rule {
        public String pattern;
        public String message;
    }

    static class ValueName {
        public String value;
        public String name;
        public double unit_price;
    }

    static class Coupon {
        public String coupon_id;
        public double amount;
        public String bin;
        public String pcn;
        public String group_id;
        public String expiration_date;
        public boolean valid_for_insured;
        public boolean valid_for_cash;
    }

    static class Drug {
        public String drug_id;
        public String drug_name;
        public String type;
        public String generic_name;
        public String generic_for;
        public String logo_url;
        public String alert;
        public String alert_header;
        public String alert_details;
        public List<String> versions = new ArrayList<>();
        public List<String> condition_ids = new ArrayList<>();
        public int popularity_score;
        public List<ValueName> forms;
        public List<ValueName> dosages;
        public List<ValueName> quantities;
        public List<ValueName> days_supply;
        public Results.DrugDefaultsResult defaults;
        public Coupon coupon;
        public Results.OtherSavingsOptions other_savings_options;

        boolean isBrand() {
            return "Brand".equals(type);
        }
    }

    static class Condition {
        public String condition_id;
        public String condition_name;
        public String condition_description;
    }

    static class Pharmacy {
        public String nabp;
        public String name;
        public String chain_name;
        public String address_line_1;
        public String address_line_2;
        public String city;
        public String state;
        public String zip;
        public String phone;
        public double latitude;
        public double longitude;
        public Results.OpenHoursResult hours;
        public Boolean has_pharmacy_hours;
        public Boolean has_drive_through;
        public Boolean offers_flu_shots;
        public Boolean has_healthcare_clinic;
        public Boolean offers_immunizations;
        public ArrayList<String> languages = new ArrayList<>();
        /** Price factors over the drug's unit price: "retail" and "card". */
        public Map<String, Double> prices = new HashMap<>();
    }

    static class Account {
        public int user_id;
        public String email;
        public String password;
        public String first_name;
        public String last_name;
        /** activate_account, accept_terms or change_password: sign-in answers it until cleared. */
        public String status;
        public String b2b_partner_key;
        public List<String> favorite_drugs = new ArrayList<>();
        public List<String> drug_notifications = new ArrayList<>();
        public List<String> favorite_pharmacies = new ArrayList<>();
        public boolean notifications_enabled;
        public Results.CouponSettingsResult coupon;
        public Results.InsuranceSettingsResult insurance;
        public Set<Long> read_notifications = new HashSet<>();
    }

    static class Place {
        public String place_id;
        public String description;
        public Double lat;
        public Double lng;
    }

    static class Notification {
        public long notification_id;
        /** "all" or an account's e-mail. */
        public String to;
        public String type;
        public String date;
        public String subject;
        public String body;
    }

    /** An insurance plan, found by the bin of the user's insurance settings. */
    static class Plan {
        public String bin;
        public String name;
        public String logo;
        public double copay_generic;
        public double copay_brand;
        public double deductible;
        public double deductible_met;
        public List<String> excluded_chains = new ArrayList<>();
        /** Drug id to the price-alert type that the plan gives for it. */
        public Map<String, String> alerts = new HashMap<>();
    }

    static class Card {
        public String bin;
        public String pcn;
        public String group_id;
        public String member_prefix;
        public String logo;
        public String discount_card;
    }

    static class Settings {
        public Card card;
        public double radius_miles;
        public int max_pharmacies;
        public int relationship_codes;
        public double card_read_wait_seconds;
        public List<Rule> password_rules;
        public List<Rule> email_rules;
        public String coupon_disclaimer;
        public String coupon_disclaimer_link;
        /** Alert type to [header, details]. */
        public Map<String, List<String>> alert_texts = new HashMap<>();
    }

    /** A session; the user id is null until sign-in. */
    static class Session {
        final String mToken;
        final String mCustomerId;
        Integer mUserId;
        /** The notifications read while no user is signed in. */
        final Set<Long> mReadNotifications = new HashSet<>();
        /** Newest first: {search type, id}. */
        final LinkedList<String[]> mRecentSearches = new LinkedList<>();

        Session(String token, String customerId) {
            mToken = token;
            mCustomerId = customerId;
        }
    }

    static class InsuranceCard {
        int mId;
        int mUserId;
        /** Reading the card photos takes one "wait" answer. */
        boolean mRead;
    }

    final Settings mSettings;
    final List<Drug> mDrugs;
    final List<Condition> mConditions;
    final List<Pharmacy> mPharmacies;
    final List<Account> mAccounts;
    final List<Results.PartnershipResult> mPartners;
    final List<Place> mPlaces;
    final List<Notification> mNotifications;
    final List<Plan> mPlans;

    final Map<String, Session> mSessions = new HashMap<>();
    final Map<Integer, InsuranceCard> mCards = new HashMap<>();
    final List<JsonNode> mFeedback = new ArrayList<>();
    final List<JsonNode> mRedeemEvents = new ArrayList<>();
    private int mNextCardId = 1;
    private int mNextCustomerId = 1001;
    private final SecureRandom mRandom = new SecureRandom();

    Store(File dir) throws IOException {
        mSettings = BackendServer.JSON.readValue(new File(dir, "settings.json"), Settings.class);
        mDrugs = read(dir, "drugs.json", new TypeReference<List<Drug>>() {});
        mConditions = read(dir, "conditions.json", new TypeReference<List<Condition>>() {});
        mPharmacies = read(dir, "pharmacies.json", new TypeReference<List<Pharmacy>>() {});
        mAccounts = read(dir, "accounts.json", new TypeReference<List<Account>>() {});
        mPartners = read(dir, "partners.json", new TypeReference<List<Results.PartnershipResult>>() {});
        mPlaces = read(dir, "places.json", new TypeReference<List<Place>>() {});
        mNotifications = read(dir, "notifications.json", new TypeReference<List<Notification>>() {});
        mPlans = read(dir, "insurance.json", new TypeReference<List<Plan>>() {});
    }

    private static <T> T read(File dir, String name, TypeReference<T> type) throws IOException {
        return BackendServer.JSON.readValue(new File(dir, name), type);
    }

    Session newSession() {
        Session session = new Session(Long.toHexString(mRandom.nextLong()) + Long.toHexString(mRandom.nextLong()),
                String.valueOf(mNextCustomerId++));
        mSessions.put(session.mToken, session);
        return session;
    }

    int newCardId() {
        return mNextCardId++;
    }

    /** The first item that matches, or null. */
    private static <T> T first(List<T> items, Predicate<T> match) {
        for (T item : items) {
            if (match.test(item)) {
                return item;
            }
        }
        return null;
    }

    Account accountById(int userId) {
        return first(mAccounts, account -> account.user_id == userId);
    }

    Account accountByEmail(String email) {
        return email == null ? null : first(mAccounts, account -> account.email.equalsIgnoreCase(email.trim()));
    }

    Drug drug(String id) {
        return first(mDrugs, drug -> drug.drug_id.equals(id));
    }

    Condition condition(String id) {
        return first(mConditions, condition -> condition.condition_id.equals(id));
    }

    Pharmacy pharmacy(String nabp) {
        return first(mPharmacies, pharmacy -> pharmacy.nabp.equals(nabp));
    }

    Results.PartnershipResult partner(String key) {
        return first(mPartners, partner -> partner.key.equals(key));
    }

    Plan plan(String bin) {
        return first(mPlans, plan -> plan.bin.equals(bin));
    }

    /** The failed rules' messages; empty when the value passes them all. */
    static List<String> failedRules(List<Rule> rules, String value) {
        List<String> failed = new ArrayList<>();
        for (Rule rule : rules) {
            if (value == null || !value.matches(rule.pattern)) {
                failed.add(rule.message);
            }
        }
        return failed;
    }
}
