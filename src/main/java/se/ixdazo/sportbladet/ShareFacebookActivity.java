/*
 * An activity that lets the user edit a post and publish it to the current session user's feed
 * through the FB client library. The post fields arrive as a bundle built by mapToBundle and are
 * turned into a string map. The name, description and picture are shown, and the edited message is
 * written back into the map before publishing. Publishing runs on a worker thread: it asks
 * DownloadHandler to build a cancellable progress dialog on the main thread, then posts the map to
 * /me/feed. The outcome is returned as RESULT_OK, RESULT_CANCELED or RESULT_ABORTED.
 */
package se.ixdazo.sportbladet;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrabex.facebook.FBActivity;
import com.pelrabex.facebook.FBBasicPost;
import com.pelrabex.facebook.FBClient;
import com.pelrabex.facebook.FBResponse;
import com.pelrabex.facebook.FBSession;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpStatus;

import se.ixdazo.android.util.Logger;

public class ShareFacebookActivity extends FBActivity {

	/** Extra data key - Bundle for share parameters */
	public final static String EXTRA_DATA = "extraData";
	
	/** Response constant - Post successfully published */
    public static final int RESULT_OK = -1;
    
    /** Response constant - User canceled sharing */
    public static final int RESULT_CANCELED = 0;
    
    /** Response constant - Publishing aborted */
    public static final int RESULT_ABORTED = 101;	

	private static final Logger log = Logger.getLogger(ShareFacebookActivity.class);

	// Messages handled by the progress dialog handler
	private static final int MESSAGE_SHOW_PROGRESS = 1;
	private static final int MESSAGE_HIDE_PROGRESS = 2;
	private static final int MESSAGE_CREATE_PROGRESS = 3;

