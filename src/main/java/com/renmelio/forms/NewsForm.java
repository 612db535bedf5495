/*
 * Shows a list of news items under a horizontal strip of categories, where choosing a category
 * filters the list by category id. Index 0 of the strip shows every item from the shared settings
 * model without filtering. A pull-to-refresh gesture or the refresh menu entry runs GetDataTask,
 * which loads news in the background. When that load reports a change, the task saves the settings
 * and posts an UpdateRunnable that reapplies the last chosen category through updateNews. Tapping
 * an item opens NewsDetailForm with the visible list, the tapped index and the category name.
 */
package com.renmelio.forms;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.renmelio.R;
import com.renmelio.core.ApiManager;
import com.renmelio.core.Settings;
import com.renmelio.data.NewsCategory;
import com.renmelio.data.NewsItem;
import com.renmelio.gui.HorizontalListView;
import com.renmelio.gui.NewsCategoryAdapter;
import com.renmelio.gui.NewsItemAdapter;
import com.renmelio.gui.PullToRefresh;
import com.renmelio.util.Log;

import java.util.ArrayList;
import java.util.Vector;

public class NewsForm extends MasterForm {
    private HorizontalListView glrFilter;

    private PullToRefresh lstNews;
    private NewsCategoryAdapter newsCategoryAdapter;
    private NewsItemAdapter newsItemAdapter;
    private Vector<NewsCategory> categories;
    private Vector<NewsItem> filteredNews;
    /**
     * Index of the last chosen category, so a refresh reapplies the same filter rather than
     * falling back to the full list.
     */
    private int savedFilter = 0;
    private String currentCategory = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.news);
        lblCaption.setText(R.string.news);

        // Opening this screen clears the unread-news counter kept in the shared settings model.
        Settings.getInstance().settingsModel.unreadedNews = 0;

        categories = Settings.getInstance().settingsModel.newsCategories;
        // Assumes the category list holds at least one entry, since get(0) fails on an empty list;
        // entry 0 is the unfiltered "all" view.
        currentCategory = categories.get(0).getName();
        glrFilter = (HorizontalListView) findViewById(R.id.glrFilter);
        newsCategoryAdapter = new NewsCategoryAdapter(context, categories);
        glrFilter.setAdapter(newsCategoryAdapter);
        newsCategoryAdapter.setFocus(0);

        // Starts with the unfiltered list, which matches the focus set on category 0 above.
        filteredNews = Settings.getInstance().settingsModel.news;

        lstNews = (PullToRefresh) findViewById(R.id.lstNews);
        newsItemAdapter = new NewsItemAdapter(context, filteredNews);
        lstNews.setAdapter(newsItemAdapter);

        lstNews.setOnRefreshListener(new PullToRefresh.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new GetDataTask().execute();
            }
        });

        glrFilter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                updateNews(position);
            }
        });

        lstNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                newsItemAdapter.setFocus(position);
                Intent i = new Intent(context, NewsDetailForm.class);
                // Passes a copy of the list as currently filtered, so the tapped position indexes
                // the same items the detail screen receives.
                i.putExtra(NewsDetailForm.PARAMETER_NEWS, new ArrayList<NewsItem>(filteredNews));
                i.putExtra(NewsDetailForm.PARAMETER_POSITION, position);
                i.putExtra(NewsDetailForm.PARAMETER_CATEGORY, currentCategory);
                startActivity(i);
            }
        });
    }

    /**
     * Rebuilds filteredNews for the chosen strip position and hands it to the list adapter; it
     * reads the shared news vector at call time, so a call after a refresh picks up newly loaded
     * items.
     */
    private void updateNews(int position) {
        newsCategoryAdapter.setFocus(position);

        currentCategory = categories.get(position).getName();
        int categoryId = 0;
        int filteredCount = 0;
        // Position 0 reuses the shared vector itself, while other positions build a new vector.
        // For example, if position 2 has category id 7, only items whose getCategoryId() is 7 are
        // collected, and filteredCount ends equal to filteredNews.size().
        if (position == 0) {
            filteredNews = Settings.getInstance().settingsModel.news;
            filteredCount = filteredNews.size();
        } else {
            categoryId = categories.get(position).getId();
            filteredNews = new Vector<NewsItem>();
            for (NewsItem newsItem : Settings.getInstance().settingsModel.news) {
                if (newsItem.getCategoryId() == categoryId) {
                    filteredNews.add(newsItem);
                    filteredCount++;
                }
            }
        }

        savedFilter = position;
        // The adapter is reset with the new item count before it is given the new content.
        newsItemAdapter.reset(filteredCount);
        newsItemAdapter.setContent(filteredNews);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids are matched in onOptionsItemSelected: the home entry uses FIRST + 1 and the
        // refresh entry uses FIRST.
        menu.add(Menu.FIRST, Menu.FIRST + 1, Menu.NONE, "Домой").setIcon(R.drawable.menu_home);
        menu.add(Menu.FIRST, Menu.FIRST, Menu.NONE, "Обновить").setIcon(R.drawable.menu_refresh);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        Log.d("anji", "Menu item " + item.getItemId() + " selected");
        switch (item.getItemId()) {
            case Menu.FIRST:
                new GetDataTask().execute();
                break;
            case Menu.FIRST + 1:
                Intent intent = new Intent(context, Dashbord.class);
                // REORDER_TO_FRONT brings an existing dashboard activity forward instead of
                // stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    private class GetDataTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            try {
                // Runs off the UI thread, so the list is not touched here; the filter is reapplied
                // through the posted runnable only when loadNews returns true.
                boolean updated = ApiManager.loadNews();
                if (updated) {
                    Settings.getInstance().commit();
                    // savedFilter is read when the load finishes, so a category chosen during the
                    // load is the one reapplied.
                    handler.post(new UpdateRunnable(savedFilter));
                }
            } catch (Exception e) {
                Log.d("anji", e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);

            // Runs on the UI thread after every load, whether it succeeded or not, so the
            // pull-to-refresh indicator always closes.
            lstNews.onRefreshComplete();
        }
    }

    private class UpdateRunnable implements Runnable {
        private int position;

        public UpdateRunnable(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            updateNews(position);
        }
    }
}
