/*
 * Builds the breadcrumb list for the right-hand drawer from the page that is current in the
 * activity's ArticleStack. refresh() finds a starting section on that page, then walks parent
 * links through the structure table, prepending each name and id so the root ends up first.
 * menuItems and sectionIds are parallel lists that stay the same length and share positions, and
 * the adapter draws rows straight from menuItems. A tap closes the drawer and opens the tapped
 * section as a list page after the current one.
 */
package com.milenex.ref.grkodrus.free;

import android.content.Context;
import android.database.Cursor;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;

/**
 * Path menu in the right drawer of reference apps. It lists the structure sections from the root
 * down to the section of the page in view, and a tap opens that section as the next page.
 */
public class PathMenuController
{
    /**
     * Set once in the constructor; close() and the click listener both close the drawer through
     * it.
     */
    DrawerLayout drawerLayout;
    ListView menuList;
    ArrayList<String> menuItems;
    /**
     * Holds plain structure ids, without the list-page offset; the click listener adds the offset
     * back.
     */
    ArrayList<Integer> sectionIds;
    private MainActivity activity;
    private MyApplication app;
    MenuAdapter adapter;

    public PathMenuController(MainActivity activity, MyApplication app, DrawerLayout drawerLayout, ListView menuList)
    {
        this.app = app;
        this.drawerLayout = drawerLayout;
        this.menuList = menuList;
        this.activity = activity;

        menuItems = new ArrayList<String>();
        sectionIds = new ArrayList<Integer>();
        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.END);

        // The adapter keeps a reference to menuItems itself, so refresh() changes the list in
        // place and only needs notifyDataSetChanged, never a new adapter.
        adapter = new MenuAdapter(this.app, R.layout.side_menu_list_item, menuItems);
        this.menuList.setAdapter(adapter);

        this.menuList.setOnItemClickListener(new MenuItemClickListener());
    }

    /**
     * The section is the shown article's parent, or the section a list page was opened for.
     * Structure ids carry the 100000000 offset on list pages.
     */
    public void refresh()
    {
        menuItems.clear();
        sectionIds.clear();

        // The page must already be current here, so refresh() has to run after ArticleStack has
        // moved currentIndex.
        ReaderController reader = activity.pagerAdapter.readers.get(activity.pagerAdapter.currentIndex);
        Integer sectionId = 0;
        if (reader.articleLayout != null && reader.articleLayout.getVisibility() == View.VISIBLE)
        {
            sectionId = reader.articleLayout.article.parentId;
        }
        else if (reader.listLayout != null && reader.listLayout.reference.wordId > 100000000)
        {
            // For example, a list page opened with wordId 100000007 starts the walk at section 7.
            sectionId = reader.listLayout.reference.wordId - 100000000;
        }

        // The walk ends when a row's parentid is 0. It also stops early if the lookup gives no
        // cursor or an empty one, and the path built so far is kept.
        while (sectionId > 0)
        {
            Cursor cursor = app.database.getStructureItem(sectionId);
            if (cursor == null) break;
            if (!cursor.moveToFirst())
            {
                cursor.close();
                break;
            }
            // Inserting at index 0 turns the child-to-parent walk into root-first order. For
            // example, section 5 with parent 2, whose parent is 0, gives the names of 2 then 5,
            // with ids [2, 5].
            menuItems.add(0, cursor.getString(cursor.getColumnIndex("casename")));
            sectionIds.add(0, sectionId);
            // The cursor is read before close(), and the next pass starts from this parent.
            sectionId = cursor.getInt(cursor.getColumnIndex("parentid"));
            cursor.close();
        }

        adapter.notifyDataSetChanged();
    }

    public void close()
    {
        if (drawerLayout.isDrawerOpen(Gravity.END))
        {
            drawerLayout.closeDrawer(Gravity.END);
        }
    }

    public class MenuAdapter extends ArrayAdapter<String>
    {
        public MenuAdapter(Context context, int resourceId, ArrayList<String> objects)
        {
            super(context, resourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Themed like the side menu rows.
            View itemView = LayoutInflater.from(activity).inflate(R.layout.side_menu_list_item, parent, false);
            TextView itemText = (TextView) itemView.findViewById(R.id.row_rowlabel);
            itemText.setText(menuItems.get(position));
            itemText.setTextColor(activity.getResources().getColor(activity.theme.primaryTextColor));
            itemText.setTextSize(activity.settings.textSize.floatValue());
            return itemView;
        }
    }

    private class MenuItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            drawerLayout.closeDrawer(menuList);
            // Type 0 opens a structure list. ArticleStack.openItem drops every page after
            // currentIndex before adding this one, so any forward history is lost.
            activity.pagerAdapter.openItem(0, sectionIds.get(position) + 100000000, menuItems.get(position), "",
                    activity.pagerAdapter.currentIndex, 0);
        }
    }
}
