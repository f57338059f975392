package com.ralvivan;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.ralvivan.support.openapi.onu.bean.DeviceInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsConfig;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.util.LogUtil;
import com.ralvivan.support.util.ShellExecutor;

import java.io.File;
import java.sql.SQLException;

/**
 * Keeps the ONU config database at a fixed device path instead of the app's database directory.
 */
public class OnuConfigDatabase extends OrmLiteSqliteOpenHelper {

	private final String TAG = OnuConfigDatabase.class.getName();
	private final static String DATABASE_NAME = "OnuConfig.db";
	/**
	 * These paths are static and rewritten by each constructor, so every instance uses the paths
	 * of the latest one.
	 */
	private static String databasePath;
	private static String journalPath;

	private final static int DATABASE_VERSION = 1;
	/** ONU 配置库所在目录的前缀 (设备根目录), 测试时指向临时目录 */
	public static final String DEVICE_ROOT_PROPERTY = "ralvivan.device.root";

	static {
		// Table configs are registered before any helper exists.
		DbTableConfigs.register(DeviceInfo.class, ItmsConfig.class, LoidAuthInfo.class, Wan.class, Wan.PPPoE.class, Wan.NetInfo.class);
	}
	private Class[] entityClasses;
	private Context context;

	public OnuConfigDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

		entityClasses = new Class[] { DeviceInfo.class, ItmsConfig.class, LoidAuthInfo.class, Wan.class, Wan.PPPoE.class, Wan.NetInfo.class };

		String SAVE_PATH = File.separator + "data2" + File.separator + "onu_sys";
		// With the property set to "/tmp/x", the directory becomes "/tmp/x/data2/onu_sys"; unset,
		// it is "/data2/onu_sys".
		SAVE_PATH = System.getProperty(DEVICE_ROOT_PROPERTY, "") + SAVE_PATH;
		databasePath = SAVE_PATH + File.separator + DATABASE_NAME;
		journalPath = SAVE_PATH + File.separator + DATABASE_NAME + "-journal";

		this.context = context;

		try {
			File fp = new java.io.File(SAVE_PATH);
			if (fp.exists()) {
				// A file sitting at the directory path is removed and replaced by a directory.
				if (!fp.isDirectory()) {
					ShellExecutor.execute("rm -rf " + SAVE_PATH);
					boolean b = fp.mkdirs();
					if (b == false) {
						throw new IllegalStateException("创建ONU存储文件夹失败");
					}
				}
			} else {
				boolean b = fp.mkdirs();
				if (b == false) {
					throw new IllegalStateException("创建ONU存储文件夹失败");
				}
			}

			File file = new File(databasePath);
			// The file is created here at the custom path, since the superclass only knows
			// DATABASE_NAME.
			if (!file.exists()) {
				SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
				onCreate(db);
				db.close();
				DbTableConfigs.register(entityClasses); // 建表用过的字段配置不能用于另一个连接, 重新登记
			}

			// Opens permissions on the database and its journal for other processes.
			ShellExecutor.execute("chmod -R 777 " + databasePath + "*");
		} catch (Exception e) {
			LogUtil.error(TAG, e);
		}

	}

	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {

		// Each call opens a new connection on databasePath; flag 0 is read-write.
		SQLiteDatabase db2 = SQLiteDatabase.openDatabase(databasePath, null, 0);
		return db2;

	}

	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		// Flag 1 opens the database read-only.
		SQLiteDatabase db2 = SQLiteDatabase.openDatabase(databasePath, null, 1);
		return db2;
	}

	/**
	 * This is called when the database is first created. Normally, you should create
	 * any tables necessary
	 * to hold your persistent application data. In this method, we pass the
	 * {@link ConnectionSource} to the {@link TableUtils#createTable(ConnectionSource, Class)}
	 * method. This
	 * is a lot less work then running raw SQL commands.
	 */
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		LogUtil.info(TAG, "onCreate");

		try {
			for (Class clz : entityClasses) {
				TableUtils.createTable(connectionSource, clz);
			}

		} catch (SQLException e) {
			LogUtil.error(TAG, e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * This is called when your application is upgraded and it has a higher version
	 * number. This allows you to adjust
	 * the various data to match the new version number.
	 * <p>
	 * In this method, we drop and recreate the new tables.
	 * </p>
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {

		// An upgrade drops every entity table and recreates it, so all stored data is lost.
		if (oldVersion < newVersion) {
			LogUtil.info(OnuConfigDatabase.class.getName(), "onUpgrade");
			try {
				for (Class clz : entityClasses) {
					TableUtils.dropTable(connectionSource, clz, true);
				}
				onCreate(db, connectionSource);
			} catch (SQLException e) {
				LogUtil.error(TAG, e);
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Deletes the app-directory copy first, then any file and journal at the custom paths.
	 */
	public void deleteDatabaseFiles() {

		if (context != null) {
			File SDdb = context.getDatabasePath(DATABASE_NAME);

			if (SDdb.exists()) {
				LogUtil.error("DB", "---delete SDCard DB---");
				SDdb.delete();
			} else {
				LogUtil.error("DB", "---delete App DB---");
				context.deleteDatabase(DATABASE_NAME);
			}

			File file = context.getDatabasePath(databasePath);
			if (file.exists()) {

				LogUtil.error("DB", "---delete SDCard DB 222---");
				file.delete();
			}
			File file1 = context.getDatabasePath(journalPath);
			if (file1.exists()) {
				LogUtil.error("DB", "---delete SDCard DB 333---");
				file1.delete();
			}
		}
	}

	@Override
	public void close() {
		super.close();
	}

}
