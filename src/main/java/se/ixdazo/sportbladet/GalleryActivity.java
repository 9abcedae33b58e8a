/*
 * An activity that shows image URLs from the intent in a Gallery, with a position indicator and a
 * caption view. Selecting an item moves the indicator. Clicking an item shows its caption, and
 * clicking the caption hides it. With no URLs it calls showError; onActivityResult then reacts to
 * the ErrorScreen buttons, either closing the activity or running the setup again.
 */
package se.ixdazo.sportbladet;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import java.util.ArrayList;

import se.ixdazo.android.util.StringUtils;
import se.ixdazo.sportbladet.util.GalleryAdapter;
import se.ixdazo.sportbladet.view.PositionIndicatorView;

public class GalleryActivity extends BaseActivity {

    /**
     * Set only when the intent has extras; this list and the caption list are indexed by the same
     * gallery position.
     */
    private ArrayList<String> imageURLs;
    private ArrayList<String> imageCaptions;
    private TextView imageCaptionView;
    private PositionIndicatorView positionIndicatorView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the device sensor rotate the screen freely.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        setContentView(R.layout.activity_gallery);

        if (getIntent().getExtras() != null) {
            imageURLs = getIntent().getStringArrayListExtra("imageURLs");
            imageCaptions = getIntent().getStringArrayListExtra("imageCaptions");
        }

        imageCaptionView = (TextView)findViewById(R.id.imageCaption);
        positionIndicatorView = (PositionIndicatorView)findViewById(R.id.positionIndicator);
        positionIndicatorView.setIndicatorDrawables(getResources().getDrawable(R.drawable.position_indicator_on),
                getResources().getDrawable(R.drawable.position_indicator_off));
        positionIndicatorView.setSpacing(10);

        initView();
    }

    private void initView() {
        // A null or empty list goes to the error path, so the gallery is built only when there is
        // at least one image.
        if (imageURLs != null && imageURLs.size() > 0) {
            initGallery();
        }
        else {
            showError();
        }
    }

    private void initGallery() {
        Gallery gallery = (Gallery) findViewById(R.id.gallery);
        gallery.setAdapter(new GalleryAdapter(imageURLs, getAbApplication().getImageDownloader()));
        gallery.setSelection(0);
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The caption list is read at the clicked position, so it needs at least as many
                // entries as there are images.
                setupCaptionText(imageCaptionView, imageCaptions.get(position));
            }
        });
        
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                positionIndicatorView.setPosition(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
        

        // Clicking the caption hides it with GONE; setupCaptionText makes it visible again on the
        // next click that has a caption.
        imageCaptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
            }
        });

        // The indicator gets one slot per image.
        positionIndicatorView.setLength(imageURLs.size());
        positionIndicatorView.setPosition(1);
    }

    private static void setupCaptionText(TextView captionView, String caption) {
        // A caption that StringUtils treats as empty leaves the view as it is, including any
        // earlier text and visibility.
        if (StringUtils.isNotEmpty(caption)) {
            if (captionView.getVisibility() == View.GONE) {
                captionView.setVisibility(View.VISIBLE);
            }
            captionView.setText(caption);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ErrorScreen works out from the request and result codes which button was pressed; trying
        // again reruns initView, which shows the error again if there are still no URLs.
        if (ErrorScreen.goBackPressed(requestCode, resultCode)) {
            finish();
        }
        else if (ErrorScreen.tryAgainPressed(requestCode, resultCode)) {
            initView();
        }
    }
}
