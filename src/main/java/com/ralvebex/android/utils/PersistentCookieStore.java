/*
 * Keeps HTTP cookies in an insertion-ordered map and mirrors every change into a private
 * SharedPreferences file, with one JSON string per cookie under a name|domain|path key. The
 * constructor rebuilds the map from that file. add and the removals update both copies, and get
 * and getCookies first purge expired entries from both. Each StoredCookie pairs a cookie with the
 * host that set it and an absolute expiry, which lets expiry survive a restart. The public methods
 * are synchronized, so threads can share one instance.
 */
package com.ralvebex.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A java.net.CookieStore kept in SharedPreferences, so that the session cookie (and with it the
 * sign-in) outlives a restart of the process. Session cookies are kept too; expired cookies are
 * dropped when read.
 */
public class PersistentCookieStore implements CookieStore
{
    private static final String TAG = "PersistentCookieStore";
    /**
     * The file holds nothing but cookies, which is why removeAll can clear all of it.
     */
    private static final String PREFERENCES_NAME = "com.ralvebex.android.COOKIES";

    /**
     * A mirror of mCookies; apply changes the in-memory preferences at once and writes to disk in
     * the background.
     */
    private final SharedPreferences mPreferences;
    /**
     * Key (name, domain, path) to the cookie and the host it was set by.
     */
    private final Map<String, StoredCookie> mCookies = new LinkedHashMap<>();

