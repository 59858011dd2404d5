/*
 * Builds the labels of a drawer's side menu and routes taps on them. refreshMenu fills a shared
 * label list in a fixed order and stores each entry's position in an index field. MenuAdapter
 * picks each row's icon by comparing its position with those fields, and MenuItemClickListener
 * uses the same fields to decide what a tap opens. Because both reach entries only through the
 * index fields, reordering entries in refreshMenu keeps icons and actions matched to their labels.
 * Row text takes its colour, size and icon shade from the activity's theme and settings.
 */
package com.milenex.ref.grkodrus.free;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

public class NavigationDrawer
{
    DrawerLayout drawerLayout;
    ListView menuList;
    ArrayList<String> menuItems;
    private MainActivity activity;
    private MyApplication app;
    MenuAdapter adapter;

    /**
     * Each index holds its entry's list position, or -1 when the entry is not in the list; list
     * positions start at 0, so -1 never matches a row.
     */
    Integer fullVersionIndex = -1;
    Integer favoritesIndex = -1;
    Integer historyIndex = -1;
    Integer settingsIndex = -1;
    Integer aboutIndex = -1;

    public NavigationDrawer(MainActivity activity,MyApplication app, DrawerLayout drawerLayout, ListView menuList)
    {
        this.app = app;
        this.drawerLayout = drawerLayout;
        this.menuList = menuList;
        this.activity = activity;

        menuItems = new ArrayList<String>();
        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
                Gravity.START);

        // The adapter works on this same menuItems list, so the clear and add calls in refreshMenu
        // change what it shows once notifyDataSetChanged runs.
        adapter = new MenuAdapter(this.app,R.layout.side_menu_list_item, menuItems);
        this.menuList.setAdapter(adapter);

        this.menuList.setOnItemClickListener(new MenuItemClickListener());
        // The menu list stays empty until this call fills it.
        refreshMenu();

    }

    public void refreshMenu()
    {
        // Every index goes back to -1 first, so an entry that is no longer added can't keep an old
        // position.
        fullVersionIndex = -1;
        favoritesIndex = -1;
        historyIndex = -1;
        settingsIndex = -1;
        aboutIndex = -1;

        menuItems.clear();

        // index is raised before each add, so each field equals its entry's list position:
        // favorites 0, history 1, settings 2, information 3.
        Integer index=-1;

        index = index + 1;
        menuItems.add(app.getString(R.string.favorites));
        favoritesIndex = index;

        index = index + 1;
        menuItems.add(app.getString(R.string.history));
        historyIndex = index;

        index = index + 1;
        menuItems.add(app.getString(R.string.settings));
        settingsIndex = index;

        index = index + 1;
        menuItems.add(app.getString(R.string.information));
        aboutIndex = index;

        // Without this call the ListView keeps showing the rows it had before the clear.
        adapter.notifyDataSetChanged();
    }


    public class MenuAdapter extends ArrayAdapter<String>
    {

        public MenuAdapter(Context context, int resourceId,
                              ArrayList<String> objects)
        {
            super(context, resourceId, objects);
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is not reused, so no row
            // carries an icon left over from another position.
            LayoutInflater inflater = activity.getLayoutInflater();
            View itemView = inflater.inflate(R.layout.side_menu_list_item,
                    parent, false);

            TextView itemText = (TextView) itemView
                    .findViewById(R.id.row_rowlabel);

            itemText.setText(menuItems.get(position));
            // The colour and size are read on each call, so a theme or text-size change shows once
            // the list redraws its rows.
            final int textColor =
                    activity.getResources().getColor(activity.theme.primaryTextColor);
            itemText.setTextColor(textColor);
            itemText.setTextSize(activity.settings.textSize.floatValue());


            // position is an int and the fields are Integer, so == unboxes them and compares
            // values, not references.
            if (position == fullVersionIndex)
            {
                itemText.setCompoundDrawablesWithIntrinsicBounds(
                        activity.theme.lightIcons ? R.drawable.ic_clear_white_24dp
                                : R.drawable.ic_clear_black_24dp, 0, 0, 0);
            }

            if (position == favoritesIndex)
            {
                itemText.setCompoundDrawablesWithIntrinsicBounds(
                        activity.theme.lightIcons ? R.drawable.ic_favorite_list_white_24dp
                                : R.drawable.ic_favorite_list_black_24dp, 0, 0, 0);
            }

            if (position == historyIndex)
            {
                itemText.setCompoundDrawablesWithIntrinsicBounds(
                        activity.theme.lightIcons ? R.drawable.ic_history_white_24dp
                                : R.drawable.ic_history_black_24dp, 0, 0, 0);
            }


            if (position == settingsIndex)
            {
                itemText.setCompoundDrawablesWithIntrinsicBounds(
                        activity.theme.lightIcons ? R.drawable.ic_settings_white_24dp
                                : R.drawable.ic_settings_black_24dp, 0, 0, 0);
            }

            if (position == aboutIndex)
            {
                itemText.setCompoundDrawablesWithIntrinsicBounds(
                        activity.theme.lightIcons ? R.drawable.ic_info_outline_white_24dp
                                : R.drawable.ic_info_outline_black_24dp, 0, 0, 0);
            }

            // This padding is given in pixels.
            itemText.setCompoundDrawablePadding(16);

            return itemView;

        }

    }


    private class MenuItemClickListener implements
            AdapterView.OnItemClickListener
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // The drawer starts closing before the chosen action runs.
            drawerLayout.closeDrawer(menuList);


            if (position == fullVersionIndex)
            {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id="+app.getString(R.string.linktofull)));
                activity.startActivity(marketIntent);
            }

            if (position == favoritesIndex)
            {
                // Favorites and history are toggled inside the activity, while settings and
                // information start separate activities with request code 0.
                activity.toggleFavorites();
            }

            if (position == historyIndex)
            {
                activity.toggleHistory();
            }

            if (position == settingsIndex)
            {
                Intent settingsIntent = new Intent(app,
                        SettingsActivity.class);
                activity.startActivityForResult(settingsIntent, 0);
            }

            if (position == aboutIndex)
            {
                // open about activity
                Intent aboutIntent = new Intent(app,
                        AboutActivity.class);
                activity.startActivityForResult(aboutIntent, 0);
            }


        }
    }


}
