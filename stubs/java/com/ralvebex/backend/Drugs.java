/*
 * Part of the stand-in for the RalveBex backend, which cannot be had (see BackendServer): drug
 * search and details, conditions, favourite drugs with their notification switches, and recent
 * searches.
 */
package com.ralvebex.backend;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ralvebex.android.api.ApiPaths;
import com.ralvebex.android.api.Results;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

class Drugs {

    private static final int RECENT_SEARCHES_KEPT = 10;

    private final BackendServer mServer;

    Drugs(BackendServer server) {
        mServer = server;
    }

    void register() {
        mServer.route(ApiPaths.DRUG_SEARCH, this::search);
        mServer.route(ApiPaths.DRUG_DETAILS, this::details);
        mServer.route(ApiPaths.CONDITIONS, this::conditions);
        mServer.route(ApiPaths.CONDITION_DETAILS, this::conditionDetails);
        mServer.route(ApiPaths.FAVORITE_DRUGS, this::favorites);
        mServer.route(ApiPaths.FAVORITE_DRUG, call -> setFavorite(call, true));
        mServer.route(ApiPaths.UNFAVORITE_DRUG, call -> setFavorite(call, false));
        mServer.route(ApiPaths.IS_FAVORITE_DRUG, this::isFavorite);
        mServer.route(ApiPaths.DRUG_NOTIFICATIONS_ENABLE, call -> setNotifications(call, true));
        mServer.route(ApiPaths.DRUG_NOTIFICATIONS_DISABLE, call -> setNotifications(call, false));
        mServer.route(ApiPaths.RECENT_SEARCHES, this::recentSearches);
    }

    /** The drug as the app sees it, flagged for the user (who may be null). */
    <T extends Results.DrugResult> T drugResult(T result, Store store, Store.Drug drug, Store.Account user) {
        result.drug_id = drug.drug_id;
        result.original_drug_id = drug.drug_id;
        result.name = drug.drug_name;
        result.drug_name = drug.drug_name;
        result.logo_url = mServer.url(drug.logo_url);
        result.alert = drug.alert;
        result.alert_header = drug.alert_header;
        result.alert_details = drug.alert_details;
        result.generic_name = drug.generic_name;
        result.generic_for = drug.generic_for;
        if (drug.isBrand()) {
            result.generics = new ArrayList<>();
            for (String id : drug.versions) {
                Store.Drug version = store.drug(id);
                if (version != null && !version.isBrand()) {
                    result.generics.add(version.drug_name);
                }
            }
        }
        result.is_favorited = user != null && user.favorite_drugs.contains(drug.drug_id);
        result.has_notifications_enabled = user != null && user.drug_notifications.contains(drug.drug_id);
        return BackendServer.bind(result, BackendServer.JSON.createObjectNode().put("type", drug.type));
    }

    private static boolean matches(String name, String query) {
        return name != null && name.toLowerCase(Locale.US).contains(query);
    }

    private Object search(BackendServer.Call call) {
        Store store = call.mStore;
        String query = call.text(ApiPaths.P_QUERY);
        if (query == null || query.trim().length() < 2) {
            Results.DrugsResult error = Accounts.status(new Results.DrugsResult(), "error");
            error.feedback = "Please enter at least 2 letters.";
            return error;
        }
        final String q = query.trim().toLowerCase(Locale.US);
        List<Store.Drug> found = new ArrayList<>();
        for (Store.Drug drug : store.mDrugs) {
            if (matches(drug.drug_name, q) || matches(drug.generic_name, q) || matches(drug.generic_for, q)) {
                found.add(drug);
            }
        }
        // Names that start with the query first, then the most popular.
        found.sort(Comparator.comparing((Store.Drug d) -> !d.drug_name.toLowerCase(Locale.US).startsWith(q))
                .thenComparing(d -> -d.popularity_score));
        Results.DrugsResult result = Accounts.status(new Results.DrugsResult(), "success");
        result.drugs = new ArrayList<>();
        for (Store.Drug drug : found) {
            result.drugs.add(drugResult(new Results.DrugResult(), store, drug, call.optionalUser()));
        }
        result.conditions = new ArrayList<>();
        for (Store.Condition condition : store.mConditions) {
            if (matches(condition.condition_name, q)) {
                result.conditions.add(conditionResult(store, condition));
            }
        }
        return result;
    }

