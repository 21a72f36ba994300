/*
 * Checks whether a stored auth value matches a digest derived from one of the device's account
 * names or its Android ID, reports the outcome through a callback, and caches it in a static flag.
 * getAccountsWithTypes gathers the candidate identities, getKeyTemplate and getSecretKey supply
 * the cipher inputs from string resources, and verifyAccount encrypts each candidate, hashes the
 * result and tests it against the stored value. isVerified only reads the flag set by the last
 * verifyAccount call, so it returns false until one has run.
 */
package com.seltelor.lazymediadeluxe.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;

import com.seltelor.lazymediadeluxe.AppPreferences;
import com.seltelor.lazymediadeluxe.R;

import java.security.Key;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.crypto.spec.SecretKeySpec;

public class AccountVerifier {

    /**
     * Shared across the whole process; every verifyAccount call overwrites it, and isVerified
     * reads it.
     */
    public static boolean verified = false;

    public interface VerifyCallback {
        void onVerified(String value);

        void onNotVerified();
    }

    /**
     * Declaration order matters: getAccountsWithTypes sorts candidates by ordinal, so google
     * entries are tried first and the androidid entry last.
     */
    public enum AccountType {
        google,
        xiaomi,
        amazon,
        androidid
    }

    public static String getKeyPrefix(Context context) {
        return context.getString(R.string.a1) + context.getString(R.string.a2) + "=";
    }

    public static String getKeyTemplate(Context context) {
        return context.getString(R.string.ca1) + context.getString(R.string.ca2) + context.getString(R.string.ca3) + StringUtils.repeat("=", 2);
    }

    public static Key getSecretKey(Context context) {
        String keyHex = CryptoUtils.md5Hex(Long.valueOf(6795704L).toString());
        String keyAlgo = StringUtils.decodeBase64(getKeyPrefix(context));
        return new SecretKeySpec(keyHex.getBytes(), keyAlgo);
    }

    /**
     * Each account is tagged with at most one type, because the three type strings differ, and
     * accounts of other types are dropped. The Android ID is added only when non-empty.
     * Collections.sort is stable, so within one type the order from AccountManager is kept.
     */
    public static ArrayList<Pair<String, AccountType>> getAccountsWithTypes(Context context) {
        ArrayList<Pair<String, AccountType>> results = new ArrayList<>();
        final Account[] accounts = AccountManager.get(context).getAccounts();
        for (Account account : accounts) {
            if (account.type.equalsIgnoreCase("com." + "goo" + "gle")) results.add(Pair.create(account.name, AccountType.google));
            if (account.type.equalsIgnoreCase("com.a" + "ma" + "zon.acc" + "ount")) results.add(Pair.create(account.name, AccountType.amazon));
            if (account.type.equalsIgnoreCase("co" + "m.xia" + "o" + "mi")) results.add(Pair.create(account.name, AccountType.xiaomi));
        }
        final String androidId = Settings.Secure.getString(context.getContentResolver(), "andr" + "oid" + "_id");
        if (!TextUtils.isEmpty(androidId)) results.add(Pair.create(androidId, AccountType.androidid));
        Collections.sort(results, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return comparePairs((Pair<String, AccountType>) o1, (Pair<String, AccountType>) o2);
            }

            public int comparePairs(Pair<String, AccountType> a, Pair<String, AccountType> b) {
                // Null pairs compare as equal, so they keep their place relative to each other.
                return (a != null && b != null) ? Integer.valueOf(a.second.ordinal()).compareTo(b.second.ordinal()) : 0;
            }
        });
        return results;
    }

    public static void verifyAccount(Context context, VerifyCallback callback) {
        String auth = AppPreferences.getAuth(context);
        // A missing or empty stored auth skips every candidate and falls through to the
        // not-verified path.
        if (!TextUtils.isEmpty(auth)) {
            ArrayList<Pair<String, AccountType>> accounts = getAccountsWithTypes(context);
            // The stored value must be part of the hash derived from one of the account names
            for (Pair<String, AccountType> pair : accounts) {
                String encKey = StringUtils.decodeBase64(getKeyTemplate(context));
                String encrypted = CryptoUtils.encryptToBase64(pair.first, encKey, getSecretKey(context));
                // A cipher that cannot be built verifies nobody.
                if (encrypted == null) continue;
                // Non-alphanumeric characters are removed before hashing, so for example "ab+/c="
                // becomes "abc".
                String encoded = encrypted.replaceAll("[^A-Za-z0-9]", "");
                String hashed = CryptoUtils.md5Hex(encoded);
                // This is a substring test, not an equality test, so the stored value may be any
                // part of the hex digest. The first matching candidate in sorted order wins, and
                // its name or ID is passed to onVerified.
                if (hashed.contains(auth)) {
                    verified = true;
                    callback.onVerified(pair.first);
                    return;
                }
            }
        }
        // Reached when auth is empty or no candidate matched. Both callbacks run synchronously on
        // the caller's thread.
        verified = false;
        callback.onNotVerified();
    }

    public static boolean isVerified(){ return verified; }

}
