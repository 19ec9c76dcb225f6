/*
 * Gathers device and usage data and hands it to native code. sendData must run first: it stores
 * the context weakly, and getScreenSize and getRAMMemory read it back. setExternalInterfaceNames
 * registers interface names with zero counts and onExternalInterfaceCalled increments them; after
 * either change, reportFuncInfo sends the whole map to native code. httpPost sends form data on a
 * new thread to a URL whose host resolveHostUrl replaces with an HTTP DNS answer, and gzipString
 * compresses and encrypts a payload into Base64. All state is static and shared.
 */
package org.egret.launcher.versioncontroller1_0;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class VersionController {
    /**
     * Weak, so this class does not keep the context alive; get() returns null once it has been
     * collected.
     */
    private static WeakReference<Context> contextRef = null;
    /**
     * Maps each registered interface name to its call count.
     */
    private static HashMap<String, Integer> jsCallEgretCountList = new HashMap<String, Integer>();

    private static native int setDataToNative(String appId, String publicKey, Context context);

    private static native void setFuncInfo(String funcInfo);

    public static void sendData(String appId, String publicKey, Context context) {
        contextRef = new WeakReference<>(context);
        setDataToNative(appId, publicKey, context);
    }

    public static void setExternalInterfaceNames(String nameStr)
    {
        // The pipe is escaped because split takes a regex; "x|a|b" registers a and b, and
        // re-registering a name resets its count to 0.
        String[] nameArray = nameStr.split("\\|");
        // the first element is skipped
        for(int i=1;i<nameArray.length;i++)
        {
            jsCallEgretCountList.put(nameArray[i], 0);
        }
        reportFuncInfo();
    }

    public static void onExternalInterfaceCalled(String name)
    {
        // Calls to unregistered names are ignored and trigger no report.
        if(jsCallEgretCountList.containsKey(name))
        {
            int count = jsCallEgretCountList.get(name);
            jsCallEgretCountList.put(name, ++count);
            reportFuncInfo();
        }
    }

    public static void httpPost(final String httpHost, final String parameters, final boolean noPost) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // With noPost set, a thread is still started but sends nothing.
                if(noPost) {
                    return;
                }
                try {
                    String urlStr = resolveHostUrl(httpHost);
                    URL url =new URL(urlStr);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setRequestProperty("Content-Length", parameters.length()+"");
                    // The Host header is fixed because the URL may now carry a raw IP instead of a
                    // host name.
                    connection.setRequestProperty("HOST","plugin-check.example");
                    connection.setDoOutput(true);
                    connection.getOutputStream().write(parameters.getBytes());
                    // Reading the response code makes the request complete; the response itself is
                    // ignored, and any exception is swallowed.
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (Exception e) {

                }
            }
        };
        Thread postThread = new Thread(runnable);
        postThread.start();
    }

    public static String gzipString(String str, String stringKey) {
        String baseStr = "";
        try {

            byte[] keyBytes = CipherHelper.decodeBase64(stringKey);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(bos);
            // getBytes() uses the platform default charset.
            gzip.write(str.getBytes());
            // The GZIP stream must be closed before toByteArray, so that its remaining data and
            // trailer are written into bos.
            gzip.close();
            byte[] compressed = bos.toByteArray();
            bos.flush();
            bos.close();

            byte[] encryptedBytes = CipherHelper.encrypt(compressed, keyBytes);

            baseStr = CipherHelper.encodeBase64(encryptedBytes);
        } catch (Exception e) {

        }
        // Any exception leaves the result as the empty string.
        return baseStr;
    }

    // resolves the host through HTTP DNS and replaces it with the returned IP
    private static String resolveHostUrl(String httpHost)
    {
        String protocol = "";
        String ip = "";
        String path = "";
        int index = httpHost.indexOf("://") + 3;
        protocol = httpHost.substring(0, index);
        int pathStartIndex = httpHost.indexOf("/", index);
        // A URL with no path after the host gets an empty path.
        if(pathStartIndex < 0) pathStartIndex = httpHost.length();
        String host = httpHost.substring(index, pathStartIndex);
        path = httpHost.substring(pathStartIndex);

        String domainUrl = "http://" + System.getProperty("egret.httpdns.address", "119.29.29.29") + "/d?dn=" + host;

        try {
            URL url =new URL(domainUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5000);
            connection.setRequestMethod("GET");
            int code = connection.getResponseCode();
            if(code == HttpURLConnection.HTTP_OK) {
                ip = readStream(connection.getInputStream());
                ip += ";";
                if(ip.contains(";"))
                {
                    ip = ip.substring(0, ip.indexOf(";"));
                }
                if(ip.length() != 0){
                    httpHost = protocol + ip + path;
                }
            }
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the input unchanged on a non-200 reply, an empty answer or an exception.
        return httpHost;
    }

    /**
     * Decodes with the default charset; after an IOException it returns whatever was read so far.
     */
    private static String readStream(InputStream inputStream) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        try {
            while ((len = inputStream.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] data = baos.toByteArray();
        return new String(data);
    }

    public static String getScreenSize()
    {
        String screenSize = "";
        DisplayMetrics dm = new DisplayMetrics();
        // The context from sendData must be an Activity and still reachable.
        Activity activity = (Activity) contextRef.get();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Pixels divided by dpi give inches, so 1080/400 and 1920/400 give sqrt(2.7² + 4.8²) ≈
        // 5.51 for the diagonal.
        double x = Math.pow(dm.widthPixels/dm.xdpi,2);
        double y = Math.pow(dm.heightPixels/dm.ydpi,2);
        screenSize += Math.sqrt(x+y);
        return screenSize;
    }

    public static String getRAMMemory()
    {
        String result = "";
        Context context = contextRef.get();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        long totalMemory;
        // MemoryInfo.totalMem exists only from API 16 on, so older devices read /proc/meminfo
        // instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            totalMemory = mi.totalMem;
        }
        else{
            totalMemory = getProcMemTotal();
        }
        // Gives "total,available" in bytes.
        result = totalMemory+ "," + mi.availMem;
        return result;
    }

    private static long getProcMemTotal()
    {
        long totalMem = 0;
        try
        {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            String memStr = br.readLine();
            // Keeps only the digits of the first line, so "MemTotal: 2048000 kB" becomes 2048000,
            // then times 1024 for bytes.
            char[] memChar = memStr.toCharArray();
            StringBuffer sb = new StringBuffer();
            for (char c : memChar)
            {
                if (c >= '0'&& c <= '9'){
                    sb.append(c);
                }
            }
            totalMem = Long.parseLong(sb.toString()) * 1024;
            br.close();
        }
        catch(IOException e)
        {

        }
        // Returns 0 if the file cannot be read.
        return totalMem;
    }

    private static void reportFuncInfo()
    {
        String funcInfo = "";
        int funcCount = jsCallEgretCountList.size();
        // Builds "|count|name|value…", so {a=2, b=0} gives "|2|a|2|b|0"; the entries follow
        // HashMap iteration order, not registration order.
        funcInfo += "|" + funcCount;
        for(Map.Entry<String, Integer> entry : jsCallEgretCountList.entrySet())
        {
            funcInfo += "|" + entry.getKey() + "|" + entry.getValue();
        }
        setFuncInfo(funcInfo);
    }
}
