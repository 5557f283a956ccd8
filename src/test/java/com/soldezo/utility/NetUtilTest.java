/*
 * Tests NetUtil as the connectivity broadcast receiver and as a text fetcher. As a receiver,
 * onReceive reads the mobile and Wi-Fi NetworkInfo from Robolectric's shadow ConnectivityManager
 * and stores a code in NetUtil's private static networkState field. The test reads that field back
 * by reflection after each broadcast. fetchText is run against the stub ContentServer, which must
 * return the feed text for a known path and null for an error.
 */
package com.soldezo.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.soldezo.stubserver.ContentServer;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetUtilTest {

	@Test
	public void registeredForConnectivityChangesItRecordsTheNetworkType() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(change, 0);
		// queryBroadcastReceivers resolves from the manifest, so NetUtil must be declared for
		// CONNECTIVITY_ACTION and be the first match.
		assertEquals(NetUtil.class.getName(), receivers.get(0).activityInfo.name);

		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		set(manager, ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED);
		set(manager, ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
		// A new NetUtil for each broadcast shows that the code lives in the static field, not in
		// the instance.
		new NetUtil().onReceive(context, change);
		assertEquals(1, networkState());
		set(manager, ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTING);
		new NetUtil().onReceive(context, change);
		// Mobile is connecting while Wi-Fi is still connected, and the code becomes 2; with mobile
		// disconnected it was 1.
		assertEquals(2, networkState());
		set(manager, ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED);
		set(manager, ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
		new NetUtil().onReceive(context, change);
		// With both networks disconnected the code is 0.
		assertEquals(0, networkState());
		// With no mobile info at all, onReceive must still work and give 1 for a connected Wi-Fi.
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		set(manager, ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
		new NetUtil().onReceive(context, change);
		assertEquals(1, networkState());
	}

	@Test
	public void fetchTextReadsAUrlAndGivesNullForAnError() throws Exception {
		ContentServer.start();
		// The server's lists are static and outlive each test, and start() returns at once if the
		// server is already up, so stale 500 entries are cleared first.
		ContentServer.failing.clear();
		assertTrue(NetUtil.fetchText("http://iphone.news.example/xml/iphoneDailynews.xml").contains("<dailynews>"));
		assertNull(NetUtil.fetchText("http://iphone.news.example/xml/none.xml"));
	}

	private static void set(ConnectivityManager manager, int type, NetworkInfo.State state) {
		// Builds an available NetworkInfo with no detailed state and subtype 0, then installs it
		// as the manager's info for that type.
		NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, 0, true, state);
		shadowOf(manager).setNetworkInfo(type, info);
	}

	private static int networkState() throws Exception {
		Field field = NetUtil.class.getDeclaredField("networkState");
		field.setAccessible(true);
		// getInt(null) works only because the field is static.
		return field.getInt(null);
	}
}
