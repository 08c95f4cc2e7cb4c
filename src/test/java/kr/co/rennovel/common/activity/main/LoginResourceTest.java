package kr.co.rennovel.common.activity.main;

import static kr.co.rennovel.common.AppDriver.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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

import kr.co.rennovel.common.AppConfig;
import kr.co.rennovel.common.AppDriver;
import stub.CampusServer;

/** J2: the resource stamp check and resource zip after login (appImage=Y). */
@RunWith(RobolectricTestRunner.class)
public class LoginResourceTest {
	@BeforeClass public static void up() throws Exception {
		AppDriver.startServer();
		server.setUniv("appImage", "Y");
	}

	@AfterClass public static void down() { AppDriver.stopServer(); }

	@Before public void fresh() { server.clearFailures(); }

	static int sent(String part) {
		return (int) server.requests().stream().filter(r -> r.contains(part)).count();
	}

	static String decrypt(File f) throws Exception {
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec((CampusServer.CODE + "_").getBytes(StandardCharsets.UTF_8), "AES"));
		return new String(c.doFinal(Files.readAllBytes(f.toPath())), StandardCharsets.UTF_8);
	}

	@Test public void downloadedResourcesAreStoredEncryptedAndUsed() throws Exception {
		server.setResourceConfig("nfYN", "N");
		int zips = sent("/resource.zip"), gates = sent("opcode=5101");
		AppDriver.loginToMain();
		assertEquals(zips + 1, sent("/resource.zip"));
		assertEquals(gates, sent("opcode=5101"));
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "resource");
		for (String name : new String[] { "images", "messages", "config" }) {
			assertFalse(new File(dir, name + ".xml").exists());
			assertTrue(decrypt(new File(dir, name + "_enc.xml")).contains("<"));
		}
		assertTrue(decrypt(new File(dir, "config_enc.xml")).contains("id=\"nfYN\" ko=\"N\""));
		server.setResourceConfig("nfYN", "Y");
	}

	@Test public void resourcesAreDownloadedAgainOnlyWhenTheyChange() {
		AppDriver.loginToMain();
		int zips = sent("/resource.zip");
		AppDriver.loginToMain();
		assertEquals(zips, sent("/resource.zip"));
		server.setResourceConfig("t7", String.valueOf(zips));
		AppDriver.loginToMain();
		assertEquals(zips + 1, sent("/resource.zip"));
	}

	@Test public void aMissingStoredFileIsDownloadedAgain() {
		AppDriver.loginToMain();
		File msgs = new File(RuntimeEnvironment.getApplication().getFilesDir(), "resource/messages_enc.xml");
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
		server.fail("/resource.zip", 500);
		AppDriver.ok(d);
		assertTrue(AppDriver.pump(() -> "대학 정보 다운에 실패하였습니다.".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}
}
