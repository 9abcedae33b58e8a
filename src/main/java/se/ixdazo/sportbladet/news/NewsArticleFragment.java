/*
 * Shows one news article: onCreate starts a background thread that fetches the article as JSON and
 * posts a sticky loaded or failed event, keyed by the article url, on the application event bus.
 * onResume registers for sticky events, so the result reaches the main-thread handlers even if it
 * arrived while the fragment was not yet listening. On success, displayArticle inflates a view
 * stub holding the image, title, lead, paragraphs, byline and a row of buttons, and wires those
 * buttons to the gallery, related articles, sharing, comments and text size. Text sizes are
 * applied through a helper with fixed level numbers, and updateTextSizes reapplies the same levels
 * to every view already built. Facebook sharing may go through a login activity first; its result
 * comes back to onActivityResult, which also handles retry and back from the error screen.
 */
package se.ixdazo.sportbladet.news;

import static se.ixdazo.android.util.StringUtils.indentParagraph;
import static se.ixdazo.android.util.StringUtils.isEmpty;
import static se.ixdazo.android.util.StringUtils.isNotEmpty;
import static se.ixdazo.sportbladet.util.TextViewHelper.setCustomFont;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.pelrabex.facebook.FBActivity;
import com.pelrabex.facebook.FBLoginActivity;
import com.pelrabex.facebook.FBPermissoins;
import com.pelrabex.facebook.FBPublishHelper;
import com.pelrabex.facebook.FBSession;

import java.util.ArrayList;

import org.json.JSONObject;

import se.ixdazo.android.adapter.AnimationAdapter;
import se.ixdazo.android.util.Logger;
import se.ixdazo.sportbladet.ErrorScreen;
import se.ixdazo.sportbladet.FBCommentsDialog;
import se.ixdazo.sportbladet.GalleryActivity;
import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.ShareFacebookActivity;
import se.ixdazo.sportbladet.SportBaseFragment;
import se.ixdazo.sportbladet.TwitterUpdateActivity;
import se.ixdazo.sportbladet.data.Article;
import se.ixdazo.sportbladet.data.ArticleImage;
import se.ixdazo.sportbladet.data.TextParagraph;
import se.ixdazo.sportbladet.util.AbSportApplication;
import se.ixdazo.sportbladet.util.Cache;
import se.ixdazo.sportbladet.util.DateHandler;
import se.ixdazo.sportbladet.util.JSONFetcher;
import se.ixdazo.sportbladet.util.TextViewHelper;
import se.ixdazo.sportbladet.view.ArticleImageView;

/**
 * The hosting activity must implement OnRelatedNewsArticlesSelectedListener. The arguments must
 * carry a nonzero id, a url and a statistics category; without them no load starts and onResume
 * shows the error screen.
 */
public class NewsArticleFragment extends SportBaseFragment {

  /**
   * Called when the related button is pressed; the host decides what to show.
   */
  public interface OnRelatedNewsArticlesSelectedListener {
    public void onRelatedNewsArticledSelected();
  }

  private static final Logger log = Logger.getLogger();
  /**
   * Argument keys; fetchIntentData reads the id, the url and the statistics category under these
   * names.
   */
  public static final String ARTICLE_URL = "articleUrl";
  public static final String ARTICLE_ID = "articleId";
  public static final String ARTICLES_IN_CATEGORY = "articlesInCategory";
  public static final String ARTICLE_SECTION_TITLE = "categoryTitle";
  public static final String ARTICLE_RELATED_ENABLED = "relatedEnabled";
  public static final String CATEGORY_FOR_STATISTICS = "categoryForStatistics";

  /**
   * Request codes for startActivityForResult, matched in onActivityResult to carry on after a
   * login or to react to a refused share.
   */
  public static final int GET_FB_AUTH_TOKEN_REQUEST_CODE = 100;
  public static final int SHARE_FB_REQUEST_CODE = 101;

  private View imageLoader;
  private ArticleImageView imageView;
  private TextView imageText;
  private OnRelatedNewsArticlesSelectedListener mCallback;

