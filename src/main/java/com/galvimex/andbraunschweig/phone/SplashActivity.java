/*
 * Splash screen that goes fullscreen, shows a day or night image depending on the hour, and asks
 * for location permission. Once permission is answered, a one-second timer starts, opens
 * HomeActivity after five ticks, and finishes the splash. If location is allowed, the last known
 * fix and then live updates feed bindLocation, which shows the distance in km to a fixed point.
 * onStop halts both the updates and the timer, and onRestart starts both again once the timer has
 * existed.
 */
package com.galvimex.andbraunschweig.phone;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.galvimex.andbraunschweig.R;
import com.galvimex.andsportfive.util.FirebaseAnalyticsUtils;
import com.galvimex.rxmaster.SportfiveRxApplication;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class SplashActivity extends BaseBraunschweigActivity {
    public static final int LOCATION_REQUEST_CODE = 1;
    /**
     * Fixed point that the shown distance is measured to.
     */
    public static final double STADIUM_LATITUDE = 52.2900428;
    public static final double STADIUM_LONGITUDE = 10.5207143;
    /**
     * Number of one-second ticks before the next screen opens. Ticks 0 to 4 are ignored and tick 5
     * arrives about five seconds after the timer starts.
     */
    public static final int MAX_DELAY_TIME = 5;

    private FusedLocationProviderClient fusedLocationProviderClient;
    private Disposable launchDisposable;
    private ImageView imageView;
    private View locationContainer;
    private TextView distanceView;
    /**
     * Each update with a last location refreshes the distance; null results and null locations are
     * skipped.
     */
    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationResult == null) {
                return;
            }
            if (locationResult.getLastLocation() != null) {
                bindLocation(locationResult.getLastLocation());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final View decorView = getWindow().getDecorView();
        // Hides the status and navigation bars and lays content out behind them. Sticky immersive
        // mode lets a swipe show the bars only briefly.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);

        super.onCreate(savedInstanceState);
    }

    public static void relaunch(Context context) {
        // CLEAR_TASK together with NEW_TASK drops the existing task, so the splash starts as the
        // root of a fresh task.
        context.startActivity(new Intent(context, SplashActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onResume() {
        super.onResume();
        FirebaseAnalyticsUtils.INSTANCE.trackScreen(this, "/splash");
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_splash);

        locationContainer = findViewById(R.id.location_container);
        distanceView = findViewById(R.id.text_distance);
        imageView = findViewById(R.id.splash_image);

        // Created only once, so later calls keep the same client. onStop relies on this client
        // existing.
        if (fusedLocationProviderClient == null) {
            fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        }

        final RxPermissions rxPermissions = new RxPermissions(this);
        // Asks for both location permissions and receives one combined result. The timer starts
        // whether or not permission was granted, so the splash never waits on location.
        rxPermissions.requestEachCombined(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(new DisposableObserver<Permission>() {
                    @Override
                    public void onNext(Permission permission) {
                        if (permission.granted) {
                            requestLocation();
                        }
                        launchNextActivity();
                    }

                    @Override
                    public void onError(Throwable e) {
                        launchNextActivity();
                    }

                    @Override
                    public void onComplete() {

                    }
                });

        final Calendar calendar = Calendar.getInstance();
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // day from 8am until 8pm
        if (hour >= 8 && hour <= 19) {
            imageView.setImageResource(R.drawable.bg_splash_day);
        } else {
            imageView.setImageResource(R.drawable.bg_splash_night);
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles results sent under LOCATION_REQUEST_CODE. Only the first entry of grantResults
        // is checked.
        if (requestCode == LOCATION_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestLocation();
        }
    }

    @SuppressLint("MissingPermission")
    private void requestLocation() {
        // Returns only when neither permission is granted; either fine or coarse location is
        // enough to continue.
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            return;
        }
        // Shows a cached fix straight away if one exists, then asks for live updates for fresher
        // values.
        fusedLocationProviderClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                if (location != null) {
                    bindLocation(location);
                }
            }
        });
        startLocationUpdates(fusedLocationProviderClient);
    }

    private void bindLocation(Location location) {
        final float[] result = new float[1];
        // distanceBetween writes metres into result[0]. Dividing by 1000 and casting truncates to
        // whole kilometres, so 1999 m becomes 1.
        Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                STADIUM_LATITUDE, STADIUM_LONGITUDE, result);
        final int d = (int) (result[0] / 1000);
        final StringBuilder builder = new StringBuilder();
        // Above 1000 km the value is split with a dot. For 1234567 m, d = 1234, giving "1" + "." +
        // "234". For 1005 km the padding gives "1.005". Smaller distances print as they are, so
        // 250 km shows "250".
        if (d > 1000) {
            // thousands separator, remainder padded to three digits
            builder.append(d / 1000).append(".");
            builder.append(String.format(Locale.GERMAN, "%03d", d % 1000));
        } else {
            builder.append(d % 1000);
        }
        builder.append(getString(R.string.kilometer));
        distanceView.setText(builder.toString());
        // The distance row stays hidden until the first location has been bound.
        locationContainer.setVisibility(View.VISIBLE);
    }

    private void launchNextActivity() {
        // Emits 0, 1, 2 and so on, one per second, starting immediately. Callbacks are delivered
        // on the main thread because launchNext starts an activity.
        launchDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        if (aLong >= MAX_DELAY_TIME) {
                            launchNext();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A timer error still moves on to the home screen.
                        launchNext();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void launchNext() {
        // Finishes the splash so that Back from the home screen does not return here.
        startActivity(HomeActivity.getLaunchIntent(this));
        finish();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Once the timer has started, both are started again when the splash comes back.
        if (launchDisposable != null) {
            requestLocation();
            launchNextActivity();
        }
    }

    @Override
    protected void onStop() {
        // Stops location updates and cancels the launch timer whenever the splash leaves the
        // foreground; onRestart starts them again.
        fusedLocationProviderClient.removeLocationUpdates(locationCallback);
        SportfiveRxApplication.releaseDisposable(launchDisposable);
        super.onStop();
    }

    private void startLocationUpdates(FusedLocationProviderClient client) {
        LocationRequest locationRequest = new LocationRequest();
        // Asks for updates every 2 seconds but accepts them as often as every second, with high
        // accuracy. Delivery on the main looper lets the callback update views directly.
        locationRequest.setInterval(2000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        client.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
    }
}
