/*
 * Runs the update service, the content provider and the social login screen the way Android starts
 * them, with CloudServer and DoStuffServer on loopback, and prints what each produces for a person
 * to read. The order matters: CloudDirectory and DoStuffLoginUrl are pointed at the servers first.
 * The service then applies the served update before the provider is queried, so the queries have
 * rows to return.
 */
package com.dravera.stlouismarathon;

import static com.dravera.stlouismarathon.TestData.settings;
import static com.dravera.stlouismarathon.TestData.uri;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import com.dravera.stlouismarathon.services.BackgroundUpdateService;
import com.dravera.stlouismarathon.sociallogin.SocialLoginActivity;
import com.dravera.stlouismarathon.util.SeedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.CloudServer;
import standin.DoStuffServer;

/**
 * Starts the app's entry points as Android does, with the stand-in servers on loopback, and prints
 * what each shows: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/**
	 * The Robolectric application, used as the Context for the intents, the content resolver and
	 * the settings.
	 */
	private final Application mApp = RuntimeEnvironment.getApplication();

	@Test
	public void start() throws Exception {
		File cloud = Files.createTempDirectory("cloud").toFile();
		new File(cloud, "Updates").mkdirs();
		// The Times row starts one day ahead, in seconds (current milliseconds / 1000 + 86400).
		// TimeAssociations ties it to event 1, so the Marathon event is upcoming.
		Files.write(new File(cloud, "Updates/update-2.xml").toPath(), ("<update version=\"2\">"
				+ "<row table=\"Instances\" _id=\"1\" Active=\"1\" Name=\"Race weekend\"/>"
				+ "<row table=\"Locations\" _id=\"1\" InstanceID=\"1\" Name=\"Start line\"/>"
				+ "<row table=\"Events\" _id=\"1\" LocationID=\"1\" DataTypeIndex=\"0\" Name=\"Marathon\"/>"
				+ "<row table=\"Times\" _id=\"1\" StartDate=\"" + (System.currentTimeMillis() / 1000 + 86400) + "\"/>"
				+ "<row table=\"TimeAssociations\" _id=\"1\" TimeAssociationID=\"1\" TimeID=\"1\" ParentID=\"1\" ParentType=\"1\"/>"
				+ "</update>").getBytes(StandardCharsets.UTF_8));
		CloudServer cloudServer = new CloudServer(cloud);
		DoStuffServer doStuffServer = new DoStuffServer("runner", "26.2");
		settings("CloudDirectory", cloudServer.getUrl(), "DoStuffLoginUrl", doStuffServer.getLoginUrl());

		System.out.println("== Update service, started by its Intent");
		BackgroundUpdateService service = Robolectric.buildService(BackgroundUpdateService.class,
				new Intent(mApp, BackgroundUpdateService.class)).create().startCommand(0, 1).get();
		// Reads the service's private mServiceLooper field and idles that looper, so the work
		// queued by startCommand finishes before the version is printed.
		shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
		// Prints the default 1 if nothing was applied, and 2 once update-2.xml has been applied.
		System.out.println("DynamicUpdateVersion = " + SeedPreferences.getSettings(mApp).getInt("DynamicUpdateVersion", 1));

		System.out.println("== Content provider, through a ContentResolver");
		// Each pair is a provider path and the single column projected. The event list path
		// projects the table-qualified Events.Name.
		for (String[] pathAndColumn : new String[][] { { "instances", "Name" }, { "datatypelist/1/datatype/1/index/0", "Events.Name" } }) {
			Cursor c = mApp.getContentResolver().query(uri(pathAndColumn[0]), new String[] { pathAndColumn[1] }, null, null, null);
			while (c.moveToNext()) {
				System.out.println(pathAndColumn[0] + ": " + c.getString(0));
			}
			c.close();
		}

		System.out.println("== Social login screen, started by its Intent for DoStuff");
		SocialLoginActivity activity = Robolectric.buildActivity(SocialLoginActivity.class,
				new Intent(mApp, SocialLoginActivity.class).putExtra(SocialLoginActivity.PREF_KEY_API_TYPE, 1)).setup().get();
		// Runs pending main-thread work, so the login fragment's views exist before they are
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("title: " + activity.getSupportActionBar().getTitle() + ", shows the login form: "
				+ (activity.findViewById(R.id.sl_login_button) != null));
		((EditText) activity.findViewById(R.id.sl_username)).setText("runner");
		((EditText) activity.findViewById(R.id.sl_password)).setText("26.2");
		activity.findViewById(R.id.sl_login_button).performClick();
		// The login request runs off the main thread. This polls up to 200 times at 25 ms, about
		// five seconds, and idles the main looper each time so the posted result can finish the
		// activity.
		for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A successful login prints true and the result code of RESULT_OK.
		System.out.println("logged in and closed: " + activity.isFinishing() + ", result " + shadowOf(activity).getResultCode());

		cloudServer.stop();
		doStuffServer.stop();
	}
}
