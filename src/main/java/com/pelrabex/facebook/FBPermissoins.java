/*
 * Permission names for the PERMISSIONS extra; FBLoginActivity joins them into the scope parameter.
 */
package com.pelrabex.facebook;

public class FBPermissoins {
	public static final String PUBLISH_STREAM = "publish_stream";
	public static final String OFFLINE_ACCESS = "offline_access";
	public static final String SMS = "sms";
	public static final String CREATE_EVENT = "create_event";
	public static final String RSVP_EVENT = "rsvp_event";
	
	private FBPermissoins()	{} // private constructor
}
