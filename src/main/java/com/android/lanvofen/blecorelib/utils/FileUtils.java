/*
 * Appends timestamped text lines to log files under external storage, off the calling thread. init
 * records whether writing is enabled and builds the directory from the external storage root, an
 * Android folder and the app's name. Each write then queues a task that creates the directory and
 * a per-day or per-hour file on demand and appends one line. Calls made before init are dropped
 * because the write flag starts false.
 */
package com.android.lanvofen.blecorelib.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.android.lanvofen.blecorelib.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileUtils {

    private static final String PATH = "/Android/";
    private static boolean isWrite;

    static ExecutorService pool = Executors.newFixedThreadPool(10);

    private static String mRelPath;
    /**
     * isWrite is stored before the storage check, so when storage is not mounted the flag is still
     * set while mRelPath keeps its previous value.
     */
    public static void init(Context context, boolean isWriteFile){
        isWrite = isWriteFile;
        boolean saveAble = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
        if (!saveAble) {
            return ;
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append(getInnerSDCardPath());
        buffer.append(PATH);
        String title = context.getString(R.string.app_name);
        buffer.append(title).append("/log/");
        mRelPath = buffer.toString();


        Log.d("Fffffff", "++++" + mRelPath + "++++" + isWrite);
    }

    public static void LogWirte(String name, String cont)
    {
        LogWirte(name, cont, "yyyy-MM-dd");
    }
    public static void LogWriteByHour(String name, String cont)
    {
        LogWirte(name, cont, "yyyy-MM-dd-HH");
    }

    /**
     * <p>Description: 记录Log</p>
     */
    public static void LogWirte(final String name, final String cont, final String dataFormat) {
        // Checked on the caller's thread, so disabled logging queues no task.
        if (!isWrite) return ;
        // Tasks run on up to 10 threads, so lines from calls made close together may be appended
        // in a different order than the calls.
        pool.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    if (TextUtils.isEmpty(cont)) {
                        return;
                    }
                    // 创建格式化器
                    SimpleDateFormat format = new SimpleDateFormat(dataFormat);

                    // 获取时间戳
                    Date now = new Date();

                    // 通过格式化器将时间戳转化成字符串
                    String date = format.format(now);


                    File path = new File(mRelPath);

                    // The file name joins name and the formatted date with no separator, then
                    // .txt, so there is one file per distinct date string and the hourly variant
                    // starts a new file each hour.
                    File file = new File(mRelPath + name + date + ".txt");

                    if (!path.exists()) {
                        path.mkdirs();
                    }
                    if (!file.exists()) {
                        file.createNewFile();
                    }


                    SimpleDateFormat formatWrite = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String nowStr = formatWrite.format(now);
                    StringBuffer sb = new StringBuffer();
                    sb.append(nowStr);
                    sb.append("  |  ");
                    // Each line is the write time to the second, a "  |  " separator and the text.
                    sb.append(cont).append("\n");

                    FileOutputStream stream = new FileOutputStream(file, true);
                    stream.write(sb.toString().getBytes());
                    stream.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 获取手机外部存储根路径
     */
    public static String getInnerSDCardPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }


}
