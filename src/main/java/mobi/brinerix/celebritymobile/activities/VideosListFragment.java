/*
 * Lists videos with a native ad row at every fourth position, a banner ad, and a footer button
 * that fetches older videos. The list lives in the videos field, which the adapter shares and
 * edits by inserting null placeholders for the ad rows. onCreateView restores that list from JSON
 * in shared preferences, or starts a full fetch when none is stored, and onPause writes it back.
 * ReadDataProgressTask fetches on a background thread, replaces or extends videos, and rebuilds
 * the adapter. Tapping a video row opens the YouTube player screen when the YouTube service is
 * available.
 */
package mobi.brinerix.celebritymobile.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import mobi.brinerix.celebritymobile.R;
import mobi.brinerix.celebritymobile.ads.UnifiedAdvancedAdsHelper;
import mobi.brinerix.celebritymobile.datareader.JsonDataReader;
import mobi.brinerix.celebritymobile.model.Video;

/**
 * List of videos, with native ads placed between the items.
 */
public class VideosListFragment extends ListFragment {

	/**
	 * Same file and key names as VideosDetail, so both read the same stored banner id.
	 */
	public static final String SHARED_PREFERENCES = "GlobalAppSharedPreferences";

	public static final String AD_MOB_KEY_FROM_WEB = "AdMobKeyFromWeb";


	/**
	 * The videos being shown.
	 */
	private List<Video> videos = new ArrayList<Video>();
	Button loadVideosButton;
	private ItemVideoListAdapter adapter;

	private ListView listview;

	public static final String PREFERENCE_USER_EMAIL = "user.email";

	/**
	 * Key of the JSON copy of videos, placeholders included, which onPause writes and onCreateView
	 * reads.
	 */
	public static final String LIST_VIDEO_VIEW_CACHE = "LisVideostViewCache";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(
				R.layout.fragment_activity_videos_list, container, false);

		AdView av = new AdView(getActivity());

		SharedPreferences sharedPreferences = getActivity()
				.getSharedPreferences(
						SHARED_PREFERENCES,
						Context.MODE_PRIVATE);
		String bannerId = sharedPreferences.getString(
				AD_MOB_KEY_FROM_WEB,
				"");

		av.setAdSize(AdSize.SMART_BANNER);
		if (!bannerId.isEmpty()) {
			av.setAdUnitId(bannerId);
		} else {
			av.setAdUnitId(getResources().getString(R.string.banner_admob));
		}

		LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.adView);
		ll.addView(av);

		AdRequest ar = new AdRequest.Builder().build();
		av.loadAd(ar);

		listview = (ListView) rootView.findViewById(android.R.id.list);

		View footerView = inflater.inflate(
				R.layout.activity_videos_list_item_footer, listview, false);

		// The footer is added before any adapter is set, as older Android versions require.
		listview.addFooterView(footerView);

		loadVideosButton = (Button) footerView
				.findViewById(R.id.btn_load_old_videos);

		loadVideosButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadOldVideos();
			}
		});

		setHasOptionsMenu(true);

		SharedPreferences prefs = getActivity().getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);

		String json  = prefs.getString(LIST_VIDEO_VIEW_CACHE, "");
		
		if(json.isEmpty()){
			new ReadDataProgressTask(getActivity(), false).execute();
		}else{
			Type listType = new TypeToken<List<Video>>() {}.getType();
			videos = new Gson().fromJson(json, listType);
			// A stored empty list sets no adapter and starts no fetch, so the list stays empty
			// until a refresh.
			if(!videos.isEmpty()){
				adapter = new ItemVideoListAdapter(getActivity(), videos);
				listview.setAdapter(adapter);				
			}
		}
		
		return rootView;

	}	
	

	@Override
	public void onPause() {
		
		SharedPreferences preferences = getActivity().getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();			
		
		// The saved list holds the adapter's null ad placeholders. The next adapter constructor
		// removes and re-inserts them, so they do not pile up.
		editor.putString(LIST_VIDEO_VIEW_CACHE, new Gson().toJson(videos));
		editor.commit();	
		
		super.onPause();
	}
	
	/**
	 * Opens the selected video in the YouTube player. Ad rows are ignored.
	 */
	@Override
	public void onListItemClick(ListView listView, View v, int position,
			long id) {

		// Positions 4, 8, 12 and so on are ad rows holding null, matching the adapter's layout
		// rule.
		if(position %4 == 0 && position > 0){
			return;
		}
		
		Video video = (Video) listView.getItemAtPosition(position);

		// Without the YouTube service only a toast is shown and no screen opens.
		if (YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(getActivity()) == YouTubeInitializationResult.SUCCESS) {
		    // available
			Intent i = new Intent(getActivity(), VideosDetailYoutube.class);
			i.putExtra("com.celebritymobile.model.Video", video);
			startActivity(i);		
		} else {
			Toast.makeText(getActivity(), getResources().getString(R.string.error_youtube), Toast.LENGTH_LONG).show();
		}
	}

	// Since the data comes from a remote server, define a progress dialog to
	// show users that backend work is being done.
	private class ReadDataProgressTask extends
			AsyncTask<String, Void, Boolean> {

		/**
		 * True appends videos older than the last one shown; false replaces the list with the
		 * newest fetch.
		 */
		private boolean isCache = false;
		
		/**
		 * Number of newly fetched videos, used to scroll near where they begin; zero means no
		 * scroll.
		 */
		private int indexToPositionListView = 0; 
		
		public ReadDataProgressTask(FragmentActivity activity, boolean isCache) {
			super();
			this.activity = activity;
			this.context = activity;			
			dialog = new ProgressDialog(context, R.style.AppTheme_Dark_Dialog);
			this.isCache = isCache;
		}

		private ProgressDialog dialog;

		private Context context;
		private FragmentActivity activity;

		@Override
		protected void onPreExecute() {
			this.dialog.setMessage(getResources().getString(R.string.loading));
			this.dialog.show();
		}

		@Override
		protected Boolean doInBackground(final String... args) {

			JsonDataReader jdr = new JsonDataReader(context);
			
			if (isCache) {
				
				// This assumes the last element is a video; a null ad slot in the last place would
				// throw here. An empty list fetches the newest videos instead.
				List<Video> auxVideos = jdr.getVideos(videos.isEmpty() ? "" : videos.get(videos.size() - 1).getData());
				indexToPositionListView = auxVideos.size();
				// The shown adapter keeps the old list; the new page goes onto a copy, which
				// onPostExecute shows.
				videos = new ArrayList<Video>(videos);
				videos.addAll(auxVideos);
							
			} else {
				videos = jdr.getVideos();
				indexToPositionListView = 0;
			}

			return null;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			
			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
			}

			// The outcome is judged by whether videos is empty, not by the task's return value. On
			// empty, the toast appears and the previous adapter stays.
			if(!videos.isEmpty()){
				adapter = new ItemVideoListAdapter(context, videos);
				listview.setAdapter(adapter);				
				
				if(indexToPositionListView > 0){					
					// Scrolls a few rows before the new videos. E.g. 10 rows plus 5 fetched become
					// 16 once the new adapter adds a placeholder at 12, giving 16 - 5 - 3 = 8, two
					// rows above the first new video at 10.
					listview.setSelection(videos.size() - indexToPositionListView - 3);
					adapter.notifyDataSetChanged();
					
				}
				
			}else{
				Toast.makeText(context,
						context.getResources().getString(R.string.connection_problem),
						Toast.LENGTH_LONG).show();
			}
			
		}
	}

	public void loadOldVideos() {
		new ReadDataProgressTask(getActivity(), true).execute();
	}

	public void reload() {
		new ReadDataProgressTask(getActivity(), false).execute();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Removes items already in the menu, such as the host activity's, before this fragment's
		// menu is inflated.
		menu.clear();
		inflater.inflate(R.menu.menu_videos_list, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		if (id == R.id.action_atualizar) {
			reload();
			return true;
		}

		if (id == R.id.action_info) {
			Intent i = new Intent(getActivity(), InfoActivity.class);
			startActivity(i);
		}

		if (id == R.id.action_update_user) {
			SharedPreferences sharedPreferences = getActivity()
					.getSharedPreferences(SHARED_PREFERENCES,
							Context.MODE_PRIVATE);
			String userEmail = sharedPreferences.getString(
					PREFERENCE_USER_EMAIL, "");
			Intent i = new Intent(getActivity(), SignupActivity.class);
			// SignupActivity gets only a flag telling whether an email is stored, not the email
			// itself.
			if (!userEmail.isEmpty()) {
				i.putExtra("com.celebritymobile.User.email", true);
			} else {
				i.putExtra("com.celebritymobile.User.email", false);
			}
			startActivity(i);
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Takes an ImageView and a link as its two params, fetches the thumbnail off the main thread,
	 * and sets it; a null result clears the image.
	 */
	private class DownloadThumbTask extends AsyncTask<Object, String, Object> {
		ImageView thumb;

		@Override
		protected Object doInBackground(Object[] param) {
			thumb = (ImageView) param[0];
			String url = (String) param[1];
			return loadImageFromWebOperations(url);
		}

		@Override
		protected void onPostExecute(Object result) {
			thumb.setImageDrawable((Drawable) result);
		}

	}

	public Drawable loadImageFromWebOperations(String link) {
		// http://img.youtube.com/vi/NNsdrGuUEMo/0.jpg
		String extractYoutubeId = link.substring(link.indexOf("=") + 1);
		String thumbUrl = "http://img.youtube.com/vi/" + extractYoutubeId
				+ "/0.jpg";
		try {
			InputStream is = (InputStream) new URL(thumbUrl).getContent();
			Drawable d = Drawable.createFromStream(is, "src name");
			return d;
		} catch (Exception e) {
			// Any network or decode failure yields null.
			return null;
		}
	}

	/**
	 * Same id rule as above, but it only builds the URL and leaves the download to Picasso.
	 */
	private String getThumbUrl(String link) {		
		String extractYoutubeId = link.substring(link.indexOf("=") + 1);
		String thumbUrl = "http://img.youtube.com/vi/" + extractYoutubeId
				+ "/0.jpg";
		return thumbUrl;
	}

	
	/**
	 * Shows video rows and ad rows from one list whose null entries mark the ad slots.
	 */
	public class ItemVideoListAdapter extends ArrayAdapter<Video> {
		private final Context context;
		private final List<Video> values;

		public ItemVideoListAdapter(Context context, List<Video> values) {
			// values is the caller's list, not a copy, so the edits below also change the
			// fragment's videos.
			super(context, -1, values);
			this.context = context;
			this.values = values;

			//for para inserir o ponto para publicidade
			for (int i = 0; i < values.size(); i++) {
				// Removing a null before the index check lets a list that already has
				// placeholders, such as one restored from the cache, keep one per slot: at index 4
				// the old null is removed and a new one is inserted. With 6 videos the result is
				// v0-v3, null, v4, v5.
				if(values.get(i) == null){
					values.remove(i);
				}
				if(i%4 == 0 && i > 0){
					values.add(i, null);
				}				
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// For ad rows, the stack is refilled when it holds two or fewer ads, and the row stays
			// an empty placeholder when none is ready yet.
			if (position % 4 == 0 && position > 0) {
				View rowViewAd = inflater.inflate(R.layout.native_ad_adapter, parent, false);
				FrameLayout frameLayoutAdPlaceHolder = (FrameLayout) rowViewAd.findViewById(R.id.fl_adplaceholder);
				
				if(UnifiedAdvancedAdsHelper.adsStack.size() <= 2) {
					UnifiedAdvancedAdsHelper.loadAds(context);
				}
				
				if(!UnifiedAdvancedAdsHelper.adsStack.isEmpty()){
					UnifiedAdvancedAdsHelper.displayUnifiedNativeAd(
							frameLayoutAdPlaceHolder, UnifiedAdvancedAdsHelper.adsStack.pop());
				}				
				
				return rowViewAd;
			}

			View rowView = inflater.inflate(R.layout.activity_videos_list_item,
					parent, false);
			ImageView imageView = (ImageView) rowView.findViewById(R.id.img);

			Picasso.with(context).load(getThumbUrl(values.get(position).getIdLink())).fit().into(imageView);

			TextView txtResume = (TextView) rowView
					.findViewById(R.id.item_videos_resume);
			txtResume.setText(values.get(position).getTitle());

			TextView txtDate = (TextView) rowView
					.findViewById(R.id.item_videos_date);

			// getData() is checked for null, while getData2() supplies the time shown relative to
			// now.
			if (values.get(position).getData() != null) {
				txtDate.setText(DateUtils.getRelativeTimeSpanString(
						values.get(position).getData2().getTime()).toString());
			} else {
				txtDate.setText("");
			}

			return rowView;
		}
	}

}
