/*
 * Tests the resource step after login with appImage on. The server's stamp file decides whether
 * resource.zip is downloaded, and the files taken from it are stored only in encrypted form.
 * `decrypt` undoes that storage with AES/ECB using the school code followed by "_" as the key, so
 * tests can read what was written. Other tests call CryptoUtil, ZipExtractor, ResourceXmlLoader
 * and ImageLoader directly to check byte-exact encryption, a bad key, a cut archive, a missing
 * account and an image taken from the app's resources.
 */
package kr.co.rennovel.common.activity.main;

import static kr.co.rennovel.common.AppDriver.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.image.drawable.ImageLoader;
import app.resource.ImageTable;
import app.resource.xml.ResourceXmlLoader;
import app.security.CryptoUtil;
import app.security.ZipExtractor;
import kr.co.rennovel.common.AppConfig;
import kr.co.rennovel.common.AppDriver;
import stub.CampusServer;

/** J2: the resource stamp check and resource zip after login (appImage=Y). */
@RunWith(RobolectricTestRunner.class)
public class LoginResourceTest {
	@BeforeClass public static void up() throws Exception {
		AppDriver.startServer();
		// appImage is set once for the whole class, since each test logs in with resources on.
		server.setUniv("appImage", "Y");
	}

	@AfterClass public static void down() { AppDriver.stopServer(); }

	/**
	 * Clears failures left by an earlier test, for example the zip failure that is never cleared
	 * in failedStampOffersToRetryAndAFailedZipStopsTheLogin.
	 */
	@Before public void fresh() { server.clearFailures(); }

	static int sent(String part) {
		return (int) server.requests().stream().filter(r -> r.contains(part)).count();
	}

