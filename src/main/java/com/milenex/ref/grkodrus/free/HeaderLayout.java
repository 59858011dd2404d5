/*
 * Builds the header bar above a reader: a search field or a path line, plus buttons for favorites,
 * speech, full screen, closing an article, clearing favorites or history, opening a path drawer
 * and switching search direction. bind must run before anything else, since it stores the shared
 * ArticleStack, activity, application and ReaderController, looks up the child views, restores the
 * saved direction, applies the theme, calls set and then wires the listeners. set swaps in a new
 * ArticleLoader and re-runs the visibility updaters, which decide from item.loadType,
 * settings.advancedMode, app.isReference and reader state. Top-level search edits are remembered
 * in previousSearch and make the first reader's list reapply its level, and button actions write
 * to app.database or prefs before calling back into articleStack and the reader.
 */
package com.milenex.ref.grkodrus.free;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HeaderLayout extends LinearLayout {
    /**
     * Current loader whose loadType, wordId, parentId and caseWord drive every visibility and icon
     * decision; replaced by set.
     */
    private ArticleLoader item;
    private MainActivity activity;
    private ArticleStack articleStack;
    private MyApplication app;

    public ReaderController reader;

    EditText searchEdit;
    LinearLayout searchAndPathLayout;
    LinearLayout pathLayout;
    LinearLayout searchLayout;
    ImageButton clearButton;
    ImageButton pathMenuButton;
    ImageButton clearFavHistButton;
    ImageButton addToFavButton;
    ImageButton fullScreenButton;
    ImageButton speechButton;
    ImageButton closeArticleButton;
    LinearLayout dirLayoutButton;
    TextView dir1Text;
    TextView dir2Text;
    ImageView dirImage;
    TextView pathTextView;
    View shadowView;
    LinearLayout progressBarLayout;

    /**
     * Last search text applied at stack index 0, starting empty in bind; an edit equal to it is
     * ignored, and restoreSearchText writes it back into the field.
     */
    String previousSearch;
    /**
     * Favorite state read at the moment of a favorite click, before the toggle, so the click
     * animation can pick the opposite icon.
     */
    Boolean isFavorite;
    /**
     * Set true by a favorite click just before articleStack.refreshFavorites; while true,
     * refreshFavorites skips its icon update once and then clears the flag.
     */
    Boolean favoriteChanged = false;
    Boolean clearingText;
    /**
     * Search direction cycled by dirLayoutButton as 0, 1, 2, 0 and saved under "dictdirection"; 1
     * and 2 get their own hint and chevron, and any other value gets the combined hint.
     */
    public Integer direction = 0;

    /**
     * Only passes through to LinearLayout; the view fields stay null until bind runs, so no update
     * method may be called before it.
     */
    public HeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shown only in advanced mode, for loadType 3, when the reader has a list layout.
     */
    private void updateCloseButton() {
        if (activity.settings.advancedMode && item.loadType == 3 && reader.listLayout != null) {
            closeArticleButton.setVisibility(VISIBLE);
        } else {
            closeArticleButton.setVisibility(GONE);
        }
    }

    private void updateSpeechButton() {
        // All three must hold: not a reference build, loadType 3, and the speaker reporting speech
        // for the item's parentId.
        if (!activity.app.isReference && item.loadType == 3 && activity.speaker.isSpeechAvailable(item.parentId)) {
            speechButton.setVisibility(VISIBLE);
        } else {
            speechButton.setVisibility(GONE);
        }
    }

    private void updateClearFavHistButton() {
        // Only loadTypes 1 and 2 have a matching dialog in the click listener below.
        if (item.loadType == 1 || item.loadType == 2) {
            clearFavHistButton.setVisibility(VISIBLE);
        } else {
            clearFavHistButton.setVisibility(GONE);
        }
    }

    private void updatePathMenuButton() {
        Integer mode = item.loadType;
        // Shown only for reference builds whose loadType is not 1, 2 or 4; for example loadType 0
        // in a reference build passes, while any non-reference build hides it.
        if (!(activity.app.isReference && mode != 1 && mode != 2 && mode != 4)) {
            pathMenuButton.setVisibility(GONE);
            return;
        }
        if (activity.settings.advancedMode && mode == 3) {
            // Hidden on deeper levels while the current level is in its default layout mode
            if (articleStack.readers.get(articleStack.currentIndex).layoutMode.equals(0)
                    && articleStack.currentIndex > 0) {
                pathMenuButton.setVisibility(GONE);
                return;
            }
        }
        pathMenuButton.setVisibility(VISIBLE);
    }

    public void updateFavoriteButton() {
        // Shown only for loadTypes 0 and 3; the filled or outline icon comes from a fresh database
        // lookup on each call, in the white or black set chosen by the theme.
        if (item.loadType == 0 || item.loadType == 3) {
            Integer wordId = item.wordId;
            addToFavButton.setVisibility(VISIBLE);
            if (activity.app.database.isFavorite(wordId).equals(Boolean.TRUE)) {
                if (activity.theme.lightIcons) {
                    addToFavButton.setImageResource(R.drawable.ic_favorite_white_36dp);
                } else {
                    addToFavButton.setImageResource(R.drawable.ic_favorite_black_36dp);
                }
            } else {
                if (activity.theme.lightIcons) {
                    addToFavButton.setImageResource(R.drawable.ic_favorite_outline_white_36dp);
                } else {
                    addToFavButton.setImageResource(R.drawable.ic_favorite_outline_black_36dp);
                }
            }
        } else {
            addToFavButton.setVisibility(GONE);
        }
    }

    public void updateFullScreenButton() {
        // Only loadType 3 in advanced mode can show it; everything else hides it and returns
        // before touching the icon.
        if (!(item.loadType == 3 && activity.settings.advancedMode)) {
            fullScreenButton.setVisibility(GONE);
            return;
        }

        if (activity.theme.lightIcons) {
            // The exit icon stands for the state where reader.listSlidOut is true; toggleLayouts
            // in the click listener flips between the two.
            if (reader.listSlidOut) {
                fullScreenButton.setImageResource(R.drawable.ic_fullscreen_exit_white_36dp);
            } else {
                fullScreenButton.setImageResource(R.drawable.ic_fullscreen_white_36dp);
            }
        } else {
            if (reader.listSlidOut) {
                fullScreenButton.setImageResource(R.drawable.ic_fullscreen_exit_black_36dp);
            } else {
                fullScreenButton.setImageResource(R.drawable.ic_fullscreen_black_36dp);
            }
        }

        // The icon is set even when the button ends up hidden, so it is already right if the list
        // layout appears later.
        if (reader.listLayout != null) {
            fullScreenButton.setVisibility(VISIBLE);
        } else {
            fullScreenButton.setVisibility(GONE);
        }
    }

    /**
     * Shrinks the button to zero over 150 ms, refreshes icon and visibility while it is invisible,
     * then grows it back over 150 ms, so the swap takes 300 ms in total.
     */
    public void animateFullScreenButton() {
        fullScreenButton.animate().scaleX(0).scaleY(0).setDuration(150)
            .setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    updateFullScreenButton();
                    // Forces scale 0 before growing, so the second animation starts from nothing
                    // whatever scale the first one actually reached.
                    fullScreenButton.setScaleX(0);
                    fullScreenButton.setScaleY(0);
                    fullScreenButton.animate().scaleY(1).scaleX(1).setDuration(150)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Pins the final scale to exactly 1 in case the animation stopped
                                // short.
                                fullScreenButton.setScaleX(1);
                                fullScreenButton.setScaleY(1);
                            }
                        });
                }
            });
    }

    public void updatePathVisibility() {
        // The path line replaces the search field on level 1 or deeper, or for loadType 3.
        if (reader.level >= 1 || item.loadType == 3) {
            // Exactly one of pathLayout and searchLayout is visible after this method.
            pathLayout.setVisibility(VISIBLE);
            searchLayout.setVisibility(GONE);
        } else {
            pathLayout.setVisibility(GONE);
            searchLayout.setVisibility(VISIBLE);
        }
    }

    public void refreshFavorites() {
        Log.i("EVO","HeaderLayout favoritesRefresh");
        // A refresh caused by this header's own favorite click leaves the icon alone, because the
        // click animation sets it; refreshes from elsewhere redraw it.
        if (favoriteChanged == false) {
            updateFavoriteButton();
        }
        favoriteChanged = false;
    }

    public void hideKeyboard() {
        // Does nothing while the path line replaces the search field.
        if (searchLayout.getVisibility() == VISIBLE) {
            InputMethodManager inputManager = (InputMethodManager)
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
    }

    public void bind(
            ArticleStack articleStack,
            MainActivity activity,
            MyApplication app,
            ReaderController reader,
            ArticleLoader firstItem) {
        // References must be stored before the view lookups and calls below, because
        // updateDirectionVisibility, applyTheme and set all read activity, app, reader or item.
        this.articleStack = articleStack;
        this.activity = activity;
        this.app = app;
        this.reader = reader;
        previousSearch = "";
        item = firstItem;
        favoriteChanged = false;
        searchEdit = (EditText) findViewById(R.id.header_searchEdit);
        searchAndPathLayout = (LinearLayout) findViewById(R.id.header_searchAndPathLayout);
        pathLayout = (LinearLayout) findViewById(R.id.header_pathLayout);
        searchLayout = (LinearLayout) findViewById(R.id.header_searchLayout);
        clearButton = (ImageButton) findViewById(R.id.header_ClearButton);
        pathMenuButton = (ImageButton) findViewById(R.id.header_pathMenuButton);
        clearFavHistButton = (ImageButton) findViewById(R.id.header_clearFavHistButton);
        addToFavButton = (ImageButton) findViewById(R.id.header_AddToFavButton);
        speechButton = (ImageButton) findViewById(R.id.header_SpeechButton);
        fullScreenButton = (ImageButton) findViewById(R.id.header_FullScreenButton);
        closeArticleButton = (ImageButton) findViewById(R.id.header_closeArticleButton);
        dirLayoutButton = (LinearLayout) findViewById(R.id.header_dirLayoutButton);
        dir1Text = (TextView) findViewById(R.id.header_dir1Text);
        dir2Text = (TextView) findViewById(R.id.header_dir2Text);
        dirImage = (ImageView) findViewById(R.id.header_dirImage);
        pathTextView = (TextView) findViewById(R.id.header_pathTextView);
        shadowView = findViewById(R.id.header_shadowView);
        progressBarLayout = (LinearLayout) findViewById(R.id.header_progressBarLayout);

        // Direction
        if (!app.isReference) {
            direction = app.prefs.getInt("dictdirection", 0);
        }
        updateDirectionVisibility();

        // Clear fav/hist
        clearFavHistButton.setVisibility(GONE);

        // Progress
        progressBarLayout.setVisibility(GONE);

        // Theme
        applyTheme();

        // Set data
        set(item);

        // Path slider open
        pathMenuButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The drawer opens only in reference builds, matching updatePathMenuButton, which
                // shows the button only there.
                if (app.isReference) {
                    InputMethodManager inputManager = (InputMethodManager)
                            activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                    activity.rightSlideHolder.openDrawer(Gravity.END);
                }
            }
        });

        // Search text change
        searchEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Search edits act only on level 0 at stack index 0, and only when the text
                // differs from previousSearch; restoring the same text therefore triggers no
                // second reload.
                if (reader.level == 0) {
                    String m = s.toString();
                    Log.i("EVOSEARCH", "Edit field changed to: " + m);
                    Log.i("EVOSEARCH", "Current level: " + articleStack.currentIndex.toString());
                    Log.i("EVOSEARCH", "Prev search str: " + previousSearch);
                    if (articleStack.currentIndex == 0) {
                        if (!m.equals(previousSearch)) {
                            Log.i("EVOSEARCH", "SET");
                            // The first reader's list reapplies its level before previousSearch is
                            // updated, so the new text is recorded only after the reload has been
                            // requested.
                            articleStack.readers.get(0).listLayout.applyLevel();
                            previousSearch = m;
                            Log.i("EVOSEARCH", "Prev search str now = " + previousSearch);
                            // After the list reloads, an open article's wordId is selected again
                            // in the list.
                            if (reader.articleLayout != null) {
                                reader.selectListPosition(reader.articleLayout.article.wordId);
                            }
                        }
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Full screen
        fullScreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.hideKeyboards();
                reader.toggleLayouts();
            }
        }
        );

        // Speech
        speechButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.hideKeyboards();
                String phrase = item.caseWord;
                Integer parentId = item.parentId;
                activity.speaker.speak(phrase, parentId, speechButton,
                        activity.theme.lightIcons);
            }
        }
        );

        // Add to fav
        addToFavButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                activity.hideKeyboards();
                final Integer wordId = item.wordId;
                // A wordId of 0 is ignored, so no favorite is added or removed for it.
                if (!wordId.equals(0)) {
                    favoriteChanged = true;
                    // isFavorite holds the state before the toggle; the animation end uses it to
                    // show the outline icon after a removal and the filled icon after an add.
                    isFavorite = app.database.isFavorite(wordId);
                    if (isFavorite.equals(Boolean.TRUE)) {
                        app.database.removeFavorite(wordId);
                    } else {
                        app.database.addFavorite(item, app);
                    }
                    // favoriteChanged is already true at this point, so if this refresh reaches
                    // refreshFavorites on this header, the icon swap is left to the animation
                    // below.
                    articleStack.refreshFavorites();
                    // Scales up to 1.5 over 150 ms, swaps the icon at the peak and then scales
                    // back to 1 over 150 ms.
                    addToFavButton.animate().scaleY(1.5f).scaleX(1.5f)
                            .setDuration(150).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (isFavorite.equals(Boolean.TRUE)) {
                                if (activity.theme.lightIcons) {
                                    addToFavButton.setImageResource(R.drawable.ic_favorite_outline_white_36dp);
                                } else {
                                    addToFavButton.setImageResource(R.drawable.ic_favorite_outline_black_36dp);
                                }
                            } else {
                                if (activity.theme.lightIcons) {
                                    addToFavButton.setImageResource(R.drawable.ic_favorite_white_36dp);
                                } else {
                                    addToFavButton.setImageResource(R.drawable.ic_favorite_black_36dp);
                                }
                            }

                            addToFavButton.animate().scaleY(1).scaleX(1).setDuration(150)
                                    .setListener(new AnimatorListenerAdapter() {
                                    });
                        }
                    }
                    );
                }
            }
        }
        );

        // Clear fav/hist button
        clearFavHistButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.hideKeyboards();
                // loadType 1 offers to clear favorites and loadType 2 to clear history. Both
                // refresh reader.listLayout after clearing.
                if (item.loadType == 1) {
                    final Dialog dialog = new Dialog(activity);

                    LinearLayout ll = new LinearLayout(activity);
                    ll.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(10, 10, 10, 10);

                    TextView title = new TextView(activity);
                    title.setText(R.string.clearfav);

                    ll.addView(title, params);

                    Button okButton = new Button(activity);
                    okButton.setText(R.string.ok);
                    okButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clears the database first, then refreshes the stack and this
                            // reader's list so they show the empty state, and only then closes the
                            // dialog.
                            app.database.clearFavorites();
                            articleStack.refreshFavorites();
                            reader.listLayout.applyLevel();
                            dialog.dismiss();
                        }
                    });
                    ll.addView(okButton);

                    Button cancelButton = new Button(activity);
                    cancelButton.setText(R.string.cancel);
                    cancelButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
                    ll.addView(cancelButton);

                    dialog.setContentView(ll);
                    dialog.show();
                }
                if (item.loadType == 2) {
                    final Dialog dialog = new Dialog(activity);

                    LinearLayout ll = new LinearLayout(activity);
                    ll.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(10, 10, 10, 10);

                    TextView title = new TextView(activity);
                    title.setText(R.string.clearhist);
                    ll.addView(title, params);

                    Button okButton = new Button(activity);
                    okButton.setText(R.string.ok);
                    okButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same order as the favorites dialog, but refreshHistory replaces
                            // refreshFavorites.
                            app.database.clearHistory();
                            articleStack.refreshHistory();
                            reader.listLayout.applyLevel();
                            dialog.dismiss();
                        }
                    });
                    ll.addView(okButton);

                    Button cancelButton = new Button(activity);
                    cancelButton.setText(R.string.cancel);
                    cancelButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
                    ll.addView(cancelButton);

                    dialog.setContentView(ll);
                    dialog.show();
                }
            }
        }
        );

        // Direction switch
        dirLayoutButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles through the values, and any unexpected value restarts the cycle at 1; for
                // example 2 becomes 0, and 0 or 5 becomes 1.
                if (direction == 1) {
                    direction = 2;
                } else if (direction == 2) {
                    direction = 0;
                } else {
                    direction = 1;
                }
                SharedPreferences.Editor editor = app.prefs.edit();
                editor.putInt("dictdirection", direction);
                // apply writes the preference asynchronously, so bind reads the new value on its
                // next run.
                editor.apply();
                updateDirectionHint();
                // Changing direction resets the search to empty, closes the first reader's article
                // and reloads its list, so no results from the old direction remain on screen.
                articleStack.openSearch("");
                articleStack.readers.get(0).closeArticle();
                articleStack.readers.get(0).listLayout.applyLevel();
            }
        }
        );

        // Search edit clear button
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearingText = true;
                searchEdit.setText("");
                clearingText = false;
                // Only non-reference builds bring the keyboard back after clearing.
                if (!app.isReference) {
                    showKeyboard();
                }
            }
        }
        );

        // Close article button
        closeArticleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.hideKeyboards();
                // The article is closed before saveArticle records the current level with 0, an
                // empty string and false.
                reader.closeArticle();
                app.database.saveArticle(
                        reader.level,
                        0,
                        "",
                        false
                );
            }
        }
        );

        // Text view dropdown
        pathTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.hideKeyboards();
                // Only reference builds, and only for loadTypes 0 and 3, open the drawer from the
                // path text.
                if (app.isReference) {
                    Integer mode = item.loadType;
                    if (mode == 3 || mode == 0) {
                        activity.hideKeyboards();
                        activity.rightSlideHolder.openDrawer(Gravity.END);
                    }
                }
            }
        }
        );
    }

    public void restoreSearchText() {
        // Acts only at level 0 and stack index 0, the same case the text watcher handles, and an
        // empty previousSearch is never written back.
        if (reader.level == 0) {
            if (articleStack.currentIndex == 0) {
                if (!previousSearch.equals("")) {
                    Log.i("EVOSEARCH", "Setting search field to prev val: "+previousSearch);
                    searchEdit.setText(previousSearch);
                }
            }
        }
    }

    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a level 0 header for loadType 0 with a visible search field and nonzero height
        // resizes anything.
        if (reader.level == 0) {
            Log.i("EVOSIZE","Size changed at mode "+ item.loadType.toString());
            if (item.loadType == 0) {
                Log.i("EVOSIZE","Size changed heigth = " + h );
                if (searchLayout.getVisibility() == VISIBLE && h > 0) {
                    String str = "Article layout IS NULL";
                    if (reader.articleLayout != null) {
                        str = "Setting new heigth";
                        // The article header's path line is made 9 dp shorter than this header;
                        // for example at density 2.0 and h 120, dp is 18 and the height becomes
                        // 102.
                        float dp = activity.getResources().getDisplayMetrics().density * 9f;
                        ViewGroup.LayoutParams lp = reader.articleLayout.header.pathLayout.getLayoutParams();
                        lp.height = h - Math.round(dp);
                        reader.articleLayout.header.pathLayout.setLayoutParams(lp);
                    }
                    Log.i("EVOSIZE", str);
                }
            }
        }
    }

    public void updateDirectionHint() {
        if (direction == 1) {
            // Each direction sets a matching edit box background, hint suffix and chevron icon in
            // the theme's white or black set.
            searchEdit.setBackgroundResource(R.drawable.editbox_loc_1);
            searchEdit.setHint(activity.getString(R.string.typewordhere) + " - " +
                    activity.getString(R.string.direction1locale));

            if (activity.theme.lightIcons) {
                dirImage.setImageResource(R.drawable.ic_chevron_right_white_36dp);
            } else {
                dirImage.setImageResource(R.drawable.ic_chevron_right_black_36dp);
            }
        } else if (direction == 2) {
            searchEdit.setHint( activity.getString(R.string.typewordhere) + " - " +
                    activity.getString(R.string.direction2locale));
            searchEdit.setBackgroundResource(R.drawable.editbox_loc_2);

            if (activity.theme.lightIcons) {
                dirImage.setImageResource(R.drawable.ic_chevron_left_white_36dp);
            } else {
                dirImage.setImageResource(R.drawable.ic_chevron_left_black_36dp);
            }
        } else {
            searchEdit.setHint(activity.getString(R.string.typewordhere));
            searchEdit.setBackgroundResource(R.drawable.editbox_loc_both);

            if (activity.theme.lightIcons) {
                dirImage.setImageResource(R.drawable.ic_code_white_36dp);
            } else {
                dirImage.setImageResource(R.drawable.ic_code_black_36dp);
            }
        }
    }

    public void updateDirectionVisibility() {
        // The switch shows only for non-reference builds whose showdirection string resource
        // equals "true", ignoring letter case.
        if (!app.isReference && activity.getString(R.string.showdirection).toLowerCase().equals("true")) {
            dirLayoutButton.setVisibility(VISIBLE);
        } else {
            dirLayoutButton.setVisibility(GONE);
        }
        // The hint is updated even when the switch is hidden, so the search field always matches
        // the current direction.
        updateDirectionHint();
    }

    public void showKeyboard() {
        // Requests focus first so the soft keyboard attaches to the search field; nothing happens
        // while the path line is shown.
        if (searchLayout.getVisibility() == VISIBLE) {
            searchEdit.requestFocus();
            InputMethodManager inputManager = (InputMethodManager)
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(searchEdit, 0);
        }
    }

    public void set(ArticleLoader item) {
        // The new item must be stored before the updaters run, because each of them reads
        // this.item rather than the parameter.
        this.item = item;
        String caseWord = item.caseWord;
        updateClearFavHistButton();
        updatePathMenuButton();
        updateFavoriteButton();
        updateSpeechButton();
        updateFullScreenButton();
        updatePathVisibility();
        updateCloseButton();
        // The path line shows the item's caseWord on a single line.
        pathTextView.setText(caseWord);
        pathTextView.setSingleLine(true);
    }

    public void applyTheme() {
        // The theme styles the header first, then the favorite icon is chosen again, because its
        // white or black variant depends on theme.lightIcons.
        activity.theme.applyToHeader(activity, this);
        updateFavoriteButton();
    }
}
