/*
 * The setters only store values, and nothing takes effect until configure() runs. configure()
 * strips every root appender and then adds a RollingFileAppender, a LogCatAppender, both or
 * neither, according to the two use flags. Calling configure() again therefore replaces the setup
 * instead of stacking duplicates. LogCatAppender turns each log4j event into one android.util.Log
 * line.
 */
package com.ralrirex.ble.lib;

import android.util.Log;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.LoggingEvent;

import java.io.IOException;

/**
 * Configures the log4j root logger for PlLog: a rolling file appender and a logcat appender,
 * each with its own pattern. Set the fields, then call configure().
 */
public class PlLogConfigurator {
	private String fileName = "pl.log";
	private Level rootLevel = Level.DEBUG;
	private boolean useFileAppender = true;
	private String filePattern = "%d - [%p::%c] - %m%n";
	private boolean immediateFlush = true;
	private boolean internalDebugging = false;
	/**
	 * This becomes MaxBackupIndex: with 5, the file rolls to pl.log.1 up to pl.log.5, and the
	 * oldest is deleted.
	 */
	private int maxBackupSize = 5;
	/**
	 * 512 × 1024 = 524288 bytes; a file past this size is rolled over.
	 */
	private long maxFileSize = 512 * 1024;
	private boolean useLogCatAppender = true;
	/**
	 * This pattern holds only the message and newline, because level and logger name reach logcat
	 * as the priority and tag.
	 */
	private String logCatPattern = "%m%n";

	public void setFileName(String fileName) { this.fileName = fileName; }
	public void setRootLevel(Level rootLevel) { this.rootLevel = rootLevel; }
	public void setUseFileAppender(boolean useFileAppender) { this.useFileAppender = useFileAppender; }
	public void setFilePattern(String filePattern) { this.filePattern = filePattern; }
	public void setImmediateFlush(boolean immediateFlush) { this.immediateFlush = immediateFlush; }
	public void setInternalDebugging(boolean internalDebugging) { this.internalDebugging = internalDebugging; }
	public void setMaxBackupSize(int maxBackupSize) { this.maxBackupSize = maxBackupSize; }
	public void setMaxFileSize(long maxFileSize) { this.maxFileSize = maxFileSize; }
	public void setUseLogCatAppender(boolean useLogCatAppender) { this.useLogCatAppender = useLogCatAppender; }
	public void setLogCatPattern(String logCatPattern) { this.logCatPattern = logCatPattern; }

	/**
	 * Replaces the root logger's appenders. Throws if the log file cannot be opened, so the
	 * caller can try again later.
	 */
	public void configure() {
		Logger root = Logger.getRootLogger();
		root.removeAllAppenders();
		LogLog.setInternalDebugging(internalDebugging);
		if (useFileAppender) {
			try {
				// The constructor opens the file at once, which is where the IOException comes
				// from. A throw here leaves root with no appenders and its level unchanged until a
				// later call succeeds.
				RollingFileAppender file = new RollingFileAppender(new PatternLayout(filePattern), fileName);
				file.setMaxBackupIndex(maxBackupSize);
				file.setMaximumFileSize(maxFileSize);
				file.setImmediateFlush(immediateFlush);
				root.addAppender(file);
			} catch (IOException e) {
				throw new RuntimeException("Exception configuring log system", e);
			}
		}
		if (useLogCatAppender) {
			root.addAppender(new LogCatAppender(new PatternLayout(logCatPattern)));
		}
		// The level is set last, and events below rootLevel never reach either appender.
		root.setLevel(rootLevel);
	}

	/**
	 * Sends each event to android.util.Log at the matching priority, tagged with the logger name.
	 */
	private static class LogCatAppender extends AppenderSkeleton {
		LogCatAppender(Layout layout) {
			setLayout(layout);
		}

		@Override
		protected void append(LoggingEvent event) {
			int level = event.getLevel().toInt();
			// The checks run from the highest level down. FATAL maps to ERROR, and TRACE maps to
			// VERBOSE. For example, WARN (30000) is below ERROR_INT (40000) but meets WARN_INT, so
			// it maps to Log.WARN.
			int priority = level >= Level.ERROR_INT ? Log.ERROR
					: level >= Level.WARN_INT ? Log.WARN
					: level >= Level.INFO_INT ? Log.INFO
					: level >= Level.DEBUG_INT ? Log.DEBUG : Log.VERBOSE;
			Log.println(priority, event.getLoggerName(), getLayout().format(event));
		}

		@Override
		public boolean requiresLayout() {
			// append formats every event with getLayout(), so this appender needs a layout.
			return true;
		}

		/**
		 * There is no stream to release; Log.println holds nothing open.
		 */
		@Override
		public void close() {
		}
	}
}
