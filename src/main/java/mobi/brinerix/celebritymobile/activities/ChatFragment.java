/*
 * Shows the chat message list, loads it through a loader and posts new messages. onCreateView
 * builds an ad banner, the swipe-to-refresh layout and the RecyclerView, then starts the loader if
 * a network is present. CallbackMessagesLoader fetches messages with JsonDataReader and swaps them
 * into ChatViewAdapter. It fetches either the default list or, on pull-to-refresh, the messages
 * relative to the id of the top item. Sending adds the message to the adapter at once and posts it
 * on SendDataAsyncTask, which marks it failed unless the server answers 201. Without a stored
 * email, the send button opens SignupActivity instead.
 */
package mobi.brinerix.celebritymobile.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import mobi.brinerix.celebritymobile.R;
import mobi.brinerix.celebritymobile.adapters.ChatViewAdapter;
import mobi.brinerix.celebritymobile.datareader.JsonDataReader;
import mobi.brinerix.celebritymobile.datareader.JsonDataSender;
import mobi.brinerix.celebritymobile.model.Message;
import mobi.brinerix.celebritymobile.model.User;

import org.apache.commons.lang3.StringEscapeUtils;

public class ChatFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    public static final String SHARED_PREFERENCES = "GlobalAppSharedPreferences";
    public static final String PREFERENCE_USER_EMAIL = "user.email";
    public static final String PREFERENCE_USER_NAME = "user.name";
    public static final String PREFERENCE_USER_FACEBOOK = "user.facebookId";
    public static final String AD_MOB_KEY_FROM_WEB = "AdMobKeyFromWeb";

    /**
     * The loader is registered with the activity's loader manager under this id. initLoader reuses
     * an existing loader, while restartLoader replaces it.
     */
    public static int CHAT_LOADER_ID = 1;
    /**
     * A single callbacks instance is shared by the first load, reload and refresh. Its dialog and
     * flag fields therefore carry over between loads.
     */
    private CallbackMessagesLoader callbackMessagesLoader = new CallbackMessagesLoader();
    /**
     * Bundle keys read in loadInBackground. They are set only by onRefresh.
     */
    public static String CHAT_LOADER_IS_TO_LOAD_FROM_ID = "isToLoadFromId";
    public static String CHAT_LOADER_ID_TO_LOAD_FROM_ID = "id";

    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    private ChatViewAdapter chatAdapter;
    private EditText messageEditText;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageButton sendMessageButton;

    public ChatFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_chat, container, false);

        //Anúncios
        AdView mAdView = new AdView(getActivity());
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        String adMobKeyFromWeb = sharedPreferences.getString(AD_MOB_KEY_FROM_WEB, "");
        mAdView.setAdSize(AdSize.SMART_BANNER);
        // An empty key means the application stored no remote ad key. The banner then uses the key
        // bundled in resources.
        if (!adMobKeyFromWeb.isEmpty()) {
            mAdView.setAdUnitId(adMobKeyFromWeb);
        } else {
            mAdView.setAdUnitId(getResources().getString(R.string.banner_admob));
        }

        //Adicionando anúncio no rootview
        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.adView);
        layout.addView(mAdView);
        mAdView.loadAd(new AdRequest.Builder().build());

        //Definindo referencia ao layout swipe que atualiza a lista
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setOnRefreshListener(this);

        swipeRefreshLayout.setColorSchemeResources(R.color.primary, R.color.primary_dark, R.color.primary_darker);

        //Instanciando recycle view
        chatAdapter = new ChatViewAdapter(getContext(), getActivity());
        recyclerView = (RecyclerView) rootView.findViewById(R.id.chatView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(chatAdapter);

        // Pull-to-refresh is allowed only while the first item is fully visible. Everywhere else,
        // a downward swipe scrolls the list instead of starting a refresh.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // check if the first item of the list is visible
                boolean enable = ((LinearLayoutManager) rv.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0;
                // enabling or disabling the refresh layout
                swipeRefreshLayout.setEnabled(enable);
            }
        });

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.canScrollVertically();
        recyclerView.setLayoutManager(layoutManager);

        //Inicializando o loader das mensagens
        if (isOnline(getActivity()))
            getActivity().getSupportLoaderManager().initLoader(CHAT_LOADER_ID, null, callbackMessagesLoader);
        else
            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

        messageEditText = (EditText) rootView.findViewById(R.id.messageEditText);

        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.sendMessageButton);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String messageText = messageEditText.getText().toString();
                Message message = new Message();
                message.setMessage(messageText);

                SharedPreferences sharedPrefences = getActivity().getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
                String emailPreferences = sharedPrefences.getString(PREFERENCE_USER_EMAIL, "");
                String namePreferences = sharedPrefences.getString(PREFERENCE_USER_NAME, "");
                String fbIdPreferences = sharedPrefences.getString(PREFERENCE_USER_FACEBOOK, "");
                // Only the stored email decides whether the user counts as registered. Name and
                // Facebook id may be empty.
                if (emailPreferences.isEmpty()) {
                    Intent intent = new Intent(getActivity(), SignupActivity.class);
                    startActivity(intent);
                } else {
                    User user = new User();
                    user.setName(namePreferences);
                    user.setEmail(emailPreferences);
                    user.setFacebookId(fbIdPreferences);

                    message.setUser(user);
                    message.setDate(new Date());
                    // The text is Java-escaped before it is stored and sent; for example, a line
                    // break becomes the two characters backslash and n.
                    message.setMessage(StringEscapeUtils.escapeJava(messageEditText.getText().toString()));
                    try {

                        if (isOnline(getActivity())) {
                            SendDataAsyncTask async = new SendDataAsyncTask(getContext());
                            // The message is sent in the background, but it is added to the list
                            // at once. The task's result later marks it as failed, or leaves it as
                            // is.
                            async.execute(message);
                            chatAdapter.addMessage(message);

                            // Index count - 1 is the last row; with 5 messages it scrolls to
                            // position 4, where the new message was added.
                            recyclerView.getLayoutManager().scrollToPosition(chatAdapter.getItemCount() - 1);
                            messageEditText.setText("");
                        } else
                            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        setHasOptionsMenu(true);

        return rootView;
    }

    /**
     * Reports online when an active network exists and is connected or still connecting. No active
     * network gives false.
     */
    public boolean isOnline(Activity activity) {
        ConnectivityManager cm =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    public void onRefresh() {
        // Item 0 is the top row of the list. Its id is passed to the loader, which asks the reader
        // for messages relative to it; an empty list passes "", which loads the newest messages.
        String id = chatAdapter.getItemCount() > 0 ? chatAdapter.getItem(0).getId() : "";
        Bundle bundle = new Bundle();
        bundle.putBoolean(CHAT_LOADER_IS_TO_LOAD_FROM_ID, true);
        bundle.putString(CHAT_LOADER_ID_TO_LOAD_FROM_ID, id);
        // A non-null bundle makes the loader skip the progress dialog; the swipe spinner is the
        // only feedback.
        getActivity().getSupportLoaderManager().restartLoader(CHAT_LOADER_ID, bundle, callbackMessagesLoader);

        // esconde o símbolo de espera do swiperefresh após 2 segundos
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 2000);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Reload clears the list and fetches again with the progress dialog shown.
        if (id == R.id.action_atualizar_scraps) {
            reload();
            return true;
        } else if (id == R.id.action_update_user) {
            SharedPreferences sharedPrefences = getActivity().getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
            String currentEmail = sharedPrefences.getString(PREFERENCE_USER_EMAIL, "");

            Intent intent = new Intent(getActivity(), SignupActivity.class);
            // The boolean extra tells SignupActivity whether an email is already stored. For
            // example, a stored email gives true.
            if (!currentEmail.isEmpty())
                intent.putExtra("com.celebritymobile.User.email", true);
            else
                intent.putExtra("com.celebritymobile.User.email", false);
            startActivity(intent);
        }

        // The update-user branch does not return early. After starting the activity it still
        // passes the item to the superclass.
        return super.onOptionsItemSelected(item);
    }

    private void reload() {
        // The list is emptied before the network check, so offline it stays empty.
        chatAdapter.swapData(null);
        if (isOnline(getActivity())) {

            // Null args make the new loader show the progress dialog and load the default message
            // list.
            getActivity().getSupportLoaderManager().restartLoader(CHAT_LOADER_ID, null, callbackMessagesLoader);
        } else
            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The activity's existing items are removed, so only the items from menu_scrap are shown
        // while this fragment is active.
        menu.clear();
        inflater.inflate(R.menu.menu_scrap, menu);
    }

    public class CallbackMessagesLoader implements LoaderManager.LoaderCallbacks<List<Message>> {
        private ProgressDialog dialog;
        private boolean isToShowProgressDialog;

        @Override
        public Loader<List<Message>> onCreateLoader(int id, final Bundle args) {
            // Only a load without arguments, the first one or a reload, shows the blocking
            // progress dialog.
            if (args == null)
                isToShowProgressDialog = true;
            else
                isToShowProgressDialog = false;

            return new AsyncTaskLoader<List<Message>>(getContext()) {
                // Holds the last loaded list. onStartLoading delivers it again instead of
                // fetching, for example when the fragment returns to the foreground.
                List<Message> messages;

                @Override
                public List<Message> loadInBackground() {
                    JsonDataReader jsonDataReader = new JsonDataReader(getContext());

                    //Carregar antigas mensagens, para atualização
                    if (args != null && args.getBoolean(CHAT_LOADER_IS_TO_LOAD_FROM_ID, false))
                        messages = jsonDataReader.getMessages(
                                args.getString(CHAT_LOADER_ID_TO_LOAD_FROM_ID, "")
                        );
                    else
                        messages = jsonDataReader.getMessages();


                    // The reader's order is reversed in place before delivery. onLoadFinished then
                    // scrolls to the last position of this reversed list.
                    Collections.reverse(messages);

                    return messages;
                }

                @Override
                protected void onStartLoading() {
                    if (messages != null)
                        deliverResult(messages);
                    else {
                        if(isToShowProgressDialog){
                            dialog = new ProgressDialog(getActivity(), R.style.AppTheme_Dark_Dialog);
                            dialog.setMessage(getResources().getString(R.string.loading));
                            dialog.show();
                        }

                        // The load is forced only when nothing is cached, so a cached list never
                        // triggers a new request.
                        forceLoad();
                    }
                }

                @Override
                public void deliverResult(List<Message> data) {
                    super.deliverResult(data);

                    // The dialog is dismissed after every delivery, including the cached
                    // redelivery, if one is showing.
                    if (dialog != null)
                        if (dialog.isShowing())
                            dialog.dismiss();

                }

            };
        }

        @Override
        public void onLoadFinished(Loader<List<Message>> loader, List<Message> data) {
            // The last index is taken before the swap; with 20 messages the view scrolls to
            // position 19.
            int startPosition = data.size() - 1;
            // The adapter's content is replaced, not merged, by the loaded list. A refresh
            // therefore shows exactly what the reader returned.
            chatAdapter.swapData(data);
            recyclerView.setAdapter(chatAdapter);
            recyclerView.getLayoutManager().scrollToPosition(startPosition);
        }

        @Override
        public void onLoaderReset(Loader<List<Message>> loader) {
            // Clears the adapter so it holds no list from the discarded loader.
            chatAdapter.swapData(null);
        }
    }

    /**
     * Posts one message and turns the HTTP status into a code: 401 gives 0, 201 gives 1, and any
     * other status gives -1.
     */
    private class SendDataAsyncTask extends AsyncTask<Message, Void, Integer> {
        private Message message;
        private Context context;

        public SendDataAsyncTask(Context context) {
            this.context = context;
        }

        @Override
        protected Integer doInBackground(Message... params) {
            // The message is kept in a field so that onPostExecute, on the main thread, can flag
            // the same object already shown in the list.
            this.message = params[0];
            // Only the sender's email and the escaped text are sent; the name and Facebook id are
            // not.
            int result = new JsonDataSender(context).sendMessage(message.getUser().getEmail(), message.getMessage());
            if (result == HttpURLConnection.HTTP_UNAUTHORIZED) return 0;
            else if (result == HttpURLConnection.HTTP_CREATED) return 1;
            return -1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // On success (1) nothing changes. Both failure codes flag the message and refresh the
            // list so the row can show it, with a different toast for a 401.
            if (result == 0) {
                message.setFailedMessage(true);
                chatAdapter.notifyDataSetChanged();
                Toast.makeText(context, context.getString(R.string.unauthorized_send_message), Toast.LENGTH_LONG).show();
            } else if (result < 0) {
                message.setFailedMessage(true);
                chatAdapter.notifyDataSetChanged();
                Toast.makeText(context, context.getString(R.string.send_message_failed), Toast.LENGTH_LONG).show();
            }
        }
    }
}