  private TextView articleTitleView;
  private TextView articleDateView;
  private TextView articleLeadView;
  private ViewGroup paragraphsView;
  private TextView bylineView;

  /**
   * articleUrl is also the key that matches posted events to this fragment; article stays null
   * until displayArticle runs.
   */
  private String articleUrl;
  private int articleId;
  private Article article;
  private String categoryForStatistics;

  private RelativeLayout buttonsHolder;
  private Button relatedBtn;
  private Button imagesBtn;
  private Button shareBtn;
  private Button facebookBtn;
  private Button twitterBtn;
  private Button commentsBtn;
  private Button sizeIncreseBtn;
  private Button sizeDecreseBtn;
  private TextView relatedBtnText;
  private TextView imagesBtnText;
  private View relatedBtnHolder;
  private View imagesBtnHolder;
  /**
   * Holds the article layout until the first display; after inflate the stub is taken out of the
   * view tree.
   */
  private ViewStub contentContainerStub;
  
  private Animation imageTextFadeIn;
  private Animation imageTextFadeOut;
  
  {
    // This block runs for every new fragment, not once per class, so each instance builds its own
    // animations. The fade-out listener refers to the imageText of this instance.
    AlphaAnimation imageFadeIn = new AlphaAnimation( 0.0f, 1.0f );
    imageFadeIn.setDuration(500);
    imageFadeIn.setFillEnabled(true);
    // Fill before and after hold the start alpha before a run and the end alpha after it, so the
    // caption stays fully hidden or fully shown between runs.
    imageFadeIn.setFillBefore(true);
    imageFadeIn.setFillAfter(true);

    AlphaAnimation fadeIn = new AlphaAnimation( 0.0f, 1.0f );
    fadeIn.setDuration(500);
    fadeIn.setFillEnabled(true);
    fadeIn.setFillBefore(true);
    fadeIn.setFillAfter(true);
 
    AlphaAnimation fadeOut = new AlphaAnimation( 1.0f, 0.0f );
    fadeOut.setDuration(500);
    fadeOut.setFillEnabled(true);  
    fadeOut.setFillBefore(true);
    fadeOut.setFillAfter(true);
    // An alpha animation only changes how the view is drawn, so the listener sets GONE when the
    // fade ends; toggleImageText then sees the caption as hidden and the next tap fades it back
    // in.
    fadeOut.setAnimationListener(new AnimationAdapter() {
      @Override
      public void onAnimationEnd(Animation animation) {
        imageText.setVisibility(View.GONE);
        
      }
      });

    imageTextFadeIn = fadeIn;
    imageTextFadeOut = fadeOut;
  }
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // This makes sure that the container activity has implemented
    // the callback interface. If not, it throws an exception
    try {
      // The cast listener is kept for showRelatedActivity.
      mCallback = (OnRelatedNewsArticlesSelectedListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement " +
          OnRelatedNewsArticlesSelectedListener.class.getName());
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    log.debug("onCreate");
    super.onCreate(savedInstanceState);
    // Needed so onOptionsItemSelected receives the home item.
    setHasOptionsMenu(true);
    fetchIntentData();
    // The load starts before any view exists; its result waits on the bus as a sticky event until
    // onResume registers.
    if (hasArticleInfo()) {
      loadArticle();
    }
  }

  @Override
  public void onResume() {
    log.debug("onResume");
    super.onResume();
    log.debug("register for event");

    if (hasArticleInfo()) {
      // registerSticky also delivers events posted while the fragment was paused or not yet
      // registered, so a load that finished in the meantime is not lost.
      getEventBus().registerSticky(this);
      // A non-null article means the content was already built before a pause, so only the
      // progress indicator has to be cleared.
      if (article != null) {
        hideLoader();
      }
    } else {
      showError();
    }
  }

  @Override
  public void onPause() {
    log.debug("unregister for event");
    // While unregistered, new events stay sticky on the bus and are delivered at the next
    // registerSticky.
    getEventBus().unregister(this); // unregister
    super.onPause();
  }

