/*
 * Freshness rules for cached backend results, checked by BaseJob.validCachedData.
 */
package se.ixdazo.sportbladet.service;

public enum CachePolicy {
	CACHE_ONE_MINUTE,
	CACHE_ONE_HOUR,
	RELOAD_ONCE_ADAY
}
