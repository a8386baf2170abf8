package com.quavovo.kushow.util;

import com.quavovo.kushow.views.OkMessageDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Shows a crash dialog, which quits the app when dismissed. Only an exception it does not handle
 * goes on to the handler that was default before this one.
 */
public class GlobalExceptionHandler implements Thread.UncaughtExceptionHandler
{

	private static GlobalExceptionHandler instance;

	private Thread.UncaughtExceptionHandler defaultHandler;

	OkMessageDialog crashDialog;


	private GlobalExceptionHandler()
	{
		// Keeps the previous default handler for crashes this one does not handle.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	public static GlobalExceptionHandler getInstance()
	{
		if (instance == null)
		{
			synchronized (GlobalExceptionHandler.class)
			{
				if (instance == null)
				{
					instance = new GlobalExceptionHandler();
				}
			}
		}
		return instance;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable)
	{
        Logger.error("GlobalExceptionHandler", "now  uncaughtException  now");
		throwable.printStackTrace();
		if (!handleException(throwable, false, null))
		{
			if (defaultHandler != null)
			{
				// Only an exception this one does not handle goes on, as the previous handler
				// would end the process before the crash dialog shows.
				defaultHandler.uncaughtException(thread, throwable);
			}
		}
	}

	/**
	 * Always returns true. A new dialog is started only if none is showing, so repeated crashes do
	 * not stack dialogs.
	 */
	public boolean handleException(Throwable throwable, boolean ignoreTrace,
			String message)
	{
		if (!ignoreTrace)
		{
			final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			final PrintStream printStream = new PrintStream(outputStream);
			throwable.printStackTrace(printStream);
		}

		HardwareInfo.getDeviceInfo();
		AppInstallInfo.getDeviceSummary();
		AppInstallInfo.getSdkSummary();

		if (crashDialog == null || !crashDialog.isShowing())
		{
			showCrashDialog();
		}

		return true;
	}

	/**
	 * Runs on a new thread that prepares its own Looper to host the dialog.
	 */
	private void showCrashDialog()
    {
		new Thread(new CrashDialogTask(this)).start();
	}
}
