/*
 * Exercises signup and profile update in SignupActivity against the local backend, and checks that
 * a stored user can post a chat message. submit opens the activity as a new signup or as an
 * update, depending on its boolean extra, optionally fills name and email, and presses send. Each
 * test then waits for the activity to finish or for a toast. JsonDataSender and JsonDataReader are
 * called directly to register users, post a message and read messages back.
 */
package mobi.brinerix.celebritymobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import mobi.brinerix.celebritymobile.BackendTest;
import mobi.brinerix.celebritymobile.R;
import mobi.brinerix.celebritymobile.datareader.JsonDataReader;
import mobi.brinerix.celebritymobile.datareader.JsonDataSender;

public class SignupTest extends BackendTest {

    /**
     * With a null name the fields stay as the activity filled them, which for an update is the
     * stored user.
     */
    private static SignupActivity submit(boolean update, String name, String email) {
        Intent intent = new Intent(app(), SignupActivity.class).putExtra("com.celebritymobile.User.email", update);
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, intent).setup().get();
        if (name != null) {
            ((EditText) signup.findViewById(R.id.input_name)).setText(name);
            ((EditText) signup.findViewById(R.id.input_email)).setText(email);
        }
        signup.findViewById(R.id.btn_send).performClick();
        return signup;
    }

    @Test
    public void signupStoresTheUserAndUpdateChangesIt() {
        // A successful signup finishes the activity and stores name, email and an empty Facebook
        // id in the preferences.
        SignupActivity signup = submit(false, "Fan", "fan@test");
        waitFor(signup::isFinishing);
        assertEquals("fan@test", prefs().getString("user.email", null));
        assertEquals("Fan", prefs().getString("user.name", null));
        assertEquals("", prefs().getString("user.facebookId", null));

        // the update form starts with the stored user
        SignupActivity update = submit(true, null, null);
        waitFor(update::isFinishing);
        assertEquals("Fan", ((EditText) update.findViewById(R.id.input_name)).getText().toString());
        update = submit(true, "Big Fan", "fan@test");
        waitFor(update::isFinishing);
        assertEquals("Big Fan", prefs().getString("user.name", null));

        // The backend takes a message only from an email it has a user for, answering 201; the
        // message carries that user as last updated, hence the new name.
        assertEquals(201, new JsonDataSender(app()).sendMessage("fan@test", "Hi"));
        assertEquals("Big Fan", new JsonDataReader(app()).getMessages().get(0).getUser().getName());
    }

    @Test
    public void anEmptyFieldOrARefusedEmailStoresNothing() {
        // An empty name is stopped in the form with a toast and no finish; the backend then
        // refusing an update for that email shows that nothing was registered.
        SignupActivity signup = submit(false, "", "empty@test");
        assertEquals(app().getString(R.string.signup_fill_all), ShadowToast.getTextOfLatestToast());
        assertFalse(signup.isFinishing());
        assertFalse(new JsonDataSender(app()).sendUser("Other", "empty@test", "", true));

        // Registering the email first makes the form's signup a duplicate, which the backend
        // refuses with the failure toast.
        assertTrue(new JsonDataSender(app()).sendUser("First", "taken@test", "", false));
        signup = submit(false, "Second", "taken@test");
        waitFor(() -> app().getString(R.string.signup_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(signup.isFinishing());
        assertNull(prefs().getString("user.email", null));
    }
}
