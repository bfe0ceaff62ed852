/*
 * Part of the stand-in for the RalveBex backend, which cannot be had (see BackendServer):
 * pharmacies near a point or inside map bounds, each priced for a drug setting from the data
 * (retail, discount card, the user's insurance and a coupon), insurance price alerts, pharmacy
 * details and favourite pharmacies.
 */
package com.ralvebex.backend;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ralvebex.android.api.ApiPaths;
import com.ralvebex.android.api.Results;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class Pharmacies {

    static final String WITH_INSURANCE = "with_insurance";
    static final String WITH_RETAIL_PRICE = "with_retail_price";
    static final String WITH_CARD = "with_ralvebex_card";
    static final String AND_COUPON = "_and_coupon";

    private final BackendServer mServer;

    Pharmacies(BackendServer server) {
        mServer = server;
    }

    void register() {
        mServer.route(ApiPaths.DRUG_PHARMACIES, this::drugPharmacies);
        mServer.route(ApiPaths.PHARMACIES, this::pharmacies);
        mServer.route(ApiPaths.PHARMACY_DETAILS, this::details);
        mServer.route(ApiPaths.FAVORITE_PHARMACIES, this::favorites);
        mServer.route(ApiPaths.FAVORITE_PHARMACY, call -> setFavorite(call, true));
        mServer.route(ApiPaths.UNFAVORITE_PHARMACY, call -> setFavorite(call, false));
    }

    static String money(double amount) {
        return String.format(Locale.US, "$%.2f", amount);
    }

    private static double round(double amount) {
        return Math.round(amount * 100) / 100.0;
    }

    /** Great-circle distance in miles. */
    static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static Results.LocationResult location(Store.Pharmacy pharmacy, Store.Account user, Double lat, Double lng) {
        Results.LocationResult location = new Results.LocationResult();
        location.nabp = pharmacy.nabp;
        location.name = pharmacy.name;
        location.address_line_1 = pharmacy.address_line_1;
        location.address_line_2 = pharmacy.address_line_2;
        location.city = pharmacy.city;
        location.state = pharmacy.state;
        location.zip = pharmacy.zip;
        location.phone = pharmacy.phone;
        location.latitude = pharmacy.latitude;
        location.longitude = pharmacy.longitude;
        location.hours = pharmacy.hours;
        location.has_pharmacy_hours = pharmacy.hours != null && !Boolean.FALSE.equals(pharmacy.has_pharmacy_hours);
        location.has_drive_through = pharmacy.has_drive_through;
        location.offers_flu_shots = pharmacy.offers_flu_shots;
        location.has_healthcare_clinic = pharmacy.has_healthcare_clinic;
        location.offers_immunizations = pharmacy.offers_immunizations;
        location.languages = pharmacy.languages;
        location.is_favorited = user != null && user.favorite_pharmacies.contains(pharmacy.nabp);
        if (lat != null && lng != null) {
            location.unformatted_distance = miles(lat, lng, pharmacy.latitude, pharmacy.longitude);
            location.distance = String.format(Locale.US, "%.1f mi", location.unformatted_distance);
        }
        return location;
    }

    /** The pharmacy without a price (pharmacy searches and favourites). */
    static Results.DrugPharmacyResult pharmacyResult(Store.Pharmacy pharmacy, Store.Account user, Double lat, Double lng) {
        Results.DrugPharmacyResult result = new Results.DrugPharmacyResult();
        result.location = location(pharmacy, user, lat, lng);
        result.nabp = pharmacy.nabp;
        result.is_favorited = result.location.is_favorited;
        return result;
    }

    /** The search area: a centre, map bounds (south, west, north, east), or both. */
    private static class Area {
        Double mLat;
        Double mLng;
        double[] mBox;
        double mRadius;

        boolean contains(Store.Pharmacy p) {
            if (mBox != null) {
                return p.latitude >= mBox[0] && p.longitude >= mBox[1] && p.latitude <= mBox[2] && p.longitude <= mBox[3];
            }
            return miles(mLat, mLng, p.latitude, p.longitude) <= mRadius;
        }
    }

    private static Area area(BackendServer.Call call) {
        Area area = new Area();
        area.mRadius = call.mStore.mSettings.radius_miles;
        area.mLat = call.number(ApiPaths.P_LAT);
        area.mLng = call.number(ApiPaths.P_LNG);
        Double[] box = {call.number(ApiPaths.P_SW_LAT), call.number(ApiPaths.P_SW_LNG), call.number(ApiPaths.P_NE_LAT), call.number(ApiPaths.P_NE_LNG)};
        if (!Arrays.asList(box).contains(null)) {
            area.mBox = new double[]{Math.min(box[0], box[2]), Math.min(box[1], box[3]), Math.max(box[0], box[2]), Math.max(box[1], box[3])};
            if (area.mLat == null || area.mLng == null) {
                area.mLat = (area.mBox[0] + area.mBox[2]) / 2;
                area.mLng = (area.mBox[1] + area.mBox[3]) / 2;
            }
        }
        return area.mLat == null || area.mLng == null ? null : area;
    }

    private static boolean passes(Store.Pharmacy p, List<String> filters) {
        for (String filter : filters) {
            boolean ok;
            switch (filter) {
                case ApiPaths.FILTER_DRIVE_THROUGH: ok = Boolean.TRUE.equals(p.has_drive_through); break;
                case ApiPaths.FILTER_FLU_SHOTS: ok = Boolean.TRUE.equals(p.offers_flu_shots); break;
                case ApiPaths.FILTER_HEALTHCARE_CLINIC: ok = Boolean.TRUE.equals(p.has_healthcare_clinic); break;
                case ApiPaths.FILTER_IMMUNIZATIONS: ok = Boolean.TRUE.equals(p.offers_immunizations); break;
                default: ok = true;
            }
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /**
     * The pharmacies of the answer: the user's favourites (wherever they are) first, then those in
     * the area, each group in the given order, at most the data's maximum of the area ones.
     */
    private static List<Store.Pharmacy> select(BackendServer.Call call, Area area, Comparator<Store.Pharmacy> order) {
        Store.Account user = call.optionalUser();
        String filterText = call.text(ApiPaths.P_FILTERS);
        List<String> filters = filterText == null ? Collections.emptyList() : Arrays.asList(filterText.split(","));
        List<Store.Pharmacy> favorites = new ArrayList<>();
        List<Store.Pharmacy> nearby = new ArrayList<>();
        for (Store.Pharmacy p : call.mStore.mPharmacies) {
            if (!passes(p, filters)) {
                continue;
            }
            if (user != null && user.favorite_pharmacies.contains(p.nabp)) {
                favorites.add(p);
            } else if (area.contains(p)) {
                nearby.add(p);
            }
        }
        favorites.sort(order);
        nearby.sort(order);
        favorites.addAll(nearby.subList(0, Math.min(nearby.size(), call.mStore.mSettings.max_pharmacies)));
        return favorites;
    }

    /** The box (south, west, north, east) grown to hold the pharmacy. */
    private static double[] grow(double[] box, Store.Pharmacy p) {
        return new double[]{Math.min(box[0], p.latitude), Math.min(box[1], p.longitude),
                Math.max(box[2], p.latitude), Math.max(box[3], p.longitude)};
    }

    /** The map bounds: the asked ones, or the centre and the pharmacies found inside the area. */
    private static Results.BoundsResult bounds(Area area, List<Store.Pharmacy> pharmacies) {
        double[] box = area.mBox;
        if (box == null) {
            double dLat = area.mRadius / 69.0;
            double dLng = area.mRadius / (69.0 * Math.cos(Math.toRadians(area.mLat)));
            box = new double[]{area.mLat, area.mLng, area.mLat, area.mLng};
            boolean any = false;
            for (Store.Pharmacy p : pharmacies) {
                if (area.contains(p)) {
                    any = true;
                    box = grow(box, p);
                }
            }
            if (!any) {
                box = new double[]{area.mLat - dLat, area.mLng - dLng, area.mLat + dLat, area.mLng + dLng};
            }
        }
        if (box[2] - box[0] < 0.01 || box[3] - box[1] < 0.01) {
            // A single point: a small box around it, so a map can show it.
            box = new double[]{box[0] - 0.005, box[1] - 0.005, box[2] + 0.005, box[3] + 0.005};
        }
        Results.BoundsResult bounds = new Results.BoundsResult();
        bounds.min_latitude = box[0];
        bounds.min_longitude = box[1];
        bounds.max_latitude = box[2];
        bounds.max_longitude = box[3];
        bounds.center_latitude = (box[0] + box[2]) / 2;
        bounds.center_longitude = (box[1] + box[3]) / 2;
        bounds.height = box[2] - box[0];
        bounds.width = box[3] - box[1];
        return bounds;
    }

    /** A PharmaciesResult as JSON: its list and bounds are private fields without annotations. */
    static ObjectNode pharmaciesJson(Results.PharmaciesResult result) {
        ObjectNode node = BackendServer.JSON.valueToTree(result);
        node.set("pharmacies", BackendServer.JSON.valueToTree(result.getPharmacies()));
        if (result.getBounds() != null) {
            node.set("bounds", BackendServer.JSON.valueToTree(result.getBounds()));
        }
        return node;
    }

    private Object pharmacies(BackendServer.Call call) {
        Area area = area(call);
        if (area == null) {
            return locationError();
        }
        List<Store.Pharmacy> found = select(call, area,
                Comparator.comparingDouble(p -> miles(area.mLat, area.mLng, p.latitude, p.longitude)));
        Results.PharmaciesResult result = Accounts.status(new Results.PharmaciesResult(), "success");
        ArrayList<Results.DrugPharmacyResult> items = new ArrayList<>();
        for (Store.Pharmacy p : found) {
            items.add(pharmacyResult(p, call.optionalUser(), area.mLat, area.mLng));
        }
        result.setPharmacies(items);
        result.setBounds(bounds(area, found));
        return pharmaciesJson(result);
    }

    private static Results.GenericResultWithErrorsListMap locationError() {
        Map<String, List<String>> errors = new HashMap<>();
        Accounts.put(errors, "location", "Please choose a location.");
        return Accounts.mapResult(errors);
    }

    /** What the user buys: the drug, its dosage's unit price, the quantity and days supply. */
    private static class Setting {
        Store.Drug mDrug;
        double mUnitPrice;
        double mQuantity;
        int mDays;
    }

    private static Store.ValueName find(List<Store.ValueName> items, String value) {
        if (items != null) {
            for (Store.ValueName item : items) {
                if (item.value.equals(value)) {
                    return item;
                }
            }
        }
        return null;
    }

    /** The default setting's lowest discount-card price anywhere, or null for a drug without prices. */
    static Double lowestCardPrice(Store store, Store.Drug drug) {
        Store.ValueName dosage = find(drug.dosages, drug.defaults.dosage);
        Double lowest = null;
        for (Store.Pharmacy p : store.mPharmacies) {
            if (dosage != null) {
                double card = round(dosage.unit_price * drug.defaults.quantity * p.prices.getOrDefault("card", 1.0));
                lowest = lowest == null ? card : Math.min(lowest, card);
            }
        }
        return lowest;
    }

    private static class Option {
        final double mPrice;
        final String mRequires;

        Option(double price, String requires) {
            mPrice = round(Math.max(0, price));
            mRequires = requires;
        }
    }

    /** The user's insurance settings when they are complete and the user asked to use them. */
    private static Results.InsuranceSettingsResult insurance(Store.Account user, boolean useInsurance) {
        return useInsurance && user != null && user.insurance != null && "complete".equals(user.insurance.insurance_status)
                ? user.insurance : null;
    }

    /** The priced pharmacy: every way to pay, and the lowest as price and requires. */
    private Results.DrugPharmacyResult priced(BackendServer.Call call, Setting s, Store.Pharmacy p, Area area, boolean useInsurance) {
        Store store = call.mStore;
        Store.Account user = call.optionalUser();
        Store.Card card = store.mSettings.card;
        double base = s.mUnitPrice * s.mQuantity;
        double retailPrice = round(base * p.prices.getOrDefault("retail", 1.0));
        double cardPrice = round(base * p.prices.getOrDefault("card", 1.0));
        List<Option> options = new ArrayList<>();

        Results.PricingInsurance insurance = null;
        Results.InsuranceSettingsResult settings = insurance(user, useInsurance);
        Store.Plan plan = settings == null ? null : store.plan(settings.bin);
        Double insurancePrice = null;
        if (plan != null && !plan.excluded_chains.contains(p.chain_name)) {
            double copay = (s.mDrug.isBrand() ? plan.copay_brand : plan.copay_generic) * Math.max(1, Math.ceil(s.mDays / 30.0));
            double deductibleLeft = Math.max(0, plan.deductible - plan.deductible_met);
            insurancePrice = round(Math.min(retailPrice, copay + deductibleLeft));
            options.add(new Option(insurancePrice, WITH_INSURANCE));
            insurance = new Results.PricingInsurance();
            insurance.copay = money(copay);
            insurance.discount_price = money(cardPrice);
            insurance.retail_unified_price = money(retailPrice);
            insurance.discount_unified_price = money(cardPrice);
            insurance.savings = money(retailPrice - insurancePrice);
            insurance.bin = settings.bin;
            insurance.pcn = settings.pcn;
            insurance.group_id = settings.group_id;
            insurance.member_id = settings.member_id;
            insurance.first_name = settings.first_name;
            insurance.last_name = settings.last_name;
            insurance.logo = mServer.url(plan.logo);
            if (deductibleLeft > 0) {
                insurance.deductible = money(deductibleLeft);
                insurance.deductible_disposition = "remaining";
                if (insurancePrice > cardPrice) {
                    insurance.deductible_alert = "Until you meet your deductible, the RalveBex Card price is lower.";
                }
            } else if (insurancePrice > cardPrice) {
                insurance.overpay_alert = "Your copay is more than the RalveBex Card price.";
            }
        }
        options.add(new Option(cardPrice, WITH_CARD));
        options.add(new Option(retailPrice, WITH_RETAIL_PRICE));

        Results.PricingCoupon coupon = null;
        Store.Coupon data = s.mDrug.coupon;
        if (data != null) {
            coupon = new Results.PricingCoupon();
            coupon.is_activated = user != null && user.coupon != null && user.coupon.birth_date != null;
            if (coupon.is_activated && data.valid_for_cash) {
                options.add(new Option(cardPrice - data.amount, WITH_CARD + AND_COUPON));
            }
            if (coupon.is_activated && data.valid_for_insured && insurancePrice != null) {
                options.add(new Option(insurancePrice - data.amount, WITH_INSURANCE + AND_COUPON));
            }
            coupon.coupon = "Save " + money(data.amount);
            coupon.coupon_id = data.coupon_id;
            coupon.bin = data.bin;
            coupon.pcn = data.pcn;
            coupon.group_id = data.group_id;
            coupon.member_id = "CP" + (user != null ? user.user_id : call.session().mCustomerId);
            coupon.expiration_date = data.expiration_date;
            coupon.is_valid_for_insured_patients = data.valid_for_insured;
            coupon.is_valid_for_cash_pay_patients = data.valid_for_cash;
            coupon.value = money(data.amount);
            coupon.rounded_savings = "$" + Math.round(data.amount);
            coupon.coupon_activation_disclaimer = store.mSettings.coupon_disclaimer;
            coupon.coupon_activation_disclaimer_link = mServer.url(store.mSettings.coupon_disclaimer_link);
            if (insurance != null && data.valid_for_cash) {
                insurance.discount_coupon_savings = money(Math.min(data.amount, cardPrice));
                insurance.retail_coupon_savings = money(Math.min(data.amount, retailPrice));
            }
        }

        Option best = options.get(0);
        for (Option option : options) {
            if (option.mPrice < best.mPrice) {
                best = option;
            }
        }
        if (coupon != null) {
            double beforeCoupon = best.mRequires.startsWith(WITH_INSURANCE) ? insurancePrice : cardPrice;
            coupon.savings = money(best.mRequires.endsWith(AND_COUPON) ? beforeCoupon - best.mPrice : Math.min(data.amount, beforeCoupon));
        }

        Results.PricingDiscount discount = new Results.PricingDiscount();
        discount.price = money(cardPrice);
        discount.savings = money(retailPrice - cardPrice);
        discount.discount_card = card.discount_card;
        discount.logo = mServer.url(card.logo);
        discount.bin = card.bin;
        discount.pcn = card.pcn;
        discount.group_id = card.group_id;
        discount.member_id = Cards.memberId(store, call);
        if (insurancePrice != null && insurancePrice < cardPrice) {
            discount.overpay_alert = "Your insurance price is lower than the RalveBex Card price.";
        }
        // Retail pricing (the app's "Get price"): the pharmacy's own price is the lowest, so the card would cost more.
        Results.PricingRetail retail = null;
        if (best.mRequires.equals(WITH_RETAIL_PRICE)) {
            retail = new Results.PricingRetail();
            retail.chain_name = p.chain_name;
            retail.header = "Retail price";
            retail.description = "The pharmacy's own price, without a card or insurance.";
            retail.overpay_alert = "You would pay " + money(cardPrice - retailPrice) + " more with the RalveBex Card.";
        }

        Results.DrugPharmacyResult result = pharmacyResult(p, user, area.mLat, area.mLng);
        ObjectNode keys = BackendServer.JSON.createObjectNode()
                .put("requires", best.mRequires)
                .put("price", (float) best.mPrice)
                .put("retail_price", money(retailPrice))
                .put("savings_amount", money(retailPrice - best.mPrice))
                .put("chain_name", p.chain_name);
        keys.set("insurance", BackendServer.JSON.valueToTree(insurance));
        keys.set("discount", BackendServer.JSON.valueToTree(discount));
        keys.set("retail", BackendServer.JSON.valueToTree(retail));
        keys.set("coupon", BackendServer.JSON.valueToTree(coupon));
        keys.set("other_savings_options", BackendServer.JSON.valueToTree(
                s.mDrug.other_savings_options != null ? s.mDrug.other_savings_options : new Results.OtherSavingsOptions()));
        return BackendServer.bind(result, keys);
    }

    private Object drugPharmacies(BackendServer.Call call) {
        Store store = call.mStore;
        Map<String, List<String>> errors = new HashMap<>();
        Setting s = new Setting();
        s.mDrug = store.drug(call.text(ApiPaths.P_DRUG_ID));
        if (s.mDrug == null) {
            Accounts.put(errors, ApiPaths.P_DRUG_ID, "This drug is not in our list.");
            return Accounts.mapResult(errors);
        }
        Results.DrugDefaultsResult defaults = s.mDrug.defaults;
        String form = call.text(ApiPaths.P_FORM);
        if (form != null && find(s.mDrug.forms, form) == null) {
            Accounts.put(errors, ApiPaths.P_FORM, "This form is not available for " + s.mDrug.drug_name + ".");
        }
        String dosageValue = call.text(ApiPaths.P_DOSAGE);
        Store.ValueName dosage = find(s.mDrug.dosages, dosageValue == null ? defaults.dosage : dosageValue);
        if (dosage == null) {
            Accounts.put(errors, ApiPaths.P_DOSAGE, "This dosage is not available for " + s.mDrug.drug_name + ".");
        } else {
            s.mUnitPrice = dosage.unit_price;
        }
        Double quantity = call.number(ApiPaths.P_QUANTITY);
        s.mQuantity = (quantity == null ? defaults.quantity : quantity) * Math.max(1, defaults.quantity_multiplier);
        if (s.mQuantity <= 0) {
            Accounts.put(errors, ApiPaths.P_QUANTITY, "Please choose a quantity.");
        }
        Double days = call.number(ApiPaths.P_DAYS_SUPPLY);
        s.mDays = days == null ? defaults.days_supply : days.intValue();
        Area area = area(call);
        if (area == null) {
            Accounts.put(errors, "location", "Please choose a location.");
        }
        if (!errors.isEmpty()) {
            return Accounts.mapResult(errors);
        }
        boolean useInsurance = call.flag(ApiPaths.P_USE_INSURANCE);
        Store.Account user = call.optionalUser();
        Results.InsuranceSettingsResult settings = insurance(user, useInsurance);
        Store.Plan plan = settings == null ? null : store.plan(settings.bin);
        String alert = plan == null ? null : plan.alerts.get(s.mDrug.drug_id);

        boolean byDistance = ApiPaths.SORT_DISTANCE.equals(call.text(ApiPaths.P_SORT));
        Map<String, Results.DrugPharmacyResult> priced = new HashMap<>();
        for (Store.Pharmacy p : store.mPharmacies) {
            priced.put(p.nabp, priced(call, s, p, area, useInsurance && alert == null));
        }
        Comparator<Store.Pharmacy> byMiles = Comparator.comparingDouble(p -> miles(area.mLat, area.mLng, p.latitude, p.longitude));
        Comparator<Store.Pharmacy> order = byDistance ? byMiles
                : Comparator.comparing((Store.Pharmacy p) -> priced.get(p.nabp).getPriceFloat()).thenComparing(byMiles);
        List<Store.Pharmacy> found = select(call, area, order);
        if (alert != null) {
            return alert(store, alert, found.isEmpty() ? null : priced.get(found.get(0).nabp));
        }
        Results.PharmaciesResult result = Accounts.status(new Results.PharmaciesResult(), "success");
        result.insurance_status = user != null && user.insurance != null ? user.insurance.insurance_status : null;
        result.graph_type = found.size() == 1 ? "donut" : "list";
        ArrayList<Results.DrugPharmacyResult> items = new ArrayList<>();
        for (Store.Pharmacy p : found) {
            items.add(priced.get(p.nabp));
        }
        result.setPharmacies(items);
        result.setBounds(bounds(area, found));
        return pharmaciesJson(result);
    }

    /** The plan's price alert for the drug, priced without insurance at the first pharmacy found. */
    private static Object alert(Store store, String type, Results.DrugPharmacyResult cash) {
        List<String> texts = store.mSettings.alert_texts.getOrDefault(type, store.mSettings.alert_texts.get("other"));
        ObjectNode insurance = BackendServer.JSON.createObjectNode().put("alert", type);
        if (texts != null) {
            insurance.put("alert_header", texts.get(0)).put("alert_details", texts.get(1));
        }
        Results.AlertResult result = Accounts.status(new Results.AlertResult(), "alert");
        ObjectNode keys = BackendServer.JSON.createObjectNode();
        if (cash != null) {
            insurance.put("discount_unified_price", cash.getDiscount().price).put("retail_unified_price", cash.getRetailPrice());
            keys.put("unified_price", money(cash.getPriceFloat()))
                    .put("price", cash.getPriceFloat())
                    .put("retail_price", cash.getRetailPrice())
                    .put("savings_amount", cash.getSavingsAmount())
                    .put("chain_name", cash.getChainName());
            keys.set("discount", BackendServer.JSON.valueToTree(cash.getDiscount()));
            keys.set("retail", BackendServer.JSON.valueToTree(cash.getRetail()));
            keys.set("coupon", BackendServer.JSON.valueToTree(cash.getCoupon()));
            keys.set("other_savings_options", BackendServer.JSON.valueToTree(cash.getOtherSavingsOptions()));
        }
        keys.set("insurance", insurance);
        return BackendServer.bind(result, keys);
    }

    private Object details(BackendServer.Call call) {
        Store.Pharmacy pharmacy = call.mStore.pharmacy(call.text(ApiPaths.P_PHARMACY_ID));
        if (pharmacy == null) {
            return Accounts.status(new Results.PharmacyDetailsResult(), "error");
        }
        Results.PharmacyDetailsResult result = Accounts.status(new Results.PharmacyDetailsResult(), "success");
        result.location = location(pharmacy, call.optionalUser(), call.number(ApiPaths.P_LAT), call.number(ApiPaths.P_LNG));
        result.is_favorited = result.location.is_favorited;
        Drugs.remember(call.session(), pharmacy.nabp, false);
        return result;
    }

    private Object favorites(BackendServer.Call call) {
        Store.Account user = call.user();
        Double lat = call.number(ApiPaths.P_LAT);
        Double lng = call.number(ApiPaths.P_LNG);
        List<Store.Pharmacy> found = new ArrayList<>();
        for (String nabp : user.favorite_pharmacies) {
            Store.Pharmacy p = call.mStore.pharmacy(nabp);
            if (p != null) {
                found.add(p);
            }
        }
        found.sort(lat != null && lng != null ? Comparator.comparingDouble(p -> miles(lat, lng, p.latitude, p.longitude))
                : Comparator.comparing(p -> p.name));
        Results.PharmaciesResult result = Accounts.status(new Results.PharmaciesResult(), "success");
        ArrayList<Results.DrugPharmacyResult> items = new ArrayList<>();
        double[] box = null;
        for (Store.Pharmacy p : found) {
            items.add(pharmacyResult(p, user, lat, lng));
            box = box == null ? new double[]{p.latitude, p.longitude, p.latitude, p.longitude} : grow(box, p);
        }
        result.setPharmacies(items);
        if (box != null) {
            Area area = new Area();
            area.mBox = box;
            area.mLat = (box[0] + box[2]) / 2;
            area.mLng = (box[1] + box[3]) / 2;
            result.setBounds(bounds(area, found));
        }
        return pharmaciesJson(result);
    }

    private Object setFavorite(BackendServer.Call call, boolean favorite) {
        Store.Account user = call.user();
        String nabp = call.text(ApiPaths.P_PHARMACY_ID);
        if (call.mStore.pharmacy(nabp) == null) {
            return Accounts.status(new Results.GenericResult(), "error");
        }
        user.favorite_pharmacies.remove(nabp);
        if (favorite) {
            user.favorite_pharmacies.add(nabp);
        }
        return Accounts.status(new Results.GenericResult(), "success");
    }
}
