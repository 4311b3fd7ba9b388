/*
 * Stand-in only, no counterpart in Firebase Auth: the accounts that the sign-in stand-in screens
 * (GoogleSignInStandInActivity, FacebookLoginStandInActivity) signed in, under the token each returned,
 * so that FirebaseAuth.signInWithCredential can resolve a credential's token to the account. Plays the
 * part of the identity providers' servers.
 */
package com.google.firebase.auth;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class SignInStandInAccounts {

    private static final Map<String, Account> sAccountsByToken = new HashMap<>();

    private SignInStandInAccounts() {
    }

    /** One signed-in account of a provider ("google.com", "facebook.com"). */
    public static final class Account {
        public final String providerId;
        /** The provider's numeric account id, derived from the provider and the email. */
        public final String accountId;
        public final String name;
        public final String email;
        /** The token the screen returns (id token / access token). */
        public final String token;

        private Account(String providerId, String accountId, String name, String email, String token) {
            this.providerId = providerId;
            this.accountId = accountId;
            this.name = name;
            this.email = email;
            this.token = token;
        }
    }

    /** Registers the account under a new token. */
    public static synchronized Account register(String providerId, String name, String email) {
        String accountId = digest(providerId + ":" + email.toLowerCase(Locale.ROOT)).toString().substring(0, 21);
        Account account = new Account(providerId, accountId, name, email, UUID.randomUUID().toString());
        sAccountsByToken.put(account.token, account);
        return account;
    }

    static synchronized Account forToken(String token) {
        return sAccountsByToken.get(token);
    }

    static BigInteger digest(String text) {
        try {
            return new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
