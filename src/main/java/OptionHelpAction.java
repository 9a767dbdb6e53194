/*
 * Swing action that opens a 300 by 250 dialog showing its help text after ColorChanger.changeColor
 * processes it. The action is enabled only when help text was given, and it reports a shared help
 * icon.
 */
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;

class OptionHelpAction implements Action
{
	String help = null;
	/**
	 * The image is loaded once for all instances, from a path relative to the working directory.
	 */
	public static Icon hi = new ImageIcon( "images/help16.gif" );

	public OptionHelpAction( String help )
	{
		this.help = help;
	}

	public void actionPerformed( ActionEvent ae )
	{
		HTMLDialog htmld = new HTMLDialog( "Description", 300, 250 );
		htmld.showString( ColorChanger.changeColor( help ) );
	}

	/**
	 * Values and enabled state are fixed, so listener registration, putValue and setEnabled do
	 * nothing.
	 */
	public void addPropertyChangeListener( PropertyChangeListener listener )
	{
	}

	public Object getValue( String key )
	{
		if ( key.equals( "Name" ) )
		{
			// A null name leaves a button built from this action showing only the icon.
			return null;
		}
		if ( key.equals( "SmallIcon" ) )
		{
			return hi;
		}
		if ( key.equals( "Help" ) )
		{
			return help;
		}
		return null;
	}

	public boolean isEnabled()
	{
		return help != null;
	}

	public void putValue( String key, Object value )
	{
	}

	public void removePropertyChangeListener( PropertyChangeListener listener )
	{
	}

	public void setEnabled( boolean b )
	{
	}
}
