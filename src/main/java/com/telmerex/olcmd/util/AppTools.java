/*
 * Static helpers used across the app: connectivity checks that report Wi-Fi, mobile or none, a
 * lookup of the preferred APN from the telephony provider, a running-service check, the SDK level,
 * APK install, toasts, notifications, and an MP3 duration estimate built on the JLayer Bitstream.
 * Most helpers catch their own exceptions and fall back to a default such as 0, an empty string or
 * null instead of throwing. The only shared state is the PackageInfo cached in pInfo by the first
 * getPackageName call. showNotification is the only instance method.
 */
package com.telmerex.olcmd.util;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.telmerex.olcmd.log.E;
import com.fenberen.mengwen.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Header;

public class AppTools {

    /**
     * Filled by the first successful getPackageName call and reused afterwards, whichever context
     * is passed.
     */
    public static PackageInfo pInfo = null;

    /**
     * Returns 1 for a connected Wi-Fi network and 2 for any other connected type. It returns 0
     * when no network is connected or the lookup throws. The starting value of 1 is overwritten on
     * every path.
     */
    public static int netType(Context context) {
        int type = 1;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo(); //如果 unavailable        getActiveNetworkInfo() 返回null  
            if (info != null && info.isConnected()) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    type = 1;
                } else {
                    type = 2;
                }
            } else {
                type = 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            type = 0;
        }
        return type;
    }

    /**
     * For Wi-Fi, returns the lowercased type name. Otherwise it returns the APN from
     * getDefaultAPN, or falls back to the network's lowercased extra info. No active network gives
     * an empty string; a throw, such as from a null extra info, is caught and also gives an empty
     * string.
     */
    public static String getNetInfo(Context context) {
        String networkType = "";
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
            if (activeNetworkInfo == null) {
                return networkType;
            }

            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                networkType = activeNetworkInfo.getTypeName().toLowerCase();

            } else {
                networkType = getDefaultAPN(context);
                if (networkType == null) {
                    networkType = activeNetworkInfo.getExtraInfo().toLowerCase();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            networkType = "";
        }
        return networkType;
    }

    /**
     * Reads the preferred-APN rows and classifies each row's user column by substring, checking
     * ctwap before ctnet. Every row overwrites the result, so the last row decides. No rows, no
     * match or an exception give null, and the cursor is closed in finally on every path.
     */
    public static String getDefaultAPN(Context context) {
        String APN = null;
        Cursor cr = null;
        try {
            Uri uri = Uri.parse("content://telephony/carriers/preferapn");
            cr = context.getContentResolver().query(uri, null, null, null, null);
            while (cr != null && cr.moveToNext()) {
                String user = cr.getString(cr.getColumnIndex("user"));
                if (user.toLowerCase().contains("ctwap")) {
                    APN = "ctwap";
                } else if (user.toLowerCase().contains("ctnet")) {
                    APN = "ctnet";
                } else {
                    APN = null;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cr != null) {
                cr.close();
            }
        }
        return APN;
    }

    /**
     * Compares the full class name exactly against at most the first 100 running services
     * reported; a service beyond that count is not found.
     */
    public static boolean serviceIsRun(Context mContext, String serviceName) {
        boolean isWork = false;
        ActivityManager myAM = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(100);
        for (int i = 0; i < myList.size(); i++) {
            if (serviceName.equals(myList.get(i).service.getClassName())) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected())
            return false;
        return true;
    }

    /**
     * 获取网络类型
     *
     * @return 1: wifi
     *         2: 手机网络
     *         0 没有网络
     */
    public static int getNetType(Context content) {
        // Unlike netType, this returns 2 for an active non-Wi-Fi network even when it is not
        // connected; it returns 0 only when there is no active network or the lookup throws.
        int type = 0;
        try {
            ConnectivityManager cm = (ConnectivityManager) content.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null) {
                type = networkInfo.getType();
                if (ConnectivityManager.TYPE_WIFI == type) {
                    type = 1;
                } else {
                    type = 2;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return type;
    }

    public static int getAndroidSDKVersion() {
        int version = 0;
        try {
            // Parses the string form of the SDK level; a non-numeric value leaves 0.
            version = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
        }
        return version;
    }

    public static void install(Context mContext, String path) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
            // FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity, such as the
            // application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            E.log("", "~!!!!!!!!!!!!!!!:APK安装异常!");
        }
    }

    /**
     * Tapping the notification broadcasts the command class and content to the receiver action in
     * this package. id is both the request code and the notification id. Without an update flag, a
     * repeated id returns the PendingIntent made first, with its original extras.
     */
    public void showNotification(Context mContext, String strCmdClass, String strCmdContent, String title, String msg, int id) {
        try {
            E.log("showNotification cmd content:" + strCmdContent);
            NotificationManager notificationManager = (NotificationManager)
                    mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            String appName = title;
            Intent intent = new Intent("com.fenberen.mengwen.olcmd.HandlerCmdReceiver");
            // Limiting the intent to this package keeps the broadcast within the app's own
            // receivers.
            intent.setPackage(mContext.getPackageName());

            intent.putExtra("cmdClass", strCmdClass);
            intent.putExtra("cmdContent", strCmdContent);
            intent.putExtra("packagename", getPackageName(mContext));

            PendingIntent pendIntent = PendingIntent.getBroadcast(mContext, id, intent, PendingIntent.FLAG_IMMUTABLE);

            Notification notification = new Notification.Builder(mContext).setContentTitle(appName)
                    .setContentText(msg).setContentIntent(pendIntent).build();
            notification.icon = R.drawable.cy_logo;
            notification.tickerText = appName+":"+msg;
            notification.defaults = Notification.DEFAULT_SOUND;
            notification.defaults |= 0x10;
            // Plain assignment replaces any flags the builder set and leaves only auto-cancel, so
            // a tap dismisses the notification.
            notification.flags = Notification.FLAG_AUTO_CANCEL;

            notificationManager.notify(id, notification);

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the notification that showNotification posted under the same id.
     */
    public static void closeNotification(Context mContext, int id) {
        try {

            NotificationManager notificationManager = (NotificationManager)
                    mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(id);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }


    /**
     * Returns an empty string when the lookup fails or the package name is null.
     */
    public static String getPackageName(Context context) {
        String strPackageName = "";

        try {
            if (pInfo == null) {
                pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            }
            strPackageName = pInfo.packageName == null ? "" : pInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return strPackageName;
    }

    public static void showToast(Context context, String msg, int x, int y) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        // x and y are offsets from the top-left corner of the screen.
        toast.setGravity(Gravity.TOP | Gravity.LEFT, x, y);
        toast.show();
    }

    public static void showToast(Context context, int strId) {
        // Resolves the string resource and hands it to the text overload.
        showToast(context, context.getString(strId));
    }

    public static void showToast(Context context, String toastMsg) {
        Toast.makeText(context,
                toastMsg, Toast.LENGTH_SHORT).show();

    }

    /**
     * 得到音频的时长
     *
     * @param locUrl
     * @return 返回毫秒数
     */
    @SuppressWarnings("deprecation")
    public static int calcDuration(String locUrl) {
        // Estimates the length from the first MP3 frame header and the stream's available byte
        // count, which is read before the Bitstream consumes any data. It returns 0 when no frame
        // can be read, the file is missing or decoding fails; the stream is closed in finally.
        File f = new File(locUrl);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
            int available = fis.available();
            Bitstream bt = new Bitstream(fis);
            Header header = bt.readFrame();
            if (header == null) {
                return 0;
            }
            // The estimate uses this single header together with the byte count taken earlier.
            int totaltime = (int) header.total_ms(available);
            Log.e("IMusic_Client", "totaltime==" + totaltime);
            return totaltime;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (BitstreamException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }
}
