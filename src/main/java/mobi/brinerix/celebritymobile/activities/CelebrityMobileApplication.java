/*
 * Runs once per process start to prepare the shared preferences file that the screens read. On the
 * first launch it writes default settings, clears the first-run flag and schedules notifications.
 * On every launch it then empties the two list caches and reads the initial configuration on a
 * background task. It waits up to five seconds for that result, so the ad key and page URLs are
 * stored before onCreate returns. Each value goes under a fixed key, and ChatFragment and
 * ClassificationFragment read the same file and keys through matching constants of their own.
 */
package mobi.brinerix.celebritymobile.activities;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import mobi.brinerix.celebritymobile.datareader.JsonDataReader;
import mobi.brinerix.celebritymobile.model.InitialConfig;
import mobi.brinerix.celebritymobile.services.NotificationConfig;

public class CelebrityMobileApplication extends Application {
    /**
     * Name of the preferences file. ChatFragment and ClassificationFragment open the same name, so
     * a change here must be made there too.
     */
    public static final String SHARED_PREFERENCES = "GlobalAppSharedPreferences";
    public static final String PREFERENCE_WEB_VIEW = "config.useWebView";
    public static final String PREFERENCE_CLASSIFICATION_URL = "classificationUrl";
    public static final String PREFERENCE_NEXTMATCHES_URL = "nextMatchesUrl";
    public static final String PREFERENCE_RESULTS_URL = "resultsUrl";
    public static final String PREFERENCE_MORE_APPS_URL = "moreAppsUrl";
    public static final String PREFERENCE_FIRST_RUN = "PreferencesFirstRun";
    /**
     * Holds the ad unit key from the remote configuration. An empty string makes the fragments
     * fall back to the bundled banner key.
     */
    public static final String AD_MOB_KEY_FROM_WEB = "AdMobKeyFromWeb";
    public static final String NOTIFICATION_CONFIG = "NotificationConfig";
    public static final String PREFERENCE_TORCEDOMETRO_URL = "torcedometroUrl";
    public static final String PREFERENCE_RANKING_TORCIDA_URL = "rankingTorcidaUrl";
    public static final String LIST_VIEW_CACHE = "ListViewCache";
    public static final String LIST_VIDEO_VIEW_CACHE = "LisVideostViewCache";

    @Override
    public void onCreate() {
        super.onCreate();

        //Vamos obter o objeto global de shared preferences
        SharedPreferences sharedPrefences = getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        //Agora nós obtemos um editor para atualizar a propriedade e indicar ao usuário se ele já está usando o aplicativo
        SharedPreferences.Editor editor = sharedPrefences.edit();
        //Verificando se já está nessa flag, se é a primeira vez que o usuário executa o aplicativo
        boolean firstRun = sharedPrefences.getBoolean(PREFERENCE_FIRST_RUN, true);
        //Na primeira execução gravamos as configurações padrão e marcamos que o aplicativo já foi executado
        if (firstRun) {
            // "web" is the default for the view-mode setting, and "1" for the notification
            // setting.
            editor.putString(PREFERENCE_WEB_VIEW, "web");
            editor.putString(NOTIFICATION_CONFIG, "1");
            // The flag is cleared in the same commit as the defaults. So defaults and notification
            // scheduling happen once, not on every start.
            editor.putBoolean(PREFERENCE_FIRST_RUN, false);
            editor.commit();

            //Ativando recurso de notificação quanto primeira vez que o aplicativo é executado
            NotificationConfig.scheduleNotification(this);
        }
        //Limpando o cache das listas
        editor.putString(LIST_VIEW_CACHE, "");
        // These caches are reset on every launch, so list content cached by an earlier process is
        // never reused.
        editor.putString(LIST_VIDEO_VIEW_CACHE, "");
        editor.commit();

        //Obtendo as configurações iniciais
        ReadInitialConfigProgressTask async = new ReadInitialConfigProgressTask(getApplicationContext());
        try {
            // get() waits for doInBackground, so onCreate holds until the configuration is read,
            // for five seconds at most. An interruption, a failure inside the task or a slower answer
            // goes to the catch blocks below, and the keys keep the values from the last launch.
            InitialConfig initialConfig = async.execute().get(5, TimeUnit.SECONDS);
            //Armazenando no shared preferences a chave AdMob recebida nas configurações iniciais
            if (!initialConfig.getAdMobKey().isEmpty()) {
                editor.putString(AD_MOB_KEY_FROM_WEB, initialConfig.getAdMobKey());
                editor.commit();
            } else {
                editor.putString(AD_MOB_KEY_FROM_WEB, "");
                editor.commit();
            }
            //Url de classificação
            if (!initialConfig.getClassificationUrl().isEmpty()) {
                editor.putString(PREFERENCE_CLASSIFICATION_URL, initialConfig.getClassificationUrl());
                editor.commit();
            } else {
                editor.putString(PREFERENCE_CLASSIFICATION_URL, "");
                editor.commit();
            }
            //mesma explicação de cima
            if (!initialConfig.getNextMatchesUrl().isEmpty()) {
                editor.putString(PREFERENCE_NEXTMATCHES_URL, initialConfig.getNextMatchesUrl());
                editor.commit();
            } else {
                editor.putString(PREFERENCE_NEXTMATCHES_URL, "");
                editor.commit();
            }
            //mesma explicação de cima
            if (!initialConfig.getResultsUrl().isEmpty()) {
                editor.putString(PREFERENCE_RESULTS_URL, initialConfig.getResultsUrl());
                editor.commit();
            } else {
                editor.putString(PREFERENCE_RESULTS_URL, "");
                editor.commit();
            }

            //mesma explicação de cima
            if (!initialConfig.getTorcedometroUrl().isEmpty()) {
                editor.putString(PREFERENCE_TORCEDOMETRO_URL, initialConfig.getTorcedometroUrl());
                editor.commit();
            } else {
                editor.putString(PREFERENCE_TORCEDOMETRO_URL, "");
                editor.commit();
            }

            //mesma explicação do de cima
            if (!initialConfig.getRankingTorcidaUrl().isEmpty()) {
                editor.putString(PREFERENCE_RANKING_TORCIDA_URL, initialConfig.getRankingTorcidaUrl());
                editor.commit();
            } else {
                editor.putString(PREFERENCE_RANKING_TORCIDA_URL, "");
                editor.commit();
            }

            //mesma explicação do de cima
            if (!initialConfig.getMoreAppsUrl().isEmpty()) {
                editor.putString(PREFERENCE_MORE_APPS_URL, initialConfig.getMoreAppsUrl());
                editor.commit();
            } else {
                editor.putString(PREFERENCE_MORE_APPS_URL, "");
                editor.commit();
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps JsonDataReader.getInitialConfig so the read runs off the main thread. It uses none of
     * its String parameters, which is why execute() is called with no arguments.
     */
    private class ReadInitialConfigProgressTask extends AsyncTask<String, Void, InitialConfig> {
        private Context context;

        public ReadInitialConfigProgressTask(Context context){
            this.context = context;
        }
        @Override
        protected InitialConfig doInBackground(String... params) {
            JsonDataReader jsonDataReader = new JsonDataReader(context);

            return jsonDataReader.getInitialConfig();
        }
    }
}
