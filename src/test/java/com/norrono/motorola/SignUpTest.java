/*
 * Tests language choice, sign-up, the terms screen and the ways a sign-up is refused. Each test
 * builds activities with Robolectric and checks the started intents, the SharedPreferences files
 * and the forms Backend records for the sign-up API. The language is stored under
 * SelectLanguageActivity and the signed_up flag under SignUpActivity, and the screen after the
 * language choice depends on that flag. The sign-up test sets a GPS fix and
 * GeocoderShadow.addresses so the activity can fill in city and country. Refusals are checked
 * through the dialog message and by the activity staying open.
 */
package com.norrono.motorola;

import static com.norrono.motorola.Backend.message;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.norrono.motorola.activities.MainActivity;
import com.norrono.motorola.activities.SelectLanguageActivity;
import com.norrono.motorola.activities.SignUpActivity;
import com.norrono.motorola.activities.TermsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * API path whose received forms are read and counted.
     */
    private static final String API = "api_catalogoregistro/create";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Backend.server();
    }

    /** Choosing a language saves and applies it, then leads to sign-up, or to the main menu once signed up. */
    @Test
    public void languageChoiceLeadsOnInThatLanguage() {
        // Nothing marks the user as signed up yet, so the language choice leads to sign-up.
        Intent next = choose(R.id.rbPortuguese);
        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, next).setup().get();
        // The expected text is read through a pt configuration, so the check holds whatever the
        // device's default locale is.
        Configuration pt = new Configuration(app.getResources().getConfiguration());
        pt.setLocale(new Locale("pt"));
        assertEquals(app.createConfigurationContext(pt).getString(R.string.skip),
                ((TextView) signUp.findViewById(R.id.tvSkip)).getText().toString());

        // With the flag set, choosing English skips sign-up, and the choice is still saved.
        prefs("SignUpActivity").edit().putBoolean("signed_up", true).commit();
        next = choose(R.id.rbEnglish);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("en", prefs("SelectLanguageActivity").getString("language", null));
    }

    /** Signing up sends the form with the located city and country, stores signed_up and opens the main menu; skip opens it too. Without a located city the form is still sent. */
    @Test
    public void signUpSendsFormAndOpensMainMenu() throws Exception {
        LocationManager lm = app.getSystemService(LocationManager.class);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(4.6);
        here.setLongitude(-74.08);
        // The GPS provider is enabled with a last known location, so the activity has a position
        // to look up.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Address address = new Address(Locale.getDefault());
        address.setLocality("Quito");
        address.setCountryName("Ecuador");
        GeocoderShadow.addresses = Collections.singletonList(address);
        // nanoTime makes each run's address distinct, so the back end does not refuse it as
        // already registered the way the duplicate test below does.
        String mail = "ana" + System.nanoTime() + "@example.com";

        SignUpActivity a = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // Filling waits until the latest dialog is no longer showing.
        Backend.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        fill(a, "Ana", "3001234567", mail, "Radios SA", true);
        Backend.await(a::isFinishing);
        // The last recorded form is this one, since earlier ones may remain.
        Map<String, String> form = last();
        assertEquals(mail, form.get("correo"));
        assertEquals("Quito", form.get("ciudad"));
        assertEquals("Ecuador", form.get("pais"));
        assertEquals(MainActivity.class.getName(), nextOf(a).getComponent().getClassName());
        assertTrue(prefs("SignUpActivity").getBoolean("signed_up", false));

        // Skipping sends nothing and still opens the main menu.
        SignUpActivity skipping = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        skipping.findViewById(R.id.tvSkip).performClick();
        assertEquals(MainActivity.class.getName(), nextOf(skipping).getComponent().getClassName());

        // A located address without a city still lets the form be sent.
        address.setLocality(null);
        SignUpActivity noCity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        Backend.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Count taken before sending, so the wait below ends on this form arriving.
        int sent = Backend.server().received(API).size();
        fill(noCity, "Eva", "3109876543", "eva" + mail, "Radios SA", true);
        Backend.await(() -> Backend.server().received(API).size() > sent);
        // A missing locality is posted as an empty ciudad while pais is still filled.
        assertEquals("", last().get("ciudad"));
        assertEquals("Ecuador", last().get("pais"));
    }

    /** Accepting the terms screen ticks the terms box when sign-up resumes. */
    @Test
    public void acceptingTermsTicksTheBox() {
        ActivityController<SignUpActivity> c = Robolectric.buildActivity(SignUpActivity.class).setup();
        c.get().findViewById(R.id.tv_terms).performClick();
        Intent terms = nextOf(c.get());
        assertEquals(TermsActivity.class.getName(), terms.getComponent().getClassName());
        TermsActivity t = Robolectric.buildActivity(TermsActivity.class, terms).setup().get();
        t.findViewById(R.id.btn_accept).performClick();
        assertTrue(t.isFinishing());
        // The box is expected to be ticked only after sign-up goes through restart and resume
        // again.
        c.pause().stop().restart().start().resume();
        assertTrue(((CheckBox) c.get().findViewById(R.id.sign_up_chK_terms)).isChecked());
    }

    /** Incomplete, unaccepted, bad e-mail and bad phone forms are refused before sending; a repeated e-mail is refused by the back end. */
    @Test
    public void refusedSignUps() throws Exception {
        int before = Backend.server().received(API).size();
        String mail = "dup" + System.nanoTime() + "@example.com";
        // Each form is refused before sending: an empty phone, terms not accepted, a half e-mail,
        // and a short phone with a dash.
        refused(submit("Ana", "", mail, "Radios SA", true), R.string.error_fields_incomplete);
        refused(submit("Ana", "3001234567", mail, "Radios SA", false), R.string.must_accept_terms_and_conditions);
        refused(submit("Ana", "3001234567", "ana@", "Radios SA", true), R.string.error_wrong_email);
        refused(submit("Ana", "300-123", mail, "Radios SA", true), R.string.error_wrong_phone);
        // None of the four refused forms reached the back end.
        assertEquals(before, Backend.server().received(API).size());

        // The same address, now valid, is accepted; finishing marks the success.
        Backend.await(submit("Ana", "3001234567", mail, "Radios SA", true)::isFinishing);
        // Clearing removes signed_up, so the check below shows the refused repeat did not set it.
        prefs("SignUpActivity").edit().clear().commit();
        SignUpActivity again = submit("Eva", "3109876543", mail, "Otra SA", true);
        // The back end's refusal comes back asynchronously as a dialog naming the address.
        Backend.await(() -> message() != null && message().contains(mail));
        assertEquals("El correo " + mail + " ya está registrado.", message());
        assertFalse(again.isFinishing());
        assertFalse(prefs("SignUpActivity").getBoolean("signed_up", false));
    }

    private Intent choose(int radio) {
        // Clicks the radio, then select, and returns the intent that was started.
        SelectLanguageActivity a = Robolectric.buildActivity(SelectLanguageActivity.class).setup().get();
        a.findViewById(radio).performClick();
        a.findViewById(R.id.btnSelect).performClick();
        return nextOf(a);
    }

    private SignUpActivity submit(String name, String phone, String mail, String business, boolean accept) {
        // A fresh SignUpActivity per call gives each refusal check its own screen.
        return fill(Robolectric.buildActivity(SignUpActivity.class).setup().get(), name, phone, mail, business, accept);
    }

    private SignUpActivity fill(SignUpActivity a, String name, String phone, String mail, String business, boolean accept) {
        ((EditText) a.findViewById(R.id.sign_up_et_name)).setText(name);
        ((EditText) a.findViewById(R.id.sign_up_et_cellphone)).setText(phone);
        ((EditText) a.findViewById(R.id.sign_up_et_email)).setText(mail);
        ((EditText) a.findViewById(R.id.sign_up_et_business_name)).setText(business);
        ((CheckBox) a.findViewById(R.id.sign_up_chK_terms)).setChecked(accept);
        ((CheckBox) a.findViewById(R.id.sign_up_chk_habeas)).setChecked(true);
        a.findViewById(R.id.sign_up_btn_continue).performClick();
        return a;
    }

    private void refused(SignUpActivity a, int message) {
        // A refusal shows exactly the resource string and leaves the activity open.
        assertEquals(a.getString(message), message());
        assertFalse(a.isFinishing());
    }

    private Map<String, String> last() {
        // Reading the last element relies on this test's send being the latest recorded.
        java.util.List<Map<String, String>> forms = Backend.server().received(API);
        return forms.get(forms.size() - 1);
    }

    private Intent nextOf(android.app.Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private SharedPreferences prefs(String name) {
        // Mode 0 is MODE_PRIVATE; the name picks which screen's preference file is read.
        return app.getSharedPreferences(name, 0);
    }
}
