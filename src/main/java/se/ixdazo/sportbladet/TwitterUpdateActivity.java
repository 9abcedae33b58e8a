/*
 * Lets the user edit and post a status update, with an optional location, from a screen whose
 * layout and view ids arrive as intent extras. onCreate reads the extras and wires a text watcher
 * that keeps the remaining-character counter and the send button in step with the text. When both
 * link-shortening credentials are present, it also rewrites each http or https link on a
 * background thread and hands the text back to the UI thread through mHandler. Pressing send
 * builds form parameters, and post runs Twitter.postUpdate off the UI thread. Results return
 * through mHandler: success finishes the activity, and a 401 triggers login and a repost of the
 * same data.
 */
package se.ixdazo.sportbladet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rosaloves.bitlyj.Bitly;
import com.rosaloves.bitlyj.Url;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import se.ixdazo.android.util.Logger;
import se.ixdazo.sportbladet.util.Twitter;

// extras:
// * message - message to be posted out on Twitter.
// * lat - latitude to be associated with the message
// * long - longitude to be associated with the message in double.
// * layoudId - layout of the activity containing a button, a textview and 
//              an edittextview.
// * charsCountId - an id of character counter TextView.
// * messageId - an id of EditText containing the message.
// * sendId - an id of send button.
public class TwitterUpdateActivity extends Activity {

    private static final Logger log = 
            Logger.getLogger(TwitterUpdateActivity.class);

    public static final String MESSAGE = "message";
    
    public static final String LAT = "lat";
    
    public static final String LONG = "long";
    
    public static final String LAYOUT_ID = "layoudId";
    
    public static final String CHARS_COUNT_ID = "charsCountId";
    
    public static final String MESSAGE_ID = "messageId";
    
    public static final String SEND_ID = "sendId";
    
    public static final String BITLY_LOGIN = "bitlyLogin";
    
    public static final String BITLY_API_KEY = "bitlyApiKey";
            
    public static final String TWEET_SUCCESS_TOAST = "tweetSuccessToast";
    
    public static final String TWEET_FAILURE_TOAST = "tweetFailureToast";
    
    /**
     * Bound to the looper of the thread that constructs the activity; the worker threads post
     * every view update, dialog call and finish through it.
     */
    private Handler mHandler = new Handler();
    
    private TextView mCharsCountView;
    
    private EditText mMessageView;
    
    private Button mSendButton;
    
    /**
     * mLat and mLong hold Double.MAX_VALUE when their extra is absent; that value means "no
     * location", and coordinates are sent only when both differ from it.
     */
    private double mLat;
    
    private double mLong;
    
    private String mTweetSuccessToast;
    
    private String mTweetFailureToast;
    
    private ProgressDialog mProgressDialog;
    
    /**
     * Stays null unless both link-shortening extras are given; onCreate checks it to decide
     * whether shortenUrls runs.
     */
    private Bitly.Provider provider;