  @Override
  public void onFragmentResume() {
    super.onFragmentResume();
    hideTabBarProgress();
    // Hands this article to setDisplayedArticle again when the fragment comes to the front, as
    // displayArticle does on the first load.
    if (article != null) {
      setDisplayedArticle(article);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    // Only home is acted on, but true is returned for every item, so each item counts as handled
    // here.
    if (itemId == android.R.id.home) {
      popBackStack();
    }
    return true;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    log.debug("onActivityCreated");
    super.onActivityCreated(savedInstanceState);
    // findViews needs getView(), which exists only after onCreateView has returned.
    findViews();
  }

  @Override
  public void onStart() {
    log.debug("onStart");
    super.onStart();
    // The progress indicator shows on each start; onResume hides it when the article is already
    // present, otherwise displayArticle does.
    showLoader();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    log.debug("onCreateView");
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    return inflater.inflate(R.layout.activity_news_article, container, false);
  }

  public void onEventMainThread(ArticleLoadedEvent evt) {
    log.debug("onEventMainThread(ArticleLoadedEvent)");
    // A hidden article below this one stays registered, so each fragment takes only its own load.
    // The load thread posts this event as sticky. A registerSticky in onResume racing the post can
    // deliver it twice; only the delivery that removes it displays the article, so the content stub
    // is not inflated a second time.
    if (!articleUrl.equals(evt.getArticleUrl()) || !getEventBus().removeStickyEvent(evt)) {
      return;
    }
    displayArticle(evt.getArticle());
  }

  public void onEventMainThread(ArticleLoadedFailedEvent evt) {
    log.debug("onEventMainThread(ArticleLoadedFailedEvent)");
    // Sticky like the success event, so a failure that comes before onResume registers is shown. A
    // registration racing the post can deliver it twice; only the delivery that removes it shows the error.
    if (articleUrl.equals(evt.getArticleUrl()) && getEventBus().removeStickyEvent(evt)) {
      showError();
    }
  }

  private void fetchIntentData() {
    Bundle intentExtras = getArguments();
    if (intentExtras != null) {
      // getInt returns 0 when the key is missing, and hasArticleInfo treats 0 as no article.
      articleId = intentExtras.getInt(ARTICLE_ID);
      articleUrl = intentExtras.getString(ARTICLE_URL);
      categoryForStatistics = intentExtras.getString(CATEGORY_FOR_STATISTICS);
      log.debug("NewsArticleFragment called with id = %d, url = %s, category = %s", articleId, articleUrl, categoryForStatistics);
    }
  }

  private boolean hasArticleInfo() {
    // All three values must be present; if any is missing no load starts and onResume shows the
    // error screen.
    return articleId != 0 && isNotEmpty(articleUrl) && isNotEmpty(categoryForStatistics);
  }

  private void findViews() {
    // The stub reference is cached here, while it is still in the view tree, for the later
    // inflate.
    contentContainerStub = (ViewStub) getView().findViewById(R.id.contentContainerStub);
  }


  private void inflateArticleContainer() {
    log.verbose("inflateArticleContainer()");
    // A stub with no parent has already been inflated, and ViewStub.inflate throws on such a stub,
    // so the stub is looked up again by id first.
    if (contentContainerStub.getParent() == null) {
      contentContainerStub = (ViewStub) getView().findViewById(R.id.contentContainerStub);
    }
    contentContainerStub.inflate();
    
    // Every view below exists only in the inflated layout, so these fields stay null until the
    // first display; the null checks in updateTextSizes rely on that.
    buttonsHolder = (RelativeLayout) getView().findViewById(R.id.ButtonsHolder);
    relatedBtn = (Button) getView().findViewById(R.id.RelatedBtn);

    imagesBtn = (Button) getView().findViewById(R.id.ImagesBtn);
    shareBtn = (Button) getView().findViewById(R.id.ShareBtn);
    facebookBtn = (Button) getView().findViewById(R.id.FacebookBtn);
    twitterBtn = (Button) getView().findViewById(R.id.TwitterBtn);
    commentsBtn = (Button) getView().findViewById(R.id.CommentsBtn);
    sizeIncreseBtn = (Button) getView().findViewById(R.id.SizeIncreseBtn);
    sizeDecreseBtn = (Button) getView().findViewById(R.id.SizeDecreseBtn);
    relatedBtnText = (TextView) getView().findViewById(R.id.RelatedBtnText);


    imagesBtnText = (TextView) getView().findViewById(R.id.ImagesBtnText);
    imageView = (ArticleImageView) getView().findViewById(R.id.ArticleImage);
    imageText = (TextView) getView().findViewById(R.id.ArticleImageCaption);
    imageLoader = getView().findViewById(R.id.ArticleImageLoader);
    articleTitleView = (TextView) getView().findViewById(R.id.ArticleTitle);
    articleDateView =(TextView) getView().findViewById(R.id.ArticleDate);
    articleLeadView = (TextView) getView().findViewById(R.id.ArticleLeadText);
    paragraphsView = (ViewGroup) getView().findViewById(R.id.ArticleParagraphs);
    bylineView = (TextView) getView().findViewById(R.id.ArticleByline);
    relatedBtnHolder = getView().findViewById(R.id.RelatedBtnHolder);
    imagesBtnHolder = getView().findViewById(R.id.ImagesBtnHolder);
    
    // The title gets the custom font here; paragraph titles get the same font in createParagraph.
    setCustomFont(getActivity(), articleTitleView);
    
    // Listeners are set only after the lookups above, because each one needs its button found.
    setupButtonActions();

  }
  
  private void setupButtonActions() {
    // Each click gives haptic feedback and then acts. The buttons exist only after an article is
    // displayed, so the handlers can read article.
    relatedBtn.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View view) {
        virtualClick(view);
        showRelatedActivity();
      }
    });

    imagesBtn.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View view) {
        virtualClick(view);
        showImageGallery();
      }
    });
    
    shareBtn.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View view ) {
        virtualClick(view);
        showShareDialog();
      }
    });

    facebookBtn.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View view) {
        virtualClick(view);
        shareOnFacebook();
      }
    });

    twitterBtn.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View view) {
        virtualClick(view);
        shareOnTwitter();
      }
    });

    commentsBtn.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View view) {
        virtualClick(view);
        showFacebookComments();
      }
    });

    sizeIncreseBtn.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View view) {
        virtualClick(view);
        // updateTextSizes runs after the change so that views already on screen take the new size.
        TextViewHelper.increseSize(getActivity());
        updateTextSizes();
      }
    });

    sizeDecreseBtn.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View view) {
        virtualClick(view);
        TextViewHelper.decreseSize(getActivity());
        updateTextSizes();
      }
    });
  }
  
  private static void virtualClick(View view) {
    // Simulated haptic feedback for a virtual key press.
    view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
  }

  /**
   * Builds two parallel lists in which index i of each describes the same image; an article with 3
   * images gives 3 urls and 3 captions in the same order.
   */
  private void showImageGallery() {
    Intent intent = new Intent(getActivity(), GalleryActivity.class);
    ArrayList<String> imageCaptions = new ArrayList<String>();
    ArrayList<String> imageURLs = new ArrayList<String>();

    for (int i = 0; i < article.getImages().size(); i++) {
      imageURLs.add(article.getImages().get(i).getImageUrl());
      imageCaptions.add(article.getImages().get(i).getCaption());
    }
    intent.putStringArrayListExtra("imageURLs", imageURLs);
    intent.putStringArrayListExtra("imageCaptions", imageCaptions);
    getActivity().startActivity(intent);

    // The statistics path is the category with a suffix appended; a category "sport" gives
    // "sport/bildspel".
    doStatisticsRequest(categoryForStatistics + "/bildspel", getDisplayedArticleId());
  }

  private void showRelatedActivity() {
    // The category with the related suffix is set as current and sent with the displayed article's
    // id before the host is told to show related articles.
    String category = categoryForStatistics + "/relaterat";
    setCurrentCategoryForStatistics(category);
    doStatisticsRequest(category, getDisplayedArticleId());

    hideLoader();
    mCallback.onRelatedNewsArticledSelected();
  }

  /**
   * Reads the id of the article passed to setDisplayedArticle in displayArticle and
   * onFragmentResume.
   */
  private int getDisplayedArticleId() {
    return getDisplayedArticle().getId();
  }


  /**
   * Inflates one paragraph with no parent, because setFullText adds it. The holder stored as the
   * tag lets updateTextSizes resize the paragraph later with the same levels, 4 for the title and
   * 5 for the text. An empty title is hidden rather than left as a blank line.
   */
  private View createParagraph(TextParagraph paragraph) { 
 
    ViewGroup p = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.news_article_paragraph, null);
    ParagraphViewHolder holder = new ParagraphViewHolder((TextView) p.findViewById(R.id.paragraphTitle), (TextView) p.findViewById(R.id.paragraphText));
    setCustomFont(getActivity(), holder.title);

    TextViewHelper.applySize(getActivity(), holder.title, 4);
    TextViewHelper.applySize(getActivity(), holder.text, 5);
    if (isEmpty(paragraph.getTitle())) {
      holder.title.setVisibility(View.GONE);
    } else {
      holder.title.setText(paragraph.getTitle());
    }
    holder.text.setText(indentParagraph(paragraph.getText()));
    p.setTag(holder);
    return p;
  }

  private void loadArticle() {
    // The suffix is joined with "&", so the url is expected to carry a query already: "x?id=1"
    // becomes "x?id=1&type=json". The cache is resolved here, on the calling thread, so the worker
    // thread never touches the activity.
    final String loadUrl =  articleUrl + "&type=json";
    final Cache cache = Cache.getCacheForDir(getActivity().getCacheDir());
    new Thread() {
      @Override
      public void run() {
        try {
          log.debug("Loading article from url = %s", loadUrl);
          // A null result and any exception both post a failed event. Both events carry articleUrl
          // without the suffix, because that is the key the handlers compare.
          JSONObject jsonObject = JSONFetcher.getObject(loadUrl, cache);
          if (jsonObject == null) {
            // Posted as sticky so the event stays on the bus until a fragment with the same url
            // registers and removes it.
            AbSportApplication.getApplicationEventBus().postSticky(new ArticleLoadedFailedEvent(articleUrl));
          } else {
            Article article = Article.createArticleFromJson(jsonObject);
            ArticleLoadedEvent event = new ArticleLoadedEvent(articleUrl, article);
            log.debug("posting event with article = %s", article);
            AbSportApplication.getApplicationEventBus().postSticky(event);
          }
        } catch (Exception e) {
          AbSportApplication.getApplicationEventBus().postSticky(new ArticleLoadedFailedEvent(articleUrl));
          log.error(e, "Failed to fetch article url from cache, url = %s", loadUrl);
        }
      }
     }.start();
  }

  /**
   * Runs once per loaded event, since the stub can be inflated only once. It fills every view from
   * the article and ends by hiding the progress indicator.
   */
  private void displayArticle(Article article) {
    
    log.debug("Display article: %s", article);
    this.article = article;
    inflateArticleContainer();
    // Only the first image goes in the header; the gallery receives all of them.
    if (article.hasImages()) {
      ArticleImage image = article.getImages().get(0);
      displayArticleImage(image);
    }
    
    buttonsHolder.setVisibility(View.VISIBLE);
    if (article.hasRelatedArticles()) {
      // The button shows the count as text; 2 related articles show "2".
      relatedBtnText.setText(Integer.toString(article.getRelatedArticles().size()));
      relatedBtnHolder.setVisibility(View.VISIBLE);
    } else {
      relatedBtnHolder.setVisibility(View.GONE);
    }
    
    if (article.hasImages()) {
      imagesBtnText.setText(Integer.toString(article.getImages().size()));
      imagesBtnHolder.setVisibility(View.VISIBLE);
    }
   
    TextViewHelper.applySize(getActivity(), articleTitleView, 0);
    articleTitleView.setText(article.getTitle());
    
    articleLeadView.setText(createDateLeadText(article));
    setFullText(article);

    // Without a web url there is nothing to share, so the three share buttons are hidden; the
    // comments button appears only when a url exists and the article allows comments.
    if (isEmpty(article.getWebUrl())) {
      shareBtn.setVisibility(View.GONE);
      facebookBtn.setVisibility(View.GONE);
      twitterBtn.setVisibility(View.GONE);
    } else if (article.isFacebookCommentsVisible()) {
      commentsBtn.setVisibility(View.VISIBLE);
    }

    TextViewHelper.applySize(getActivity(), bylineView, 6);
    bylineView.setText(article.getByline());
    setDisplayedArticle(article);
    hideLoader();
  }
  
  private void setFullText(Article article) {
    // Appends one view per paragraph, in the article's order.
    for (TextParagraph paragraph : article.getParagraphs()) {
      paragraphsView.addView(createParagraph(paragraph));
    }
  }
  
  /**
   * Setting the text as SPANNABLE makes getText return a Spannable that can be styled in place.
   * The date prefix gets the date colour and bold: a 10-character date styles 0 to 10, while the
   * space and the lead stay plain. The same span is returned, and displayArticle sets it on the
   * view again.
   */
  private Spannable createDateLeadText(Article article) {
    String pubDateString = (new DateHandler(getActivity(), article.getPublishedDate())).getDisplayableDate();
    
    TextViewHelper.applySize(getActivity(), articleLeadView, 3);

    articleLeadView.setText(pubDateString + " " + article.getLeadText(), TextView.BufferType.SPANNABLE);
    
    int color = getResources().getColor(R.color.article_date_color);
    Spannable span = (Spannable) articleLeadView.getText();
 
    span.setSpan(new ForegroundColorSpan(color), 0 ,
        pubDateString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    span.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, pubDateString.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    return span;
  }
  
  /**
   * The view gets the image's width and height before the download, so the layout can reserve the
   * space. The loader stays visible while downloadImage runs. The caption toggle is attached only
   * when there is caption text.
   */
  private void displayArticleImage(ArticleImage image) {
    imageView.setImageSize(image.getWidth(), image.getHeight());
    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    imageView.setVisibility(View.VISIBLE);
    imageLoader.setVisibility(View.VISIBLE);
    downloadImage(image.getImageUrl(), imageView, imageLoader);
    String captionText = image.getFormattedCaptionText();  
    if (isNotEmpty(captionText)) {
      imageView.setOnClickListener(new OnClickListener() {
        public void onClick(View v) {
          toggleImageText();
        }
      });
      TextViewHelper.applySize(getActivity(), imageText, 5);
      imageText.setText(captionText);
    }
  }
  
  private void toggleImageText() {
    // GONE is set only when the fade-out ends, so a tap during a fade-out starts the fade-out
    // again.
    if (imageText.getVisibility() == View.GONE) {
      showImageText();
    } else {
      hideImageText();
    }
  }
  
  private void showImageText() {
    // The caption is made visible before the fade-in, and fill-before starts it from alpha 0.
    imageText.setVisibility(View.VISIBLE);
    imageText.startAnimation(imageTextFadeIn);
  }
  
  
  private void hideImageText() {
    imageText.startAnimation(imageTextFadeOut);
  }


  /**
   * Null checks are needed because these views exist only after the first display. The levels
   * match the ones used when building: 5 caption, 0 title, 1 date, 3 lead, 6 byline, and 4 and 5
   * for paragraphs. Every child of paragraphsView must carry the holder tag set in
   * createParagraph.
   */
  private void updateTextSizes() {

    if (imageText != null) {
      TextViewHelper.applySize(getActivity(), imageText, 5);
    }

    if (articleTitleView != null) {
      TextViewHelper.applySize(getActivity(), articleTitleView, 0);
    }

    if (articleDateView != null) {
      TextViewHelper.applySize(getActivity(), articleDateView, 1);
    }

    if (articleLeadView != null) {
      TextViewHelper.applySize(getActivity(), articleLeadView, 3);
    }

    if (bylineView != null) {
      TextViewHelper.applySize(getActivity(), bylineView, 6);
    }

    if (paragraphsView != null) {
      int n = paragraphsView.getChildCount();
      for (int i = 0; i < n; i++) {
        ParagraphViewHolder holder = (ParagraphViewHolder) paragraphsView.getChildAt(i).getTag();
        TextViewHelper.applySize(getActivity(), holder.title, 4);
        TextViewHelper.applySize(getActivity(), holder.text, 5);
      }
    }
  }

  /**
   * The shared text is the title view's text, a space and the web url. The statistics use
   * articleId from the arguments. The chooser lets the user pick a target, and the flag clears
   * that activity from the task when the task is reset.
   */
  public void showShareDialog() {
    doStatisticsRequest(categoryForStatistics + "/dela", articleId);
    // article title followed by the article url
    String articleTitle = articleTitleView.getText() + " " + article.getWebUrl();

    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
    intent.putExtra(Intent.EXTRA_TEXT, articleTitle);
    startActivity(Intent.createChooser(intent, "Hur vill du dela?"));
  }

  /** Logs in first when there is no token; the login's result comes back here and shares. */
  private void shareOnFacebook() {
    if (FBSession.getInstance(getActivity()).hasAuthToken()) {
      Intent intent = new Intent(getActivity(), ShareFacebookActivity.class);
      // The first image's url is sent as the picture when the article has any images, otherwise
      // null.
      String picture = article.hasImages() ? article.getImages().get(0).getImageUrl() : null;
      intent.putExtra(ShareFacebookActivity.EXTRA_DATA, ShareFacebookActivity.mapToBundle(FBPublishHelper.createFeedData(
          article.getTitle(), picture, article.getWebUrl(), article.getTitle(), article.getLeadText())));
      startActivityForResult(intent, SHARE_FB_REQUEST_CODE);
    } else {
      Intent intent = new Intent(getActivity(), FBLoginActivity.class);
      // The login asks for publish permission; its result returns with
      // GET_FB_AUTH_TOKEN_REQUEST_CODE and continues the share.
      intent.putExtra(FBActivity.PERMISSIONS, new String[] { FBPermissoins.PUBLISH_STREAM });
      startActivityForResult(intent, GET_FB_AUTH_TOKEN_REQUEST_CODE);
    }
  }

  private void shareOnTwitter() {
    // The tweet text is the title, a space and the web url. The layout and view ids tell the
    // activity how to build its screen, and the link-shortening credentials come from string
    // resources.
    Intent intent = TwitterUpdateActivity.getActivityIntent(getActivity(), R.layout.twitter_update, R.id.tweet_chars_left,
        R.id.tweet_message, R.id.tweet_send, article.getTitle() + " " + article.getWebUrl());
    intent.putExtra(TwitterUpdateActivity.BITLY_LOGIN, getString(R.string.bitly_login));
    intent.putExtra(TwitterUpdateActivity.BITLY_API_KEY, getString(R.string.bitly_api_key));
    startActivity(intent);
  }

  private void showFacebookComments() {
    // The comments dialog receives the article's web url and the comment and base site urls from
    // the app properties.
    Intent intent = new Intent(getActivity(), FBCommentsDialog.class);
    intent.putExtra("articleUrl", article.getWebUrl());
    intent.putExtra("commentUrl", getSportProperties().getFacebookCommentUrl());
    intent.putExtra("baseUri", getSportProperties().getBaseAbSiteUrl());
    startActivity(intent);
  }

  // not currently used
  @SuppressWarnings("unused")
  private void shareWithEmail() {
    Article article = getDisplayedArticle();
    Intent emailIntent = new Intent(Intent.ACTION_SEND);
    emailIntent.setType("text/html");
    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, article.getTitle());

    String messageText = null;
    // With images, the message shows the first image, the lead in bold and a link to the mobile
    // url; without images, the link is articleUrl from the arguments. Html.fromHtml turns the
    // markup into styled text for the extra.
    if (article.hasImages()) {
      messageText = String.format("Här får du ett tips om en intressant artikel:" +
            "<br/><br/>" +
            "<img src=\"%s\" style=\"width:300px;height:auto\" />" +
            "<br/><br/>" +
            "<span style=\"font-weight:bold\">%s</span>" +
            "<br/><br/>" +
            "Klicka här om du vill läsa hela artikeln:<br/><a href=\"%s\">%s<a>" +
            "<br/><br/>" +
            "Om det inte fungerar att klicka så kan du kopiera länken och klistra in i din webbläsare." +
            "<br/>",
           article.getImages().get(0).getImageUrl(),
           article.getLeadText(),
           article.getMobileUrl(),
           article.getMobileUrl()
      );
    } else {
      messageText = String.format("Här får du ett tips om en intressant artikel:" +
          "<br/><span style=\"font-weight:bold\">%s</span>" +
          "<br/><br/>" +
          "Klicka här om du vill läsa hela artikeln:<br/><a href=\"%s\">%s<a>" +
          "<br/><br/>" +
          "Om det inte fungerar att klicka så kan du kopiera länken och klistra in i din webbläsare." +
          "<br/>",
          article.getLeadText(),
         articleUrl,
         articleUrl
      );
    }
    emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(messageText));
    emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(messageText));
    startActivity(Intent.createChooser(emailIntent, "Email:"));
  }

  /**
   * Progress is shown on the tab bar, not inside the fragment.
   */
  private void showLoader() {
    showTabBarProgress();
  }

  private void hideLoader() {
    hideTabBarProgress();
  }

  /**
   * Carries the load url as the key each fragment compares before taking the article.
   */
  private static class ArticleLoadedEvent {
    private String articleUrl;
    private Article article;
    
    public ArticleLoadedEvent(String articleUrl, Article article) {
      this.articleUrl = articleUrl;
      this.article = article;
    }

    public String getArticleUrl() {
      return articleUrl;
    }
    
    public Article getArticle() {
      return article;
    }
  }
  /**
   * Carries only the url key, so the matching fragment can show its error screen.
   */
  private static class ArticleLoadedFailedEvent {
    private String articleUrl;

    public ArticleLoadedFailedEvent(String articleUrl) {
      this.articleUrl = articleUrl;
    }

    public String getArticleUrl() {
      return articleUrl;
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    log.debug("onActivityResult");
    // After the Facebook login the share goes on; a share the service refused drops the token, so the
    // next share logs in again.
    if (requestCode == GET_FB_AUTH_TOKEN_REQUEST_CODE && resultCode == FBLoginActivity.RESULT_SUCCESS) {
      shareOnFacebook();
    } else if (requestCode == SHARE_FB_REQUEST_CODE && resultCode == ShareFacebookActivity.RESULT_ABORTED) {
      Toast.makeText(getActivity(), "Det gick inte att dela på Facebook", Toast.LENGTH_LONG).show();
      FBSession.getInstance(getActivity()).clear();
    }
    // Checked separately from the Facebook codes above. A retry starts a new load, which posts a
    // fresh sticky event; go back pops the fragment.
    if (ErrorScreen.tryAgainPressed(requestCode, resultCode)) {
      loadArticle();
    } else if (ErrorScreen.goBackPressed(requestCode, resultCode)) {
      popBackStack();
    }
  }

  /**
   * Keeps a paragraph's two text views as the view's tag, so resizing needs no lookup in the view
   * tree.
   */
  private static class ParagraphViewHolder {
    TextView title, text;
    public ParagraphViewHolder(TextView title, TextView text) {
      this.title = title;
      this.text = text;
    }
  }
}