    private Results.ConditionResult conditionResult(Store store, Store.Condition condition) {
        Results.ConditionResult result = new Results.ConditionResult();
        result.condition_id = condition.condition_id;
        result.condition_name = condition.condition_name;
        for (Store.Drug drug : store.mDrugs) {
            if (drug.condition_ids.contains(condition.condition_id)) {
                result.drug_count++;
            }
        }
        return result;
    }

    private static List<Results.ValueNameResult> valueNames(List<Store.ValueName> items) {
        if (items == null) {
            return null;
        }
        List<Results.ValueNameResult> result = new ArrayList<>();
        for (Store.ValueName item : items) {
            Results.ValueNameResult valueName = new Results.ValueNameResult();
            valueName.value = item.value;
            valueName.name = item.name;
            result.add(valueName);
        }
        return result;
    }

    private Object details(BackendServer.Call call) {
        Store store = call.mStore;
        Store.Drug drug = store.drug(call.text(ApiPaths.P_DRUG_ID));
        if (drug == null) {
            return Accounts.status(new Results.DrugDetailsResult(), "error");
        }
        Results.DrugDetailsResult result = Accounts.status(new Results.DrugDetailsResult(), "success");
        result.drug = drugResult(new Results.DrugResult(), store, drug, call.optionalUser());
        result.versions = new ArrayList<>();
        for (String id : drug.versions) {
            Store.Drug version = store.drug(id);
            if (version != null) {
                Results.DrugVersionResult item = new Results.DrugVersionResult();
                item.type = version.type;
                item.drug_id = version.drug_id;
                item.name = version.drug_name;
                result.versions.add(item);
            }
        }
        result.form = valueNames(drug.forms);
        result.dosages = valueNames(drug.dosages);
        result.quantities = valueNames(drug.quantities);
        result.days_supply = valueNames(drug.days_supply);
        result.defaults = drug.defaults;
        remember(call.session(), drug.drug_id, true);
        return result;
    }

    /** Records a recent search on the session, newest first and once each. */
    static void remember(Store.Session session, String id, boolean medication) {
        String type = medication ? "0" : "1";
        session.mRecentSearches.removeIf(entry -> entry[0].equals(type) && entry[1].equals(id));
        session.mRecentSearches.addFirst(new String[]{type, id});
        while (session.mRecentSearches.size() > RECENT_SEARCHES_KEPT) {
            session.mRecentSearches.removeLast();
        }
    }

    private Object conditions(BackendServer.Call call) {
        Results.DrugsResult result = Accounts.status(new Results.DrugsResult(), "success");
        result.conditions = new ArrayList<>();
        for (Store.Condition condition : call.mStore.mConditions) {
            result.conditions.add(conditionResult(call.mStore, condition));
        }
        result.conditions.sort(Comparator.comparing(c -> c.condition_name));
        return result;
    }

