package com.vallaro.util;

import android.content.SharedPreferences;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.http.HttpHeaders;

/**
 * Cookie store of the one server the app talks to, keyed by cookie name. The auth and anonymous
 * session cookies are also kept in the given preferences, under their own names, so the session
 * survives a restart.
 */
public class PizzaCookieStore implements CookieStore {

    private final SharedPreferences mPrefs;
    private final List<String> mKeptNames;
    private final Map<String, HttpCookie> mCookies = new LinkedHashMap<String, HttpCookie>();

    public PizzaCookieStore(SharedPreferences prefs, String authCookieName, String anonCookieName) {
        mPrefs = prefs;
        mKeptNames = Arrays.asList(authCookieName, anonCookieName);
        for (String name : mKeptNames) {
            String value = prefs.getString(name, null);
            if (value != null) {
                HttpCookie cookie = new HttpCookie(name, value);
                cookie.setPath("/");
                cookie.setVersion(0);
                mCookies.put(name, cookie);
            }
        }
    }

    /**
     * Takes the Set-Cookie headers of a reply.
     */
    public void addHeaders(HttpHeaders responseHeaders) {
        List<String> setCookies = responseHeaders.get("Set-Cookie");
        if (setCookies != null) {
            for (String header : setCookies) {
                for (HttpCookie cookie : HttpCookie.parse(header)) {
                    add(null, cookie);
                }
            }
        }
    }

    /**
     * A cookie that has already expired (Max-Age=0) removes the one of its name. Cookies are sent
     * back in the plain form "name=value", whatever attributes they came with.
     */
    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        String name = cookie.getName();
        if (cookie.getPath() == null) {
            cookie.setPath("/");
        }
        cookie.setVersion(0);
        if (cookie.hasExpired()) {
            mCookies.remove(name);
        } else {
            mCookies.put(name, cookie);
        }
        if (mKeptNames.contains(name)) {
            if (cookie.hasExpired()) {
                mPrefs.edit().remove(name).apply();
            } else {
                mPrefs.edit().putString(name, cookie.getValue()).apply();
            }
        }
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        return getCookies();
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        List<HttpCookie> cookies = new ArrayList<HttpCookie>();
        for (HttpCookie cookie : mCookies.values()) {
            if (!cookie.hasExpired()) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }

    /**
     * Cookies are not kept by address.
     */
    @Override
    public List<URI> getURIs() {
        return Collections.emptyList();
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        if (mKeptNames.contains(cookie.getName())) {
            mPrefs.edit().remove(cookie.getName()).apply();
        }
        return mCookies.remove(cookie.getName()) != null;
    }

    @Override
    public synchronized boolean removeAll() {
        SharedPreferences.Editor editor = mPrefs.edit();
        for (String name : mKeptNames) {
            editor.remove(name);
        }
        editor.apply();
        boolean hadCookies = !mCookies.isEmpty();
        mCookies.clear();
        return hadCookies;
    }
}
