package common.base.update;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Replacement for the maker's update library and its server, which can't be had here. It reads
 * serverUrl + configFile, a small XML file such as
 * {@code <update><versionCode>2</versionCode><apkName>x.apk</apkName></update>}, compares the
 * version with the installed one and downloads the apk into the download folder, keeping its
 * progress in DownloadProvider's rows. The system property "update.server" takes the place of
 * serverUrl.
 */
public class UpdateChecker {
    public static final Uri DOWNLOADS = Uri.parse("content://baidudjmajiang/baidudjmajiang");
    public static String apkName;

    public String appPackage;
    public String configFile;
    public String serverUrl;

    private final Context context;
    private final OkHttpClient client = new OkHttpClient();
    private UpdateInfo info;

    /** What the server's XML file says. */
    public static class UpdateInfo {
        public int versionCode;
        public String apkName;
    }

    public UpdateChecker(Context context) {
        this.context = context;
    }

    private String server() {
        return System.getProperty("update.server", serverUrl);
    }

    public boolean hasNewVersion() throws Exception {
        String xml;
        try (Response response = client.newCall(new Request.Builder().url(server() + configFile).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("update check: HTTP " + response.code());
            }
            xml = response.body().string();
        }
        info = new UpdateInfo();
        info.versionCode = Integer.parseInt(tag(xml, "versionCode"));
        String name = tag(xml, "apkName");
        info.apkName = name != null ? name : apkName;
        int installed = context.getPackageManager().getPackageInfo(appPackage, 0).versionCode;
        return info.versionCode > installed;
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">\\s*([^<]*?)\\s*</" + name + ">").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    public UpdateInfo getUpdateInfo() {
        return info;
    }

    private File apkFile() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), info.apkName);
    }

    public boolean isDownloaded() {
        return apkFile().isFile();
    }

    /** Fetches the apk into a part file, recording the length so far, and names it when whole. */
    public void download() throws IOException {
        File apk = apkFile();
        File part = new File(apk.getPath() + ".part");
        apk.getParentFile().mkdirs();
        String[] where = {apk.getPath()};
        ContentValues row = new ContentValues();
        row.put("path", apk.getPath());
        row.put("threadid", 0);
        row.put("downloadlength", 0);
        try (Cursor c = context.getContentResolver().query(DOWNLOADS, null, "path=?", where, null)) {
            if (c == null || !c.moveToFirst()) {
                context.getContentResolver().insert(DOWNLOADS, row);
            }
        }
        try (Response response = client.newCall(new Request.Builder().url(server() + info.apkName).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("update download: HTTP " + response.code());
            }
            long length = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(part)) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    length += n;
                    row.put("downloadlength", length);
                    context.getContentResolver().update(DOWNLOADS, row, "path=?", where);
                }
            }
        }
        if (!part.renameTo(apk)) {
            throw new IOException("update download: cannot write " + apk);
        }
    }

    /** With no new version it says the app is up to date. */
    public void update(UpdateInfo info, boolean hasNew) {
        Toast.makeText(context, hasNew ? "发现新版本" : "当前已是最新版本", Toast.LENGTH_SHORT).show();
    }
}