    public PersistentCookieStore(Context context)
    {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : mPreferences.getAll().entrySet()) {
            // String.valueOf turns any stored value into text, so a non-string entry just fails to
            // parse. Entries that fail to decode are skipped in memory but stay in the file.
            StoredCookie stored = StoredCookie.decode(String.valueOf(entry.getValue()));
            if (stored != null) {
                mCookies.put(entry.getKey(), stored);
            }
        }
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie)
    {
        String key = key(cookie);
        if (cookie.getMaxAge() == 0) {
            // A max age of 0 deletes the cookie
            mCookies.remove(key);
            mPreferences.edit().remove(key).apply();
            return;
        }
        // A null URI gives a null host, so get can then find the cookie only through its domain,
        // and getURIs leaves it out.
        StoredCookie stored = new StoredCookie(cookie, uri == null ? null : uri.getHost());
        mCookies.put(key, stored);
        // put replaces an earlier cookie with the same name, domain and path, and keeps that key's
        // place in the map's order.
        mPreferences.edit().putString(key, stored.encode()).apply();
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri)
    {
        // Expired cookies are purged from the map and the file before matching, so none is
        // returned.
        removeExpired();
        List<HttpCookie> result = new ArrayList<>();
        String host = uri.getHost();
        for (StoredCookie stored : mCookies.values()) {
            String domain = stored.mCookie.getDomain();
            // A null request host matches nothing. A null stored host makes equalsIgnoreCase
            // false, so only the domain test is left.
            if (host != null && (host.equalsIgnoreCase(stored.mHost)
                    || (domain != null && HttpCookie.domainMatches(domain, host)))) {
                result.add(stored.mCookie);
            }
        }
        return result;
    }

    @Override
    public synchronized List<HttpCookie> getCookies()
    {
        removeExpired();
        List<HttpCookie> result = new ArrayList<>();
        for (StoredCookie stored : mCookies.values()) {
            result.add(stored.mCookie);
        }
        return result;
    }

    @Override
    public synchronized List<URI> getURIs()
    {
        List<URI> result = new ArrayList<>();
        for (StoredCookie stored : mCookies.values()) {
            if (stored.mHost != null) {
                // There is one URI for each cookie that has a host, so a host with several cookies
                // appears several times.
                result.add(URI.create("http://" + stored.mHost));
            }
        }
        return result;
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie)
    {
        String key = key(cookie);
        // The file entry is removed whether or not the map held the key, but the result reports
        // only the map.
        mPreferences.edit().remove(key).apply();
        return mCookies.remove(key) != null;
    }

    @Override
    public synchronized boolean removeAll()
    {
        boolean hadCookies = !mCookies.isEmpty();
        mCookies.clear();
        mPreferences.edit().clear().apply();
        return hadCookies;
    }

    private static String key(HttpCookie cookie)
    {
        // A cookie named sid with no domain and path /app gets the key sid|null|/app, because
        // concatenating null gives the text null.
        return cookie.getName() + "|" + cookie.getDomain() + "|" + cookie.getPath();
    }

    private void removeExpired()
    {
        SharedPreferences.Editor editor = null;
        for (Iterator<Map.Entry<String, StoredCookie>> it = mCookies.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, StoredCookie> entry = it.next();
            if (entry.getValue().hasExpired()) {
                it.remove();
                // One editor is created at the first expired entry and applied once after the
                // loop. it.remove lets entries be deleted during iteration.
                editor = editor == null ? mPreferences.edit() : editor;
                editor.remove(entry.getKey());
            }
        }
        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * A cookie with the host that set it and its absolute expiry (-1 for a session cookie).
     */
    private static class StoredCookie
    {
        final HttpCookie mCookie;
        final String mHost;
        final long mExpiresAt;

        StoredCookie(HttpCookie cookie, String host)
        {
            // A negative max age gives -1, a session cookie kept until it is removed. A max age of
            // 3600 gives now plus 3,600,000 ms.
            this(cookie, host, cookie.getMaxAge() < 0 ? -1 : System.currentTimeMillis() + cookie.getMaxAge() * 1000);
        }

        StoredCookie(HttpCookie cookie, String host, long expiresAt)
        {
            mCookie = cookie;
            mHost = host;
            mExpiresAt = expiresAt;
        }

        boolean hasExpired()
        {
            // A cookie expires from the exact millisecond of mExpiresAt, and -1 never expires.
            return mExpiresAt >= 0 && System.currentTimeMillis() >= mExpiresAt;
        }

        String encode()
        {
            try {
                JSONObject json = new JSONObject();
                json.put("name", mCookie.getName());
                json.put("value", mCookie.getValue());
                // JSONObject.put drops a key whose value is null, so a missing domain, path or
                // host is absent from the JSON and comes back as null through decode's fallbacks.
                json.put("domain", mCookie.getDomain());
                json.put("path", mCookie.getPath());
                json.put("secure", mCookie.getSecure());
                json.put("http_only", mCookie.isHttpOnly());
                json.put("version", mCookie.getVersion());
                json.put("host", mHost);
                json.put("expires_at", mExpiresAt);
                return json.toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        static StoredCookie decode(String text)
        {
            try {
                JSONObject json = new JSONObject(text);
                // A missing name throws JSONException and an invalid one throws
                // IllegalArgumentException; both make the entry get dropped.
                HttpCookie cookie = new HttpCookie(json.getString("name"), json.optString("value", ""));
                cookie.setDomain(json.optString("domain", null));
                cookie.setPath(json.optString("path", null));
                cookie.setSecure(json.optBoolean("secure"));
                cookie.setHttpOnly(json.optBoolean("http_only"));
                cookie.setVersion(json.optInt("version"));
                long expiresAt = json.optLong("expires_at", -1);
                if (expiresAt >= 0) {
                    // Max age is rebuilt from the time left: an expiry 90,500 ms away gives 90
                    // seconds, and one already past gives 0. mExpiresAt keeps the stored value, so
                    // hasExpired is unaffected.
                    cookie.setMaxAge(Math.max(0, (expiresAt - System.currentTimeMillis()) / 1000));
                }
                return new StoredCookie(cookie, json.optString("host", null), expiresAt);
            } catch (JSONException | IllegalArgumentException e) {
                DebugUtils.log_w(TAG, "Dropping an unreadable cookie", e);
                return null;
            }
        }
    }
}
