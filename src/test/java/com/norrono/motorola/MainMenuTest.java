/*
 * Drives the main menu and share screens through Robolectric and checks what they post to the back
 * end, read as form maps from Backend.server().received by API path. Each test writes the
 * SharedPreferences files the screens read on creation (language, registration id, country) before
 * it builds an activity. Asynchronous results are waited for with Backend.await, and then the form
 * fields, started intents and dialog messages are asserted.
 */
package com.norrono.motorola;

import static com.norrono.motorola.Backend.message;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.norrono.motorola.activities.MainActivity;
import com.norrono.motorola.activities.ShareActivity;
import com.norrono.motorola.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * API paths whose received forms are counted: push registrations and share mails.
     */
    private static final String PUSH = "api_mobiles/create", SHARE = "api_enviocompartir/create";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The tests compare received counts against a size taken at the start, or read only the
        // last form, rather than assuming an empty list.
        Backend.server();
    }

    /** The main menu shows the unread count of the language's notifications and registers for push only once. */
    @Test
    public void menuShowsUnreadCountAndRegistersOnce() throws Exception {
        // The menu reads the language from this file; the awaited unread count of 3 is for this
        // language.
        prefs("SelectLanguageActivity").edit().putString("language", "es").commit();
        // This is taken before the activity exists, so the registration the activity triggers
        // lands at index before.
        int before = Backend.server().received(PUSH).size();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView count = a.findViewById(R.id.tv_notification_count);
        // The count and the registration both arrive asynchronously, so the await covers both
        // before any assertion.
        Backend.await(() -> "3".equals(count.getText().toString())
                && Backend.server().received(PUSH).size() > before);
        assertEquals(View.VISIBLE, count.getVisibility());
        // register with the same sender id must match the uuid the menu posted and the regId it
        // stored.
        String uuid = GoogleCloudMessaging.getInstance(app).register(Constants.SENDER_ID);
        assertEquals(uuid, Backend.server().received(PUSH).get(before).get("uuid"));
        assertEquals(uuid, prefs("MainActivity").getString("regId", null));
        assertEquals(1, prefs("MainActivity").getInt("appVersion", 0));

        // The second menu finds regId and appVersion already stored and must not post a second
        // registration.
        TextView again = Robolectric.buildActivity(MainActivity.class).setup().get()
                .findViewById(R.id.tv_notification_count);
        Backend.await(() -> "3".equals(again.getText().toString()));
        // The sleep and the trailing await give a late second registration time to arrive, so the
        // exact count below would catch it.
        Thread.sleep(300);
        Backend.await(() -> true);
        assertEquals(before + 1, Backend.server().received(PUSH).size());
    }

    /** Share from the menu sends the mail with the app language and returns to the main menu. */
    @Test
    public void shareSendsMailAndReturnsToMenu() throws Exception {
        prefs("SelectLanguageActivity").edit().putString("language", "en").commit();
        MainActivity menu = menu();
        menu.findViewById(R.id.btn_share).performClick();
        // getNextStartedActivity removes the intent it returns, so each call sees the next started
        // screen.
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        // nanoTime makes the address differ on every run.
        String mail = "luis" + System.nanoTime() + "@example.com";
        // The intent the menu started is passed on, so ShareActivity is built as the menu would
        // open it.
        ShareActivity s = share(next, "Ana", "Luis", mail, "Mira este catálogo");
        // Finishing is the sign that the send completed, so the form is read only after it.
        Backend.await(s::isFinishing);
        List<Map<String, String>> sent = Backend.server().received(SHARE);
        // The last form is the one from this test, since earlier forms may still be recorded.
        Map<String, String> form = sent.get(sent.size() - 1);
        assertEquals(mail, form.get("correo_destinatario"));
        assertEquals("Ana", form.get("nombre_usuario"));
        assertEquals("Luis", form.get("nombre_destinatario"));
        assertEquals("Mira este catálogo", form.get("mensaje"));
        // lg comes from the stored language, not from anything typed into the form.
        assertEquals("en", form.get("lg"));
        assertEquals(MainActivity.class.getName(),
                shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    }

    /** Share refuses an incomplete form and a bad e-mail with an error dialog and sends nothing. */
    @Test
    public void refusedShares() {
        int before = Backend.server().received(SHARE).size();
        // With the friend's name left empty, the form is refused before sending.
        ShareActivity s = share(null, "Ana", "", "luis@example.com", "Hola");
        assertEquals(s.getString(R.string.error_fields_incomplete), message());
        s = share(null, "Ana", "Luis", "luis@", "Hola");
        assertEquals(s.getString(R.string.error_wrong_email), message());
        // A refused share leaves the screen open.
        assertFalse(s.isFinishing());
        assertEquals(before, Backend.server().received(SHARE).size());
    }

    /** The mail icon opens a mail to the contact of the user's country; an unknown country opens none. */
    @Test
    public void mailIconWritesToCountryContact() throws Exception {
        MainActivity menu = menu();
        // Chile is expected to open no mail, so the intent awaited below can only come from the
        // second click, made with Ecuador.
        prefs("SignUpActivity").edit().putString("country", "Chile").commit();
        menu.findViewById(R.id.iv_send_mail).performClick();
        prefs("SignUpActivity").edit().putString("country", "Ecuador").commit();
        menu.findViewById(R.id.iv_send_mail).performClick();
        // A one-cell array lets the lambda keep the intent it pops, because getNextStartedActivity
        // removes it on the first non-null read.
        Intent[] mail = new Intent[1];
        Backend.await(() -> (mail[0] = shadowOf(menu).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_SENDTO, mail[0].getAction());
        assertEquals("mailto:ventas.ecuador@example.com", mail[0].getDataString());
        Thread.sleep(300);
        Backend.await(() -> true);
        // After the wait, nothing is left, which shows that the Chile click started nothing, even
        // late.
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    private MainActivity menu() {
        // These are the values the first test finds stored after a registration, so this menu
        // starts as already registered.
        prefs("MainActivity").edit().putString("regId", "x").putInt("appVersion", 1).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The intent may be null. The method fills the four fields and presses send, and the caller
     * checks the outcome because sending may finish later.
     */
    private ShareActivity share(Intent intent, String name, String to, String mail, String msg) {
        ShareActivity a = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        ((EditText) a.findViewById(R.id.et_share_name)).setText(name);
        ((EditText) a.findViewById(R.id.et_share_friend_name)).setText(to);
        ((EditText) a.findViewById(R.id.et_share_friend_email)).setText(mail);
        ((EditText) a.findViewById(R.id.et_share_message)).setText(msg);
        a.findViewById(R.id.btn_send).performClick();
        return a;
    }

    private SharedPreferences prefs(String name) {
        // Mode 0 is MODE_PRIVATE; the name picks which screen's preference file is read.
        return app.getSharedPreferences(name, 0);
    }
}