    /**
     * Fills only the layout, view id and message extras; callers that want location, link
     * shortening or toast texts must add LAT and LONG, BITLY_LOGIN and BITLY_API_KEY, and the
     * toast extras to the returned intent themselves.
     */
    public static Intent getActivityIntent(Context context, int layoutId,
            int charsCountId, int messageId, int sendId, String messsage) {
        Intent intent = new Intent(context, TwitterUpdateActivity.class);
        intent.putExtra(LAYOUT_ID, layoutId);
        intent.putExtra(CHARS_COUNT_ID, charsCountId);
        intent.putExtra(MESSAGE_ID, messageId);
        intent.putExtra(SEND_ID, sendId);
        intent.putExtra(MESSAGE, messsage);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to be called before setContentView, which is why it comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        final Intent intent = getIntent();
        // Missing id extras default to 0, so the caller has to supply real resource ids for
        // setContentView and the findViewById calls below to find the views.
        int layoutId = intent.getIntExtra(LAYOUT_ID, 0);
        int charsCountId = intent.getIntExtra(CHARS_COUNT_ID, 0);
        int messageId = intent.getIntExtra(MESSAGE_ID, 0);
        int sendId = intent.getIntExtra(SEND_ID, 0);
        String bitlyLogin = intent.getStringExtra(BITLY_LOGIN);
        String bitlyApiKey = intent.getStringExtra(BITLY_API_KEY);
        mTweetSuccessToast = intent.getStringExtra(TWEET_SUCCESS_TOAST);
        mTweetFailureToast = intent.getStringExtra(TWEET_FAILURE_TOAST);
        mLong = intent.getDoubleExtra(LONG, Double.MAX_VALUE);
        mLat = intent.getDoubleExtra(LAT, Double.MAX_VALUE);
        if (bitlyLogin != null && bitlyApiKey != null) {
            provider = Bitly.as(bitlyLogin, bitlyApiKey); 
        }
        final String message = intent.getStringExtra(MESSAGE);

        setContentView(layoutId);

        mCharsCountView = (TextView) findViewById(charsCountId);
        mMessageView = (EditText) findViewById(messageId);
        mSendButton = (Button) findViewById(sendId);
        
        // For example, a 150-character text shows "-10 chars left" and disables send; an empty
        // field also disables it, so only lengths 1 to 140 can be posted.
        mMessageView.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int charCountInt = s.length();
                mCharsCountView.setText((140 - charCountInt) + " chars left");
                mSendButton.setEnabled(charCountInt > 0 && charCountInt <= 140);
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            @Override
            public void afterTextChanged(Editable s) {}
        });

        mSendButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The text is read at click time, so edits and shortened links made after onCreate
                // are what gets posted. display_coordinates is added only together with both
                // coordinates.
                final List<NameValuePair> data = new ArrayList<NameValuePair>();
                data.add(new BasicNameValuePair("status", mMessageView.getText().toString()));
                if (mLong != Double.MAX_VALUE && mLat != Double.MAX_VALUE) {
                    data.add(new BasicNameValuePair("lat", Double.toString(mLat)));
                    data.add(new BasicNameValuePair("long", Double.toString(mLong)));
                    data.add(new BasicNameValuePair("display_coordinates", "true"));
                }
                post(data);
            }
        });

        // setText fires the watcher above, so the counter and send button reflect the initial
        // message before any shortening starts.
        mMessageView.setText(message);
        if (provider != null) {
            shortenUrls();
        }
    }
    
    /**
     * Editing and sending are disabled while links are rewritten, so the text cannot change under
     * the worker thread. The send button is not re-enabled here: the setText posted back fires the
     * text watcher, which enables it again when the shortened text is 1 to 140 characters long.
     */
    private void shortenUrls() {
        
        mMessageView.setEnabled(false);
        mSendButton.setEnabled(false);
        
        new Thread() {
            
            public void run() {
                
                String origMessage = mMessageView.getText().toString();
                String message = origMessage;
                String regex = "http(s)?://[^ ]+";
                Pattern p = Pattern.compile(regex);
                Matcher m = p.matcher(origMessage);
                while (m.find() == true) {
                    final String link = m.group();
                    log.debug("url to be shortened = %s", link);
                    try {
                        Url bUrl = provider.call(Bitly.shorten(link));
                        // String.replace swaps every occurrence of this link in the working copy.
                        // If the call throws, the exception is logged and the loop moves on,
                        // leaving that link as it was.
                        message = message.replace(m.group(), bUrl.getShortUrl().toString());
                    } catch (RuntimeException e) {
                        log.error(e, "Failed to shorten url = %s", link);
                    }
                }
                
                // Sent back to the UI thread
                final String shortenMessage = message;
                // Views may only be touched on the UI thread, so the result goes through mHandler,
                // which also re-enables the field.
                mHandler.post(new Runnable() {
                    public void run() {
                        mMessageView.setText(shortenMessage);
                        mMessageView.setEnabled(true);
                    }
                });
            }
        }.start();
    }

    
    /**
     * Shows the progress dialog on the calling UI thread, then runs the request on a new thread.
     * Both listener callbacks switch back to the UI thread through mHandler before touching the
     * dialog, toasts or finish.
     */
    private void post(final List<NameValuePair> data) {
        showProgressDialog();
        new Thread() {
            @Override
            public void run() {
                Twitter twitter = Twitter.getInstance(TwitterUpdateActivity.this);
                twitter.postUpdate(data, new Twitter.ResponseListener() {
                    
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                hideProgressDialog();
                                // Toast texts are optional extras; when one is null, success just
                                // finishes the activity and failure leaves it open, both without a
                                // message.
                                if (mTweetSuccessToast != null) {
                                    Toast.makeText(TwitterUpdateActivity.this, mTweetSuccessToast, Toast.LENGTH_LONG).show();
                                }
                                finish();
                            }
                        });
                    }
                    
                    @Override
                    public void onFailure(final int statusCode, JSONObject response, Throwable exception) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                hideProgressDialog();
                                // A 401 skips the failure toast and runs login, which posts the
                                // same data again if it succeeds. Other failures leave the
                                // activity open so the user can press send again.
                                if (statusCode == 401) {
                                    login(data);
                                } else if (mTweetFailureToast != null) {
                                    Toast.makeText(TwitterUpdateActivity.this, mTweetFailureToast, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                });
            }
        }.start();
    }

    /**
     * Starts the Twitter login flow from this activity. On success it reposts data through
     * mHandler, so post, which shows a dialog, runs on the UI thread. On failure it only logs,
     * leaving the user on the edit screen with nothing posted.
     */
    private void login(final List<NameValuePair> data) {
        Twitter twitter = Twitter.getInstance(this);
        twitter.login(this, new Twitter.LoginListener() {
            @Override
            public void onSuccess() {
                log.debug("login onSuccess");
                if (data != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            log.debug("login post");
                            post(data);
                        }
                    });
                }
            }
            @Override
            public void onFailure(Throwable exception) {
                log.debug(exception, "onFailure");
            }
        });
    }
    
    /**
     * The null and showing check keeps a single dialog if post is called again before it is
     * dismissed, and shows a new one if the previous one was cancelled. The
     * dialog is indeterminate and cancelable with no cancel listener, so cancelling it does not
     * stop the post in progress.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            mProgressDialog = ProgressDialog.show(this, null, "Posting tweet...", true, true, null);
        }
    }

    /**
     * Dismisses the dialog shown by showProgressDialog, if any. Clearing the field lets the next post create a
     * new one.
     */
    private void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
