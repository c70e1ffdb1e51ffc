/*
 * Android test case that targets the base Application class; it declares no test methods of its
 * own.
 */
package mobi.brinerix.celebritymobile.celebritymobile;

import android.app.Application;
import android.test.ApplicationTestCase;

public class ApplicationTest extends ApplicationTestCase<Application> {
    public ApplicationTest() {
        super(Application.class);
    }
}
