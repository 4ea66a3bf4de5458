package apex;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Window;

/**
 * Hosts a FrontPanel centred in a black window the size of the screen, and hides that window once
 * the panel's run returns.
 */
public class FrontApplet_t extends Applet implements Runnable
{
	private Thread thread;
	private FrontPanel panel;
	private Window window;
	private boolean hidden;

	private static final int WIDTH = 600;
	private static final int HEIGHT = 400;

	public void init()
	{
		panel = new FrontPanel(this);
		panel.reshape(0, 0, WIDTH, HEIGHT);

		window = new Window(findFrame(this));

		int sw, sh;
		sw = getToolkit().getScreenSize().width;
		sh = getToolkit().getScreenSize().height;
		window.reshape(0, 0, sw, sh+40);
		window.setBackground(new Color(0, 0, 0));
		window.toFront();
		window.setLayout(new FixedSizeLayout(sw, sh));
		window.add(panel);
		// Centres the 600x400 panel; on a 1024x768 screen it sits at (212, 184).
		panel.reshape((sw-WIDTH)/2, (sh-HEIGHT)/2, WIDTH, HEIGHT);
		window.show();
		panel.init();
		// Repeated after panel.init() so the panel's final bounds are the centred ones.
		panel.reshape((sw-WIDTH)/2, (sh-HEIGHT)/2, WIDTH, HEIGHT);
	}

	public void start()
	{
		if (hidden)
		{
			window.show();
		}
		// One run waits for the press across stops and restarts, and ends by itself after it.
		if (thread == null)
		{
			thread = new Thread(this);
			thread.start();
		}
	}

	public void stop()
	{
		// The run is left going, as stopping it could leave AWT locked; the window is hidden here,
		// and start shows it again if it was still up.
		hidden = window.isVisible();
		window.hide();
	}

	public void destroy()
	{
		window.dispose();
	}

	public void run()
	{
		// Blocks until the panel's button is clicked, so the window stays up until then.
		panel.run();
		window.hide();
	}

	public void update(Graphics graphics)
	{
		paint(graphics);
	}

	public void paint(Graphics graphics)
	{
		if (graphics == null)
		{
			return;
		}

		graphics.setColor(Color.black);
		graphics.fillRect(0, 0, size().width, size().height);
	}

	private Frame findFrame(Applet applet)
	{
		Component c = applet.getParent();

		// Walks up the parents; when the chain ends without a Frame, the null parent throws and
		// null is returned.
		while (true)
		{
			try
			{
				if (c instanceof Frame)
				{
					return (Frame) c;
				}

				c = c.getParent();
			}
			catch (NullPointerException ex)
			{
				System.out.println("No Frame");
				return null;
			}
		}
	}
}
