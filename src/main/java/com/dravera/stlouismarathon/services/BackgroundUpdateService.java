/*
 * Downloads and applies the next database update files for the selected skin as wakeful background
 * work. doWakefulWork handles the dynamic kind and then the static kind. For each, it builds the
 * URL for the stored version plus one, then either parses a file already in the skin's update
 * cache folder or fetches it there through getDBUpdateFile, which then parses it.
 * processDBUpdateFile feeds the XML to a DatabaseXMLHandler, may delete the file, reloads settings
 * and calls finishUpdateService, which is also reached on an empty fetch or any exception.
 */
package com.dravera.stlouismarathon.services;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.dravera.stlouismarathon.EventApplication;
import com.dravera.stlouismarathon.enums.GeneralSettingsFlags;
import com.dravera.stlouismarathon.network.HTTPRequestHelper;
import com.dravera.stlouismarathon.util.FileUtils;
import com.dravera.stlouismarathon.util.SeedPreferences;
import com.dravera.stlouismarathon.xml.DatabaseXMLHandler;
import com.commonsware.cwac.wakeful.WakefulIntentService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class BackgroundUpdateService extends WakefulIntentService {

    /**
     * Bytes copied per read when saving the downloaded update file.
     */
    static final int BUFFER_SIZE = 23552;
    private Intent mIntent;
    public BackgroundUpdateService(){
        super("BackgroundUpdateService");
    }
    @Override
    protected void doWakefulWork(Intent p_Intent) {
        mIntent = p_Intent;

        String baseURLPattern;
        String baseUrl;
        baseUrl = SeedPreferences.getSettings(this.getApplicationContext()).getString("CloudDirectory", "");
        String sSkin = SeedPreferences.getSelectedSkin(getApplicationContext());
        StringBuilder builder = new StringBuilder();
        builder.append(baseUrl);
        // %1$s is the update kind and %2$s the next version: a stored DynamicUpdateVersion of 4
        // gives Updates/update-5.xml after the base URL, or Updates/update-5-test.xml in test
        // mode.
        builder.append("Updates/%1$s-%2$s");
        if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("test_mode", false)) {
            builder.append("-test");
        }
        builder.append(".xml");
        baseURLPattern = builder.toString();
        Context context = EventApplication.getContext();
        try {
            SeedPreferences settings = SeedPreferences.getSettings(context, sSkin);

            //Dynamic
            String dynamicURL = String.format(baseURLPattern, "update", settings.getInt("DynamicUpdateVersion", 1) + 1);
            File cacheDir = FileUtils.getCacheDirectory(context, "skins", sSkin, false, false);
            StringBuilder strBuilder = new StringBuilder(cacheDir.getPath());
            strBuilder.append(File.separator);
            strBuilder.append("update");
            strBuilder.append(File.separator);
            // The local name is the URL's last path segment, so update-5.xml is kept at
            // <cache>/update/update-5.xml and found there on a later run.
            strBuilder.append(dynamicURL.substring(dynamicURL.lastIndexOf("/") + 1));
            File f = new File(strBuilder.toString());

            // A file already at this path is parsed rather than fetched again.
            if (f.exists()) {
                processDBUpdateFile(context, settings, "Dynamic", f);
            } else {
                getDBUpdateFile(context, settings, "Dynamic", dynamicURL, strBuilder.toString());
            }

            //Static
            String staticURL = String.format(baseURLPattern, "staticupdate", settings.getInt("StaticUpdateVersion", 1) + 1);
            // Same steps for the static kind; an exception in the dynamic step skips this one.
            strBuilder = new StringBuilder(cacheDir.getPath());
            strBuilder.append(File.separator);
            strBuilder.append("update");
            strBuilder.append(File.separator);
            strBuilder.append(staticURL.substring(staticURL.lastIndexOf("/") + 1));
            f = new File(strBuilder.toString());
            if (f.exists()) {
                processDBUpdateFile(context, settings, "Static", f);
            } else {
                getDBUpdateFile(context, settings, "Static", staticURL, strBuilder.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure ends the run here, so the alarms are cancelled unless background updates
            // are enabled.
            finishUpdateService(context);
        }
    }
    protected void processDBUpdateFile(Context context, SeedPreferences settings, String updateType, File f) throws Exception
    {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser sp = spf.newSAXParser();
        XMLReader xr = sp.getXMLReader();
        // never resolve external entities referenced by the update file
        xr.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        DatabaseXMLHandler dbHandler = new DatabaseXMLHandler(null, settings, updateType);
        xr.setContentHandler(dbHandler);
        // Closed in the finally below even when parsing throws; the exception then reaches
        // doWakefulWork's catch, skipping deletion and the settings reload.
        InputStream bis = new BufferedInputStream(new FileInputStream(f));
        try {
            InputSource is = new InputSource(bis);
            xr.parse(is);
        }
        finally {
            bis.close();
        }

        // The file is removed only when the handler says so; otherwise it stays and is parsed
        // again on the next run.
        if(dbHandler.deleteFile()){
            f.delete(); //delete the local copy of the file
        }

        // Both kinds match case-insensitively, so for the Dynamic and Static calls from
        // doWakefulWork the reload always runs.
        if(updateType.equalsIgnoreCase("static") || updateType.equalsIgnoreCase("Dynamic")) {  //reload people's session if this was a database update
			SeedPreferences.loadSettings(context, EventApplication.getClientEventID());
		}
        // Runs after each processed file, so a run that applies both kinds calls it twice.
        finishUpdateService(context);
    }

    protected void getDBUpdateFile(Context context, SeedPreferences settings, String updateType, String urlString, String fileName) throws Exception
    {
        HTTPRequestHelper helper = new HTTPRequestHelper();
        // With no stream nothing is written and the run finishes without parsing.
        InputStream is = helper.performGetResponseStream(urlString, null,null,null);
        if (is != null) {
            File f = new File(fileName);
            // Creates the update folder under the skin cache on first download.
            f.getParentFile().mkdirs();
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(f);
                int n;
                byte[] buf = new byte[BUFFER_SIZE];
                while ((n = is.read(buf)) != -1) {
                    fos.write(buf, 0, n);
                }
                fos.flush();
                // Flushes and syncs so the whole file is on storage before it is parsed below.
                fos.getFD().sync();
                fos.close();
            } finally {
                // The connection, the response stream and the file are released even if writing fails.
                helper.disconnect();
                is.close();
                if (fos != null) {
                    fos.close();
                }
            }
            if (f.exists()) {
                processDBUpdateFile(context, settings, updateType, f);
            }
        }
        else {
            finishUpdateService(context);
        }
    }

    public void finishUpdateService(Context p_context) {
        // Alarms stay scheduled only when the BackgroundUpdates flag is set.
        if (!SeedPreferences.hasFlag(GeneralSettingsFlags.BackgroundUpdates))
            WakefulIntentService.cancelAlarms(p_context);
    }

}
