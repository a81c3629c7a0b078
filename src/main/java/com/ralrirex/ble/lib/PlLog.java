/*
 * Writes log lines through the log4j root logger to a timestamped file under external storage and
 * to logcat, but only while Util.get_filelog_enable() is true. Each level method checks that flag,
 * calls initConfig to configure log4j once per process, and then logs the text with a prefix from
 * buildMessage naming the caller's source file and method. v and d both log at debug level.
 */
package com.ralrirex.ble.lib;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class PlLog {
	private final static Logger log = Logger.getRootLogger();
	private static boolean isInitConfig;

	private PlLog(){}

    private static String getLogFn(){
		Calendar cal = Calendar.getInstance();
		Date date = cal.getTime();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
		// Each process gets a new file named after its first logged call. The pattern uses only
		// characters that are valid in file names on external storage.
		return "pl" + "_" + dateFormat.format(date) + ".log";
    }
    
    /**
     * Creates the log directories on first use, then gives the configurator the debug root level,
     * the message pattern, immediate flush, a logcat appender, a maximum file size of 1024*1024
     * and a backup count of 20. The isInitConfig flag stops later calls from reconfiguring or
     * opening a new file.
     */
    private static void initConfig() {
		if (!isInitConfig) {
			PlLogConfigurator logConfigurator = new PlLogConfigurator();
			String parent_path = Environment.getExternalStorageDirectory() + File.separator + "ralrirex";
			String path = Environment.getExternalStorageDirectory() + File.separator + "ralrirex" + File.separator + "log" + File.separator + "wallbox" + File.separator;
			File parent_dir = new File(parent_path);
			if (!parent_dir.exists()) {
				parent_dir.mkdirs();
			}
			File log_dir = new File(path);
			if (!log_dir.exists()) {
				log_dir.mkdirs();
			}
			logConfigurator.setFileName(path + File.separator + getLogFn());
			logConfigurator.setRootLevel(Level.DEBUG);
			logConfigurator.setUseFileAppender(true);
			logConfigurator.setFilePattern("[%d] %m%n");
			logConfigurator.setImmediateFlush(true);
			logConfigurator.setInternalDebugging(false);
			logConfigurator.setMaxBackupSize(20);
			logConfigurator.setMaxFileSize(1024 * 1024);
			logConfigurator.setUseLogCatAppender(true);
			logConfigurator.setLogCatPattern("%m%n");
			logConfigurator.configure();

			isInitConfig = true;
		}
	}
	  
    public static void v( final String text )
    {
    	// When file logging is off the call returns before initConfig, so no directory or file is
    	// created.
    	if ( !Util.get_filelog_enable() )
    		return;
    	  initConfig();
    	  log.debug( buildMessage( text ));
    }
    
    public static void d( final String text )
    {
    	if ( !Util.get_filelog_enable() )
    		return;
    	  initConfig();
    	  log.debug( buildMessage( text ));
    }

    public static void i( final String text )
    {
    	if ( !Util.get_filelog_enable() )
    		return;
    	  initConfig();
    	  log.info( buildMessage( text ));
    }

    public static void w( final String text )
    {
    	if ( !Util.get_filelog_enable() )
    		return;
    	  initConfig();
    	  log.warn( buildMessage( text ));
    }

    public static void e( final String text )
    {
    	if ( !Util.get_filelog_enable() )
    		return;
    	  initConfig();
    	  log.error( buildMessage( text ));
    }

	protected static String buildMessage( final String msg )
	{
		initConfig();
		// Frame 0 is buildMessage, frame 1 is the level method, and frame 2 is the code that
		// called it. The file name is cut at its first dot. Example: a call from connect in
		// Foo.java gives "Foo.connect(): text".
		StackTraceElement caller = new Throwable().fillInStackTrace().getStackTrace()[2];
		String clazzName = caller.getFileName();
		clazzName = clazzName.substring( 0, clazzName.indexOf( '.' ));
		return( clazzName + '.' + caller.getMethodName() + "(): " + msg );
	}
}
