package com.midarel.beaconconfig.log;

import android.os.Environment;
import android.util.Log;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The util to enable the log4j config
 */
public class LogUtil {
	
	private static final String TAG = "Midarel";
	private static boolean loggerIsInit = false;
	private static Logger logger = Logger.getLogger(TAG);

	private static final String FILE_NAME = "YunZi.txt";
	
	public static void init() {
		// Set before configuration runs, so it stays true even when configure throws.
		loggerIsInit = true;
		try {
			final LogConfigurator logConfigurator = new LogConfigurator();
			logConfigurator.setRootLevel(Level.DEBUG);
			// Root logs from DEBUG, but org.apache loggers only from ERROR upward.
			logConfigurator.setLevel("org.apache", Level.ERROR);
			logConfigurator.setFilePattern("%d %-5p [%c{2}]-[%L] %m%n");
			// 5 * 1024 * 1024 = 5,242,880 bytes per log file.
			logConfigurator.setMaxFileSize(5 * 1024 * 1024);
			logConfigurator.setImmediateFlush(true);
			// Resolves to Midarel/logs/YunZi.txt under external storage.
			logConfigurator
					.setFileName(Environment.getExternalStorageDirectory()
							+ File.separator + "Midarel" + File.separator
							+ "logs" + File.separator + FILE_NAME);

			logConfigurator.configure();
		} catch (final Exception e) {
			// Failure only goes to logcat; init returns normally.
			Log.e(TAG, e.toString());
		}

	}

	// 打印 log（当前均为空实现）

	/**
	 * 信息log
	 */
	public static void i(final String log) {
	}

	// for log info end

	/**
	 * 错误log
	 */
	public static void e(final String log,
			final Throwable throwable) {
	}

	// for log error end

	/**
	 * 错误log
	 */
	public static void e(final String log) {
	}

	// for log error end

	/**
	 * 警告log
	 */
	public static void w(final String log) {
	}

	// for log warning end

	/**
	 * debug log
	 */
	public static void d(final String log) {
	}

	// for log debug end

}
