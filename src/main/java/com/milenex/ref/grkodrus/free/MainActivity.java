/*
 * Hosts the paged reader screen. onCreate builds the drawers, theme, speech and toolbar handlers,
 * while the ArticleStack behind the ViewPager is built in setupPager, which onResume calls after a
 * pause longer than resumeTimeoutSeconds. Toolbar buttons, the back key and the floating search
 * button all navigate through the pager adapter's openItem, openSearch, goBack and goForward.
 * onPause records the time, the current page and the first reader's search text. onResume compares
 * theme, custom font and text size with the snapshot from onCreate and rebuilds the pages when any
 * of them differs.
 */
package com.milenex.ref.grkodrus.free;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

public class MainActivity extends FragmentActivity {

	public ViewPager pager;
	public ArticleStack pagerAdapter;
	public ThemeManager theme;
	public ThemeSettings settings;
	public NavigationDrawer leftDrawerController;
	public PathMenuController rightDrawerController;
	TextToSpeaker speaker;

	DrawerLayout leftSlideHolder;
	DrawerLayout rightSlideHolder;
	ListView sideMenuList;
	ListView pathMenuList;

	LinearLayout motherLayout;
	LinearLayout topLayout;
	LinearLayout pagerContainer;
	RelativeLayout adsLayout;

	ImageButton favButton;
	ImageButton histButton;
	ImageButton backButton;
	ImageButton forwardButton;
	ImageButton homeButton;
	ImageButton menuButton;

	private Integer savedThemeId;
	private Boolean savedCustomFont;
	private Float savedTextSize;

	public Typeface typeface;

	MyApplication app;
	NetworkUtils networkUtils;
	RatePrompt ratePrompt;
	LicenseManager licenseManager;
	FloatingActionButton floatingButton;

	String publicKey = "YOUR_LICENSE_PUBLIC_KEY";
	/** In milliseconds; a page slides in or out in half of it. */
	public long animationDuration = 300;
	/**
	 * 3600 / 4 = 900 seconds, which onResume compares in milliseconds as 900000.
	 */
	int resumeTimeoutSeconds = 3600 / 4;
	/**
	 * Starts at 0, so on the first onResume the elapsed time is far above the timeout and
	 * setupPager builds the pager.
	 */
	Long pausedAt = 0L;
	/**
	 * Time of the last back press that closed a page; onBackPressed leaves the activity only when
	 * a later press comes more than 1200 ms after it.
	 */
	long backPressedAt = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application object holds the shared database, the free and reference flags, and the
		// banner manager used throughout this activity.
		app = (MyApplication) getApplicationContext();
		// remove title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// set layout
		setContentView(R.layout.activity_main);
		// Published on the application object so other objects can reach this activity.
		app.mainActivity = this;
		settings = new ThemeSettings(this.app);
		theme = new ThemeManager(settings);
		// get controls
		leftSlideHolder = (DrawerLayout) findViewById(R.id.main_slideHolderLeft);
		rightSlideHolder = (DrawerLayout) findViewById(R.id.main_slideHolderRight);
		sideMenuList = (ListView) findViewById(R.id.main_SideMenuLeftListView);
		pathMenuList = (ListView) findViewById(R.id.main_PathMenuRightListView);
		motherLayout = (LinearLayout) findViewById(R.id.main_motherLayout);
		topLayout = (LinearLayout) findViewById(R.id.main_topLayout);
		pagerContainer = (LinearLayout) findViewById(R.id.main_pager_container);
		adsLayout = (RelativeLayout) findViewById(R.id.main_adsLinearLayout);
		favButton = (ImageButton) findViewById(R.id.main_FavButton);
		histButton = (ImageButton) findViewById(R.id.main_HistButton);
		backButton = (ImageButton) findViewById(R.id.main_backButton);
		backButton.setEnabled(false);
		forwardButton = (ImageButton) findViewById(R.id.main_forwardButton);
		forwardButton.setEnabled(false);
		homeButton = (ImageButton) findViewById(R.id.main_homeButton);
		homeButton.setEnabled(false);
		menuButton = (ImageButton) findViewById(R.id.main_menuButton);

