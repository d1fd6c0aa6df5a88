package com.caldazo.jnlp;

import com.caldazo.jnlp.starter.Descriptor;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

import javax.swing.JOptionPane;

/**
 * This class implements a Logger that save log information to a file or/and prints it console.
 * 
 * To change the behaviour of this Logger override one of the following system variables:
 * 
 * 		caldazo.log.level   		= null		(level info, debugX)
 * 		caldazo.log.console		= true		(true|false)
 * 		caldazo.log.basedir		= null		(base directory of log file (absolute or relative))
 * 
 * In order to activate tracing level must be set at least to info, debug, info4, info1, ...
 * 
 * (The log file is only written when a level is set and a base directory is given)
 * 
 */
public final class JNLPLogger {

/**
 * Nothing is logged at all unless caldazo.log.level starts with "debug" or "info".
 */
private static boolean logInfo = false;
private static boolean console = false;
private static boolean toFile  = true;

private static String logPath;
private static PrintWriter writer;

static {
	String debugLevel = System.getProperty("caldazo.log.level");
	
	if (debugLevel != null) {
		debugLevel = debugLevel.toLowerCase();
		if (debugLevel.startsWith("debug")) {
			logInfo = true;
			System.setProperty("trace.level", debugLevel);
		}// if
		if (debugLevel.startsWith("info")) {
			logInfo = true;
			System.setProperty("trace.level", "INFO4");
		}// if			
	}// if
	
	debugLevel = System.getProperty("caldazo.log.console", "true");
	
	if (debugLevel.equalsIgnoreCase("true")) {
		console = true;
		System.getProperty("trace.basedir", "true");
	}// if
	
	// The log file is written only when both a level and a base directory are set.
	logPath = System.getProperty("caldazo.log.basedir");
	
	if (logPath != null) {
		logPath = logPath.trim();
		if (logPath.length() == 0)
			logPath = null;
		else {
			// The path is normalised to forward slashes and a trailing "/". For example, "C:\logs"
			// becomes "C:/logs/".
			logPath = logPath.replace('\\', '/');
			if (!logPath.endsWith("/"))
				logPath += "/";
			System.setProperty("trace.basedir", logPath);
		}// if
	}// if
	
	try {
		if (logInfo) {
			if (logPath != null)
				writer = new PrintWriter(new FileWriter(logPath + "jnlp-server.log"), false);
			else 
				toFile = false;
		}
		else
			toFile = false;
	} catch (final IOException ioe) {
		System.err.println("Failed to initialise log file." + ioe);
		toFile = false;
	}// try
}// static

private JNLPLogger() { /* Disabled contructor */
	
}// JNLPLogger

private static void appendDetails(final StringBuffer buf) {
	final long time = System.currentTimeMillis();
	buf.append("[");
	buf.append(new Date(time).toString());
	buf.append("], JNLP, ");
	buf.append(Thread.currentThread().getName());
}// appendDetails

private static void appendMemDetails(final StringBuffer buf) {
	final long time = System.currentTimeMillis();
	buf.append("[");
	buf.append(new Date(time).toString());
	buf.append("], MEMMONITOR, ");
	buf.append(Thread.currentThread().getName());
}// appendMemDetails


public static void trace(final String message) {
	if (logInfo) {
		String res = null;
		
		if (toFile || console) {
			final StringBuffer buf = new StringBuffer();
			appendDetails(buf);
			buf.append(" :INFO: ");
			buf.append(message);
			
			res = buf.toString();
		}// if
		
		if (toFile) {
			writer.println(res);
			writer.flush();
		}// if
		
		if (console) {
			System.err.println(res);
		}// if
	}// if
}// trace

public static void memoryTrace(final String message) {
	if (logInfo) {
		String res = null;
		
		if (toFile || console) {
			final StringBuffer buf = new StringBuffer();
			appendMemDetails(buf);
			buf.append(" :INFO: ");
			buf.append(message);
			
			res = buf.toString();
		}// if
		
		if (toFile) {
			writer.println(res);
			writer.flush();
		}// if
		
		if (console) {
			System.err.println(res);
		}// if
	}// if
}// memoryTrace

public static void error(final String message) {
	if (logInfo) {
		String res = null;
		
		if (toFile || console) {
			final StringBuffer buf = new StringBuffer();
			appendDetails(buf);
			buf.append(" :ERROR: ");
			buf.append(message);
			
			res = buf.toString();
		}// if
		
		if (toFile){
			
			writer.println(res);
			
			writer.flush();
		}// if
		
		if (console) {
			
			System.err.println(res);
			
		}// if
	}// if
}// error

public static void error(final Throwable e) {
	if (logInfo) {
		String res = null;
	
		if (toFile || console) {
			final StringBuffer buf = new StringBuffer();
			appendDetails(buf);
			buf.append(" :ERROR: ");
			buf.append(e.getClass());
			buf.append("/");
			buf.append(e.getMessage());
		
			res = buf.toString();
		}// if
			
		if (toFile) {
			writer.println(res);
			e.printStackTrace(writer);
			writer.flush();
		}// if
	
		if (console) {
			System.err.println(res);
			e.printStackTrace(System.err);
		}// if
	}// if
}// error

public static void warn(final String message) {
	if (logInfo) {
		String res = null;
		
		if (toFile || console) {
			final StringBuffer buf = new StringBuffer();
			appendDetails(buf);
			buf.append(" :WARN: ");
			buf.append(message);
		
			res = buf.toString();
		}// if
		
		if (toFile) {
			writer.println(res);
			writer.flush();
		}// if
		
		if (console) {
			System.err.println(res);
		}// if
	}// if
}// warn

/**
 * Never returns: the process is halted with exit code -1 after the message is logged and, with a
 * GUI, shown.
 */
public static void fatal(String message) {
	// Track the error
	error(message);
	// Display the message in a dialog if running with GUI
	if (JNLPConfig.isGUIImplementation()) {
		// The "&" is escaped first so the entities added for "<" and ">" aren't escaped a second
		// time.
		message = message.replaceAll("&", "&amp;");
		message = message.replaceAll("<", "&lt;");
		message = message.replaceAll(">", "&gt;");
		message = "<HTML><FONT COLOR=\"#AA0000\">" + message;
		message = message + "</FONT>";
		message = message + "\nPlease, contact your administrator reporting the error above."; 
		message = message + "\nThe program will terminate once this dialog is closed.";
		message = message + "</HTML>";
		// Newlines become <br>, because the dialog renders the message as HTML.
		message = message.replaceAll("\n", "<br>");
		JOptionPane.showMessageDialog(null, message, "Webstart Fatal Error", JOptionPane.ERROR_MESSAGE);
	}// if
	// halt skips shutdown hooks and finalisers, unlike System.exit.
	Runtime.getRuntime().halt(-1);
}// fatal

public static void error(final Descriptor descriptor, final String message) {
	final StringBuffer buffer = new StringBuffer();
	if (descriptor != null) {
		buffer.append("[");
		if (descriptor.getInformation() != null)
			buffer.append(descriptor.getInformation().getTitle());
		buffer.append("] ");
	}// if
	buffer.append(message);
	error(buffer.toString());
}// error

public static void trace(final Descriptor descriptor, final String message) {
	final StringBuffer buffer = new StringBuffer();
	if (descriptor != null) {
		buffer.append("[");
		if (descriptor.getInformation() != null)
			buffer.append(descriptor.getInformation().getTitle());
		buffer.append("] ");
	}// if
	buffer.append(message);
	trace(buffer.toString());
}// trace

}// JNLPLogger
