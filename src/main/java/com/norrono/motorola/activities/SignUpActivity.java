/*
 * Sign-up screen that collects name, cellphone, email and business name, checks them and two
 * consent boxes, and passes them with a city and country to Connection.signUp. A LocationClient is
 * connected in onStart and onResume and disconnected in onStop. Once it connects, its last known
 * location is reverse-geocoded on a background task, and the first result replaces the country and
 * city fields. onLocationChanged keeps currentLocation fresh for later lookups. onResume also
 * ticks the terms box from the flag stored under TermsActivity's preferences, and shows a settings
 * dialog when GPS is off.
 */
package com.norrono.motorola.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.norrono.motorola.R;
import com.norrono.motorola.model.Connection;
import com.norrono.motorola.util.DialogUtil;
import com.norrono.motorola.util.Util;

import java.io.IOException;
import java.util.List;

public class SignUpActivity extends BaseActivity
        implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener,
		LocationListener {

	/**
	 * Kept as fields so onResume can tick chkTerms when the user comes back, and the continue
	 * handler can read both.
	 */
	private CheckBox chkTerms, chkHabeas;
	private LocationRequest locationRequest;
	private LocationClient locationClient;
    private Location currentLocation;
	/**
	 * Defaults used for sign-up until a reverse-geocoding result overwrites them; after that they
	 * hold the geocoded names, which may be empty.
	 */
	private String country = "Colombia", city = "Bogotá";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);

		// Asks for high-accuracy fixes every 60,000 ms (one minute) and accepts them as often as
		// every 10,000 ms (ten seconds).
		locationRequest = LocationRequest.create();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		locationRequest.setInterval(1000 * 60);
		locationRequest.setFastestInterval(1000 * 10);

		// The activity is its own connection and failure callback; the client only connects later,
		// in onStart or onResume.
		locationClient = new LocationClient(this, this, this);

		init();
	}

	private void init() {
		final EditText etName = (EditText) findViewById(R.id.sign_up_et_name);
		final EditText etCellphone = (EditText) findViewById(R.id.sign_up_et_cellphone);
		final EditText etEmail = (EditText) findViewById(R.id.sign_up_et_email);
		final EditText etBusinessName = (EditText) findViewById(R.id.sign_up_et_business_name);

		TextView tvTerms = (TextView) findViewById(R.id.tv_terms);
		tvTerms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SignUpActivity.this, TermsActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_up, 0);
			}
		});

		chkTerms = (CheckBox) findViewById(R.id.sign_up_chK_terms);
		chkHabeas = (CheckBox) findViewById(R.id.sign_up_chk_habeas);

		final Button btnContinue = (Button) findViewById(R.id.sign_up_btn_continue);
		btnContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = etName.getText().toString();
				String cellphone = etCellphone.getText().toString();
				String email = etEmail.getText().toString();
				String businessName = etBusinessName.getText().toString();

				// Checks run in this order, and each stops at its first failure, so only one error
				// dialog is shown. For example, an empty email with unchecked boxes reports only
				// the incomplete fields.
				if (name.isEmpty() || cellphone.isEmpty() || email.isEmpty() || businessName.isEmpty()) {
					DialogUtil.showErrorDialog(SignUpActivity.this,
							getResources().getString(R.string.error_fields_incomplete));
					return;
				}

				if (!chkTerms.isChecked() || !chkHabeas.isChecked()) {
					DialogUtil.showErrorDialog(SignUpActivity.this,
							getResources().getString(R.string.must_accept_terms_and_conditions));
					return;
				}

				if (!Util.validateEmail(email)) {
					DialogUtil.showErrorDialog(SignUpActivity.this,
							getResources().getString(R.string.error_wrong_email));
					return;
				}

				if (!Util.verifyPhoneNumberLight(cellphone)) {
                    DialogUtil.showErrorDialog(SignUpActivity.this,
                            getResources().getString(R.string.error_wrong_phone));
					return;
				}

                // Without a known city and country, resolve them from the location first
                if (city == null || country == null) {
                    searchByLocation(currentLocation);
                    return;
                }

				// City and country here are either the defaults or the last geocoded values.
				Connection.signUp(SignUpActivity.this, name, cellphone, email, businessName, city, country);
			}
		});

		TextView tvSkip = (TextView) findViewById(R.id.tvSkip);
		tvSkip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SignUpActivity.this, MainActivity.class);
				// Finishing removes sign-up from the back stack, so Back from MainActivity does
				// not return here.
				finish();
				startActivity(intent);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
		});
	}

	@Override
	public void onConnected(Bundle bundle) {
		// Updates start first so onLocationChanged keeps currentLocation current. The last known
		// fix may be null, for instance with no fix yet; then no lookup runs and the defaults
		// stay.
		locationClient.requestLocationUpdates(locationRequest, this);
		currentLocation = locationClient.getLastLocation();
        if (currentLocation != null) {
            searchByLocation(currentLocation);
        }
	}

	@Override
	public void onDisconnected() {

	}

	@Override
	public void onLocationChanged(Location location) {
        // Only stores the fix; the continue and retry paths use it for lookups.
        currentLocation = location;
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// When Play services offer a resolution, its screen is started with request code 9000;
		// otherwise the failure is only logged and no location arrives.
		if (connectionResult.hasResolution()) {
			try {
				connectionResult.startResolutionForResult(this, 9000);
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}
		} else {
			Log.e("Connection Error", "The connection has no resolution");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!locationClient.isConnected() || !locationClient.isConnecting()) {
			locationClient.connect();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reads the preferences file named after TermsActivity. The box is only ever ticked here,
		// never cleared, and a stored true ticks it again on every resume.
		SharedPreferences prefs = getSharedPreferences(TermsActivity.class.getSimpleName(), MODE_PRIVATE);
		boolean accepted = prefs.getBoolean("terms_accepted", false);
		Log.d("Terms accepted", String.valueOf(accepted));
		if (accepted) {
			chkTerms.setChecked(true);
		}
		LocationManager locationmanager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean enabled = locationmanager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // The dialog cannot be cancelled. OK opens the system location settings, and when the user
        // returns this method runs again and re-checks.
        if (!enabled) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.gps_deactivated_message);
            builder.setTitle(getResources().getString(R.string.gps_deactivated));
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
		boolean gpsEnabled = locationmanager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean networkEnabled = locationmanager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// Connecting is tried when either provider is on, so network location alone is enough.
		if (gpsEnabled || networkEnabled) {
			if (!locationClient.isConnected() || !locationClient.isConnecting()) {
				locationClient.connect();
			}
		}
	}

	@Override
	protected void onStop() {
		// Only a connected client is told to stop updates and disconnect.
		if (locationClient.isConnected()) {
			locationClient.removeLocationUpdates(this);
			locationClient.disconnect();
		}
		super.onStop();
	}

	/**
	 * Reverse-geocodes the location off the UI thread behind a non-cancelable progress dialog. A
	 * null location makes getLatitude throw a NullPointerException, which is caught, so it ends
	 * like a failed lookup: null is returned and the retry dialog is shown. A non-null but empty
	 * list leaves city and country unchanged and shows no message.
	 */
	private void searchByLocation(final Location location) {
		final ProgressDialog pd = new ProgressDialog(this);
		AsyncTask<Void, Void, List<Address>> task = new AsyncTask<Void, Void, List<Address>>() {

			@Override
			protected void onPreExecute() {
				pd.setMessage(getResources().getString(R.string.searching_location));
				pd.setCancelable(false);
				pd.show();
			}

			@Override
			protected List<Address> doInBackground(Void... voids) {
				Geocoder geocoder = new Geocoder(SignUpActivity.this);
				List<Address> addresses = null;
				try {
					double lt = location.getLatitude();
					double lg = location.getLongitude();
					// At most one address is requested; it is the one applied in onPostExecute.
					addresses = geocoder.getFromLocation(lt, lg, 1);
				} catch (IOException | NullPointerException e) {
					e.printStackTrace();
				}
				return addresses;
			}

			@Override
			protected void onPostExecute(final List<Address> addresses) {
				// onPostExecute runs on the UI thread, so the dialog and fields are changed here
				// directly.
				if (pd.isShowing()) {
					pd.dismiss();
				}
				if (addresses != null) {
					if (addresses.size() > 0) {
						Address address = addresses.get(0);
						// A part the address lacks is stored empty, so continue signs up instead of
						// looking up again.
						country = address.getCountryName() == null ? "" : address.getCountryName();
						city = address.getLocality() == null ? "" : address.getLocality();
					}
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(SignUpActivity.this);
					builder.setMessage(getResources().getString(R.string.no_location));
					builder.setTitle(R.string.error_title);
					builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Retry uses the latest location, which onLocationChanged may have
							// delivered since.
							searchByLocation(currentLocation);
						}
					});

					AlertDialog dialog = builder.create();
					dialog.show();
				}
			}
		};
		task.execute();
	}

	@Override
	public void onBackPressed() {
		// Closes sign-up directly instead of using the default back handling.
		finish();
	}
}
