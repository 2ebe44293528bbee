/*
 * Periodically reports how much data went in and out. start stores the report url and the tracked
 * urls and, when all are usable, schedules a RefreshTask on a Timer; stop cancels it. report
 * totals the counters kept for each tracked url, converts them to kilobytes and sends them with
 * device properties as query parameters through DownloadManager, with no listener.
 */
package unnamed;

import java.util.Timer;
import java.util.Vector;

public final class UsageReporter
{
  private static Timer timer;
  private static String reportUrl = null;
  private static Vector urls = null;

  public static void start(String url, int intervalSeconds, Vector trackedUrls)
  {
    reportUrl = url;
    urls = trackedUrls;

    // Nothing is scheduled unless the url and list are non-empty and the interval is positive; the
    // first run is immediate, and the period is intervalSeconds * 1000 ms.
    if ((reportUrl != null) && (reportUrl.length() > 0) && (intervalSeconds > 0) && (urls != null) && (urls.size() > 0))
    {
      timer = new Timer();
      RefreshTask refreshTask = new RefreshTask();
      timer.schedule(refreshTask, 0L, intervalSeconds * 1000);
    }
  }

  public static void stop()
  {
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
  }

  public static void report() {
    long received = totalBytes(1);
    long sent = totalBytes(2);

    // Nothing is sent when neither direction has any traffic.
    if ((received <= 0L) && (sent <= 0L)) {
      return;
    }

    // Report in kilobytes, at least 1 when anything was transferred.
    long receivedKb = received / 1024L;
    // Integer division rounds down, so 500 bytes gives 0 and is raised to 1, while 3000 bytes
    // gives 2.
    if ((received > 0L) && (receivedKb <= 0L))
      receivedKb = 1L;
    long sentKb = sent / 1024L;
    if ((sent > 0L) && (sentKb <= 0L)) {
      sentKb = 1L;
    }
    // Properties the device lacks come back null and appear as "null" in the query.
    String imei = System.getProperty("com.sonyericsson.imei");
    // A leading "IMEI " label is stripped so only the value is sent.
    if ((imei != null) && (imei.startsWith("IMEI "))) {
      imei = imei.substring("IMEI ".length());
    }
    String app = "facebook";
    String version = AppHost.midlet.getAppProperty("MIDlet-Version");
    String model = System.getProperty("microedition.platform");
    String mcc = System.getProperty("com.sonyericsson.net.mcc");
    String mnc = System.getProperty("com.sonyericsson.net.mnc");
    String cmcc = System.getProperty("com.sonyericsson.net.cmcc");
    String cmnc = System.getProperty("com.sonyericsson.net.cmnc");

    String url = reportUrl;
    url = new StringBuffer().append(url).append("?IMEI=").append(imei).toString();
    url = new StringBuffer().append(url).append("&app=").append(app).toString();
    url = new StringBuffer().append(url).append("&appversion=").append(version).toString();
    url = new StringBuffer().append(url).append("&model=").append(model).toString();
    url = new StringBuffer().append(url).append("&mcc=").append(mcc).toString();
    url = new StringBuffer().append(url).append("&mnc=").append(mnc).toString();
    url = new StringBuffer().append(url).append("&cmcc=").append(cmcc).toString();
    url = new StringBuffer().append(url).append("&cmnc=").append(cmnc).toString();
    url = new StringBuffer().append(url).append("&dataReceived=").append(receivedKb).toString();
    url = new StringBuffer().append(url).append("&dataSent=").append(sentKb).toString();
    DownloadManager.getInstance().download(url, null);
  }

  /**
   * Sums readAndReset(direction) over every tracked url; report passes 1 for received and 2 for
   * sent bytes. Returns 0 when no list is set.
   */
  private static long totalBytes(int direction)
  {
    long total = 0L;

    if (urls != null) {
      for (int i = 0; i < urls.size(); i++) {
        String url = (String)urls.elementAt(i);
        total += new RecordStoreHandle(url).readAndReset(direction);
      }
    }
    return total;
  }
}
