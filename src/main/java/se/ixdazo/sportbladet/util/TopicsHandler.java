/*
 * Handles GCM registration and reads and saves topic subscriptions through a TopicsManager created
 * on first use. fetchTopicData reads topics at once if the device already has a registration id.
 * Otherwise it registers gcmMessageHandler with GcmMessageObserver and asks GCMRegistrar to
 * register, and the handler reads topics when ON_REGISTERED arrives. postTopicTeamSelectedEvent
 * keeps the topic groups of one team and posts them on the application event bus.
 * registerNewConfiguration saves topics under a device key that is looked up once and then cached.
 */
package se.ixdazo.sportbladet.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.List;

import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;
import se.ixdazo.notifications.GcmMessageObserver;
import se.ixdazo.sportbladet.data.Team;
import se.ixdazo.sportbladet.data.Topic;
import se.ixdazo.sportbladet.data.TopicGroup;
import se.ixdazo.sportbladet.team.TeamTopicNotificationConfigurationFragment;

public class TopicsHandler {
	private static final Logger log = Logger.getLogger();
	private Context context;
	private SportProperties properties;
	private TopicsManager topicsManager;
	private String deviceUuid;
	private String gcmApiProjectId;
	private String gcmApplicationId;


	/**
	 * Handles the observer's reply to one registration request. Only ON_REGISTERED leads to
	 * reading topics, and error codes are told apart by comparing the message object with known
	 * strings.
	 */
	private Handler gcmMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler removes itself on the first message other than a recoverable error
			// (after which the library retries), so each listener registration receives exactly
			// one response.
			if (msg.what != GcmMessageObserver.ON_RECOVERABLE_ERROR) {
				unregisterImmediatlyAfterResponse();
			}

			switch (msg.what) {
			case GcmMessageObserver.ON_REGISTERED:
				onGcmRegistered();
				log.debug("GcmMessageObserver.ON_REGISTERED");
				break;
			case GcmMessageObserver.ON_UNREGISTERED:
				log.debug("GcmMessageObserver.ON_UNREGISTERED");
				break;
			case GcmMessageObserver.ON_MESSAGE:
				log.debug("GcmMessageObserver.ON_MESSAGE");
				break;
			case GcmMessageObserver.ON_DELETED_MESSAGES:
				// For deleted messages the object carries the count as an Integer.
				Integer count = (Integer) msg.obj;
				log.debug("%d messages deleted", count);
				break;
			case GcmMessageObserver.ON_RECOVERABLE_ERROR:
				String errorMsg = (String) msg.obj;
				log.debug("Recoverable error, msg = %s", errorMsg);
				break;
			case GcmMessageObserver.ON_ERROR:
				// The literal's equals is called, so a null object falls through to the final
				// branch.
				if ("AUTHENTICATION_FAILED".equals(msg.obj)) {
					authenticationFailed();
					log.debug("GCMConstants.ERROR_AUTHENTICATION_FAILED");
				} else if ("ACCOUNT_MISSING".equals(msg.obj)) {
					accountMissing();
					log.debug("GCMConstants.ERROR_ACCOUNT_MISSING");
				} else {
					notRegisteredError();
					log.debug("onNotRegisteredError");
				}
				
				break;
			}
		}
		
		/**
		 * Unregisters the listener as soon as any message has been received.
		 */
		private void unregisterImmediatlyAfterResponse() {
			GcmMessageObserver.unregisterListener(this);
		}
		

	};


	/**
	 * Only properties is checked for null; the context and both ids are stored as given.
	 */
	public TopicsHandler(Context context, SportProperties properties, String gcmApplicationId, String gcmApiProjectId) {
        if (properties == null) {
            throw new NullPointerException("Properties cannot be null");
        }

        this.context = context;
        this.properties = properties;
        this.gcmApplicationId = gcmApplicationId;
        this.gcmApiProjectId = gcmApiProjectId;
        
	}

    private Context getContext() {
        return context;
    }
    
	/**
	 * An already registered device counts as supported without a device check; otherwise an
	 * UnsupportedOperationException from checkDevice means no push support.
	 */
	public boolean hasSupportForPush() {
		if (!isGcmRegistered()) {
			try {
				GCMRegistrar.checkDevice(getContext());
			} catch (UnsupportedOperationException op) {
				return false;
			}
		}
		return true;
	}
	
	public void fetchTopicData() {
		if (isGcmRegistered()) {
	        onGcmRegistered();
		} else {
			onGcmRegister();
		}        
	}
	
	private TopicsManager getTopicsManager() {
		if (topicsManager == null) {
			topicsManager = new TopicsManager(properties);
		}
		return topicsManager;
	}
	
	private boolean isGcmRegistered() {
		String gcmRegistrationId = GCMRegistrar.getRegistrationId(getContext());
		log.debug("isGcmRegistered id = %s", gcmRegistrationId);
		// Both an empty id and the literal "n/a" count as not registered.
		return StringUtils.isNotEmpty(gcmRegistrationId)
				&& !"n/a".equals(gcmRegistrationId);
	}

	/**
	 * Reads the topics for the registered GCM id.
	 */
	private void onGcmRegistered() {
		// The id is reread from GCMRegistrar rather than taken from the message, so the same
		// method serves the direct path in fetchTopicData and the handler path.
		String gcmRegistrationId = GCMRegistrar.getRegistrationId(getContext());
		log.debug("GCM registrationId = %s", gcmRegistrationId);

		getTopicsManager().readTopics(getContext(), gcmRegistrationId, gcmApplicationId);
	}

	private void notRegisteredError() {
	}

	private void accountMissing() {
	}

	private void authenticationFailed() {
	}

	private void onGcmRegister() {
	 	try {
	 		// checkDevice runs first, so on an unsupported device the exception skips both the
	 		// listener registration and the register request.
	 		GCMRegistrar.checkDevice(getContext());
			// The listener is registered before the request is sent, so the response has a
			// listener to reach.
			GcmMessageObserver.registerListener(gcmMessageHandler);
			GCMRegistrar.register(getContext(), gcmApiProjectId);	
		} catch (UnsupportedOperationException e) {
			// GCM not supported on this device
		}	
	}


	private String getDeviceKey() {
		if (deviceUuid == null) {
            deviceUuid = new Installation().getId(context);
		}
		return deviceUuid;
	}


	public void postTopicTeamSelectedEvent(Team team, List<Topic> topics) {
		List<TopicGroup> topicGroups = getTopicGroups(topics, team);
        AbSportApplication.getApplicationEventBus()
                .post(new TeamTopicNotificationConfigurationFragment.TeamTopicGroupsUpdateEvent(topicGroups));
	}

	/**
	 * Builds groups from all given topics, then keeps those whose team id equals this team's id;
	 * the result is empty when none match.
	 */
	private List<TopicGroup> getTopicGroups(List<Topic> topics, Team team) {
		List<TopicGroup> teamTopicGroups = new ArrayList<TopicGroup>();
		List<TopicGroup> allTopicGroups = getTopicsManager().createTopicGroups(topics);
		
		for (TopicGroup topicGroup : allTopicGroups) {
			if (team.getId() == topicGroup.getTeamId()) {
				teamTopicGroups.add(topicGroup);
			}
		}
		return teamTopicGroups;
	}

	
	public void registerNewConfiguration(List<Topic> topics) {
		try {
			log.debug("registering new topics: count = %d", topics.size());
			getTopicsManager().saveTopics(getContext(), getDeviceKey(), topics, gcmApplicationId);
		} catch (NotRegisteredException e) {
			log.error(e, "User device does not seem to be registered. Not good!");
		}
	}
}
