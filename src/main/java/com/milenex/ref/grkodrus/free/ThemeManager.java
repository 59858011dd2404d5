/*
 * Turns the theme chosen in ThemeSettings into a set of Android color and drawable resource IDs,
 * then applies them to the views of the main screen, its header, list and article layouts, the
 * settings screen and an offer banner. loadColors fills the fields. It reloads the settings,
 * writes the dark blue defaults, and then overwrites them with the block that matches themeIndex.
 * Each apply method calls it first, so views are always painted with the preference as it stands
 * at call time. The four MainActivity apply methods store the activity they receive in a shared
 * field, applyToSettings does not, and randomizePreview reads that field to resolve its text
 * color. Icon sets follow the lightIcons and lightSearchIcons flags that the same load sets.
 */
package com.milenex.ref.grkodrus.free;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.util.Random;

/**
 * Holds the active theme as resource IDs rather than resolved colors. Callers turn color IDs into
 * ARGB values with getResources().getColor and pass color or drawable IDs straight to
 * setBackgroundResource.
 */
public class ThemeManager {

    /**
     * The MainActivity last passed to applyToMain, applyToHeader, applyToList or applyToArticle.
     * It stays null until one of those runs, and randomizePreview dereferences it, so one of them
     * must have been called before a preview is randomized.
     */
    private MainActivity activity;
    /**
     * Supplies themeIndex, textSize and customFont. loadColors calls reload on it every time, so
     * it must be non-null when the constructor runs, since the constructor calls loadColors.
     */
    ThemeSettings settings;
    /**
     * When true, the white icon set goes on the navigation and header buttons; when false, the
     * black set does. loadColors clears it only for theme 8. It is a boxed Boolean that is unboxed
     * in each if test, so it relies on the constructor and loadColors always assigning it before
     * any apply call.
     */
    Boolean lightIcons;
    /**
     * Chooses white or black icons only for the two locate buttons in the article layout.
     * loadColors sets it false for themes 3, 5, 6, 8, 20 and 25, so those themes, except 8, pair
     * white navigation icons with black locate icons.
     */
    Boolean lightSearchIcons;
    /**
     * False only for theme 8, the same theme that clears lightIcons, and true for every other
     * index after a load.
     */
    Boolean lightThemeFlag;
    /**
     * Each color field from here down holds an R.color or R.drawable ID for the active theme, not
     * a packed color value. loadColors rewrites every one of them on each call.
     */
    int primaryColor;
    int primaryDarkColor;
    /**
     * Used only on Lollipop and later. It is resolved with getColor and then handed to the
     * window's setStatusBarColor through reflection.
     */
    int statusBarColor;
    int accentColor;
    int accentColor2;
    /**
     * Text color for the header direction labels and the settings header text, resolved through
     * getColor wherever it is used.
     */
    int topTextColor;
    int primaryTextColor;
    int secondaryTextColor;
    /**
     * Wrapped in a ColorDrawable to serve as the list divider, drawn one pixel high.
     */
    int dividerColor;
    /**
     * Drawable IDs (R.drawable), unlike the color IDs above. loadColors always sets the three list
     * background variants together from the same theme.
     */
    int listBackground;
    int listBackgroundSelected;
    int listBackgroundAlt;
    /**
     * Drawable ID used as the background of the header shadow view and the settings footer.
     */
    int dropShadow;
    /**
     * Resolved to a color only when app.isReference is false, because applyToMain skips the
     * floating button otherwise.
     */
    int floatButtonColor;

    /*$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$
        THEME MANAGER CONSTRUCTOR
     $$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$
    */
    public ThemeManager (ThemeSettings settings) {
        // These three values are overwritten by loadColors at the end of the constructor, which
        // sets all the flags again before applying any theme override.
        lightIcons = true;
        lightSearchIcons = true;
        lightThemeFlag = true;
        this.settings = settings;
        // Loading here means the fields hold valid resource IDs right after construction, before
        // any apply method runs. It also triggers one settings reload.
        loadColors();
    }