	static String decrypt(File f) throws Exception {
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// The key is the UTF-8 bytes of CampusServer.CODE plus "_"; the round trip in
		// fileEncryptionKeepsEveryByteAndReportsABadKey shows encryptFile uses the same key.
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec((CampusServer.CODE + "_").getBytes(StandardCharsets.UTF_8), "AES"));
		return new String(c.doFinal(Files.readAllBytes(f.toPath())), StandardCharsets.UTF_8);
	}

	@Test public void downloadedResourcesAreStoredEncryptedAndUsed() throws Exception {
		// With nfYN set to N, the login sends no opcode=5101 gate request; only one zip download
		// is added.
		server.setResourceConfig("nfYN", "N");
		int zips = sent("/resource.zip"), gates = sent("opcode=5101");
		AppDriver.loginToMain();
		assertEquals(zips + 1, sent("/resource.zip"));
		assertEquals(gates, sent("opcode=5101"));
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "resource");
		for (String name : new String[] { "images", "messages", "config" }) {
			assertFalse(new File(dir, name + ".xml").exists());
			// Only the _enc copies remain after the download, and each one decrypts to XML.
			assertTrue(decrypt(new File(dir, name + "_enc.xml")).contains("<"));
		}
		assertTrue(decrypt(new File(dir, "config_enc.xml")).contains("id=\"nfYN\" ko=\"N\""));
		// Restores the setting for later tests; this line is skipped if an assert above fails.
		server.setResourceConfig("nfYN", "Y");
	}

	@Test public void resourcesAreDownloadedAgainOnlyWhenTheyChange() {
		AppDriver.loginToMain();
		int zips = sent("/resource.zip");
		AppDriver.loginToMain();
		assertEquals(zips, sent("/resource.zip"));
		// Writing a new t7 value changes the config, and that alone triggers one new download; an
		// unchanged second login triggers none.
		server.setResourceConfig("t7", String.valueOf(zips));
		AppDriver.loginToMain();
		assertEquals(zips + 1, sent("/resource.zip"));
	}

	@Test public void aMissingStoredFileIsDownloadedAgain() {
		AppDriver.loginToMain();
		File msgs = new File(RuntimeEnvironment.getApplication().getFilesDir(), "resource/messages_enc.xml");
		// Deleting one stored file is enough to force a fresh download on the next login, which
		// writes the file again.
		assertTrue(msgs.delete());
		int zips = sent("/resource.zip");
		AppDriver.loginToMain();
		assertEquals(zips + 1, sent("/resource.zip"));
		assertTrue(msgs.exists());
	}

	@Test public void failedStampOffersToRetryAndAFailedZipStopsTheLogin() {
		server.fail("/resource_info.xml", 500);
		LoginActivity login = AppDriver.launch();
		AppDriver.chooseUniversity(login);
		AppDriver.typeAndLogin(login, AppDriver.USER, AppDriver.PASSWORD);
		AlertDialog d = AppDriver.dialog();
		assertEquals(AppConfig.messages.getText("alert_msg_07"), AppDriver.message(d));
		server.clearFailures();
		// The stamp failure is cleared and the zip failure set before OK is pressed, so the retry
		// passes the stamp check and then fails on the download.
		server.fail("/resource.zip", 500);
		AppDriver.ok(d);
		assertTrue(AppDriver.pump(() -> "대학 정보 다운에 실패하였습니다.".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// A failed zip shows a toast and starts no activity, leaving the login screen open.
		assertFalse(login.isFinishing());
	}

	@Test public void fileEncryptionKeepsEveryByteAndReportsABadKey() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		File src = new File(dir, "crlf.xml"), dst = new File(dir, "crlf_enc.xml");
		// The CRLF inside the text checks that encryption keeps every byte, with no line endings
		// changed.
		Files.write(src.toPath(), "<a>\r\n</a>".getBytes(StandardCharsets.UTF_8));
		CryptoUtil.encryptFile(src, dst, CampusServer.CODE);
		assertEquals("<a>\r\n</a>", decrypt(dst));
		try {
			// A key of the wrong length must surface as an IOException, not as a crypto exception.
			CryptoUtil.encryptFile(src, dst, "SHORT");
			throw new AssertionError("no failure");
		} catch (IOException e) {
		}
	}

	@Test public void anEncryptedResourceWithoutAnAccountIsNotLoaded() {
		AppDriver.reset();
		// After reset no account is set, so 16 zero bytes flagged as encrypted are refused and
		// loadStrings returns false.
		assertFalse(ResourceXmlLoader.loadStrings(RuntimeEnvironment.getApplication(), new ByteArrayInputStream(new byte[16]), null, true));
	}

	@Test public void aCutArchiveFailsTheUnzip() throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(zip)) {
			byte[] data = new byte[8000];
			// A seeded random block compresses poorly, so the cut at 4000 of roughly 8000 bytes
			// lands inside the entry's data.
			new Random(1).nextBytes(data);
			z.putNextEntry(new ZipEntry("config.xml"));
			z.write(data);
		}
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cut");
		try {
			ZipExtractor.unzip(new ByteArrayInputStream(Arrays.copyOf(zip.toByteArray(), 4000)), dir.getPath());
			throw new AssertionError("no failure");
		} catch (Exception e) {
			// Any exception fails unless it is an IOException, and finishing without one throws
			// "no failure".
			assertTrue(e instanceof IOException);
		}
	}

	@Test public void anImageFromTheAppResourcesIsFound() throws Exception {
		ImageTable.ImageEntry e = new ImageTable.ImageEntry();
		e.key = "test_res";
		e.korean = e.english = "btn_find.png";
		AppConfig.images.add(e);
		ImageTable.ImageSource was = AppConfig.images.source;
		// The image source is global state on AppConfig.images, so it is put back in finally even
		// if the load fails.
		AppConfig.images.source = ImageTable.ImageSource.RES;
		try {
			assertNotNull(new ImageLoader(RuntimeEnvironment.getApplication(), new ImageView(RuntimeEnvironment.getApplication()), e).getDrawable());
		} finally {
			AppConfig.images.source = was;
		}
	}
}
