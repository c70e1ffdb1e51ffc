/*
 * Collects a name and email and, when both are non-empty after trimming, posts them through
 * SendUserTask off the main thread. The post also carries the stored facebookId and the update
 * flag. Only on success are the three values committed to shared preferences and the activity
 * finished. On failure a toast appears, nothing is stored, and the form stays open for another
 * try. In update mode the fields are prefilled from the stored user.
 */
package mobi.brinerix.celebritymobile.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import mobi.brinerix.celebritymobile.R;
import mobi.brinerix.celebritymobile.datareader.JsonDataSender;

/**
 * Signs the chat user up with a name and email, or updates the stored user when the boolean extra
 * "com.celebritymobile.User.email" is true. The user is stored only when the server accepts it.
 */
public class SignupActivity extends AppCompatActivity {
    /**
     * Public so other code reads the same stored user. BackendTest and ChatTest use
     * "GlobalAppSharedPreferences" and "user.email" as literals, so renaming these breaks those
     * tests.
     */
    public static final String SHARED_PREFERENCES = "GlobalAppSharedPreferences";
    public static final String PREFERENCE_USER_EMAIL = "user.email";
    public static final String PREFERENCE_USER_NAME = "user.name";
    public static final String PREFERENCE_USER_FACEBOOK = "user.facebookId";

    private EditText nameEditText;
    private EditText emailEditText;
    /**
     * Read once from the extra in onCreate. It decides whether the fields are prefilled and is
     * passed unchanged to sendUser.
     */
    private boolean updateUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        nameEditText = (EditText) findViewById(R.id.input_name);
        emailEditText = (EditText) findViewById(R.id.input_email);
        updateUser = getIntent().getBooleanExtra("com.celebritymobile.User.email", false);

        if (updateUser) {
            SharedPreferences prefs = getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
            // A missing key yields an empty string, so a partly stored user still fills the form
            // without error.
            nameEditText.setText(prefs.getString(PREFERENCE_USER_NAME, ""));
            emailEditText.setText(prefs.getString(PREFERENCE_USER_EMAIL, ""));
        }

        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = nameEditText.getText().toString().trim();
                String email = emailEditText.getText().toString().trim();
                // Trimming makes whitespace-only input count as empty: "  " becomes "", so a toast
                // shows and no request is made.
                if (name.isEmpty() || email.isEmpty()) {
                    Toast.makeText(SignupActivity.this, getString(R.string.signup_fill_all), Toast.LENGTH_SHORT).show();
                } else {
                    // An AsyncTask can run only once, so each valid click needs a new task.
                    new SendUserTask(name, email).execute();
                }
            }
        });
    }

    /**
     * An inner class, not static, so it can call the activity's getSharedPreferences, toast,
     * finish and read updateUser.
     */
    private class SendUserTask extends AsyncTask<Void, Void, Boolean> {
        private final String name;
        private final String email;
        private final String facebookId;

        SendUserTask(String name, String email) {
            this.name = name;
            this.email = email;
            // Read on the main thread when the task is built. It is "" when none is stored, and
            // this same value is written back on success.
            this.facebookId = getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE)
                    .getString(PREFERENCE_USER_FACEBOOK, "");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on a background thread, so the network call in sendUser stays off the main
            // thread.
            return new JsonDataSender(SignupActivity.this).sendUser(name, email, facebookId, updateUser);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success) {
                // commit() writes synchronously before finish(), so the next screen that reads
                // these preferences already sees the new user.
                getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).edit()
                        .putString(PREFERENCE_USER_EMAIL, email)
                        .putString(PREFERENCE_USER_NAME, name)
                        .putString(PREFERENCE_USER_FACEBOOK, facebookId)
                        .commit();
                finish();
            } else {
                Toast.makeText(SignupActivity.this, getString(R.string.signup_failed), Toast.LENGTH_LONG).show();
            }
        }
    }
}
