/*
 * Application entry point that keeps the logged-in user's info, sets up the core, temp, cache and
 * download directories, owns the app's SQLite database, and configures Fresco image loading over
 * OkHttp. Writes go through an unbounded FIFO queue of SQL batches that one background thread
 * drains, running each batch in its own transaction. Queries run on the caller's thread against
 * the same database object. onCreate sets the directory paths synchronously, then on an io thread
 * creates the directories, reads the database version from meta-data, opens the database and
 * starts the SQL thread. exit sets the quit flag before waking and closing anything, which lets
 * that thread end.
 */
package com.torsadex.kinggon.online.mall;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.torsadex.kinggon.online.mall.commons.KinggonOnlineMallDBHelper;
import com.torsadex.kinggon.online.mall.commons.SynchronousBasicsData;
import com.torsadex.kinggon.online.mall.http.HttpService;
import com.torsadex.scwsl.AbstractApplication;
import com.torsadex.scwsl.common.NetworkUtils;
import com.torsadex.scwsl.common.PackageUtils;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.decoder.ProgressiveJpegConfig;
import com.facebook.imagepipeline.image.ImmutableQualityInfo;
import com.facebook.imagepipeline.image.QualityInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 应用程序入口
 */
public class KinggonOnlineMallApplication extends AbstractApplication {

    /**
     * 用户信息
     */
    private LinkedHashMap mLoginUserInfo = null;

    /**
     * Drops the stored map; getLoginUserInfo returns null until a non-null map is set again.
     */
    public void cleanLoginUserInfo() {
        mLoginUserInfo = null;
    }

    /**
     * A null argument is ignored and the previous user stays. A LinkedHashMap is kept as the same
     * instance, so later caller edits show through; any other Map is copied.
     */
    @SuppressWarnings("unchecked")
    public void setLoginUserInfo(final Map user) {
        if (user != null) {
            if (user instanceof LinkedHashMap) {
                mLoginUserInfo = (LinkedHashMap) user;
            } else {
                mLoginUserInfo = new LinkedHashMap(user);
            }
        }
    }

    /**
     * Returns a shallow copy, so callers cannot change the stored map by editing the result.
     */
    public LinkedHashMap getLoginUserInfo() {
        return (mLoginUserInfo != null) ? new LinkedHashMap(mLoginUserInfo) : null;
    }

    /**
     * 核心目录
     */
    public static File FILE_CORE = null;
    /**
     * 临时目录
     */
    public static File FILE_TEMP = null;
    /**
     * 缓存目录
     */
    public static File FILE_CACHE = null;
    /**
     * 下载目录
     */
    public static File FILE_DOWNLOAD = null;