	/**
	 * Handler tied to the thread that ran onCreate; the worker thread uses it to build the
	 * progress dialog.
	 */
	private Handler mHandler;
	/**
	 * Client for the publish in flight; actionAbort clears it, and the cancel listener checks it
	 * for null before disconnecting.
	 */
	private FBClient mFBClient;
	private ProgressDialog mProgressDialog;
	private TextView mName;
	private TextView mDescription;
	private ImageView mPicture;
	private Button  mPublishBtn;
	private Button  mCancelBtn;
	private EditText mStatus;
	/**
	 * Post fields keyed by name; message, name, description and picture are read here, and the
	 * whole map is sent as the post parameters.
	 */
	private Map<String, String> mData;
	private Resources resources;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_facebook);
		// The extra must be a bundle made by mapToBundle, since bundleToMap reads its key list.
		mData = bundleToMap(getIntent().getBundleExtra(EXTRA_DATA));
		mHandler = new DownloadHandler(this);
		// Buttons come first because the text watcher added in setupViews enables or disables the
		// publish button.
		setupButtons();
		setupViews();
	}
	
	@Override
	protected void onDestroy() {
		// Dismisses a dialog that is still showing so it does not outlive the activity.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		super.onDestroy();
	}

	private void setupViews() {
		mStatus = (EditText)findViewById(R.id.status);
		mPicture = (ImageView)findViewById(R.id.picture);
		mName = (TextView)findViewById(R.id.name);
		mDescription = (TextView)findViewById(R.id.description);
		mStatus.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mPublishBtn.setEnabled(! TextUtils.isEmpty(s));
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});

		// Set after the watcher is added, so the watcher sees the initial message.
		mStatus.setText(mData.get("message"));
		mName.setText(mData.get("name"));
		mDescription.setText(mData.get("description"));

		// Kept in a field for the picture thread, which builds a BitmapDrawable from it.
		resources = getResources();
		loadPicture(mData.get("picture"));
	}

	private void setupButtons() {
		mPublishBtn = (Button)findViewById(R.id.publish);
		mPublishBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				actionPublish();
			}
		});

		mCancelBtn = (Button)findViewById(R.id.cancel);
		mCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				actionCancel();
			}
		});
	}
	
	private void loadPicture(String pictureSrc) {
		try {
			// A malformed address is only logged, and the picture stays unset.
			URL pictureUrl = new URL(pictureSrc);
			loadPicture(pictureUrl);
		}
		catch (MalformedURLException ex) {
			log.error(ex, "Bad image url = %s", pictureSrc);
		}
	}

	/**
	 * Downloads and decodes on a new thread, then posts the drawable to the image view's UI
	 * thread; a stream that does not decode to a bitmap leaves the picture unchanged.
	 */
	private void loadPicture(final URL url) {
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream pictureStream = url.openStream();
					Bitmap decodeStream = BitmapFactory.decodeStream(pictureStream);
					pictureStream.close();
					if (decodeStream != null) {
						final Drawable drawable = new BitmapDrawable(resources, decodeStream);
						mPicture.post(new Runnable() {
							@Override
							public void run() {
								mPicture.setImageDrawable(drawable);
							}
						});
					}
				}
				catch (IOException ex) {
					log.error(ex, "Failed load image from url = %s", url);
				}
			}
		}.start();
	}

	@Override
	public void finish() {
		// Any call to finish is reported as a cancel; the action methods call super.finish
		// directly so they do not come back here.
		actionCancel();
	}
	
	private void actionPublish() {
		// The edited text replaces the original message before the map is posted.
		mData.put("message", mStatus.getText().toString());
		final FBSession session = FBSession.getInstance(this);
		mFBClient = new FBClient();
		new Thread() {
			@Override
			public void run() {
				// Runs on the worker thread; showProgress only queues the dialog, and cancelling
				// the dialog disconnects the client and closes with RESULT_ABORTED.
				showProgress("Publicerar...", true, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (mFBClient != null) {
							mFBClient.disconnect();
						}
						actionAbort();
					}
				});
				mFBClient.execute(new FBBasicPost(session, "/me/feed", mData), 
					new FBClient.ResponseListener() {
						@Override
						public void onResponse(FBResponse response) {
							// Only HTTP 200 counts as published; any other code closes with
							// RESULT_ABORTED.
							if (response.getResponseCode() == HttpStatus.SC_OK) {
								ShareFacebookActivity.this.setResult(RESULT_OK);
								// Calls the superclass finish so the override above does not
								// replace the result with RESULT_CANCELED.
								ShareFacebookActivity.super.finish();
							}
							else {
								actionAbort();
							}
						}
					}
				);				
			}
		}.start();
	}

	private void actionCancel() {
		ShareFacebookActivity.this.setResult(RESULT_CANCELED);
		ShareFacebookActivity.super.finish();
	}

	private void actionAbort() {
		// Cleared first so a later cancel does not disconnect this client again.
		mFBClient = null;
		ShareFacebookActivity.this.setResult(RESULT_ABORTED);
		ShareFacebookActivity.super.finish();
	}
	
	private void showProgress(CharSequence text, boolean cancelable, DialogInterface.OnCancelListener onCancelListener) {
		// Any existing dialog is dismissed before the new one is queued.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}

		ProgressData data = new ProgressData(text, cancelable, onCancelListener);
		Message msg = mHandler.obtainMessage(MESSAGE_CREATE_PROGRESS, data);
		mHandler.sendMessage(msg);
	}

	private void createProgress(CharSequence text, boolean cancelable, DialogInterface.OnCancelListener onCancelListener) {
			mProgressDialog = ProgressDialog.show(this, null, text, true, cancelable, onCancelListener);
			mProgressDialog.show();
	}
	
    public static Bundle mapToBundle(Map<String, String> data) {
        Bundle bundle = new Bundle();
        ArrayList<String> keys = new ArrayList<String>();
        // Each entry becomes a string extra and its key is recorded, so a map of name=Goal and
        // message=Hi gives two strings plus a __keys__ list holding name and message in the map's
        // iteration order.
        for (Map.Entry<String, String> e : data.entrySet()) {
            String key = e.getKey();
            keys.add(key);
            bundle.putString(key, e.getValue());
        }
        bundle.putStringArrayList("__keys__", keys);
        return bundle;
    }
    
	/**
	 * Reverses mapToBundle: only keys listed under __keys__ are read, and a null bundle or a
	 * missing list throws NullPointerException.
	 */
	public static Map<String, String> bundleToMap(Bundle bundle) {
		Map<String, String> map = new HashMap<String, String>();
		ArrayList<String> keys = bundle.getStringArrayList("__keys__");
		for (String key : keys) {
			map.put(key, bundle.getString(key));
		}
		return map;
	}

	private static class DownloadHandler extends Handler {
		/**
		 * Held weakly so a queued message does not keep a destroyed activity alive; if the
		 * activity has been collected, the message is logged and dropped.
		 */
		private WeakReference<ShareFacebookActivity> activityRef;

		public DownloadHandler(ShareFacebookActivity activity) {
			activityRef = new WeakReference<ShareFacebookActivity>(activity);
		}

		public void handleMessage(Message msg) {
			ShareFacebookActivity activity = activityRef.get();

			if (activity == null) {
				log.warn("Got null activity %s reference for handler", ShareFacebookActivity.class.getName());
			}
			else {
				switch (msg.what) {
				case MESSAGE_SHOW_PROGRESS:
					if (activity.mProgressDialog != null) {
						activity.mProgressDialog.show();
					}
					break;
				case MESSAGE_HIDE_PROGRESS:
					if (activity.mProgressDialog != null) {
						activity.mProgressDialog.dismiss();
						activity.mProgressDialog = null;
					}
					break;
				case MESSAGE_CREATE_PROGRESS:
					// The obj carries the text, cancelable flag and cancel listener passed to
					// showProgress.
					ProgressData data = (ProgressData)msg.obj;
					activity.createProgress(data.text, data.cancelable, data.cancelListener);
					break;					
				}
			}
		}
	}
	
	/**
	 * Packs showProgress's arguments into one object that travels as the Message's obj.
	 */
	private static class ProgressData {
		CharSequence text;
		boolean cancelable;
		DialogInterface.OnCancelListener cancelListener;
		ProgressData(CharSequence text, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
			this.text = text;
			this.cancelable = cancelable;
			this.cancelListener = cancelListener;
		}
	}

}
