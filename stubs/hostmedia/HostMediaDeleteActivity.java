// Host stand-in for the system's "allow this app to delete these items?" dialog, which the Android
// system shows for MediaStore.createDeleteRequest and Robolectric, the host the app runs under here,
// does not have. HostMediaStoreProvider answers a delete request with a PendingIntent for this
// activity. It stands for the user agreeing: it deletes the items that the request names (through
// the content resolver, so HostMediaStoreProvider removes their files) and finishes with RESULT_OK.
// The app's manifest never names it; tests start it from the Intent that the app launched.
package hostmedia;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

public class HostMediaDeleteActivity extends Activity {

    /** The request's item Uris, an ArrayList of Uri. */
    static final String EXTRA_URIS = "hostmedia.extra.URIS";

    @Override
    @SuppressWarnings("deprecation") // the typed getter is API 33+
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<Uri> uris = getIntent().getParcelableArrayListExtra(EXTRA_URIS);
        if (uris != null) {
            for (Uri uri : uris) {
                getContentResolver().delete(uri, null, null);
            }
        }
        setResult(RESULT_OK);
        finish();
    }
}
