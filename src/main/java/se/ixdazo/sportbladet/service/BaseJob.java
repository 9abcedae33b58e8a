/*
 * Describes one backend download: its URL, which doubles as the cache key, the result event to
 * fill and post, and a cache policy. Subclasses turn fetched JSON into result data in call, and
 * validCachedData tells the worker whether a cached entry is fresh enough.
 */
package se.ixdazo.sportbladet.service;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import se.ixdazo.android.util.DateUtils;
import se.ixdazo.sportbladet.event.BaseResultEvent;

public abstract class BaseJob {
	private String url;
	private CachePolicy cachePolicy;
	private BaseResultEvent event;

	public BaseJob(String url, BaseResultEvent event, CachePolicy cachePolicy) {
		this.url = url;
		this.event = event;
		this.cachePolicy = cachePolicy;
	}

	public String getUrl() {
		return url;
	}

	public CachePolicy getCachePolicy() {
		return cachePolicy;
	}

	public BaseResultEvent getEvent() {
		return event;
	}

	public abstract Object call(String jsonString) throws Exception;

	public boolean shouldReturnCachedData() {
		return false;
	}

	/**
	 * Example for CACHE_ONE_HOUR: data stamped 10:00:00 is valid until 10:59:59.999 and invalid
	 * from 11:00:00.
	 */
	public boolean validCachedData(Date timeStamp) {
		boolean result = false;
		switch (cachePolicy) {
			case CACHE_ONE_MINUTE:
				result = timeStampIsYoungerThan(timeStamp, TimeUnit.MINUTES.toMillis(1));
				break;
			case CACHE_ONE_HOUR:
				result = timeStampIsYoungerThan(timeStamp, TimeUnit.HOURS.toMillis(1));
				break;
			case RELOAD_ONCE_ADAY:
				// Valid for the rest of the calendar day, as judged by DateUtils.
				result = DateUtils.dateAreSameDay(timeStamp, new Date());
		}
		return result;
	}

	private static boolean timeStampIsYoungerThan(Date timeStamp, long comparisonTime) {
		// Strict comparison, so the exact end of the window already counts as stale.
		return System.currentTimeMillis() < (timeStamp.getTime() + comparisonTime);
	}


}
