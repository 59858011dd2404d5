/*
 * A fragment holding one page of the reader: a container with a list pane, an article pane, or
 * both side by side. setUp must run before the fragment's view is requested, because it inflates
 * rootLayout and onCreateView only returns it. showArticle adds or reloads the article pane beside
 * the list, toggleLayouts slides the list away or back, and closeArticle slides the article out
 * and restores the list. The listSlidOut flag records whether the list is hidden. The showArticle
 * and closeArticle animations end by resetting translations, closing the right drawer and calling
 * stack.update, while toggleLayouts saves the flag with the article to the database.
 */
package com.milenex.ref.grkodrus.free;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

public class ReaderController extends Fragment
{
    MyApplication app;
    MainActivity activity;
    ArticleStack stack;
    public LinearLayout rootLayout;
    public LinearLayout container;
    public ArticleLayout articleLayout;
    public ListLayout listLayout;
    public Boolean listSlidOut;
    public Integer level=-1;
    public Integer layoutMode=-1;
    public Integer scrollPosition=0;
    /**
     * pendingId carries the requested article across the fade-out in showArticle, so a second call
     * made during the fade decides which article loads.
     */
    public Integer pendingId=-1;

    // Slides the article out to the right and brings the list back.
    public void closeArticle()
    {
        // Both panes must exist; with only one there is nothing to slide between, so the call does
        // nothing.
        if(articleLayout==null || listLayout==null) return;

        ViewPropertyAnimator anim=null;

        AnimatorListenerAdapter al = null;

        if(listSlidOut)
        {
            // Both branches first slide the article right by its own width over half of
            // animationDuration.
            anim=articleLayout.animate().translationX(articleLayout.getWidth()).setDuration(activity.animationDuration/2);

            al=new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    listSlidOut=false;
                    articleLayout.header.updateFullScreenButton();
                    articleLayout.setTranslationX(0);
                    listLayout.setVisibility(View.VISIBLE);
                    // The list starts one article-width to the left and slides to 0. The two
                    // slides together take the full animationDuration.
                    listLayout.setTranslationX(-articleLayout.getWidth());
                    articleLayout.setVisibility(View.GONE);
                    listLayout.animate().translationX(0).setDuration(activity.animationDuration/2).setListener(new AnimatorListenerAdapter()
                    {
                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                            listLayout.setTranslationX(0);
                            // The drawer is closed and the stack updated only after both slides
                            // have finished.
                            activity.rightDrawerController.close();
                            stack.update();
                        }
                    });
                }
            };
        }
        else
        {
            anim=articleLayout.animate().translationX(articleLayout.getWidth()).setDuration(activity.animationDuration/2);

            al=new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    // The list was already visible, so the article is just hidden, with no second
                    // animation.
                    listSlidOut=false;
                    articleLayout.header.updateFullScreenButton();
                    articleLayout.setTranslationX(0);
                    articleLayout.setVisibility(View.GONE);
                    listLayout.setVisibility(View.VISIBLE);
                    listLayout.setTranslationX(0);
                    activity.rightDrawerController.close();
                    stack.update();
                }
            };
        }

        // A ViewPropertyAnimator starts by itself on the next frame, so attaching the listener
        // after building the animation still catches its end.
        anim.setListener(al);
    }

    public void setUp(Integer layoutMode, Integer id, String name, Integer scrollPosition, Integer level,
                      String data, MainActivity activity, MyApplication app, ArticleStack stack)
    {
        this.layoutMode=layoutMode;
        this.activity=activity;
        this.stack=stack;
        this.app=app;
        this.level=level;
        this.scrollPosition = scrollPosition;

        // A new page starts with its list shown.
        listSlidOut=false;

        LayoutInflater inflater = LayoutInflater.from(this.activity);
        rootLayout = (LinearLayout) inflater.inflate(R.layout.layout_father, null, false);
        container = (LinearLayout) rootLayout.findViewById(R.id.father_mainLinearLayout);

        // Modes 0, 1 and 2 build a list pane and mode 3 an article-only pane; any other mode
        // leaves the container empty.
        if(this.layoutMode.equals(0) || this.layoutMode.equals(1) || this.layoutMode.equals(2))
        {
            listLayout = (ListLayout) inflater.inflate(R.layout.layout_list, null, false);
            // Built from the id parameter; the level field holds the page level.
            listLayout.reference = new ArticleLoader(id, layoutMode,app,this.activity);
            listLayout.reference.caseWord=name;
            listLayout.init(this.app,this.stack,this.activity,this);
            container.addView(listLayout,0);
            // Width 0 with a weight makes the pane's size come only from its share of the
            // container's weights.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listLayout.getLayoutParams();
            params.weight=1.0f;
            params.width=0;
            params.height=LinearLayout.LayoutParams.MATCH_PARENT;
            listLayout.setLayoutParams(params);
        }

        if(this.layoutMode.equals(3))
        {
            articleLayout = (ArticleLayout) inflater.inflate(R.layout.layout_article, null, false);
            articleLayout.article=new ArticleLoader(id, layoutMode, app, this.activity);
            articleLayout.init(this.app,this.stack,this.activity,this);
            container.addView(articleLayout,0);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) articleLayout.getLayoutParams();
            params.weight=1.0f;
            params.width=0;
            params.height=LinearLayout.LayoutParams.MATCH_PARENT;
            articleLayout.setLayoutParams(params);
        }
    }

    public void refreshFavorites()
    {
        if(listLayout!=null) listLayout.favoritesRefresh();
        if(articleLayout!=null) articleLayout.refreshFavorites();
    }

    public void refreshHeaders()
    {
        if(listLayout!=null) listLayout.refreshHeader();
        if(articleLayout!=null) articleLayout.refreshHeader();
    }

    public void refreshHistory()
    {
        // Only the list pane has a history refresh; the article pane is left as it is.
        if(listLayout!=null) listLayout.historyRefresh();
    }

    public void toggleLayouts()
    {
        // The list slides by the full screen width, not by its own width.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final Integer deviceWidth = displayMetrics.widthPixels;

        // Without both panes nothing slides and nothing is saved.
        if(articleLayout==null || listLayout==null) return;

        ViewPropertyAnimator anim=null;

        AnimatorListenerAdapter al = null;

        if(listSlidOut)
        {
            // The flag flips before the animation runs, so the value saved at the end of this
            // method is the new state.
            listSlidOut=false;

            articleLayout.header.animateFullScreenButton();

            // The list is made visible one screen width to the left, then slides to 0 over half of
            // animationDuration.
            listLayout.setVisibility(View.VISIBLE);
            listLayout.setTranslationX(-deviceWidth);
            anim=listLayout.animate().translationX(0).setDuration(activity.animationDuration/2);


            al=new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    // onAnimationEnd also runs when an animation is cancelled, so this reset
                    // leaves the list in place even after an interrupted slide.
                    listLayout.setTranslationX(0);
                }
            };
        }
        else
        {
            listSlidOut=true;

            articleLayout.header.animateFullScreenButton();

            anim=listLayout.animate().translationX(-deviceWidth).setDuration(activity.animationDuration/2);


            al=new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    // Once off-screen, the list is set to GONE so it stops taking space, and its
                    // translation returns to 0 for the next slide-in.
                    listLayout.setVisibility(View.GONE);
                    listLayout.setTranslationX(0);
                }
            };
        }

        anim.setListener(al);

        // Each toggle saves the article's level, word id and case word along with the new
        // listSlidOut value.
        app.database.saveArticle(level, articleLayout.article.wordId, articleLayout.article.caseWord, listSlidOut);
    }

    public void selectListPosition(Integer pos)
    {
        // Pages without a list pane ignore the request.
        if(listLayout==null) return;
        listLayout.setSelectedListPosition(pos);
    }

    public void showArticle(Integer articleId, String word)
    {
        AnimatorListenerAdapter al = null;
        ViewPropertyAnimator anim = null;

        // First article for this fragment: the pane is appended after the list. Its weight comes
        // from stack.getWeight(), and it slides in from one screen width to the right.
        if(articleLayout==null)
        {
            LayoutInflater inflater = LayoutInflater.from(this.activity);
            articleLayout = (ArticleLayout) inflater.inflate(R.layout.layout_article, null, false);
            articleLayout.article=new ArticleLoader(articleId, 3, app, this.activity);
            articleLayout.init(this.app,this.stack,this.activity,this);
            // Adding at getChildCount places the article after the list.
            container.addView(articleLayout,container.getChildCount());
            LinearLayout.LayoutParams articleParams = (LinearLayout.LayoutParams) articleLayout.getLayoutParams();
            // With the list at weight 1 and, for example, a stack weight of 2, the article gets
            // two thirds of the space and the list one third.
            articleParams.weight=this.stack.getWeight();
            articleParams.width=0;
            articleParams.height=LinearLayout.LayoutParams.MATCH_PARENT;
            articleLayout.setLayoutParams(articleParams);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            final Integer deviceWidth = displayMetrics.widthPixels;

            // Starting one screen width away keeps the new pane out of view until it slides to 0.
            articleLayout.setTranslationX(deviceWidth);

            anim=articleLayout.animate().translationX(0).setDuration(activity.animationDuration/2);

            al=new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    articleLayout.setTranslationX(0);
                    activity.rightDrawerController.close();
                    stack.update();
                }
            };


        }
        else
        {
            // The id is stored in a field, not captured, so the load at the end of the fade uses
            // the latest id requested.
            this.pendingId=articleId;

            if(articleLayout.getVisibility()==View.VISIBLE)
            {
                // A visible article is swapped in place: the web view moves 50px right while
                // fading out, the new article loads, then it fades back. Each half takes a quarter
                // of animationDuration.
                anim=articleLayout.webView.animate().translationX(50).alpha(0).setDuration(activity.animationDuration/4);
                al= new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {

                        articleLayout.article = new ArticleLoader(pendingId, 3, app, activity);
                        // loadArticle runs while the web view is fully faded out, and the fade
                        // back starts straight after it.
                        articleLayout.loadArticle();
                        articleLayout.webView.animate().translationX(0).alpha(1).setDuration(activity.animationDuration/4).setListener(new AnimatorListenerAdapter()
                        {
                            @Override
                            public void onAnimationEnd(Animator animation)
                            {
                                articleLayout.webView.setTranslationX(0);
                                articleLayout.webView.setAlpha(1);
                                activity.rightDrawerController.close();
                                stack.update();
                            }
                        });
                    }
                };
            }
            else
            {
                // A hidden article pane, as left by closeArticle, loads the new article at once
                // and then slides in from its own width over half of animationDuration.
                articleLayout.article = new ArticleLoader(pendingId, 3, app, activity);
                articleLayout.loadArticle();
                articleLayout.setVisibility(View.VISIBLE);
                articleLayout.setTranslationX(articleLayout.getWidth());
                anim=articleLayout.animate().translationX(0).setDuration(activity.animationDuration/2);

                al=new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        articleLayout.setTranslationX(0);
                        activity.rightDrawerController.close();
                        stack.update();

                    }
                };

            }

        }

        // Each branch sets both anim and al, so this one call attaches whichever end handler was
        // chosen.
        anim.setListener(al);
    }

    public void onThemeChanged()
    {
        Log.i("EVO THEME","Layout: themeChanged");
        // Only the panes that exist receive the theme change.
        if(listLayout!=null) listLayout.themeChanged();
        if(articleLayout!=null) articleLayout.onThemeChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflater and container passed in are not used; the returned view is the one setUp
        // built.
        return rootLayout;
    }
}
