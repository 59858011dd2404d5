/*
 * Displays one article's HTML in a WebView below a header and lets the reader look up a word
 * pressed in the article. The init method must run after inflation, and the article field must
 * already be assigned, because init passes article to the header and then loads its html. The page
 * reports a pressed word through a JavaScript alert, which the chrome client intercepts to slide
 * in a locate bar. The locate button opens the word directly by id, or else searches for the
 * longest prefix that matches. The scroll position is shared with the reader: onThemeChanged saves
 * it, and PageClient restores it once the page finishes loading.
 */
package com.milenex.ref.grkodrus.free;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/*
	This view is inflated from its xml declaration.
	It holds the header, the article body and a word locator
	that is shown when a word in the article is pressed.
 */

public class ArticleLayout extends LinearLayout {
    HeaderLayout header;
    public WebView webView;
    private ArticleStack navigator;
    public ArticleLoader article;
    private MyApplication app;
    public LinearLayout locateLayout;
    public ImageButton cancelLocateButton;
    public ImageButton locateButton;
    public TextView locateText;
    private MainActivity mainActivity;
    private ReaderController reader;
    /**
     * Holds the last word the page reported; onJsAlert sets it and the locate button reads it.
     */
    String locateWord;
    GestureDetector gestureDetector;

    public ArticleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns 0 when the trimmed word is empty, the cursor is null or no row comes back; otherwise
     * it returns the first row's _id. For example, "  Haus " is queried as "haus".
     */
    private Integer findWordId(String word) {
        Integer wordId = 0;
        word = word.trim().toLowerCase();
        if (word.length() >= 1) {
            Cursor cursor = app.database.findArticleId(word);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    wordId = cursor.getInt(cursor.getColumnIndex("_id"));
                }
                cursor.close();
            }
        }
        return wordId;

    }

    public void refreshFavorites() {
        Log.i("EVO", "ArticleLayout favoritesRefresh");
        header.refreshFavorites();
    }


    /**
     * Animates only when the bar is visible, sliding it right by its own width while fading it out
     * over 200 ms. The end listener hides it and resets translation and alpha, so the next show
     * starts from a known state.
     */
    public void hideLocateLayout() {
        if (locateLayout.getVisibility() == VISIBLE) {
            locateLayout.animate()
                    .translationX(locateLayout.getWidth())
                    .alpha(0.0f)
                    .setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            locateLayout.setVisibility(GONE);
                            locateLayout.setTranslationX(0);
                            locateLayout.setAlpha(1);
                        }
                    });
        }
    }

    public void init(MyApplication app, ArticleStack navigator, MainActivity mainActivity, ReaderController reader) {
        this.app = app;
        this.mainActivity = mainActivity;
        this.navigator = navigator;
        this.reader = reader;

        locateLayout = (LinearLayout) findViewById(R.id.article_wordLocateLayout);
        locateLayout.setVisibility(GONE);
        cancelLocateButton = (ImageButton) findViewById(R.id.article_CancelLocateButton);
        locateButton = (ImageButton) findViewById(R.id.article_LocateButton);
        locateText = (TextView) findViewById(R.id.article_wordLocateText);
        webView = (WebView) findViewById(R.id.article_webViewHtml);
        // Zoom is enabled only for the reference build; hiding the display controls removes the
        // on-screen zoom buttons while pinch zoom stays available.
        if(app.isReference) {
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
        }
        LayoutInflater inflater = LayoutInflater.from(mainActivity);

        // the header is inflated from layout_header
        header = (HeaderLayout) inflater.inflate(R.layout.layout_header, null, false);
        // this transmits variables used by Header to assemble itself.
        header.bind(navigator, mainActivity, app, reader, article);
        // finally attach the header to this whole article layout.
        addView(header, 0);

        webView.setWebViewClient(new PageClient());
        // this is a gesture detector that listens for double taps.
        gestureDetector = new GestureDetector(mainActivity, new ArticleLayout.DoubleTapListener());
        // The theme is applied before loadArticle so the first render already uses it.
        mainActivity.theme.applyToArticle(mainActivity, this);
        loadArticle();
        // the page reports the pressed word through a JavaScript alert
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // A hidden bar starts 300 px to the right and transparent, then slides in. A bar
                // that is already showing slides 50 px right while fading, swaps to the new word
                // when that ends, and then slides back. Each phase takes 100 ms.
                locateWord = message.toLowerCase();
                AnimatorListenerAdapter listener;

                ViewPropertyAnimator animator;

                if (locateLayout.getVisibility() == GONE) {
                    locateLayout.setVisibility(VISIBLE);
                    locateText.setText(locateWord);
                    locateLayout.setAlpha(0);
                    locateLayout.setTranslationX(300);
                    animator = locateLayout.animate()
                            .translationX(0)
                            .alpha(1)
                            .setDuration(200);
                    listener = new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            locateLayout.setTranslationX(0);
                            locateLayout.setAlpha(1);
                        }
                    };
                } else {
                    animator = locateLayout.animate()
                            .translationX(50)
                            .alpha(0.0f)
                            .setDuration(100);
                    listener = new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            //change word
                            locateText.setText(locateWord);
                            //slide back in
                            locateLayout.animate()
                                    .translationX(0.0f)
                                    .alpha(1)
                                    .setDuration(100)
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            locateLayout.setTranslationX(0);
                                            locateLayout.setAlpha(1);
                                        }
                                    });
                        }
                    };
                }
                // The end listener is attached only after the branch has chosen which animation
                // runs.
                animator.setListener(listener);
                // Cancelling the JsResult and returning true marks the alert as handled, so
                // WebView shows no dialog.
                result.cancel();
                return true;
            }
        });


        webView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch hides the keyboards. Outside advanced mode it returns false so the
                // WebView still scrolls and selects normally.
                mainActivity.hideKeyboards();
                // pass touches to the double tap detector when enabled
                if (mainActivity.settings.advancedMode) {
                    return gestureDetector.onTouchEvent(event);
                } else {
                    return false;
                }
            }

        });


        locateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view){
                String word = locateWord.toLowerCase();
                Integer wordId = findWordId(locateWord.toLowerCase());
                // A positive id means an exact article exists, so it is opened at the reader's
                // current level.
                if (wordId > 0) {
                    hideLocateLayout();
                    navigator.openItem(3, wordId, word, "", ArticleLayout.this.reader.level, 0);
                }
                else {
                    // find the closest match by shortening the word
                    Cursor cursor;
                    Boolean match = false;
                    int len = word.length();
                    // Drops one trailing character per failed or null search until a search
                    // returns a row. The loop stops at length 1, so a single letter is never
                    // queried. For example, "abc" tries "abc", then "ab", then ends with the
                    // nothing-found toast. Likewise "houses" failing and "house" matching opens a
                    // search for "house".
                    while (!match && len > 1) {
                        // Reference builds use searchDictionary; other builds use searchPrefix.
                        if(app.isReference) {
                            cursor = app.database.searchDictionary(word, 0, app.isReference);
                        }
                        else {
                            cursor = app.database.searchPrefix(word, 0);

                        }
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                match = true;
                            } else {
                                word = word.substring(0, len - 1);
                                len = len - 1;
                            }
                            cursor.close();
                        } else {
                            word = word.substring(0, len - 1);
                            len = len - 1;

                        }
                    }
                    if (match) {
                        navigator.openSearch(word);
                    } else {

                        Toast.makeText(app, app.getText(R.string.nothingfound), Toast.LENGTH_SHORT).show();

                    }
                }
            }

        });
        cancelLocateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLocateLayout();

            }
        });

    }

    /**
     * Returns true for every double tap, but toggles the reader's layouts only in advanced mode.
     */
    private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (mainActivity.settings.advancedMode) {
                reader.toggleLayouts();
            }
            return true;
        }
    }

    public void refreshHeader() {
        header.restoreSearchText();
    }

    /**
     * Records the article in history, reloads the navigator, and renders the HTML with a null base
     * URL and about:blank as the history URL. Advanced mode also saves the reading state, and the
     * right drawer is refreshed last.
     */
    public void loadArticle() {
        app.database.addHistory(article, app);
        navigator.reload();
        webView.loadDataWithBaseURL(null, article.html, "text/html", "utf-8", "about:blank");
        // A transparent WebView background lets the themed layout behind it show through.
        webView.setBackgroundColor(0);
        header.set(article);
        if (mainActivity.settings.advancedMode) {
            app.database.saveArticle(reader.level, article.wordId, article.caseWord, reader.listSlidOut);
        }
        mainActivity.rightDrawerController.refresh();
    }

    public void onThemeChanged() {
        Log.i("EVO THEME", "ArticleLayout themeChanged");
        header.applyTheme();

        // The scroll offset is saved before reloading so PageClient can restore it when the new
        // page finishes. Before the HTML is reloaded, the word is reloaded into the article and
        // the theme is reapplied to this layout.
        reader.scrollPosition = webView.getScrollY();
        article.loadWord();
        mainActivity.theme.applyToArticle(mainActivity, this);

        webView.loadDataWithBaseURL(null, article.html, "text/html", "utf-8", "about:blank");
        webView.setBackgroundColor(0);

    }

    private class PageClient extends WebViewClient {
        public PageClient() {

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Scrolls only for a positive saved offset, then resets it to 0 so later article loads
            // start at the top.
            if (reader.scrollPosition > 0) {
                webView.scrollTo(0, reader.scrollPosition);
            }
            reader.scrollPosition = 0;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load followed links itself, inside this view.
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {


        }
    }
}