    private Object conditionDetails(BackendServer.Call call) {
        Store store = call.mStore;
        Store.Condition condition = store.condition(call.text(ApiPaths.P_CONDITION_ID));
        if (condition == null) {
            return Accounts.status(new Results.ConditionDetailsResult(), "error");
        }
        Results.ConditionDetailsResult result = Accounts.status(new Results.ConditionDetailsResult(), "success");
        result.condition_name = condition.condition_name;
        result.condition_description = condition.condition_description;
        result.drugs = new ArrayList<>();
        Store.Account user = call.optionalUser();
        for (Store.Drug drug : store.mDrugs) {
            if (drug.condition_ids.contains(condition.condition_id)) {
                Results.ConditionDrugResult item = drugResult(new Results.ConditionDrugResult(), store, drug, user);
                item.popularity_score = drug.popularity_score;
                item.is_favorite = item.is_favorited;
                Double lowest = Pharmacies.lowestCardPrice(store, drug);
                item.price = lowest == null ? null : Pharmacies.money(lowest);
                result.drugs.add(item);
            }
        }
        Double sort = call.number(ApiPaths.P_SORT);
        int sortType = sort == null ? Results.ConditionDetailsResult.DRUG_SORT_TYPE_POPULARITY : sort.intValue();
        if (sortType == Results.ConditionDetailsResult.DRUG_SORT_TYPE_PRICE) {
            result.drugs.sort(Comparator.comparing(d -> d.price == null ? Float.MAX_VALUE : Float.parseFloat(d.price.substring(1))));
        } else if (sortType == Results.ConditionDetailsResult.DRUG_SORT_TYPE_NAME) {
            result.drugs.sort(Comparator.comparing(d -> d.drug_name));
        } else {
            result.drugs.sort(Comparator.comparing(d -> -d.popularity_score));
        }
        return result;
    }

    private Object favorites(BackendServer.Call call) {
        Store.Account user = call.user();
        Results.DrugsResult result = Accounts.status(new Results.DrugsResult(), "success");
        result.drugs = new ArrayList<>();
        for (String id : user.favorite_drugs) {
            Store.Drug drug = call.mStore.drug(id);
            if (drug != null) {
                result.drugs.add(drugResult(new Results.DrugResult(), call.mStore, drug, user));
            }
        }
        return result;
    }

    private Object setFavorite(BackendServer.Call call, boolean favorite) {
        Store.Account user = call.user();
        String id = call.text(ApiPaths.P_DRUG_ID);
        if (call.mStore.drug(id) == null) {
            return Accounts.status(new Results.GenericResult(), "error");
        }
        user.favorite_drugs.remove(id);
        user.drug_notifications.remove(id);
        if (favorite) {
            user.favorite_drugs.add(id);
            if (user.notifications_enabled) {
                user.drug_notifications.add(id);
            }
        }
        return Accounts.status(new Results.GenericResult(), "success");
    }

    private Object isFavorite(BackendServer.Call call) {
        Store.Account user = call.user();
        Results.IsFavoriteResult result = Accounts.status(new Results.IsFavoriteResult(), "success");
        result.is_favorited = user.favorite_drugs.contains(call.text(ApiPaths.P_DRUG_ID));
        return result;
    }

    private Object setNotifications(BackendServer.Call call, boolean enabled) {
        Store.Account user = call.user();
        String id = call.text(ApiPaths.P_DRUG_ID);
        if (!user.favorite_drugs.contains(id)) {
            // Only saved drugs have notifications.
            return Accounts.status(new Results.GenericResult(), "error");
        }
        user.drug_notifications.remove(id);
        if (enabled) {
            user.drug_notifications.add(id);
        }
        return Accounts.status(new Results.GenericResult(), "success");
    }

    private Object recentSearches(BackendServer.Call call) {
        Store store = call.mStore;
        ObjectNode result = BackendServer.JSON.valueToTree(Accounts.status(new Results.GenericResult(), "success"));
        ArrayNode items = result.putArray(ApiPaths.P_RECENT_SEARCHES);
        if (call.mSession == null) {
            return result;
        }
        Store.Account user = call.optionalUser();
        for (String[] entry : call.mSession.mRecentSearches) {
            Object found;
            if (entry[0].equals("0")) {
                Store.Drug drug = store.drug(entry[1]);
                found = drug == null ? null : drugResult(new Results.DrugResult(), store, drug, user);
            } else {
                Store.Pharmacy pharmacy = store.pharmacy(entry[1]);
                found = pharmacy == null ? null : Pharmacies.pharmacyResult(pharmacy, user, null, null);
            }
            if (found != null) {
                ObjectNode item = items.addObject().put(ApiPaths.P_SEARCH_TYPE, Integer.parseInt(entry[0]));
                item.set(ApiPaths.P_RESULT, BackendServer.JSON.valueToTree(found));
            }
        }
        return result;
    }
}
