/*
 * Runs the weather path end to end under Robolectric: serve() feeds the app's geocoder a New York
 * address, simulates a GPS fix, starts a local HTTP server that answers every request with the
 * WEATHER body and a chosen status, and points the app's weather address at that server. main()
 * then goes from the splash screen to MaMainActivity, whose home and shop fragments each look the
 * weather up. serve() must run before main() in every test, because tearDown stops m_server. The
 * server thread records each query string in m_listQuery, and the tests read that list.
 */
package com.quarevex;

import static com.activity.defense.HomeDevWorld.open;
import static com.activity.defense.HomeDevWorld.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.activity.defense.MaMainActivity;
import com.activity.defense.MaSplashActivity;
import com.sun.net.httpserver.HttpServer;
import com.zendevel.MaApplication;
import com.zendevel.R;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The weather on My Home and My Shop, for the phone's city, from the weather address. */
@RunWith(RobolectricTestRunner.class)
public class MyShopFragmentTest {

	/**
	 * The assertions rely on this body: tmp 23 is shown as "23℃", cond code 101 as
	 * R.string.weather_101, city as the area, and only the time part of update.loc, "10:30", as
	 * the time.
	 */
	private static final String WEATHER = "{\"result\":{\"HeWeather5\":[{\"basic\":{\"city\":\"New York\",\"update\":"
			+ "{\"loc\":\"2020-01-01 10:30\"}},\"now\":{\"tmp\":\"23\",\"cond\":{\"code\":\"101\"}}}]}}";

	/**
	 * Written on the server's handler thread and read on the test thread, hence a list that is
	 * safe for concurrent use.
	 */
	private final List<String> m_listQuery = new CopyOnWriteArrayList<String>();
	private HttpServer m_server;

	/** The phone gets a fix in New York; the weather service on this machine answers with this code. */
	private void serve(final int s32Code) throws Exception {
		Address address = new Address(Locale.US);
		address.setLocality("New York");
		// The geocoder the app made for its position updates.
		Field field = MaApplication.class.getDeclaredField("m_gc");
		field.setAccessible(true);
		shadowOf((Geocoder) field.get(null)).setFromLocation(Collections.singletonList(address));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(40.7);
		location.setLongitude(-74.0);
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).simulateLocation(location);
		// Runs the location callbacks posted to the main looper, so the fix is applied before the
		// assertion that follows.
		shadowOf(Looper.getMainLooper()).idle();
		// The fix is also the position the app reports.
		assertEquals(40.7, MaApplication.getCurrentla(), 0);
		// Port 0 lets the system choose a free port, which is read back later to build the weather
		// address.
		m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every path and query gets the same body, even with status 500, so only the status tells
		// the two tests apart.
		m_server.createContext("/", exchange -> {
			m_listQuery.add(exchange.getRequestURI().getQuery());
			byte[] bytesBody = WEATHER.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(s32Code, bytesBody.length);
			exchange.getResponseBody().write(bytesBody);
			exchange.close();
		});
		m_server.start();
		// The address the app made for the phone's city, pointed at this machine.
		MaApplication.m_strJdWeatherUrl = MaApplication.m_strJdWeatherUrl.replaceFirst("^https://[^/]+/",
				"http://127.0.0.1:" + m_server.getAddress().getPort() + "/");
	}

	@After
	public void tearDown() {
		// Zero means the server stops without waiting for exchanges still in progress.
		m_server.stop(0);
	}

	/**
	 * Returns the view from the first attached fragment of the given class. If no such fragment is
	 * attached, it throws an AssertionError that names the class, so a missing tab fails the test
	 * instead of returning null.
	 */
	private static TextView text(MaMainActivity main, Class<?> cls, int s32Id) {
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(fragment)) {
				return (TextView) fragment.getView().findViewById(s32Id);
			}
		}
		throw new AssertionError(cls.getName());
	}

	/**
	 * Auto-login is turned off before the splash screen starts, and two seconds of main-looper
	 * time pass so the splash can finish before open() brings up MaMainActivity.
	 */
	private MaMainActivity main() {
		MaApplication.saveAutoLogin(false);
		Robolectric.buildActivity(MaSplashActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return open(MaMainActivity.class);
	}

	@Test
	public void bothTabsShowTheWeatherOfThePhonesCity() throws Exception {
		serve(200);
		final MaMainActivity main = main();
		// Polls until both tabs show the temperature, since each fragment's lookup finishes on its
		// own schedule.
		waitFor(() -> "23℃".equals(text(main, MyHomeFragment.class, R.id.tv_temperature).getText().toString())
				&& "23℃".equals(text(main, MyShopFragment.class, R.id.tv_temperature).getText().toString()));
		for (Class<?> cls : new Class<?>[] {MyHomeFragment.class, MyShopFragment.class}) {
			assertEquals(main.getString(R.string.weather_101), text(main, cls, R.id.tv_weather).getText().toString());
			assertEquals("New York", text(main, cls, R.id.tv_area).getText().toString());
			assertEquals("10:30", text(main, cls, R.id.tv_time).getText().toString());
		}
		// One request per tab: two tabs give exactly two queries. getQuery() returns the decoded
		// query, so the space in "New York" appears as is.
		assertEquals(2, m_listQuery.size());
		assertTrue(m_listQuery.get(0), m_listQuery.get(0).startsWith("city=New York&"));
	}

	@Test
	public void failedLookupShowsNothing() throws Exception {
		serve(500);
		final MaMainActivity main = main();
		// Both requests have been made by this point, but the app may still be handling the 500
		// answers. The sleep gives its threads time, and idle() then runs any UI updates they
		// posted before the fields are checked for being empty.
		waitFor(() -> m_listQuery.size() == 2);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", text(main, MyHomeFragment.class, R.id.tv_temperature).getText().toString());
		assertEquals("", text(main, MyShopFragment.class, R.id.tv_weather).getText().toString());
	}
}
