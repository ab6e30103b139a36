package com.sap.engine.services.keystore.impl.security;

import java.security.PrivilegedAction;

/**
 * The work of the checker's system thread: it runs the actions handed to it, one at a time, with
 * no caller's code on its stack.
 */
public class SystemThreadWorker implements Runnable
{
	private PrivilegedAction action = null;
	private Object result = null;
	private boolean done = false;

	/**
	 * Runs the action on the system thread and returns what it returns, or the exception it throws.
	 */
	public synchronized Object execAction(PrivilegedAction action) throws InterruptedException
	{
		// Callers go one at a time; a second caller waits until the previous answer has been
		// taken.
		while (this.action != null)
			wait();
		this.action = action;
		done = false;
		notifyAll();
		while (!done)
			wait();
		Object answer = result;
		this.action = null;
		result = null;
		notifyAll();
		return answer;
	}

	public synchronized void run()
	{
		while (true)
		{
			try
			{
				// done stays true until the caller takes the result, so the finished action is not
				// run again.
				while (action == null || done)
					wait();
			}
			catch (InterruptedException e)
			{
				return;
			}
			try
			{
				result = action.run();
			}
			catch (RuntimeException e)
			{
				// A runtime exception becomes the result, as the exceptions a PermissionsAction
				// returns do.
				result = e;
			}
			done = true;
			notifyAll();
		}
	}
}