    /*$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$
        APPLY THEMES
     $$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$
    */
    public void applyToMain(MainActivity activity) {
        // Stored before anything else so that the resource lookups below, and a later
        // randomizePreview call, go through this activity.
        this.activity = activity;
        // Reloads the settings and colors first, so a theme picked since the last call takes
        // effect on this pass.
        loadColors();

// set status bar color (if android lollipop or higher)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.activity.getWindow();
            // The window must draw system bar backgrounds and must not have translucent status
            // set, or the window does not honor a status bar color.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            Method method = null;
            try {
                // The method is called through reflection rather than directly. If the lookup or
                // the call throws, the empty catch drops the exception and the status bar keeps
                // its current color.
                method = window.getClass().getMethod("setStatusBarColor", int.class);
                // statusBarColor is a resource ID, so it is resolved to an ARGB int before being
                // passed as the single int argument.
                method.invoke(window, this.activity.getResources().getColor(statusBarColor));
            } catch (Exception ignored) {
            }
        }

// create color divider
        ColorDrawable dividerColorDrawable = new ColorDrawable(this.activity.getResources().getColor(dividerColor));
// apply colors to articles container
        activity.pagerContainer.setBackgroundResource(primaryColor);
// apply colors to main layout
        activity.motherLayout.setBackgroundResource(primaryColor);
// apply colors to top layout
        activity.topLayout.setBackgroundResource(primaryDarkColor);
// apply colors to ads layout
        activity.adsLayout.setBackgroundResource(primaryDarkColor);
// apply colors to list layout
        activity.pathMenuList.setBackgroundResource(primaryDarkColor);
        // Both side lists receive this same ColorDrawable instance, so one color object backs two
        // dividers.
        activity.pathMenuList.setDivider(dividerColorDrawable);
        // Must come after setDivider, which resets the height from the drawable's intrinsic
        // height, and a ColorDrawable has none. The divider ends up one pixel tall.
        activity.pathMenuList.setDividerHeight(1);
// apply colors to side menu
        activity.sideMenuList.setBackgroundResource(primaryDarkColor);
        // Same drawable instance as the path menu list above.
        activity.sideMenuList.setDivider(dividerColorDrawable);
        // Again set after setDivider so the one-pixel height is not reset by the divider call.
        activity.sideMenuList.setDividerHeight(1);
// apply color to floating button
        if (!activity.app.isReference)
            activity.floatingButton.setFloatingActionButtonColor(this.activity.getResources().getColor(floatButtonColor));
// apply icon colors
        if (lightIcons) {
// apply light icons
            activity.homeButton.setImageResource(R.drawable.ic_home_white_36dp);
            // The white branch and the black branch below both set the same four buttons: home,
            // back, forward and menu. That way a theme switch replaces every navigation icon and
            // none keeps the previous color.
            activity.backButton.setImageResource(R.drawable.ic_arrow_back_white_36dp);
            activity.forwardButton.setImageResource(R.drawable.ic_arrow_forward_white_36dp);
            activity.menuButton.setImageResource(R.drawable.ic_menu_white_36dp);
        }
        else {
// apply dark icons
            activity.homeButton.setImageResource(R.drawable.ic_home_black_36dp);
            // The black set is used only when loadColors cleared lightIcons, which happens for
            // theme 8.
            activity.backButton.setImageResource(R.drawable.ic_arrow_back_black_36dp);
            activity.forwardButton.setImageResource(R.drawable.ic_arrow_forward_black_36dp);
            activity.menuButton.setImageResource(R.drawable.ic_menu_black_36dp);
        }
    } // end method

    /**
     * Styles the search and path header: text sizes from settings, colors from the loaded theme, a
     * custom or default typeface, and white or black icons, including a full screen icon that
     * depends on the reader's current state.
     */
    public void applyToHeader(MainActivity activity, HeaderLayout header) {
        // Stored before loadColors so that every getResources call below uses this activity.
        this.activity = activity;
        loadColors();
// set path text view font style and color
        header.pathTextView.setTextSize(settings.textSize-2);
        // This color comes from this.activity.theme, not from this object's own field, and is
        // resolved through the app's resources. It equals the topTextColor used on the next lines
        // only when the activity's theme is this same instance.
        header.pathTextView.setTextColor(this.activity.app.getResources().getColor(this.activity.theme.topTextColor));
// set dir text views color
        header.dir1Text.setTextColor(this.activity.getResources().getColor(topTextColor));
        header.dir2Text.setTextColor(this.activity.getResources().getColor(topTextColor));
        // Runs after the two direction labels have their color, so whatever it updates sees the
        // themed labels.
        header.updateDirectionHint();
// set edit text font size
        header.searchEdit.setTextSize(settings.textSize);
// apply colors to top tranparant (search & path) layout
        header.searchAndPathLayout.setBackgroundResource(primaryDarkColor);
// apply colors to top transparant shadow
        header.shadowView.setBackgroundResource(dropShadow);
// set font style (if pref)
        if (settings.customFont) {
            // Both the search field and the path text take the typeface held by the activity.
            header.searchEdit.setTypeface(this.activity.typeface);
            header.pathTextView.setTypeface(this.activity.typeface);
        } // end if
        else {
// reset search font style
            header.searchEdit.setTypeface(Typeface.DEFAULT);
            // Resetting to Typeface.DEFAULT here means that turning the custom font preference off
            // undoes a font applied on an earlier pass.
            header.pathTextView.setTypeface(Typeface.DEFAULT);
        } // end else
// apply icon colors
        if (lightIcons) { // set light icons
            // Five icons are fixed by lightIcons alone. The full screen icon below also depends on
            // the reader state, so it is chosen separately in each branch.
            header.clearButton.setImageResource(R.drawable.ic_backspace_white_36dp);
            header.pathMenuButton.setImageResource(R.drawable.ic_folder_tree_white_36dp);
            header.clearFavHistButton.setImageResource(R.drawable.ic_highlight_remove_white_36dp);
            header.speechButton.setImageResource(R.drawable.ic_volume_up_white_36dp);
            header.closeArticleButton.setImageResource(R.drawable.ic_clear_white_24dp);
            // The icon mirrors header.reader.listSlidOut at the time of theming. The exit icon
            // shows while in full screen, so the icon has to be reapplied when that state changes.
            if (header.reader.listSlidOut)
                header.fullScreenButton.setImageResource(R.drawable.ic_fullscreen_exit_white_36dp);
            else // not in full screen
                header.fullScreenButton.setImageResource(R.drawable.ic_fullscreen_white_36dp);
        } // end if
        else {
// set dark icons
            header.clearButton.setImageResource(R.drawable.ic_backspace_black_36dp);
            // The black branch covers the same five buttons as the white one, so a theme change
            // leaves no stale icon.
            header.pathMenuButton.setImageResource(R.drawable.ic_folder_tree_black_36dp);
            header.clearFavHistButton.setImageResource(R.drawable.ic_highlight_remove_black_36dp);
            header.speechButton.setImageResource(R.drawable.ic_volume_up_black_36dp);
            header.closeArticleButton.setImageResource(R.drawable.ic_clear_black_24dp);
            // Same full-screen check as the white branch, choosing between the black exit and
            // enter icons.
            if (header.reader.listSlidOut)
                header.fullScreenButton.setImageResource(R.drawable.ic_fullscreen_exit_black_36dp);
            else
                header.fullScreenButton.setImageResource(R.drawable.ic_fullscreen_black_36dp);
        } // end else
    } // end method

    /**
     * Applies the theme to a list layout: a one-pixel divider in the theme's divider color and
     * secondary text color for the empty-state and app name labels.
     */
    public void applyToList(MainActivity activity, ListLayout list) {
        this.activity = activity;
        // A fresh load on every call, so each list styled after a theme change gets the new
        // colors.
        loadColors();
// create divider of color
        ColorDrawable dividerColorDrawable = new ColorDrawable(this.activity.getResources().getColor(dividerColor));
        // A new ColorDrawable is built for this list rather than reused from applyToMain.
        list.listView.setDivider(dividerColorDrawable);
        // Set after setDivider, which resets the height from the drawable's intrinsic height; the
        // divider ends up one pixel tall.
        list.listView.setDividerHeight(1);
// set empty text font style
        list.emptyText.setTextColor(this.activity.getResources().getColor(secondaryTextColor));
        // The empty text uses the plain settings.textSize, in scaled pixels.
        list.emptyText.setTextSize(settings.textSize);
// set app name text
        list.appNameText.setTextColor(this.activity.getResources().getColor(secondaryTextColor));
        // The app name is 2 units larger than settings.textSize; a setting of 16 gives 18sp.
        list.appNameText.setTextSize(settings.textSize + 2);
    } // end method

    /**
     * Applies the theme to an article layout's locate bar: primary text color and size for the
     * text, the activity's custom font or the default, and white or black locate icons.
     */
    public void applyToArticle(MainActivity activity, ArticleLayout articleLayout) {
        this.activity = activity;
        loadColors();
        // set locate text
        articleLayout.locateText.setTextColor(this.activity.getResources().getColor(primaryTextColor));
        // Text size comes from this manager's settings, which loadColors just reloaded.
        articleLayout.locateText.setTextSize(settings.textSize);
        // The font preference is read from the activity's settings object, not from this manager's
        // settings field.
        if (this.activity.settings.customFont)
            articleLayout.locateText.setTypeface(this.activity.typeface);
        else
            articleLayout.locateText.setTypeface(Typeface.DEFAULT);
        // apply icon style
        if (lightSearchIcons) { // set light icons
            // Uses lightSearchIcons instead of lightIcons, so themes 3, 5, 6, 20 and 25 show black
            // locate icons here while the navigation keeps white ones.
            articleLayout.cancelLocateButton.setImageResource(R.drawable.ic_cancel_white_36dp);
            articleLayout.locateButton.setImageResource(R.drawable.ic_search_white_36dp);
        } // end if
        else { // set dark icons
            // Both locate buttons switch together, so the cancel and search icons always share one
            // color.
            articleLayout.cancelLocateButton.setImageResource(R.drawable.ic_cancel_black_36dp);
            articleLayout.locateButton.setImageResource(R.drawable.ic_search_black_36dp);
        } // end else
    } // end method

    /**
     * Unlike the other apply methods, this one does not store its activity, so the activity field
     * keeps pointing at whatever MainActivity was set last.
     */
    public void applyToSettings(SettingsActivity activity) {
        // Reloads the settings so the settings screen shows the theme as currently saved.
        loadColors();

        // set status bar color (if android lollipop or higher)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // Same window flag pair as in applyToMain, needed before a status bar color is
            // honored.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            Method method = null;
            try {
                // As in applyToMain, a failed reflective lookup or call is swallowed, and the rest
                // of the screen is still themed.
                method = window.getClass().getMethod("setStatusBarColor", int.class);
                method.invoke(window, activity.getResources().getColor(statusBarColor));
            } catch (Exception ignored) {
            }
        }

        // apply font colors
        activity.titleText.setTextColor(activity.getResources().getColor(primaryTextColor));
        // Only the header text uses topTextColor; every other label on this screen uses
        // primaryTextColor.
        activity.headerText.setTextColor(activity.getResources().getColor(topTextColor));
        activity.summaryText.setTextColor(activity.getResources().getColor(primaryTextColor));
        activity.themeText.setTextColor(activity.getResources().getColor(primaryTextColor));
        activity.fontText.setTextColor(activity.getResources().getColor(primaryTextColor));
        activity.sizeText.setTextColor(activity.getResources().getColor(primaryTextColor));
        activity.aboutText.setTextColor(activity.getResources().getColor(primaryTextColor));
        activity.helpText.setTextColor(activity.getResources().getColor(primaryTextColor));
        activity.feedbackText.setTextColor(activity.getResources().getColor(primaryTextColor));
        activity.versionText.setTextColor(activity.getResources().getColor(primaryTextColor));
        // apply background colors
        activity.rootLayout.setBackgroundResource(primaryDarkColor);
        activity.toolbar.setBackgroundResource(primaryColor);
        // dropShadow is a drawable ID, so the footer gets the theme's shadow drawable rather than
        // a flat color.
        activity.footer.setBackgroundResource(dropShadow);
        // apply icon colors
        if (lightIcons) { // set light icons
            // Three buttons, not four: menuButton is not touched on the settings screen.
            activity.homeButton.setImageResource(R.drawable.ic_home_white_36dp);
            activity.backButton.setImageResource(R.drawable.ic_arrow_back_white_36dp);
            activity.forwardButton.setImageResource(R.drawable.ic_arrow_forward_white_36dp);
        } // end if
        else { // set dark icons
            // The black set is chosen by the same lightIcons flag as on the main screen, so both
            // screens always agree.
            activity.homeButton.setImageResource(R.drawable.ic_home_black_36dp);
            activity.backButton.setImageResource(R.drawable.ic_arrow_back_black_36dp);
            activity.forwardButton.setImageResource(R.drawable.ic_arrow_forward_black_36dp);
        } // end else
    } // end method


    /**
     * Picks one of the 25 themes at random for an offer banner preview, independent of the saved
     * theme. nextInt(25) returns 0 to 24, so ran is 1 to 25 and exactly one branch below always
     * matches. The initial values equal the ran == 2 branch. Only the offer button's background
     * and offer text follow the random theme. This method does not call loadColors, so it uses
     * whatever fields the last load left.
     */
    public void randomizePreview(OfferBanner banner) {
        // A new Random is created on each call, so one preview draw does not depend on the
        // previous one.
        Random rand = new Random();
        int ran = rand.nextInt(25) + 1;
        // This local primaryColor shadows the field of the same name for the rest of the method.
        int primaryColor = R.color.darkblue_primary_dark;
        int textColor = R.color.darkblue_top_text;
        // themes are selected in same order as in theme settings
        if (ran == 1) {
            // Each branch pairs a theme's primary_dark color with its top_text color; for example,
            // ran 9 gives amber_primary_dark and amber_top_text.
            primaryColor = R.color.black_primary_dark;
            textColor = R.color.black_top_text;
        }
        if (ran == 2) {
            primaryColor = R.color.darkblue_primary_dark;
            textColor = R.color.darkblue_top_text;
        }
        if (ran == 3) {
            primaryColor = R.color.oldgreen_primary_dark;
            textColor = R.color.oldgreen_top_text;
        }
        if (ran == 4) {
            primaryColor = R.color.grey_primary_dark;
            textColor = R.color.grey_top_text;
        }
        if (ran == 5) {
            primaryColor = R.color.oldorange_primary_dark;
            textColor = R.color.oldorange_top_text;
        }
        if (ran == 6) {
            primaryColor = R.color.oldpink_primary_dark;
            textColor = R.color.oldpink_top_text;
        }
        if (ran == 7) {
            primaryColor = R.color.darkpurple_primary_dark;
            textColor = R.color.darkpurple_top_text;
        }
        if (ran == 8) {
            // At ran 8 the preview uses the white theme's colors, but the icons stay as they are,
            // because this method changes only colors.
            primaryColor = R.color.white_primary_dark;
            textColor = R.color.white_top_text;
        }
        if (ran == 9) {
            primaryColor = R.color.amber_primary_dark;
            textColor = R.color.amber_top_text;
        }
        if (ran == 10) {
            primaryColor = R.color.blue_primary_dark;
            textColor = R.color.blue_top_text;
        }
        if (ran == 11) {
            primaryColor = R.color.bluegrey_primary_dark;
            textColor = R.color.bluegrey_top_text;
        }
        if (ran == 12) {
            primaryColor = R.color.brown_primary_dark;
            textColor = R.color.brown_top_text;
        }
        if (ran == 13) {
            primaryColor = R.color.cyan_primary_dark;
            textColor = R.color.cyan_top_text;
        }
        if (ran == 14) {
            primaryColor = R.color.deeporange_primary_dark;
            textColor = R.color.deeporange_top_text;
        }
        if (ran == 15) {
            primaryColor = R.color.deeppurple_primary_dark;
            textColor = R.color.deeppurple_top_text;
        }
        if (ran == 16) {
            primaryColor = R.color.green_primary_dark;
            textColor = R.color.green_top_text;
        }
        if (ran == 17) {
            primaryColor = R.color.indigo_primary_dark;
            textColor = R.color.indigo_top_text;
        }
        if (ran == 18) {
            primaryColor = R.color.lightblue_primary_dark;
            textColor = R.color.lightblue_top_text;
        }
        if (ran == 19) {
            primaryColor = R.color.lightgreen_primary_dark;
            textColor = R.color.lightgreen_top_text;
        }
        if (ran == 20) {
            primaryColor = R.color.lime_primary_dark;
            textColor = R.color.lime_top_text;
        }
        if (ran == 21) {
            primaryColor = R.color.pink_primary_dark;
            textColor = R.color.pink_top_text;
        }
        if (ran == 22) {
            primaryColor = R.color.purple_primary_dark;
            textColor = R.color.purple_top_text;
        }
        if (ran == 23) {
            primaryColor = R.color.red_primary_dark;
            textColor = R.color.red_top_text;
        }
        if (ran == 24) {
            primaryColor = R.color.teal_primary_dark;
            textColor = R.color.teal_top_text;
        }
        if (ran == 25) {
            primaryColor = R.color.yellow_primary_dark;
            textColor = R.color.yellow_top_text;
        }
        // apply theme style
        banner.offerButton.setBackgroundResource(primaryColor);
        // The text color is resolved through the activity field, which must already hold a
        // MainActivity from an earlier apply call. applyToSettings does not set it.
        banner.offerText.setTextColor(activity.getResources().getColor(textColor));
        // The banner background reads the field primaryDarkColor. The local primaryColor above is
        // a separate variable, so the banner keeps the loaded theme's dark color.
        banner.bannerView.setBackgroundResource(this.primaryDarkColor);
    }

    /*$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$
        CHECKS FOR ACTIVE THEME
     $$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$
    */

    public void loadColors() {
        // Reloaded first, so themeIndex reflects the latest saved choice before any branch below
        // is tested.
        settings.reload();

        // get default theme colors
        primaryColor = R.color.darkblue_primary;
        // The defaults are the dark blue set, identical to theme 2. Any themeIndex outside 1 to
        // 25, such as 0 or 26, therefore falls back to dark blue.
        primaryDarkColor = R.color.darkblue_primary_dark;
        statusBarColor = R.color.darkblue_primary_dark_status_bar;
        secondaryTextColor = R.color.darkblue_secondary_text;
        dividerColor = R.color.darkblue_divider;
        accentColor = R.color.darkblue_accent;
        accentColor2 = R.color.darkblue_accent_2;
        primaryTextColor = R.color.darkblue_primary_text;
        topTextColor = R.color.darkblue_top_text;
        listBackground = R.drawable.list_bg_darkblue;
        listBackgroundSelected = R.drawable.list_bg_darkblue_sel;
        listBackgroundAlt = R.drawable.list_bg_darkblue_2;
        dropShadow = R.drawable.drop_shadow_darkblue;
        floatButtonColor = R.color.darkblue_float_button;
        // The flags are reset to true on every load, so switching away from theme 8, or from a
        // theme with black locate icons, brings the white icons back. Without this reset, a false
        // value would carry over to the next theme.
        lightIcons = true;
        lightSearchIcons = true;
        lightThemeFlag = true;

// check for active theme in theme settings
        if (settings.themeIndex == 1) {
            // set black theme colors
            primaryColor = R.color.black_primary;
            // Each themeIndex block overwrites all fourteen resource fields together, so no field
            // keeps a default dark blue value. The icon flags keep the reset value unless a block
            // clears them.
            primaryDarkColor = R.color.black_primary_dark;
            statusBarColor = R.color.black_primary_dark_status_bar;
            secondaryTextColor = R.color.black_secondary_text;
            dividerColor = R.color.black_divider;
            accentColor = R.color.black_accent;
            accentColor2 = R.color.black_accent_2;
            primaryTextColor = R.color.black_primary_text;
            topTextColor = R.color.black_top_text;
            listBackground = R.drawable.list_bg_black;
            listBackgroundSelected = R.drawable.list_bg_black_sel;
            listBackgroundAlt = R.drawable.list_bg_black_2;
            dropShadow = R.drawable.drop_shadow_black;
            floatButtonColor = R.color.black_float_button;
        } // end if

        // This block repeats the defaults exactly, so theme 2 gives the same result as an
        // unmatched index.
        if (settings.themeIndex == 2) {
            // set dark blue theme colors
            primaryColor = R.color.darkblue_primary;
            primaryDarkColor = R.color.darkblue_primary_dark;
            statusBarColor = R.color.darkblue_primary_dark_status_bar;
            secondaryTextColor = R.color.darkblue_secondary_text;
            dividerColor = R.color.darkblue_divider;
            accentColor = R.color.darkblue_accent;
            accentColor2 = R.color.darkblue_accent_2;
            primaryTextColor = R.color.darkblue_primary_text;
            topTextColor = R.color.darkblue_top_text;
            listBackground = R.drawable.list_bg_darkblue;
            listBackgroundSelected = R.drawable.list_bg_darkblue_sel;
            listBackgroundAlt = R.drawable.list_bg_darkblue_2;
            dropShadow = R.drawable.drop_shadow_darkblue;
            floatButtonColor = R.color.darkblue_float_button;
        } // end if

        if (settings.themeIndex == 3) {
            // set old green theme colors
            primaryColor = R.color.oldgreen_primary;
            primaryDarkColor = R.color.oldgreen_primary_dark;
            statusBarColor = R.color.oldgreen_primary_dark_status_bar;
            secondaryTextColor = R.color.oldgreen_secondary_text;
            dividerColor = R.color.oldgreen_divider;
            accentColor = R.color.oldgreen_accent;
            accentColor2 = R.color.oldgreen_accent_2;
            primaryTextColor = R.color.oldgreen_primary_text;
            topTextColor = R.color.oldgreen_top_text;
            listBackground = R.drawable.list_bg_oldgreen;
            listBackgroundSelected = R.drawable.list_bg_oldgreen_sel;
            listBackgroundAlt = R.drawable.list_bg_oldgreen_2;
            dropShadow = R.drawable.drop_shadow_oldgreen;
            floatButtonColor = R.color.oldgreen_float_button;
            // Old green keeps white navigation icons but switches the locate icons to black.
            lightSearchIcons = false;
        } // end if

    // The tests are separate ifs rather than else-ifs. Since themeIndex holds one value, at most
    // one block runs, though every comparison is still evaluated.
    if (settings.themeIndex == 4) {
        // set grey theme colors
        primaryColor = R.color.grey_primary;
        primaryDarkColor = R.color.grey_primary_dark;
        statusBarColor = R.color.grey_primary_dark_status_bar;
        secondaryTextColor = R.color.grey_secondary_text;
        dividerColor = R.color.grey_divider;
        accentColor = R.color.grey_accent;
        accentColor2 = R.color.grey_accent_2;
        primaryTextColor = R.color.grey_primary_text;
        topTextColor = R.color.grey_top_text;
        listBackground = R.drawable.list_bg_grey;
        listBackgroundSelected = R.drawable.list_bg_grey_sel;
        listBackgroundAlt = R.drawable.list_bg_grey_2;
        dropShadow = R.drawable.drop_shadow_grey;
        floatButtonColor = R.color.grey_float_button;
    } // end if

    if (settings.themeIndex == 5) {
        // set old orange theme colors
        primaryColor = R.color.oldorange_primary;
        primaryDarkColor = R.color.oldorange_primary_dark;
        statusBarColor = R.color.oldorange_primary_dark_status_bar;
        secondaryTextColor = R.color.oldorange_secondary_text;
        dividerColor = R.color.oldorange_divider;
        accentColor = R.color.oldorange_accent;
        accentColor2 = R.color.oldorange_accent_2;
        primaryTextColor = R.color.oldorange_primary_text;
        topTextColor = R.color.oldorange_top_text;
        listBackground = R.drawable.list_bg_oldorange;
        listBackgroundSelected = R.drawable.list_bg_oldorange_sel;
        listBackgroundAlt = R.drawable.list_bg_oldorange_2;
        dropShadow = R.drawable.drop_shadow_oldorange;
        floatButtonColor = R.color.oldorange_float_button;
        // Old orange clears only the locate-icon flag, like old green above.
        lightSearchIcons = false;
    } // end if

    if (settings.themeIndex == 6) {
        // set old pink theme colors
        primaryColor = R.color.oldpink_primary;
        primaryDarkColor = R.color.oldpink_primary_dark;
        statusBarColor = R.color.oldpink_primary_dark_status_bar;
        secondaryTextColor = R.color.oldpink_secondary_text;
        dividerColor = R.color.oldpink_divider;
        accentColor = R.color.oldpink_accent;
        accentColor2 = R.color.oldpink_accent_2;
        primaryTextColor = R.color.oldpink_primary_text;
        topTextColor = R.color.oldpink_top_text;
        listBackground = R.drawable.list_bg_oldpink;
        listBackgroundSelected = R.drawable.list_bg_oldpink_sel;
        listBackgroundAlt = R.drawable.list_bg_oldpink_2;
        dropShadow = R.drawable.drop_shadow_oldpink;
        floatButtonColor = R.color.oldpink_float_button;
        // Old pink also clears only the locate-icon flag.
        lightSearchIcons = false;
    } // end if

        if (settings.themeIndex == 7) {
            // set dark purple theme colors
            primaryColor = R.color.darkpurple_primary;
            primaryDarkColor = R.color.darkpurple_primary_dark;
            statusBarColor = R.color.darkpurple_primary_dark_status_bar;
            secondaryTextColor = R.color.darkpurple_secondary_text;
            dividerColor = R.color.darkpurple_divider;
            accentColor = R.color.darkpurple_accent;
            accentColor2 = R.color.darkpurple_accent_2;
            primaryTextColor = R.color.darkpurple_primary_text;
            topTextColor = R.color.darkpurple_top_text;
            listBackground = R.drawable.list_bg_darkpurple;
            listBackgroundSelected = R.drawable.list_bg_darkpurple_sel;
            listBackgroundAlt = R.drawable.list_bg_darkpurple_2;
            dropShadow = R.drawable.drop_shadow_darkpurple;
            floatButtonColor = R.color.darkpurple_float_button;
        } // end if

      if (settings.themeIndex == 8) {
          // set white theme colors
          primaryColor = R.color.white_primary;
          primaryDarkColor = R.color.white_primary_dark;
          statusBarColor = R.color.white_primary_dark_status_bar;
          secondaryTextColor = R.color.white_secondary_text;
          dividerColor = R.color.white_divider;
          accentColor = R.color.white_accent;
          accentColor2 = R.color.white_accent_2;
          primaryTextColor = R.color.white_primary_text;
          topTextColor = R.color.white_top_text;
          listBackground = R.drawable.list_bg_white;
          listBackgroundSelected = R.drawable.list_bg_white_sel;
          listBackgroundAlt = R.drawable.list_bg_white_2;
          dropShadow = R.drawable.drop_shadow_white;
          floatButtonColor = R.color.white_float_button;
          // White is the only theme that clears lightIcons and lightThemeFlag. Together with the
          // flag below, it switches every icon set to black.
          lightIcons = false;
          lightSearchIcons = false;
          lightThemeFlag = false;
      } // end if

        if (settings.themeIndex == 9) {
            // set amber theme colors
            primaryColor = R.color.amber_primary;
            primaryDarkColor = R.color.amber_primary_dark;
            statusBarColor = R.color.amber_primary_dark_status_bar;
            secondaryTextColor = R.color.amber_secondary_text;
            dividerColor = R.color.amber_divider;
            accentColor = R.color.amber_accent;
            accentColor2 = R.color.amber_accent_2;
            primaryTextColor = R.color.amber_primary_text;
            topTextColor = R.color.amber_top_text;
            listBackground = R.drawable.list_bg_amber;
            listBackgroundSelected = R.drawable.list_bg_amber_sel;
            listBackgroundAlt = R.drawable.list_bg_amber_2;
            dropShadow = R.drawable.drop_shadow_amber;
            floatButtonColor = R.color.amber_float_button;
        } // end if

        if (settings.themeIndex == 10) {
            // set blue theme colors
            primaryColor = R.color.blue_primary;
            primaryDarkColor = R.color.blue_primary_dark;
            statusBarColor = R.color.blue_primary_dark_status_bar;
            secondaryTextColor = R.color.blue_secondary_text;
            dividerColor = R.color.blue_divider;
            accentColor = R.color.blue_accent;
            accentColor2 = R.color.blue_accent_2;
            primaryTextColor = R.color.blue_primary_text;
            topTextColor = R.color.blue_top_text;
            listBackground = R.drawable.list_bg_blue;
            listBackgroundSelected = R.drawable.list_bg_blue_sel;
            listBackgroundAlt = R.drawable.list_bg_blue_2;
            dropShadow = R.drawable.drop_shadow_blue;
            floatButtonColor = R.color.blue_float_button;
        } // end if

        if (settings.themeIndex == 11) {
            // set blue grey theme colors
            primaryColor = R.color.bluegrey_primary;
            primaryDarkColor = R.color.bluegrey_primary_dark;
            statusBarColor = R.color.bluegrey_primary_dark_status_bar;
            secondaryTextColor = R.color.bluegrey_secondary_text;
            dividerColor = R.color.bluegrey_divider;
            accentColor = R.color.bluegrey_accent;
            accentColor2 = R.color.bluegrey_accent_2;
            primaryTextColor = R.color.bluegrey_primary_text;
            topTextColor = R.color.bluegrey_top_text;
            listBackground = R.drawable.list_bg_bluegrey;
            listBackgroundSelected = R.drawable.list_bg_bluegrey_sel;
            listBackgroundAlt = R.drawable.list_bg_bluegrey_2;
            dropShadow = R.drawable.drop_shadow_bluegrey;
            floatButtonColor = R.color.bluegrey_float_button;
        } // end if

        if (settings.themeIndex == 12) {
            // set brown theme colors
            primaryColor = R.color.brown_primary;
            primaryDarkColor = R.color.brown_primary_dark;
            statusBarColor = R.color.brown_primary_dark_status_bar;
            secondaryTextColor = R.color.brown_secondary_text;
            dividerColor = R.color.brown_divider;
            accentColor = R.color.brown_accent;
            accentColor2 = R.color.brown_accent_2;
            primaryTextColor = R.color.brown_primary_text;
            topTextColor = R.color.brown_top_text;
            listBackground = R.drawable.list_bg_brown;
            listBackgroundSelected = R.drawable.list_bg_brown_sel;
            listBackgroundAlt = R.drawable.list_bg_brown_2;
            dropShadow = R.drawable.drop_shadow_brown;
            floatButtonColor = R.color.brown_float_button;
        } // end if

        if (settings.themeIndex == 13) {
            // set cyan theme colors
            primaryColor = R.color.cyan_primary;
            primaryDarkColor = R.color.cyan_primary_dark;
            statusBarColor = R.color.cyan_primary_dark_status_bar;
            secondaryTextColor = R.color.cyan_secondary_text;
            dividerColor = R.color.cyan_divider;
            accentColor = R.color.cyan_accent;
            accentColor2 = R.color.cyan_accent_2;
            primaryTextColor = R.color.cyan_primary_text;
            topTextColor = R.color.cyan_top_text;
            listBackground = R.drawable.list_bg_cyan;
            listBackgroundSelected = R.drawable.list_bg_cyan_sel;
            listBackgroundAlt = R.drawable.list_bg_cyan_2;
            dropShadow = R.drawable.drop_shadow_cyan;
            floatButtonColor = R.color.cyan_float_button;
        } // end if

        if (settings.themeIndex == 14) {
            // set deep orange theme colors
            primaryColor = R.color.deeporange_primary;
            primaryDarkColor = R.color.deeporange_primary_dark;
            statusBarColor = R.color.deeporange_primary_dark_status_bar;
            secondaryTextColor = R.color.deeporange_secondary_text;
            dividerColor = R.color.deeporange_divider;
            accentColor = R.color.deeporange_accent;
            accentColor2 = R.color.deeporange_accent_2;
            primaryTextColor = R.color.deeporange_primary_text;
            topTextColor = R.color.deeporange_top_text;
            listBackground = R.drawable.list_bg_deeporange;
            listBackgroundSelected = R.drawable.list_bg_deeporange_sel;
            listBackgroundAlt = R.drawable.list_bg_deeporange_2;
            dropShadow = R.drawable.drop_shadow_deeporange;
            floatButtonColor = R.color.deeporange_float_button;
        } // end if

        if (settings.themeIndex == 15) {
            // set deep purple theme colors
            primaryColor = R.color.deeppurple_primary;
            primaryDarkColor = R.color.deeppurple_primary_dark;
            statusBarColor = R.color.deeppurple_primary_dark_status_bar;
            secondaryTextColor = R.color.deeppurple_secondary_text;
            dividerColor = R.color.deeppurple_divider;
            accentColor = R.color.deeppurple_accent;
            accentColor2 = R.color.deeppurple_accent_2;
            primaryTextColor = R.color.deeppurple_primary_text;
            topTextColor = R.color.deeppurple_top_text;
            listBackground = R.drawable.list_bg_deeppurple;
            listBackgroundSelected = R.drawable.list_bg_deeppurple_sel;
            listBackgroundAlt = R.drawable.list_bg_deeppurple_2;
            dropShadow = R.drawable.drop_shadow_deeppurple;
            floatButtonColor = R.color.deeppurple_float_button;
        } // end if

        if (settings.themeIndex == 16) {
            // set green theme colors
            primaryColor = R.color.green_primary;
            primaryDarkColor = R.color.green_primary_dark;
            statusBarColor = R.color.green_primary_dark_status_bar;
            secondaryTextColor = R.color.green_secondary_text;
            dividerColor = R.color.green_divider;
            accentColor = R.color.green_accent;
            accentColor2 = R.color.green_accent_2;
            primaryTextColor = R.color.green_primary_text;
            topTextColor = R.color.green_top_text;
            listBackground = R.drawable.list_bg_green;
            listBackgroundSelected = R.drawable.list_bg_green_sel;
            listBackgroundAlt = R.drawable.list_bg_green_2;
            dropShadow = R.drawable.drop_shadow_green;
            floatButtonColor = R.color.green_float_button;
        } // end if

        if (settings.themeIndex == 17) {
            // set indigo theme colors
            primaryColor = R.color.indigo_primary;
            primaryDarkColor = R.color.indigo_primary_dark;
            statusBarColor = R.color.indigo_primary_dark_status_bar;
            secondaryTextColor = R.color.indigo_secondary_text;
            dividerColor = R.color.indigo_divider;
            accentColor = R.color.indigo_accent;
            accentColor2 = R.color.indigo_accent_2;
            primaryTextColor = R.color.indigo_primary_text;
            topTextColor = R.color.indigo_top_text;
            listBackground = R.drawable.list_bg_indigo;
            listBackgroundSelected = R.drawable.list_bg_indigo_sel;
            listBackgroundAlt = R.drawable.list_bg_indigo_2;
            dropShadow = R.drawable.drop_shadow_indigo;
            floatButtonColor = R.color.indigo_float_button;
        } // end if

        if (settings.themeIndex == 18) {
            // set light blue theme colors
            primaryColor = R.color.lightblue_primary;
            primaryDarkColor = R.color.lightblue_primary_dark;
            statusBarColor = R.color.lightblue_primary_dark_status_bar;
            secondaryTextColor = R.color.lightblue_secondary_text;
            dividerColor = R.color.lightblue_divider;
            accentColor = R.color.lightblue_accent;
            accentColor2 = R.color.lightblue_accent_2;
            primaryTextColor = R.color.lightblue_primary_text;
            topTextColor = R.color.lightblue_top_text;
            listBackground = R.drawable.list_bg_lightblue;
            listBackgroundSelected = R.drawable.list_bg_lightblue_sel;
            listBackgroundAlt = R.drawable.list_bg_lightblue_2;
            dropShadow = R.drawable.drop_shadow_lightblue;
            floatButtonColor = R.color.lightblue_float_button;
        } // end if

        if (settings.themeIndex == 19) {
            // set light green theme colors
            primaryColor = R.color.lightgreen_primary;
            primaryDarkColor = R.color.lightgreen_primary_dark;
            statusBarColor = R.color.lightgreen_primary_dark_status_bar;
            secondaryTextColor = R.color.lightgreen_secondary_text;
            dividerColor = R.color.lightgreen_divider;
            accentColor = R.color.lightgreen_accent;
            accentColor2 = R.color.lightgreen_accent_2;
            primaryTextColor = R.color.lightgreen_primary_text;
            topTextColor = R.color.lightgreen_top_text;
            listBackground = R.drawable.list_bg_lightgreen;
            listBackgroundSelected = R.drawable.list_bg_lightgreen_sel;
            listBackgroundAlt = R.drawable.list_bg_lightgreen_2;
            dropShadow = R.drawable.drop_shadow_lightgreen;
            floatButtonColor = R.color.lightgreen_float_button;
        } // end if

        if (settings.themeIndex == 20) {
            // set lime theme colors
            primaryColor = R.color.lime_primary;
            primaryDarkColor = R.color.lime_primary_dark;
            statusBarColor = R.color.lime_primary_dark_status_bar;
            secondaryTextColor = R.color.lime_secondary_text;
            dividerColor = R.color.lime_divider;
            accentColor = R.color.lime_accent;
            accentColor2 = R.color.lime_accent_2;
            primaryTextColor = R.color.lime_primary_text;
            topTextColor = R.color.lime_top_text;
            listBackground = R.drawable.list_bg_lime;
            listBackgroundSelected = R.drawable.list_bg_lime_sel;
            listBackgroundAlt = R.drawable.list_bg_lime_2;
            dropShadow = R.drawable.drop_shadow_lime;
            floatButtonColor = R.color.lime_float_button;
            // Lime gets black locate icons while keeping white navigation icons.
            lightSearchIcons = false;
        } // end if

        if (settings.themeIndex == 21) {
            // set pink theme colors
            primaryColor = R.color.pink_primary;
            primaryDarkColor = R.color.pink_primary_dark;
            statusBarColor = R.color.pink_primary_dark_status_bar;
            secondaryTextColor = R.color.pink_secondary_text;
            dividerColor = R.color.pink_divider;
            accentColor = R.color.pink_accent;
            accentColor2 = R.color.pink_accent_2;
            primaryTextColor = R.color.pink_primary_text;
            topTextColor = R.color.pink_top_text;
            listBackground = R.drawable.list_bg_pink;
            listBackgroundSelected = R.drawable.list_bg_pink_sel;
            listBackgroundAlt = R.drawable.list_bg_pink_2;
            dropShadow = R.drawable.drop_shadow_pink;
            floatButtonColor = R.color.pink_float_button;
        } // end if

        if (settings.themeIndex == 22) {
            // set purple theme colors
            primaryColor = R.color.purple_primary;
            primaryDarkColor = R.color.purple_primary_dark;
            statusBarColor = R.color.purple_primary_dark_status_bar;
            secondaryTextColor = R.color.purple_secondary_text;
            dividerColor = R.color.purple_divider;
            accentColor = R.color.purple_accent;
            accentColor2 = R.color.purple_accent_2;
            primaryTextColor = R.color.purple_primary_text;
            topTextColor = R.color.purple_top_text;
            listBackground = R.drawable.list_bg_purple;
            listBackgroundSelected = R.drawable.list_bg_purple_sel;
            listBackgroundAlt = R.drawable.list_bg_purple_2;
            dropShadow = R.drawable.drop_shadow_purple;
            floatButtonColor = R.color.purple_float_button;
        } // end if

        if (settings.themeIndex == 23) {
            // set red theme colors
            primaryColor = R.color.red_primary;
            primaryDarkColor = R.color.red_primary_dark;
            statusBarColor = R.color.red_primary_dark_status_bar;
            secondaryTextColor = R.color.red_secondary_text;
            dividerColor = R.color.red_divider;
            accentColor = R.color.red_accent;
            accentColor2 = R.color.red_accent_2;
            primaryTextColor = R.color.red_primary_text;
            topTextColor = R.color.red_top_text;
            listBackground = R.drawable.list_bg_red;
            listBackgroundSelected = R.drawable.list_bg_red_sel;
            listBackgroundAlt = R.drawable.list_bg_red_2;
            dropShadow = R.drawable.drop_shadow_red;
            floatButtonColor = R.color.red_float_button;
        } // end if

        if (settings.themeIndex == 24) {
            // set teal theme colors
            primaryColor = R.color.teal_primary;
            primaryDarkColor = R.color.teal_primary_dark;
            statusBarColor = R.color.teal_primary_dark_status_bar;
            secondaryTextColor = R.color.teal_secondary_text;
            dividerColor = R.color.teal_divider;
            accentColor = R.color.teal_accent;
            accentColor2 = R.color.teal_accent_2;
            primaryTextColor = R.color.teal_primary_text;
            topTextColor = R.color.teal_top_text;
            listBackground = R.drawable.list_bg_teal;
            listBackgroundSelected = R.drawable.list_bg_teal_sel;
            listBackgroundAlt = R.drawable.list_bg_teal_2;
            dropShadow = R.drawable.drop_shadow_teal;
            floatButtonColor = R.color.teal_float_button;
        } // end if

        if (settings.themeIndex == 25) {
            // set yellow theme colors
            primaryColor = R.color.yellow_primary;
            primaryDarkColor = R.color.yellow_primary_dark;
            statusBarColor = R.color.yellow_primary_dark_status_bar;
            secondaryTextColor = R.color.yellow_secondary_text;
            dividerColor = R.color.yellow_divider;
            accentColor = R.color.yellow_accent;
            accentColor2 = R.color.yellow_accent_2;
            primaryTextColor = R.color.yellow_primary_text;
            topTextColor = R.color.yellow_top_text;
            listBackground = R.drawable.list_bg_yellow;
            listBackgroundSelected = R.drawable.list_bg_yellow_sel;
            listBackgroundAlt = R.drawable.list_bg_yellow_2;
            dropShadow = R.drawable.drop_shadow_yellow;
            floatButtonColor = R.color.yellow_float_button;
            // Yellow is the last theme to clear only the locate-icon flag. Its block sets all
            // fourteen resource fields like the others.
            lightSearchIcons = false;
        } // end if
    } // end method

} // end class