		leftDrawerController = new NavigationDrawer(this, app, leftSlideHolder, sideMenuList);
		rightDrawerController = new PathMenuController(this, app, rightSlideHolder, pathMenuList);
		// Loaded straight from assets, separately from the copy that MyApplication writes to
		// private files.
		typeface = Typeface.createFromAsset(getAssets(), "fonts/code2000.ttf");
		// Snapshot of theme index, text size and custom font that onResume compares against.
		savedThemeId = settings.themeIndex;
		savedTextSize = settings.textSize;
		savedCustomFont = settings.customFont;
		// Runs after theme is created, because the button reads theme.floatButtonColor.
		setupFloatingButton();
		networkUtils = new NetworkUtils();
		speaker = new TextToSpeaker(this.app, this, networkUtils);
		ratePrompt = new RatePrompt();
		// Licensing is set up only for paid builds; onDestroy checks licenseManager for null for
		// the same reason.
		if (!app.isFree) {
			licenseManager = new LicenseManager(this.app, this);
		}
		theme.applyToMain(this);

		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideKeyboards();
				leftSlideHolder.openDrawer(Gravity.START);
			}
		});

		favButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggleFavorites();
			}
		});

		histButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggleHistory();
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				pagerAdapter.goBack();

			}
		});

		forwardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				pagerAdapter.goForward();

			}
		});

		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// if path menu open close
				if (rightSlideHolder.isDrawerOpen(Gravity.END)) {
					rightSlideHolder.closeDrawer(Gravity.END);
				}
				// if sidemenulist open close
				if (leftSlideHolder.isDrawerOpen(Gravity.START)) {
					leftSlideHolder.closeDrawer(Gravity.START);
				}

				hideKeyboards();

				// Home returns to the search page with an empty query and closes any article open
				// in the first reader.
				pagerAdapter.openSearch("");
				pagerAdapter.readers.get(0).closeArticle();

			}
		});

	}

	/**
	 * Hides the keyboard of every reader's list header, skipping readers that have no list layout.
	 */
	public void hideKeyboards() {
		for (int i = 0; i < pagerAdapter.readers.size(); i++) {
			if (pagerAdapter.readers.get(i).listLayout != null) {
				pagerAdapter.readers.get(i).listLayout.header.hideKeyboard();
			}
		}
	}

	/**
	 * Each press does exactly one thing, in this order: close the left drawer, close the right
	 * drawer, or go back a page. When nothing is left to close, a press 800 ms after goBack closed
	 * a page is ignored, while one 1500 ms after it passes to the default handling, which finishes
	 * the activity.
	 */
	@Override
	public void onBackPressed() {

		hideKeyboards();
		// if sidemenulist open close
		if (leftSlideHolder.isDrawerVisible(Gravity.START)) {
			leftSlideHolder.closeDrawer(Gravity.START);
			return;
		}
		// if path menu open close
		if (rightSlideHolder.isDrawerVisible(Gravity.END)) {
			rightSlideHolder.closeDrawer(Gravity.END);
			return;
		}
		// if can go back - go back
		if (pagerAdapter.goBack()) {
			backPressedAt = System.currentTimeMillis();
			return;
		}
		// exit unless back just closed a page
		if (backPressedAt + 1200 < System.currentTimeMillis()) {
			super.onBackPressed();
		}
	}

	/**
	 * The menu key closes the right drawer if it is open and toggles the left one. Returning true
	 * consumes the key; all other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_MENU) {
			hideKeyboards();
			if (rightSlideHolder.isDrawerOpen(Gravity.END)) {
				rightSlideHolder.closeDrawer(Gravity.END);
			}
			if (leftSlideHolder.isDrawerOpen(Gravity.START)) {
				leftSlideHolder.closeDrawer(Gravity.START);
			} else {
				leftSlideHolder.openDrawer(Gravity.START);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Passes the new configuration on to the pages and to the banner manager.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		pagerAdapter.handleConfigChange();

		app.bannerManager.onConfigurationChanged(newConfig);
	}

	/**
	 * Releases the banner, the speech engine, the database and, in paid builds, the license
	 * manager.
	 */
	@Override
	protected void onDestroy() {
		app.bannerManager.destroy();
		speaker.shutdown();
		super.onDestroy();
		app.database.close();
		if (licenseManager != null) {
			licenseManager.destroy();
		}
	}

	/**
	 * Stores the current page index and the first reader's search text; the pause time lets
	 * onResume decide whether to rebuild the pager.
	 */
	@Override
	public void onPause() {
		super.onPause();
		pausedAt = System.currentTimeMillis();

		// save current page and search text
		app.bannerManager.pause();
		settings.saveState(pagerAdapter.currentIndex, pagerAdapter.readers.get(0).listLayout.header.searchEdit.getText().toString());
	}

	/**
	 * Builds a fresh ArticleStack and ViewPager, replacing any pager already in the container.
	 * When the launching intent has camefromwidget set, it opens the widget's item as type 3 at
	 * the current index; otherwise it opens a search for settings.lastWord. sync runs after the
	 * first page is opened.
	 */
	public void setupPager() {

		pagerAdapter = new ArticleStack(getSupportFragmentManager());
		pager = (ViewPager) LayoutInflater.from(this).inflate(R.layout.layout_pager, null, false);
		pager.setAdapter(pagerAdapter);

		pagerContainer.removeAllViews();
		pagerContainer.addView(pager);
		pager.addOnPageChangeListener(new PageChangeListener());

		pagerAdapter.setup(app, this);

		// open the widget's item or the last search
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.getBoolean("camefromwidget")) {
			Integer itemid = extras.getInt("itemid");
			String itemname = extras.getString("itemname");
			pagerAdapter.openItem(3, itemid, itemname, "", pagerAdapter.currentIndex, 0);
		} else {
			pagerAdapter.openSearch(settings.lastWord);
		}
		pagerAdapter.sync();
	}

	/**
	 * Keeps pagerAdapter.currentIndex equal to the visible page, which toggleFavorites,
	 * toggleHistory and refreshHome read, and refreshes the pages after each change.
	 */
	public class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
		@Override
		public void onPageSelected(int i) {
			pagerAdapter.currentIndex = i;

			pagerAdapter.updateCurrent();
			pagerAdapter.refreshPages();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Saves each reader's article scroll offset under its page index; readers without an
		// article keep -1 and are skipped.
		for (int i = 0; i < pagerAdapter.readers.size(); i++) {

			Integer scrollPosition = -1;
			if (pagerAdapter.readers.get(i).articleLayout != null) {
				scrollPosition = pagerAdapter.readers.get(i).articleLayout.webView.getScrollY();
			}

			if (scrollPosition >= 0) {
				app.database.saveScrollPosition(i, scrollPosition);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}


	@Override
	public void onResume() {
		super.onResume();

		// re-create the pager after a long pause
		Long rightNow = System.currentTimeMillis();
		// Example: after a 20 minute pause the elapsed 1200000 ms exceeds 900 * 1000, so the pager
		// is rebuilt and pausedAt is reset to the current time.
		if (rightNow - pausedAt > resumeTimeoutSeconds * 1000) {
			setupPager();
			pausedAt = System.currentTimeMillis();
		}
		app.bannerManager.start(this, adsLayout, theme);
		app.dictionaryUpdater.startUpdate(this);

		settings.reload();
		theme.applyToMain(this);
		// A change to any of the three settings rebuilds the pages and redraws both drawers, then
		// takes a new snapshot so the next resume compares against the new values.
		if (!settings.themeIndex.equals(savedThemeId) || !settings.customFont.equals(savedCustomFont) || !settings.textSize.equals(savedTextSize)) {
			pagerAdapter.resetPages();

			if (app.bannerManager != null) {
				app.bannerManager.themeZeroBanner(theme);
			}
			leftDrawerController.adapter.notifyDataSetChanged();
			rightDrawerController.adapter.notifyDataSetChanged();

			pagerAdapter.refreshPages();

			savedThemeId = settings.themeIndex;
			savedTextSize = settings.textSize;
			savedCustomFont = settings.customFont;

			pagerAdapter.sync();
		}

		// Reopens the database if it was closed, for example by MyApplication.onLowMemory.
		if (!app.database.refreshOpenState()) {
			app.database.open();
		}

		if (app.isFree) {
			ratePrompt.checkRatePrompt(this, app);
		}

		updateAdsVisibility();

		Log.i("EVOFIX", "Resetting adapter");
		// Runs on every resume, whether or not the theme changed.
		pagerAdapter.resetAdapter();
		pagerAdapter.refreshPages();

	}

	/**
	 * The banner area is shown only in free builds.
	 */
	public void updateAdsVisibility() {
		app.bannerManager.onVisibilityChanged(app.isFree);
		if (app.isFree) {
			adsLayout.setVisibility(View.VISIBLE);
		} else {
			adsLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * When the current page is in mode 3, the page before it decides. A mode 3 page opened on top
	 * of a favorites page therefore counts as favorites, and the press goes back. Otherwise a
	 * favorites page (mode 1) opens from the current index.
	 */
	public void toggleFavorites() {
		hideKeyboards();
		Integer layoutMode = pagerAdapter.readers.get(pagerAdapter.currentIndex).layoutMode;
		if (layoutMode.equals(3)) {
			layoutMode = pagerAdapter.readers.get(pagerAdapter.currentIndex - 1).layoutMode;
		}
		if (layoutMode.equals(1)) {
			// is already on favorites level - close
			pagerAdapter.goBack();
		} else {
			// open list
			pagerAdapter.openItem(1, 0, getString(R.string.favorites), "", pagerAdapter.currentIndex, 0);
		}
	}

	/**
	 * Same rule as toggleFavorites, using mode 2 and the history title.
	 */
	public void toggleHistory() {
		hideKeyboards();
		Integer layoutMode = pagerAdapter.readers.get(pagerAdapter.currentIndex).layoutMode;
		if (layoutMode.equals(3)) {
			layoutMode = pagerAdapter.readers.get(pagerAdapter.currentIndex - 1).layoutMode;
		}
		if (layoutMode.equals(2)) {
			// is already on history level - close
			pagerAdapter.goBack();
		} else {
			// open list
			pagerAdapter.openItem(2, 0, getString(R.string.history), "", pagerAdapter.currentIndex, 0);
		}
	}

	/**
	 * Shows the first reader's keyboard only while page 0 is the page in view.
	 */
	public void refreshHome() {
		if (!pagerAdapter.currentIndex.equals(0)) {
			return;
		}
		pagerAdapter.readers.get(0).listLayout.header.showKeyboard();
	}

	/**
	 * Only dictionary apps get the floating search button. A tap closes any open drawer, opens an
	 * empty search, closes the first reader's article and then shows its keyboard through
	 * refreshHome.
	 */
	public void setupFloatingButton() {
		if (!app.isReference) {
			FloatingActionButton.Builder builder = new FloatingActionButton.Builder(this);
			builder.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_search_white_36dp));
			builder.setColor(getResources().getColor(theme.floatButtonColor));
			builder.setGravity(Gravity.END | Gravity.BOTTOM);
			builder.setMargins(16, 16, 16, 16);
			floatingButton = builder.build();
			floatingButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// if path menu open close
					if (rightSlideHolder.isDrawerOpen(Gravity.END)) {
						rightSlideHolder.closeDrawer(Gravity.END);
					}
					// if sidemenulist open close
					if (leftSlideHolder.isDrawerOpen(Gravity.START)) {
						leftSlideHolder.closeDrawer(Gravity.START);
					}
					pagerAdapter.openSearch("");
					pagerAdapter.readers.get(0).closeArticle();
					refreshHome();
				}
			});
		}
	}

}
