/*
 * Shows a backdrop with a button image that appears only while the pointer is over a fixed
 * rectangle, and holds its caller's `run` until that rectangle is pressed. Lookups for parameters,
 * base URLs, images and audio go to the applet given at construction. `init` loads both images
 * synchronously. `run` then adds and starts a `DemoApplet` sub-panel and polls once a second until
 * a press in the rectangle sets `clicked`, then stops the sub-panel and returns. Mouse move, drag
 * and enter events keep `hovered` in step with the pointer, redrawing only when it changes.
 */
package apex;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.net.URL;

public class FrontPanel extends Applet implements Runnable, DemoContext
{
	private Thread thread;
	private Image backdrop;
	private Image button;
	private Applet applet;
	private DemoApplet dialog;

	private boolean hovered;
	/**
	 * Written by `mouseDown` on the event thread and polled by the `run` loop on another thread,
	 * so it must be volatile for the loop to see the change.
	 */
	private volatile boolean clicked;
	private boolean dialogEnabled;

	/**
	 * The rectangle is inclusive on every edge, x 552 to 599 and y 379 to 397, so 48 by 19 pixels,
	 * with the button image drawn at its top-left corner.
	 */
	private static final int BUTTON_X = 552;
	private static final int BUTTON_Y = 379;
	private static final int BUTTON_RIGHT = 599;
	private static final int BUTTON_BOTTOM = 397;

	public FrontPanel(Applet applet)
	{
		this.applet = applet;
	}

	/**
	 * Goes to the applet given at construction, like `getCodeBase`, `getDocumentBase` and
	 * `getAudioClip`, so these lookups resolve against that applet.
	 */
	public String getParameter(String string)
	{
		return applet.getParameter(string);
	}

	public URL getCodeBase()
	{
		return applet.getCodeBase();
	}

	public URL getDocumentBase()
	{
		return applet.getDocumentBase();
	}

	public void init()
	{
		backdrop = loadImage("data/mainbackdrop.jpg");
		button = loadImage("data/button.jpg");
		hovered = false;
		clicked = false;
		dialogEnabled = false;
	}

	private void showDialog()
	{
		// The sub-panel is handed this panel as its context and placed at 101,54, size 396 by 221,
		// inside the 600 by 400 panel before it is initialised and started.
		dialog = new DemoApplet(this);
		add(dialog);
		dialog.reshape(101, 54, 396, 221);
		dialog.show();
		dialog.init();
		dialog.start();
	}

	public void start()
	{
		thread = new Thread(this);
		thread.start();
	}

	public void stop()
	{
		if (dialog != null)
		{
			dialog.stop();
		}
		// `start` must have run first, since `thread` is otherwise null here.
		thread.stop();
		thread = null;
	}

	public void run()
	{
		requestFocus();
		repaint();
		// `dialogEnabled` is false after `init` and nothing shown sets it, so each run creates a
		// new dialog.
		if (!dialogEnabled)
		{
			showDialog();
		}
		repaint();

		// A press is noticed up to one second late; an interrupted sleep just leads to the next
		// check.
		while (!clicked)
		{
			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException ex)
			{
			}
		}

		if (dialog != null)
		{
			dialog.stop();
		}
	}

	public void update(Graphics graphics)
	{
		paint(graphics);
	}

	/**
	 * Paints at once through `getGraphics` instead of queuing a repaint, so a hover change shows
	 * immediately.
	 */
	private void repaintButton()
	{
		Graphics g = getGraphics();
		paint(g);
		g.dispose();
	}

	public void paint(Graphics graphics)
	{
		if (graphics == null)
		{
			return;
		}

		// Nothing is drawn until the backdrop exists. Because `update` does not clear first, the
		// full backdrop redraw is what erases the button when `hovered` turns false.
		if (backdrop != null)
		{
			graphics.drawImage(backdrop, 0, 0, null);

			if (hovered)
			{
				graphics.drawImage(button, BUTTON_X, BUTTON_Y, null);
			}
		}
	}

	public AudioClip getAudioClip(URL url, String filename)
	{
		return applet.getAudioClip(url, filename);
	}

	public Image loadImage(String filename)
	{
		Image image = applet.getImage(getCodeBase(), filename);
		if (image == null)
		{
			image = applet.getImage(getDocumentBase(), filename);
		}

		MediaTracker tracker = new MediaTracker(this);
		tracker.addImage(image, 0);
		try
		{
			tracker.waitForID(0);
		}
		catch (InterruptedException ex)
		{
		}

		if (image.getWidth(this) == -1)
		{
			System.out.println("Image: " + filename + " didn't exist at :");
			new Exception().printStackTrace();
		}

		return image;
	}

	public boolean mouseMove(Event e, int x, int y)
	{
		// The pointer at (560, 385) sets `hovered`; at (560, 398) it clears it. The redraw happens
		// only on a change, not on every event.
		if (x >= BUTTON_X && x <= BUTTON_RIGHT)
		{
			if (y >= BUTTON_Y && y <= BUTTON_BOTTOM)
			{
				if (!hovered)
				{
					hovered = true;
					repaintButton();
				}

				hovered = true;
			}
			else
			{
				if (hovered)
				{
					hovered = false;
					repaintButton();
				}

				hovered = false;
			}
		}
		else
		{
			if (hovered)
			{
				hovered = false;
				repaintButton();
			}

			hovered = false;
		}

		return true;
	}

	public boolean mouseDrag(Event e, int x, int y)
	{
		if (x >= BUTTON_X && x <= BUTTON_RIGHT)
		{
			if (y >= BUTTON_Y && y <= BUTTON_BOTTOM)
			{
				if (!hovered)
				{
					hovered = true;
					repaintButton();
				}

				hovered = true;
			}
			else
			{
				if (hovered)
				{
					hovered = false;
					repaintButton();
				}

				hovered = false;
			}
		}
		else
		{
			if (hovered)
			{
				hovered = false;
				repaintButton();
			}

			hovered = false;
		}

		return true;
	}

	public boolean mouseDown(Event e, int x, int y)
	{
		// Only a press inside the rectangle sets `clicked`, and only `init` resets it.
		if (x >= BUTTON_X && x <= BUTTON_RIGHT)
		{
			if (y >= BUTTON_Y && y <= BUTTON_BOTTOM)
			{
				clicked = true;
			}
		}

		return true;
	}

	public boolean mouseEnter(Event e, int x, int y)
	{
		if (x >= BUTTON_X && x <= BUTTON_RIGHT)
		{
			if (y >= BUTTON_Y && y <= BUTTON_BOTTOM)
			{
				if (!hovered)
				{
					hovered = true;
					repaintButton();
				}

				hovered = true;
			}
			else
			{
				if (hovered)
				{
					hovered = false;
					repaintButton();
				}

				hovered = false;
			}
		}
		else
		{
			if (hovered)
			{
				hovered = false;
				repaintButton();
			}

			hovered = false;
		}

		return true;
	}

	public boolean mouseExit(Event e, int x, int y)
	{
		if (hovered)
		{
			hovered = false;
			repaintButton();
		}

		hovered = false;

		return true;
	}
}
