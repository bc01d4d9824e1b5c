/*
 * Entry point that hands itself to Engine.launch and keeps the Display, the displayable saved by
 * saveCurrent and the MIDlet itself in static fields that resume and saveCurrent share. resume
 * either does first-start setup or restores that saved displayable, and in both cases ends in the
 * base startApp.
 */
package com.ea.game;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.BaseMidlet;
import unnamed.Engine;
import unnamed.GameHost;

public class MainMIDlet extends BaseMidlet
{
	static private Display display = null;
	static private Displayable savedDisplayable = null;
	static private MIDlet midlet = null;

	public void startApp()
	{
		Engine.launch(this, this);
	}

	/**
	 * Any exception from destroyApp is swallowed so that notifyDestroyed is still reached.
	 */
	public final void quit()
	{
		try
		{
			destroyApp(true);
		}
		catch (Exception e)
		{
		}

		notifyDestroyed();
	}

	public final void resume( boolean firstStart )
	{
		if ( display == null )
			display = Display.getDisplay(this);

		if ( firstStart )
		{
			GameHost.currentScreen = 0;

			String	str = null;
			try
			{
				str = BaseMidlet.getProperty("Subscription_Enable");
				System.out.println("Subscription_Enable = " + str);
			}
			catch (Exception e)
			{
				System.out.println("!!err - " + e.toString() );
			}
			if ( str != null )
			{
				// Only the exact value "1" selects screen 1; a missing property or a failed lookup
				// leaves screen 0.
				if ( str.equals("1") )
					GameHost.currentScreen = 1;
			}
			System.out.println("Subscription_Enable = " + GameHost.currentScreen );



			midlet = this;

		}
		else
		{
			// The saved displayable is shown once and then cleared, so a later resume without a
			// new save leaves the current screen alone.
			if (savedDisplayable != null)
			{
				display.setCurrent(savedDisplayable);
				savedDisplayable = null;
			}
		}

		super.startApp();
	}

	protected void pauseApp()
	{
		super.pauseApp();
	}

	protected void destroyApp( boolean unconditional )
	{
		Engine.releaseResources();
		super.destroyApp(true);
	}

	static public void saveCurrent()
	{
		// If display was never fetched, this relies on midlet, which only resume(true) sets.
		if (display == null)
			display = Display.getDisplay(midlet);

		savedDisplayable = display.getCurrent();

		Engine.saveState();
	}
};
