/*
 * Part of the stand-in for the RalveBex backend, which cannot be had (see BackendServer): sessions
 * and accounts (hello, sign-in and up, the forced account statuses, passwords, who-am-I, sign-out,
 * account deletion).
 */
package com.ralvebex.backend;

import com.ralvebex.android.api.ApiPaths;
import com.ralvebex.android.api.Results;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Accounts {

    static final String ACCEPT_TERMS = "accept_terms";
    static final String CHANGE_PASSWORD = "change_password";

    private final BackendServer mServer;

    Accounts(BackendServer server) {
        mServer = server;
    }

    void register() {
        mServer.route(ApiPaths.HELLO, this::hello);
        mServer.route(ApiPaths.SIGN_IN, this::signIn);
        mServer.route(ApiPaths.SIGN_OUT, this::signOut);
        mServer.route(ApiPaths.SIGN_UP, this::signUp);
        mServer.route(ApiPaths.CHECK_PASSWORD, this::checkPassword);
        mServer.route(ApiPaths.CHECK_EMAIL, this::checkEmail);
        mServer.route(ApiPaths.PASSWORD_RESET, this::passwordReset);
        mServer.route(ApiPaths.ACCEPT_TERMS, this::acceptTerms);
        mServer.route(ApiPaths.ACTIVATE_ACCOUNT, this::activateAccount);
        mServer.route(ApiPaths.PASSWORD_EDIT, this::passwordEdit);
        mServer.route(ApiPaths.DELETE_ACCOUNT, this::deleteAccount);
        mServer.route(ApiPaths.WHO_AM_I, this::whoAmI);
    }

    static <T extends Results.GenericResult> T status(T result, String status) {
        result.status = status;
        return result;
    }

    private static Results.GenericResultWithErrorsList listResult(List<String> errors) {
        Results.GenericResultWithErrorsList result = new Results.GenericResultWithErrorsList();
        result.status = errors.isEmpty() ? "success" : "error";
        result.errors = errors.isEmpty() ? null : errors;
        return result;
    }

    static Results.GenericResultWithErrorsListMap mapResult(Map<String, List<String>> errors) {
        Results.GenericResultWithErrorsListMap result = new Results.GenericResultWithErrorsListMap();
        result.status = errors.isEmpty() ? "success" : "error";
        result.errors = errors.isEmpty() ? null : errors;
        return result;
    }

    /** Adds the messages under the field, if there are any. */
    static void put(Map<String, List<String>> errors, String field, List<String> messages) {
        if (!messages.isEmpty()) {
            errors.computeIfAbsent(field, k -> new ArrayList<>()).addAll(messages);
        }
    }

    static void put(Map<String, List<String>> errors, String field, String message) {
        put(errors, field, Collections.singletonList(message));
    }

    private List<String> passwordErrors(Store store, String password) {
        return Store.failedRules(store.mSettings.password_rules, password);
    }

    private List<String> emailErrors(Store store, String email, boolean mustBeFree) {
        List<String> errors = Store.failedRules(store.mSettings.email_rules, email == null ? "" : email.trim());
        if (errors.isEmpty() && mustBeFree && store.accountByEmail(email) != null) {
            errors.add("An account with this e-mail address already exists.");
        }
        return errors;
    }

    private Object hello(BackendServer.Call call) {
        Store.Session session = call.session();
        Results.HelloResult result = status(new Results.HelloResult(), "success");
        result.customer_id = session.mCustomerId;
        result.is_signed_in = call.optionalUser() != null;
        result.is_registered = result.is_signed_in;
        return result;
    }

    private Object signIn(BackendServer.Call call) {
        Store.Account account = call.mStore.accountByEmail(call.text(ApiPaths.P_EMAIL));
        if (account == null || !account.password.equals(call.text(ApiPaths.P_PASSWORD))) {
            return listResult(Collections.singletonList("The e-mail address or the password is not correct."));
        }
        if (account.status != null) {
            // The account must be activated, accept the terms or change its password first.
            return status(new Results.GenericResultWithErrorsList(), account.status);
        }
        call.signIn(account, call.flag("rememberMe"));
        return listResult(Collections.emptyList());
    }

    private Object signOut(BackendServer.Call call) {
        call.signOut();
        return status(new Results.GenericResult(), "success");
    }

    private Object signUp(BackendServer.Call call) {
        Store store = call.mStore;
        String email = call.text(ApiPaths.P_EMAIL);
        String password = call.text(ApiPaths.P_PASSWORD);
        Map<String, List<String>> errors = new HashMap<>();
        put(errors, "email", emailErrors(store, email, true));
        put(errors, "password", passwordErrors(store, password));
        if (!call.flag("user_agreement")) {
            put(errors, "user_agreement", "Please agree to the user agreement.");
        }
        if (errors.isEmpty()) {
            Store.Account account = new Store.Account();
            for (Store.Account other : store.mAccounts) {
                account.user_id = Math.max(account.user_id, other.user_id);
            }
            account.user_id++;
            account.email = email.trim();
            account.password = password;
            store.mAccounts.add(account);
            call.signIn(account, call.flag("rememberMe"));
        }
        return mapResult(errors);
    }

    private Object checkPassword(BackendServer.Call call) {
        return listResult(passwordErrors(call.mStore, call.text(ApiPaths.P_PASSWORD)));
    }

    private Object checkEmail(BackendServer.Call call) {
        return listResult(emailErrors(call.mStore, call.text(ApiPaths.P_EMAIL), true));
    }

    private Object passwordReset(BackendServer.Call call) {
        String email = call.text(ApiPaths.P_EMAIL);
        List<String> errors = emailErrors(call.mStore, email, false);
        if (errors.isEmpty() && call.mStore.accountByEmail(email) == null) {
            errors.add("No account uses this e-mail address.");
        }
        return listResult(errors);
    }

    /** The account whose e-mail and password the request names, or an error under the password field. */
    private Store.Account checkCredentials(BackendServer.Call call, String passwordKey, Map<String, List<String>> errors) {
        Store.Account account = call.mStore.accountByEmail(call.text(ApiPaths.P_EMAIL));
        if (account == null) {
            put(errors, "email", "No account uses this e-mail address.");
        } else if (!account.password.equals(call.text(passwordKey))) {
            put(errors, passwordKey, "The password is not correct.");
        }
        return errors.isEmpty() ? account : null;
    }

    private Object acceptTerms(BackendServer.Call call) {
        Map<String, List<String>> errors = new HashMap<>();
        Store.Account account = checkCredentials(call, ApiPaths.P_PASSWORD, errors);
        if (account != null) {
            if (ACCEPT_TERMS.equals(account.status)) {
                account.status = null;
            }
            if (account.status == null) {
                call.signIn(account, false);
            } else {
                return status(new Results.GenericResultWithErrorsListMap(), account.status);
            }
        }
        return mapResult(errors);
    }

    /** Sets the new password when it passes the rules and differs from the current one. */
    private void changePassword(BackendServer.Call call, Store.Account account, Map<String, List<String>> errors) {
        String password = call.text(ApiPaths.P_NEW_PASSWORD);
        put(errors, ApiPaths.P_NEW_PASSWORD, passwordErrors(call.mStore, password));
        if (errors.isEmpty() && password.equals(account.password)) {
            put(errors, ApiPaths.P_NEW_PASSWORD, "The new password must differ from the current one.");
        }
        if (errors.isEmpty()) {
            account.password = password;
        }
    }

    private Object activateAccount(BackendServer.Call call) {
        Map<String, List<String>> errors = new HashMap<>();
        Store.Account account = checkCredentials(call, ApiPaths.P_CURRENT_PASSWORD, errors);
        if (account != null) {
            changePassword(call, account, errors);
            if (errors.isEmpty()) {
                // Activating also accepts the terms and replaces the issued password.
                account.status = null;
                call.signIn(account, false);
            }
        }
        return mapResult(errors);
    }

    private Object passwordEdit(BackendServer.Call call) {
        Map<String, List<String>> errors = new HashMap<>();
        Store.Account account = call.optionalUser();
        if (account == null) {
            account = call.mStore.accountByEmail(call.text(ApiPaths.P_EMAIL));
        }
        if (account == null) {
            throw new BackendServer.NoSession();
        }
        if (!account.password.equals(call.text(ApiPaths.P_CURRENT_PASSWORD))) {
            put(errors, ApiPaths.P_CURRENT_PASSWORD, "The current password is not correct.");
        } else {
            changePassword(call, account, errors);
        }
        if (errors.isEmpty()) {
            if (CHANGE_PASSWORD.equals(account.status)) {
                account.status = null;
            }
            if (account.status == null) {
                call.signIn(account, false);
            }
        }
        return mapResult(errors);
    }

    private Object deleteAccount(BackendServer.Call call) {
        Store.Account account = call.user();
        call.mStore.mAccounts.remove(account);
        call.signOut();
        return status(new Results.GenericResult(), "success");
    }

    private Object whoAmI(BackendServer.Call call) {
        Store.Account account = call.user();
        Results.WhoAmIResult result = new Results.WhoAmIResult();
        result.user_id = account.user_id;
        result.email = account.email;
        result.first_name = account.first_name;
        result.last_name = account.last_name;
        Results.PartnershipResult partner = account.b2b_partner_key == null ? null : call.mStore.partner(account.b2b_partner_key);
        result.b2b_partner_key = partner == null ? null : partner.key;
        result.b2b_partner_name = partner == null ? "None" : partner.name;
        result.cobranding_logo = partner == null ? null : mServer.url(partner.mobile_home_page_logo);
        return result;
    }
}
