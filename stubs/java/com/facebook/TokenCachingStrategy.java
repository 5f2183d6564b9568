// Stand-in for the Facebook SDK 3 token cache type; no token is cached here (sessions start unopened).
package com.facebook;

public abstract class TokenCachingStrategy {
}
