// Replacement for the maker's log: log lines go to standard output, errors to standard error.
package com.zenvotro.util.misc;

public class LogManager
{
	public static void log(String category, String message)
	{
		log(1, category, message);
	}

	public static void log(int level, String category, String message)
	{
		System.out.println("[" + level + "] " + category + ": " + message);
	}

	public static void err(String category, String message)
	{
		err(1, category, message);
	}

	public static void err(int level, String category, String message)
	{
		System.err.println("[" + level + "] " + category + ": " + message);
	}

	public static void err(String category, String message, Throwable cause)
	{
		err(1, category, message + ": " + cause);
	}
}
