/*
 * Shows a news list fed by JsonDataReader, with a banner ad on top, a native ad slot at every
 * ninth row and a footer button that pages in older items. onCreateView first tries the JSON cache
 * in shared preferences and starts ReadDataProgressTask only when that cache is empty. onPause
 * writes the current list back, so the cache follows what was last shown. Every fetch goes through
 * ReadDataProgressTask, which replaces or extends the news field off the main thread and then
 * wraps it in a new ItemNewListAdapter. The source filter dialog edits comboBoxSourceSelection,
 * which getFilters turns into the path passed to each fetch.
 */
package mobi.brinerix.celebritymobile.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import mobi.brinerix.celebritymobile.R;
import mobi.brinerix.celebritymobile.ads.UnifiedAdvancedAdsHelper;
import mobi.brinerix.celebritymobile.datareader.JsonDataReader;
import mobi.brinerix.celebritymobile.model.Notice;
import mobi.brinerix.celebritymobile.services.ShortnerURL;

public class NewsListFragment extends ListFragment {

    public static final String PREFERENCE_USER_EMAIL = "user.email";
    public static final String PREFERENCE_WEB_VIEW = "config.useWebView";
    /**
     * Name of the preferences file; every key in this class is read from or written to it, and the
     * match and ranking fragments use the same name.
     */
    public static final String SHARED_PREFERENCES = "GlobalAppSharedPreferences";
    public static final String AD_MOB_KEY_FROM_WEB = "AdMobKeyFromWeb";
    /**
     * Holds news as Gson JSON, saved by onPause after the adapter has inserted its ad placeholders
     * into the list.
     */
    public static final String LIST_VIEW_CACHE = "ListViewCache";

    /**
     * After each fetch this is the same list object the new adapter wraps, and the adapter edits
     * it in place.
     */
    private List<Notice> news = new ArrayList<Notice>();

    /**
     * The three arrays are indexed alike: display name, source key sent to the reader, and checked
     * state; index 4 is "All".
     */
    private String[] comboBoxSourceSelectionNames;
    private String[] comboBoxSourceSelectionDbNames;
    private boolean[] comboBoxSourceSelection;

    private ItemNewListAdapter adapter;

    /**
     * Each row at a positive multiple of this is a native ad slot, e.g. positions 9, 18, 27;
     * position 0 is always a news row.
     */
    public static final int NUMBER_OF_NEWS = 9;

    private ListView listview;

    Button loadNewsButton;

