/*
 * Runs backend download jobs off the main thread and reports their results as EventBus events.
 * Callers use the static submitJob, which stores the job in a shared pending queue and posts a
 * sticky PostJobEvent. Once onStartCommand has registered the service, its main-thread handler
 * starts BackendThread if needed and moves every pending job into jobQueue. BackendThread hands
 * each job to a worker, and runJob either answers from an in-memory cache keyed by URL or fetches
 * JSON, converts it with the job and posts the job's result event.
 */
package se.ixdazo.sportbladet.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import se.ixdazo.android.util.Logger;
import se.ixdazo.sportbladet.event.BaseResultEvent;
import se.ixdazo.sportbladet.util.JSONFetcher;

/**
 * Backend service to queue and handle events, so that generic caching can be implemented.
 * 
 * It uses a worker queue which allows up to two worker tasks running at the same time.
 */
public class BackendService extends Service {
	private static final Logger log = Logger.getLogger();
	/**
	 * Unbounded, so put never waits for space; this is the hand-off from the main-thread handler
	 * to BackendThread, and a restarted thread reads the same queue.
	 */
	private BlockingQueue<BaseJob> jobQueue = new LinkedBlockingQueue<BaseJob>();
	// This is the background thread that reads the queue and calls different methods for different events
	private BackendThread thread;
	/**
	 * Static and concurrent, so any thread can add jobs while the main thread polls, and jobs
	 * survive until some service instance drains them.
	 */
	private static final Queue<BaseJob> pendingJobs = new ConcurrentLinkedQueue<BaseJob>();


	/**
	 * Jobs are kept in a pending queue and announced by sticky events, so jobs submitted before the
	 * service has registered are still delivered once it calls registerSticky.
	 */
	public static void submitJob(BaseJob event) {
		pendingJobs.add(event);
		// EventBus keeps only the latest sticky event of a type, which is enough because the
		// handler drains the whole pending queue, not just this event's job.
		EventBus.getDefault().postSticky(new PostJobEvent(event));
	}

	/**
	 * The handler drains pendingJobs rather than reading the job carried here.
	 */
	private static class PostJobEvent {
		private BaseJob job;

		public PostJobEvent(BaseJob job) {
			this.job = job;
		}

		public BaseJob getJob() {
			return job;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null makes this a started-only service that cannot be bound.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		log.debug("BackendService started");
		// Repeated start commands reach this method again, so registration happens only on the
		// first one.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().registerSticky(this);
		}
		// If the system kills the service it is not recreated unless new start intents are
		// pending.
		return START_NOT_STICKY;
	}

	/**
	 * One event may drain several jobs, so later events can find pendingJobs already empty.
	 */
	public void onEventMainThread(PostJobEvent event) {
		// The thread must exist before jobs are queued so they get consumed.
		startBackgroundThread();
		BaseJob job;
		while ((job = pendingJobs.poll()) != null) {
			addJobToQueue(job);
		}
		// Removes only this instance, so a PostJobEvent posted meanwhile stays sticky and triggers
		// another drain.
		EventBus.getDefault().removeStickyEvent(event);
	}

	private void addJobToQueue(BaseJob event) {
		try {
			// The queue is unbounded, so an interrupt is the only failure; the job is then logged
			// and dropped.
			jobQueue.put(event);
		} catch (InterruptedException e) {
			log.error(e, "Failed to put job %s in the unlimited queue....", event);
		}
	}

	private void startBackgroundThread() {
		// A dead thread is replaced, and the replacement starts with an empty cache because
		// cacheMap belongs to the thread.
		if (thread == null || !thread.isAlive()) {
			thread = new BackendThread(jobQueue);
			thread.start();
		}
	}


	private static class BackendThread extends Thread {
		private BlockingQueue<BaseJob> queue;
		/**
		 * Synchronized because both pool workers read and write it; one entry per URL, last write
		 * wins.
		 */
		private Map<String, CacheData> cacheMap = Collections.synchronizedMap(new HashMap<String, CacheData>());
		private ExecutorService consumer;

		public BackendThread(BlockingQueue<BaseJob> queue) {
			this.queue = queue;
			consumer = Executors.newFixedThreadPool(2);
		}

		@Override
		public void run() {
			while (true) {
				try {
					// take blocks until a job arrives, and submit returns at once, so jobs start
					// in queue order but can finish out of order.
					final BaseJob job = queue.take();
					consumer.submit(new Runnable() {
						@Override
						public void run() {
							runJob(job);
						}
					});
				} catch (InterruptedException e) {
					// The loop continues after an interrupt, so the thread keeps consuming.
					log.warn("event queue interrupted");
				}
			}
		}

		private void runJob(BaseJob job) {
			try {
				BaseResultEvent resultEvent = job.getEvent();
				// A hit needs a cached entry for the URL whose timestamp the job's cache policy
				// still accepts.
				if (shouldReadFromCache(job)) {
					log.debug("using cached data from %s", job.getUrl());
					// With the default false, a valid cache hit posts nothing at all.
					if (job.shouldReturnCachedData()) {
						CacheData cacheData = getCachedData(job);
						resultEvent.setData(cacheData.data);
						resultEvent.setTimestamp(cacheData.timeStamp);
						// Sticky, so a subscriber that registers later with registerSticky still
						// receives the latest result.
						EventBus.getDefault().postSticky(resultEvent);
					}
				} else {
					log.debug("downloading from %s", job.getUrl());
					String jsonString = JSONFetcher.getJSONString(job.getUrl());
					// A null download counts as failure and is posted non-sticky, so only current
					// subscribers see it.
					if (jsonString == null) {
						resultEvent.setDownloadFailedMessage("empty json string received");
						EventBus.getDefault().post(resultEvent);
					} else {
						// A null conversion result is neither cached nor posted.
						Object eventResultData = job.call(jsonString);
						if (eventResultData != null) {
							// The same timestamp goes into the cache and the event, so later
							// freshness checks count from this download.
							Date timestamp = new Date();
							storeLocalCache(job, eventResultData, timestamp);
							resultEvent.setData(eventResultData);
							resultEvent.setTimestamp(timestamp);
							EventBus.getDefault().postSticky(resultEvent);
						}
					}
				}
			} catch (Exception e) {
				log.error(e, "Failed to download json data from url = %s", job.getUrl());
				// Any exception ends with its message posted as a plain String event and on the job's
				// result event.
				EventBus.getDefault().post(String.valueOf(e.getMessage()));
				// The same event object the success path would post, now carrying the failure
				// message.
				BaseResultEvent failedEvent = job.getEvent();
				failedEvent.setDownloadFailedMessage(String.valueOf(e.getMessage()));
				EventBus.getDefault().post(failedEvent);
			}
		}

		private boolean shouldReadFromCache(BaseJob job) {
			CacheData cacheData = getCachedData(job);
			return ((cacheData == null)) ? false : job.validCachedData(cacheData.timeStamp);
		}

		private void storeLocalCache(BaseJob event, Object resultData, Date timestamp) {
			// Keyed by URL only, so two jobs with the same URL share one entry whatever their
			// result type.
			cacheMap.put(event.getUrl(), new CacheData(resultData, timestamp));
		}

		public CacheData getCachedData(BaseJob job) {
			return cacheMap.get(job.getUrl());
		}
	}

	private static class CacheData {
		Object data;
		Date timeStamp;

		public CacheData(Object data, Date timeStamp) {
			this.data = data;
			this.timeStamp = timeStamp;
		}
	}
}