    /**
     * 初始化应用程序
     */
    private void initApplication() {
        // Chooses paths only; the directories are created later in asynchronousInit. With external
        // storage mounted, cache, temp and download live in app-specific external storage,
        // otherwise in internal storage.
        FILE_CORE = new File(getFilesDir(), "core");
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            FILE_CACHE = getExternalCacheDir();
            FILE_DOWNLOAD = getExternalFilesDir("download");
            FILE_TEMP = new File(getExternalCacheDir(), "temp");
        } else {
            FILE_CACHE = getCacheDir();
            FILE_TEMP = new File(getCacheDir(), "temp");
            FILE_DOWNLOAD = new File(getFilesDir(), "download");
        }
    }

    /**
     * 创建/删除目录
     *
     * @param directory 目录
     * @param clean     {@code true}清空目录内容
     */
    private void buildDirectory(File directory, boolean clean) {
        // Only direct entries are deleted. They are deleted on an io thread, so this method
        // returns, and the mkdirs check runs, without waiting for them.
        if (clean && directory.exists()) {
            File[] files = directory.listFiles();
            if (files != null && files.length > 0) {
                Observable.from(files)
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Action1<File>() {
                            @Override
                            public void call(File file) {
                                file.delete();
                            }
                        });
            }
        }
        if (!directory.exists()) {
            directory.mkdirs();
        }
    }

    /**
     * Defaults to 1 and is replaced from manifest meta-data in asynchronousInit before the
     * database is first opened there.
     */
    private int databaseVersion = 1;

    /**
     * 初始化数据库
     */
    private void initDatabase() {
        KinggonOnlineMallDBHelper dbHelper = new KinggonOnlineMallDBHelper(this, databaseVersion);
        mWritableDatabase = dbHelper.getWritableDatabase();
    }

    /**
     * AtomicBoolean - lock free.
     */
    private AtomicBoolean mQuit = new AtomicBoolean(false);
    /**
     * 执行可写操作的SQLiteDatabase,null标识未创建,isOpen() == false标识已关闭
     */
    private volatile SQLiteDatabase mWritableDatabase = null;


    /**
     * Each element is one batch and one transaction. Callers' lists are copied before queuing, so
     * later edits to them do not change queued batches, though the ExecSQLInfo objects are shared.
     */
    private final BlockingQueue<List<ExecSQLInfo>> mExecSQLQueue = new LinkedBlockingQueue<>();

    /**
     * One statement for the SQL thread. Empty or null sql makes the thread roll back the whole
     * batch. Null or empty params run the statement without bind arguments.
     */
    public static class ExecSQLInfo {
        public CharSequence sql;
        public Object[] params;

        public ExecSQLInfo() {
        }

        public ExecSQLInfo(final CharSequence sql) {
            this.sql = sql;
        }

        public ExecSQLInfo(final CharSequence sql, final Object... params) {
            this.sql = sql;
            this.params = params;
        }
    }

    public static final int BATCH_SIZE_SMALL = 10;
    public static final int BATCH_SIZE_MIDDLE = 50;
    public static final int BATCH_SIZE_LARGE = 100;

    /**
     * 按照调用执行顺序执行可写的SQL语句
     *
     * @param sql 待执行的SQL
     */
    public void orderlyExecWritableSQL(final List<ExecSQLInfo> sql) {
        // A null list is ignored. Lists of up to BATCH_SIZE_MIDDLE entries are queued as one
        // batch.
        if (sql != null) {
            if (sql.size() > BATCH_SIZE_MIDDLE) {
                Log.w("orderlyExecWritableSQL",
                        "入参执行SQL语句数量过多，为保证执行效率，将拆分为多批次执行");
                // Larger lists are split in order into chunks of BATCH_SIZE_MIDDLE. For example,
                // 120 entries become batches of 50, 50 and 20, each committed or rolled back on
                // its own.
                final List<ExecSQLInfo> src = new ArrayList<>(sql);
                while (src.size() > 0) {
                    final List<ExecSQLInfo> dest;
                    if (src.size() > BATCH_SIZE_MIDDLE) {
                        dest = new ArrayList<>(src.subList(0, BATCH_SIZE_MIDDLE));
                        // Clearing the subList view removes those entries from src, so the loop
                        // advances.
                        src.subList(0, BATCH_SIZE_MIDDLE).clear();
                    } else {
                        dest = new ArrayList<>(src);
                        src.clear();
                    }
                    mExecSQLQueue.add(dest);
                }
            } else {
                mExecSQLQueue.add(new ArrayList<>(sql));
            }
        }
    }

    /**
     * 按照调用执行顺序执行可写的SQL语句
     *
     * @param sql 待执行的SQL
     */
    public void orderlyExecWritableSQL(final ExecSQLInfo... sql) {
        // Copies the varargs into a list and uses the list overload, with the same splitting.
        orderlyExecWritableSQL(new ArrayList<>(Arrays.asList(sql)));
    }

    /**
     * 执行查询SQL语句
     *
     * <p>执行查询的结果Cursor，调用者需手动调用Cursor.close()，
     * 以防止控制台报警告“Application did not close the cursor or database object that was opened here”</p>
     *
     * @param sql           待执行的SQL
     * @param selectionArgs You may include ?s in where clause in the query, which will be replaced by the values
     *                      from selectionArgs. The values will be bound as Strings.
     * @return The values returned by the query. May be null.
     */
    public Cursor execQuerySQL(final CharSequence sql, final String... selectionArgs) {
        // Returns null when sql is empty or quit has been set. Otherwise a null or closed database
        // is first reopened on this thread.
        Cursor cursor = null;
        if (TextUtils.isEmpty(sql)) {
            Log.w("execQuerySQL", "待查询的SQL语句不能为空");
        } else {
            if (mWritableDatabase == null || !mWritableDatabase.isOpen()) {
                if (!mQuit.get()) {
                    mWritableDatabase = null;
                    initDatabase();
                    cursor = mWritableDatabase.rawQuery(sql.toString(), selectionArgs);
                }
            } else if (!mQuit.get()) {
                cursor = mWritableDatabase.rawQuery(sql.toString(), selectionArgs);
            }
        }
        return cursor;
    }

    /**
     * Writes are serialized on this single thread, so queued batches commit in the order they were
     * queued.
     */
    private Thread mExecSQLThread = new Thread("Orderly Execution Writable SQL Thread") {
        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            // Keeps looping while quit is unset, and after quit only while the database is still
            // open. exit closes the database and nulls the field, which ends the loop.
            while (mWritableDatabase != null && mWritableDatabase.isOpen() || !mQuit.get()) {
                // A null or closed database is reopened here when quit is unset, and the loop then
                // goes round again to take a batch.
                if (mWritableDatabase == null || !mWritableDatabase.isOpen()) {
                    if (!mQuit.get()) {
                        // 数据库未创建或已关闭时重新创建
                        mWritableDatabase = null;
                        initDatabase();
                    }
                } else {
                    try {
                        // Blocks until a batch is queued. exit interrupts this wait.
                        List<ExecSQLInfo> sqlList = mExecSQLQueue.take();
                        // Each queued list runs in one transaction, so a batch is committed whole
                        // or rolled back whole. An entry with empty SQL, or any failing statement,
                        // throws and rolls back its batch; later batches still run.
                        mWritableDatabase.beginTransaction();
                        try {
                            for (ExecSQLInfo info : sqlList) {
                                if (TextUtils.isEmpty(info.sql)) {
                                    throw new NullPointerException("待执行的SQL语句不能为空");
                                } else {
                                    if (info.params == null || info.params.length == 0) {
                                        mWritableDatabase.execSQL(info.sql.toString());
                                    } else {
                                        mWritableDatabase.execSQL(info.sql.toString(), info.params);
                                    }
                                }
                            }
                            mWritableDatabase.setTransactionSuccessful();
                        } finally {
                            mWritableDatabase.endTransaction();
                        }
                    } catch (InterruptedException ignored) {
                        // After an interrupt without quit set, the loop carries on and waits for
                        // the next batch.
                        if (mQuit.get()) {
                            break;
                        }
                    } catch (RuntimeException e) {
                        Log.e("orderlyExecWritableSQL", "SQL batch rolled back", e);
                    } finally {
                        // Closes a transaction still open if the body left early; after exit the
                        // database is closed or gone.
                        SQLiteDatabase database = mWritableDatabase;
                        if (database != null && database.isOpen() && database.inTransaction()) {
                            database.endTransaction();
                        }
                    }
                }
            }
        }
    };


    /**
     * 退出
     */
    @Override
    public void exit() {
        // The flag is set before the interrupt, so the SQL thread's catch sees quit and breaks
        // instead of waiting again.
        mQuit.set(true);
        // Ends the SQL thread if it waits for a batch.
        mExecSQLThread.interrupt();
        // Nulling the field lets the SQL thread's loop condition turn false.
        if (mWritableDatabase != null && mWritableDatabase.isOpen()) {
            mWritableDatabase.close();
            mWritableDatabase = null;
        }
        super.exit();
    }

    /**
     * 重启应用程序，可在此做些其他事情
     */
    @Override
    public void afterCrashRestart() {
    }

    @Override
    public void onCreate() {
        // initApplication runs on the main thread, so the FILE_* paths are set before the io work
        // below reads them.
        super.onCreate();

        initApplication();

        // The preferences value only starts the chain and is not used; everything in
        // asynchronousInit runs on an io thread.
        Observable.just(mPreferences)
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<SharedPreferences>() {
                    @Override
                    public void call(SharedPreferences p) {
                        asynchronousInit();
                    }
                });
    }

    @Override
    public void onPaused() {
        // Unregisters the network receiver while paused, and onResumed registers it again.
        NetworkUtils.unregisterNetworkConnectReceiver(this);
    }

    @Override
    public void onResumed() {
        NetworkUtils.registerNetworkConnectReceiver(this);
    }

    private void asynchronousInit() {

        // Only the temp directory is emptied on each start. The others are only created if they
        // are missing.
        buildDirectory(FILE_CORE, false);
        buildDirectory(FILE_TEMP, true);
        buildDirectory(FILE_CACHE, false);
        buildDirectory(FILE_DOWNLOAD, false);

        Bundle bundle = PackageUtils.getContextMetaData(this);
        // Must come before initDatabase and the thread start so the helper gets this version. If
        // the meta-data bundle lacks the key, the version stays 1.
        if (bundle != null) databaseVersion = bundle.getInt("com.torsadex.kinggon.online.mall.DATABASE_VERSION", databaseVersion);

        // The HTTP service is set up before the basic data sync runs, and that sync runs
        // synchronously on this io thread.
        HttpService.init(this);
        // 同步基础数据（行政区域），地址选择使用
        new SynchronousBasicsData(this).run();

        //创建数据库
        initDatabase();

        //使用线程执行SQL
        mExecSQLThread.start();


        //config
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // This client is used only for Fresco image requests: connect timeout 30 s, read timeout 5
        // min, and retries on connection failure.
        builder.retryOnConnectionFailure(true);
        builder.readTimeout(5, TimeUnit.MINUTES);
        builder.connectTimeout(30, TimeUnit.SECONDS);
        // The main image disk cache lives under FILE_CACHE/fresco.
        final DiskCacheConfig.Builder mainDiskCacheConfigBuilder = DiskCacheConfig.newBuilder(this)
                .setBaseDirectoryPath(new File(FILE_CACHE, "fresco"));
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // The limits apply only when external storage is mounted, otherwise the builder's
            // defaults stay. 500 * 1024 * 1024L is 524,288,000 bytes, and the long suffix keeps
            // the product out of int arithmetic.
            mainDiskCacheConfigBuilder.setMaxCacheSize(500 * 1024 * 1024L);        // 500MB大小
            mainDiskCacheConfigBuilder.setMaxCacheSizeOnLowDiskSpace(100 * 1024 * 1024L);  // 100MB大小
            mainDiskCacheConfigBuilder.setMaxCacheSizeOnVeryLowDiskSpace(50 * 1024 * 1024L);
        }
        // The small-image cache is nested at FILE_CACHE/fresco/small, with limits of 100, 20 and
        // 10 MB on mounted storage.
        DiskCacheConfig.Builder smallDiskCacheConfigBuilder = DiskCacheConfig.newBuilder(this)
                .setBaseDirectoryPath(new File(new File(FILE_CACHE, "fresco"), "small"));
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            smallDiskCacheConfigBuilder.setMaxCacheSize(100 * 1024 * 1024L);        // 100MB大小
            smallDiskCacheConfigBuilder.setMaxCacheSizeOnLowDiskSpace(20 * 1024 * 1024L);   // 20MB大小
            smallDiskCacheConfigBuilder.setMaxCacheSizeOnVeryLowDiskSpace(10 * 1024 * 1024L);
        }
        final ImagePipelineConfig.Builder configBuilder = OkHttpImagePipelineConfigFactory.newBuilder(this, builder.build());
        configBuilder.setMainDiskCacheConfig(mainDiskCacheConfigBuilder.build());
        configBuilder.setSmallImageDiskCacheConfig(smallDiskCacheConfigBuilder.build());
        configBuilder.setProgressiveJpegConfig(new ProgressiveJpegConfig() {
            @Override
            public int getNextScanNumberToDecode(int scanNumber) {
                // Decodes every second progressive scan, for example scans 1, 3, 5, which cuts
                // decode work between partial previews.
                return scanNumber + 2;
            }
            @Override
            public QualityInfo getQualityInfo(int scanNumber) {
                // Each decoded scan is marked good enough to display but not full quality, with
                // the scan number as its quality value.
                return ImmutableQualityInfo.of(scanNumber, true, false);
            }
        });
        // init
        Fresco.initialize(this, configBuilder.build());
    }

}
