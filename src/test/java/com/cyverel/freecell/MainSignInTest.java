/*
 * Signs in through Main's button 5 by handing back a faked sign-in result, then checks what Main
 * stores: the md5 of the account id as the profile id, and the display name. It also checks
 * sign-out on a second click and the dialog shown for a failed sign-in. Cloud sync on button 6 is
 * checked against the SnapshotsClient the test gets for the same account, so both sides share one
 * snapshot store: local wins go up, cloud wins come down, and older snapshots are pruned.
 */
package com.cyverel.freecell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainSignInTest {
	private static final String ACCOUNT = "1234567890";

	/**
	 * Clicking 5 starts the sign-in screen for a result; the shadow returns answer with RESULT_OK,
	 * and idling lets Main handle it.
	 */
	private Main startAndSignIn(Intent answer) {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		ShadowLooper.idleMainLooper();
		main.onObjectClicked(5);
		ShadowLooper.idleMainLooper();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, answer);
		ShadowLooper.idleMainLooper();
		return main;
	}

	/**
	 * A result intent carrying an account id and a display name; an intent without them counts as
	 * a failed sign-in.
	 */
	private static Intent account(String id, String name) {
		return new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, id).putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, name);
	}

	@Test
	public void signInStoresTheAccountAndItsName() throws Exception {
		Main main = startAndSignIn(account(ACCOUNT, "Ann"));
		SecureProfile2 profile = new SecureProfile2(main, 2);
		profile.load();
		assertTrue(profile.hasUUID2());
		// The profile keeps the md5 of the account id, not the id itself.
		assertEquals(SecureProfile2.md5(ACCOUNT), profile.getUUID2());
		assertEquals("Ann", profile.getName());

		// The same button signs out.
		assertTrue(signedIn(main));
		main.onObjectClicked(5);
		ShadowLooper.idleMainLooper();
		// A second click on 5 signs out and starts no new sign-in screen.
		assertFalse(signedIn(main));
		assertNull(shadowOf(main).getNextStartedActivityForResult());
	}

	/**
	 * Main counts as signed in while it holds a snapshots client.
	 */
	private static boolean signedIn(Main main) throws Exception {
		java.lang.reflect.Field f = Main.class.getDeclaredField("mSnapshotsClient");
		f.setAccessible(true);
		return f.get(main) != null;
	}

	@Test
	public void aFailedSignInShowsItsMessage() {
		Main main = startAndSignIn(new Intent());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// An empty result reads as a cancelled sign-in, and no profile id is stored.
		assertTrue(shadowOf(dialog).getMessage().toString().contains("Sign-in was cancelled"));
		assertFalse(new SecureProfile2(main, 2).hasUUID2());
	}

	@Test
	public void localWinsGoToTheCloudAndOnlyTheNewestThreeSnapshotsStay() throws Exception {
		Main main = startAndSignIn(account(ACCOUNT, "Ann"));
		SecureProfile2 local = new SecureProfile2(main, 2);
		local.load();
		SnapshotsClient cloud = cloudOf(main);
		// Four older snapshots hold 5 to 8 games and 1 to 4 wins. exported also sets each of these
		// scores on local, and the setScore below replaces them with 30 games and 12 wins.
		for (int i = 1; i <= 4; i++)
			write(cloud, "snapshot-" + i, exported(local, 4 + i, i));
		local.setScore(30, 12);
		local.save();

		main.onObjectClicked(6);
		ShadowLooper.idleMainLooper();

		List<SnapshotMetadata> left = list(cloud);
		// After sync only three snapshots remain, and the newest one, numbered above 4, is one
		// Main wrote.
		assertEquals(3, left.size());
		SnapshotMetadata newest = left.get(left.size() - 1);
		assertTrue(Long.parseLong(newest.getUniqueName().substring(9)) > 4);
		SecureProfile2 fromCloud = new SecureProfile2(main, 2);
		// The newest snapshot imports without error and carries the local 12 wins out of 30.
		assertEquals(0, fromCloud.importCloud(read(cloud, newest)));
		assertEquals(12, fromCloud.getWin());
		assertEquals(30, fromCloud.getTotal());
	}

	@Test
	public void cloudWinsComeToTheLocalProfile() throws Exception {
		Main main = startAndSignIn(account(ACCOUNT, "Ann"));
		SecureProfile2 local = new SecureProfile2(main, 2);
		local.load();
		SnapshotsClient cloud = cloudOf(main);
		// The cloud's best, 15 wins of 25 games, beats the local 3 of 5.
		write(cloud, "snapshot-1", exported(local, 9, 4));
		write(cloud, "snapshot-2", exported(local, 25, 15));
		local.setScore(5, 3);
		local.save();

		main.onObjectClicked(6);
		ShadowLooper.idleMainLooper();

		local.load();
		assertEquals(15, local.getWin());
		assertEquals(25, local.getTotal());
		// Taking the cloud's figures writes no new snapshot, so both snapshots stay.
		assertEquals(2, list(cloud).size());
	}

	/**
	 * A client for the same account that the sign-in used.
	 */
	private static SnapshotsClient cloudOf(Main main) {
		GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(account(ACCOUNT, "Ann")).getResult();
		return Games.getSnapshotsClient(main, account);
	}

	private static byte[] exported(SecureProfile2 profile, int total, int wins) {
		profile.setScore(total, wins);
		return profile.exportCloud().getBytes();
	}

	private static void write(SnapshotsClient cloud, String name, byte[] data) {
		Snapshot snapshot = cloud.open(name, true).getResult().getData();
		snapshot.getSnapshotContents().writeBytes(data);
		cloud.commitAndClose(snapshot, new SnapshotMetadataChange.Builder().setDescription(name).build());
	}

	private static byte[] read(SnapshotsClient cloud, SnapshotMetadata metadata) throws Exception {
		return cloud.open(metadata).getResult().getData().getSnapshotContents().readFully();
	}

	private static List<SnapshotMetadata> list(SnapshotsClient cloud) {
		List<SnapshotMetadata> names = new ArrayList<SnapshotMetadata>();
		for (SnapshotMetadata m : cloud.load(false).getResult().get())
			names.add(m);
		// Sorts by the number after the nine-character snapshot- prefix, numerically, so
		// snapshot-10 comes after snapshot-9 rather than after snapshot-1.
		names.sort((a, b) -> Long.compare(Long.parseLong(a.getUniqueName().substring(9)), Long.parseLong(b.getUniqueName().substring(9))));
		return names;
	}
}