    /**
     * Key for the newest item's date, stored with spaces encoded as %20.
     */
    public static final String PREFS_CONFIG_LAST_NEW_DATA = "LastNewData";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.fragment_news_celebrity_mobile, container, false);

        // Starts native ad loading before any ad row is drawn; getView later pops those ads from
        // adsStack.
        UnifiedAdvancedAdsHelper.loadAds(this.getContext());

        AdView adView = new AdView(getActivity());

        SharedPreferences pref = getActivity().getSharedPreferences(
                SHARED_PREFERENCES, Context.MODE_PRIVATE);
        String admobKey = pref.getString(AD_MOB_KEY_FROM_WEB, "");

        adView.setAdSize(AdSize.SMART_BANNER);
        // A key saved under AD_MOB_KEY_FROM_WEB overrides the banner unit id from resources; an
        // empty string means none was saved.
        if (!admobKey.isEmpty()) {
            adView.setAdUnitId(admobKey);
        } else {
            adView.setAdUnitId(getResources().getString(R.string.banner_admob));
        }
        LinearLayout adContainer = (LinearLayout) rootView
                .findViewById(R.id.adView);
        adContainer.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        listview = (ListView) rootView.findViewById(android.R.id.list);

        // The footer is added before any adapter is set, and its button pages in older news
        // through loadOldNews.
        View view = inflater.inflate(R.layout.activity_news_list_item_footer, listview, false);
        listview.addFooterView(view);
        loadNewsButton = (Button) view.findViewById(R.id.btn_load_old_news);
        loadNewsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadOldNews();
            }
        });
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);

        // The app_type resource picks the source lists; for "nhl" or any other value both name
        // arrays stay null.
        if (getResources().getString(R.string.app_type).equals("nfl")) {
            comboBoxSourceSelectionNames = new String[]{"NFL.com", "ESPN",
                    "Fox Sports", "CBS Sports", "All"};
            comboBoxSourceSelectionDbNames = new String[]{"nfl.com", "espn",
                    "foxsports", "cbssports.com", "all"};
        } else if (getResources().getString(R.string.app_type).equals("nba")) {
            comboBoxSourceSelectionNames = new String[]{"NBA.com", "ESPN",
                    "Fox Sports", "CBS Sports", "All"};
            comboBoxSourceSelectionDbNames = new String[]{"nba.com", "espn",
                    "foxsports", "cbssports.com", "all"};
        } else if (getResources().getString(R.string.app_type).equals("mlb")) {
            comboBoxSourceSelectionNames = new String[]{"MLB.com", "ESPN",
                    "Fox Sports", "CBS Sports", "All"};
            comboBoxSourceSelectionDbNames = new String[]{"mlb.com", "espn",
                    "foxsports", "cbssports.com", "all"};
        } else if (getResources().getString(R.string.app_type).equals("nhl")) {
        }

        // All five start checked, so the first getFilters call returns "/" without reading the
        // name arrays.
        comboBoxSourceSelection = new boolean[]{true, true, true, true, true};

        pref = getActivity().getSharedPreferences(SHARED_PREFERENCES,
                Context.MODE_PRIVATE);

        String listViewCache = pref.getString(LIST_VIEW_CACHE, "");

        // An empty cache triggers a network fetch. Otherwise the cached list is shown with no
        // network call; a cache that parses to an empty list leaves the list with no adapter.
        if (listViewCache.isEmpty()) {
            new ReadDataProgressTask(getActivity(), false).execute();
        } else {
            Gson gson = new Gson();
            Type collectionType = new TypeToken<List<Notice>>() {
            }.getType();
            news = gson.fromJson(listViewCache, collectionType);
            if (!news.isEmpty()) {
                adapter = new ItemNewListAdapter(getActivity(), news);
                listview.setAdapter(adapter);
            }
        }

        return rootView;
    }

    @Override
    public void onPause() {
        SharedPreferences pref = getActivity().getSharedPreferences(
                SHARED_PREFERENCES, Context.MODE_PRIVATE);
        // commit writes synchronously, so the cache is on disk before super.onPause runs.
        SharedPreferences.Editor edit = pref.edit();
        Gson gson = new Gson();
        String json = gson.toJson(news);
        edit.putString(LIST_VIEW_CACHE, json);
        edit.commit();

        super.onPause();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        SharedPreferences pref = getActivity().getSharedPreferences(
                SHARED_PREFERENCES, Context.MODE_PRIVATE);
        // Any non-empty value opens NewsDetailWeb; an empty or missing value opens NewsDetail.
        String usarWebView = pref.getString(PREFERENCE_WEB_VIEW, "");

        // Ad rows hold null items, so taps on them are ignored.
        if ((position % NUMBER_OF_NEWS == 0) && (position > 0))
            return;

        Notice n = (Notice) l.getItemAtPosition(position);
        Intent intent;
        if (!usarWebView.isEmpty()) {
            intent = new Intent(getActivity(), NewsDetailWeb.class);
        } else {
            intent = new Intent(getActivity(), NewsDetail.class);
        }

        String googleUrl = "https://play.google.com/store/apps/details?id="
                + getActivity().getPackageName();

        // The text passed through setShorUrl is a share line: app name, ": ", title, " - " and the
        // store page for this package.
        String urlToRead = getResources().getString(R.string.app_name) + ": "
                + n.getTitle() + " - " + googleUrl;

        n.setShorUrl(urlToRead);

        // The extra is readable under this key by the detail screens; putExtra compiles only
        // because Notice is Serializable or Parcelable.
        intent.putExtra("com.celebritymobile.model.Notice", n);
        startActivity(intent);
    }

    /**
     * Turns the news list into rows, drawing an ad row instead of a news row at each positive
     * multiple of NUMBER_OF_NEWS.
     */
    public class ItemNewListAdapter extends ArrayAdapter<Notice> {
        private final Context context;
        private final List<Notice> values;

        public ItemNewListAdapter(Context context, List<Notice> values) {
            super(context, -1, values);
            this.context = context;
            this.values = values;

            // Edits the given list in place. A null at index i is removed, and a null placeholder
            // is inserted at each positive multiple of nine; size() is read again on each pass as
            // the list grows. Example: 20 items get nulls at 9 and 18, ending with 22 entries. A
            // list restored from the cache already has nulls there; each is removed and put back,
            // so the layout stays the same.
            for (int i = 0; i < values.size(); i++) {
                if (values.get(i) == null) {
                    values.remove(i);
                }
                if ((i % NUMBER_OF_NEWS == 0) && (i > 0)) {
                    values.add(i, null);
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Ad rows use their own layout. When two or fewer ads remain stacked, more are
            // requested; one is popped if any is left, otherwise the placeholder stays empty.
            if ((position % NUMBER_OF_NEWS == 0) && (position > 0)) {

                View adView = inflater.inflate(R.layout.native_ad_adapter, parent, false);

                FrameLayout adContainer = (FrameLayout) adView.findViewById(R.id.fl_adplaceholder);

                if (UnifiedAdvancedAdsHelper.adsStack.size() <= 2) {
                    UnifiedAdvancedAdsHelper.loadAds(context);
                }

                if (!UnifiedAdvancedAdsHelper.adsStack.isEmpty()) {
                    UnifiedAdvancedAdsHelper.displayUnifiedNativeAd(adContainer, UnifiedAdvancedAdsHelper.adsStack.pop());
                }

                return adView;
            }

            // A new row is inflated on every call and convertView is not reused, so an ad view
            // never shows up at a news position.
            View rowView = inflater.inflate(
                    R.layout.activity_news_list_item, parent, false);

            if (values.get(position) != null) {
                TextView sourceView = (TextView) rowView
                        .findViewById(R.id.item_news_source);
                sourceView.setText(values.get(position).getSource());

                TextView titleView = (TextView) rowView
                        .findViewById(R.id.item_news_resume);
                titleView.setText(values.get(position).getTitle());

                TextView dateView = (TextView) rowView
                        .findViewById(R.id.item_news_date);

                // The relative time, such as "5 minutes ago", comes from getData2, but only when
                // the getData string is present; otherwise the date text is blank.
                if (values.get(position).getData() != null) {
                    CharSequence relativeDate = DateUtils.getRelativeTimeSpanString(values
                            .get(position).getData2().getTime());
                    dateView.setText(relativeDate.toString());
                } else {
                    dateView.setText("");
                }
            }
            return rowView;
        }
    }

    /**
     * Fetches news older than the last item in the list and adds it to the end. The last element's
     * date is the cursor; an empty list fetches the newest news instead.
     */
    public void loadOldNews() {
        ReadDataProgressTask task = new ReadDataProgressTask(getActivity(),
                true);
        task.execute();
    }

    /**
     * Replaces the whole list with the newest news under the current filters; the refresh item and
     * the filter dialog both call it.
     */
    public void reload() {
        ReadDataProgressTask task = new ReadDataProgressTask(getActivity(),
                false);
        task.execute();
    }

    /**
     * Builds the source path for the reader. If "All" is checked the result is "/". Otherwise each
     * checked source adds "/" and its key; for example, only ESPN and CBS Sports checked gives
     * "/espn/cbssports.com". With nothing checked it returns the empty string.
     */
    private String getFilters() {
        String result = "";
        // The last entry is "All"
        if (comboBoxSourceSelection[4])
            return "/";
        for (int i = 0; i < comboBoxSourceSelection.length; i++) {
            if (comboBoxSourceSelection[i]) {
                result += "/" + comboBoxSourceSelectionDbNames[i];
            }
        }
        return result;
    }

    /**
     * Fetches one page in the background while a progress dialog shows. isCache true appends an
     * older page after the last item; false replaces the list with the newest page.
     */
    private class ReadDataProgressTask extends
            AsyncTask<String, Void, Boolean> {

        private FragmentActivity activity;
        private Context context;

        private ProgressDialog dialog;
        private boolean isCache = false;

        /**
         * Number of items the last page added; it is 0 after a full reload, so onPostExecute
         * scrolls only after paging.
         */
        private int indexToPositionListView = 0;

        public ReadDataProgressTask(FragmentActivity activity, boolean isCache) {
            this.activity = activity;
            this.context = activity;
            this.dialog = new ProgressDialog(context,
                    R.style.AppTheme_Dark_Dialog);
            this.isCache = isCache;
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage(getResources().getString(R.string.loading));
            dialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            JsonDataReader reader = new JsonDataReader(context);
            SharedPreferences pref = context.getSharedPreferences(
                    SHARED_PREFERENCES, Context.MODE_PRIVATE);

            String usarWebView = pref.getString(PREFERENCE_WEB_VIEW, "");

            // A non-empty web view preference also asks the reader for each item's content.
            boolean useContent = !usarWebView.isEmpty();

            if (isCache) {
                List<Notice> newslist = reader
                        .getNewsSoccerWithFilterSource(
                                news.isEmpty() ? "" : news.get(news.size() - 1).getData(),
                                getFilters(), useContent);
                // The shown adapter keeps the old list; the new page goes onto a copy, which
                // onPostExecute shows.
                news = new ArrayList<Notice>(news);
                news.addAll(newslist);
                this.indexToPositionListView = newslist.size();
            } else {
                news = reader.getNewsSoccerWithFilterSource("", getFilters(),
                        useContent);

                this.indexToPositionListView = 0;

                // The newest item comes first in the list.
                if (!news.isEmpty()) {
                    String dateLastNew = news.get(0).getData().replace(" ",
                            "%20");

                    SharedPreferences sharedPref = context
                            .getSharedPreferences(SHARED_PREFERENCES,
                                    Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString(PREFS_CONFIG_LAST_NEW_DATA, dateLastNew);
                    editor.commit();
                }
            }
            // The result is never used; onPostExecute decides by whether news is empty.
            return null;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // A fresh adapter is built even when paging, and building it inserts more ad
            // placeholders into news. After paging, the list is positioned at size minus new items
            // minus 5: for 33 rows after placeholders with 10 new items, selection is 33 − 10 − 5
            // = 18.
            if (!news.isEmpty()) {
                adapter = new ItemNewListAdapter(context, news);
                listview.setAdapter(adapter);
                if (indexToPositionListView > 0) {
                    listview.setSelection(news.size()
                            - indexToPositionListView - 5);
                    adapter.notifyDataSetChanged();
                }
            } else {
                // An empty result from either kind of fetch shows this message and leaves the
                // current adapter and its rows in place.
                Toast.makeText(context,
                        context.getResources().getString(R.string.connection_problem),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    private class ReadShortURLProgressTask extends
            AsyncTask<String, Void, String> {

        private Context context;
        private String urlLong;

        public ReadShortURLProgressTask(Context context, String url) {
            this.context = context;
            this.urlLong = url;
        }

        @Override
        protected String doInBackground(String... params) {
            return ShortnerURL.getJSONFromUrl(urlLong, context);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Refresh consumes the event. The other items act and then fall through to super.
        if (id == R.id.action_atualizar) {
            reload();
            return true;
        } else if (id == R.id.action_info) {
            startActivity(new Intent(getActivity(), InfoActivity.class));
        } else if (id == R.id.action_update_user) {
            SharedPreferences pref = getActivity().getSharedPreferences(
                    SHARED_PREFERENCES, Context.MODE_PRIVATE);
            String atualEmail = pref.getString(PREFERENCE_USER_EMAIL, "");
            Intent i = new Intent(getActivity(), SignupActivity.class);
            // The boolean extra tells SignupActivity whether an email is already saved.
            if (!atualEmail.isEmpty()) {
                i.putExtra("com.celebritymobile.User.email", true);
            } else {
                i.putExtra("com.celebritymobile.User.email", false);
            }
            startActivity(i);
        } else if (id == R.id.action_filter) {
            // The dialog writes into comboBoxSourceSelection as boxes are toggled. Refresh reloads
            // with those choices; Cancel closes without undoing them, so they apply on the next
            // reload.
            new AlertDialog.Builder(getActivity())
                    .setMultiChoiceItems(comboBoxSourceSelectionNames,
                            comboBoxSourceSelection,
                            new DialogInterface.OnMultiChoiceClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which, boolean isChecked) {
                                    comboBoxSourceSelection[which] = isChecked;
                                }
                            })
                    .setPositiveButton("Refresh",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    reload();
                                }
                            })
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                }
                            }).show();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items already in the menu before inflating menu_news, so the menu holds only this
        // fragment's items.
        menu.clear();
        inflater.inflate(R.menu.menu_news, menu);
    }

}
