/*
 * Builds an editor panel for an array of Option objects and moves their values between the
 * widgets, the options and a sectioned text format. The constructor creates one labelled widget
 * for each option (a checkbox, combo box or text field, by type), each with a help button, and
 * stores it in components at the option's index. apply copies widget values into the options. load
 * reads this panel's section into the widgets and then calls apply, and save writes the widgets
 * out in the same 'name=value;' form. resetDefaults puts the defaults into the widgets only.
 */
import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class OptionPanel extends JPanel
{
	/**
	 * Parallel to options: components[i] is the widget for options[i], and every method casts it
	 * according to that option's type.
	 */
	JComponent[ ] components;
	String name;
	Option[ ] options;

	public OptionPanel( String name, Option[ ] options )
	{
		this.name = name;
		setLayout( new BorderLayout() );
		JPanel parent = this;
		this.options = options;
		this.components = new JComponent[options.length];
		for ( int i = 0; i < options.length; i++ )
		{
			JPanel p = new JPanel( new BorderLayout() );
			Border b = BorderFactory.createEmptyBorder( 8, 4, 8, 4 );
			p.setBorder( b );
			// Each option's row goes NORTH of the current parent, and a fresh panel in CENTER
			// becomes the parent for the next one, so the rows stack from top to bottom.
			parent.add( p, BorderLayout.NORTH );
			JPanel p2 = new JPanel( new BorderLayout() );
			parent.add( p2, BorderLayout.CENTER );
			parent = p2;
			Option o = options[i];
			switch ( o.getType() )
			{
			case Option.BOOL:
			{
				JPanel xp = new JPanel( new BorderLayout( 4, 0 ) );
				xp.add( new JLabel( o.getName() + ":" ), BorderLayout.WEST );
				JCheckBox cb = new JCheckBox( "", ( ( Boolean )o.getValue() ).booleanValue() );
				components[i] = cb;
				xp.add( cb, BorderLayout.CENTER );
				xp.add( new JButton( new OptionHelpAction( o.getDescription() ) ), BorderLayout.EAST );
				p.add( xp, BorderLayout.CENTER );
				break;
			}
			case Option.CHOICE:
			{
				JPanel cp = new JPanel( new BorderLayout( 4, 0 ) );
				cp.add( new JLabel( o.getName() + ":" ), BorderLayout.WEST );
				JComboBox cb = new JComboBox( o.getChoice() );
				// A CHOICE value is the index of the selected entry.
				cb.setSelectedIndex( ( ( Integer )o.getValue() ).intValue() );
				components[i] = cb;
				cp.add( cb, BorderLayout.CENTER );
				cp.add( new JButton( new OptionHelpAction( o.getDescription() ) ), BorderLayout.EAST );
				p.add( cp, BorderLayout.CENTER );
				break;
			}
			case Option.DOUBLE:
			{
				JPanel dp = new JPanel( new BorderLayout( 4, 0 ) );
				dp.add( new JLabel( o.getName() + ":" ), BorderLayout.WEST );
				JTextField tf = new JTextField( o.getValue().toString(), 6 );
				components[i] = tf;
				dp.add( tf, BorderLayout.CENTER );
				dp.add( new JButton( new OptionHelpAction( o.getDescription() ) ), BorderLayout.EAST );
				p.add( dp, BorderLayout.CENTER );
				break;
			}
			case Option.STRING:
			{
				JPanel sp = new JPanel( new BorderLayout( 4, 0 ) );
				sp.add( new JLabel( o.getName() + ":" ), BorderLayout.WEST );
				JTextField tf = new JTextField( o.getValue().toString(), 15 );
				components[i] = tf;
				sp.add( tf, BorderLayout.CENTER );
				sp.add( new JButton( new OptionHelpAction( o.getDescription() ) ), BorderLayout.EAST );
				p.add( sp, BorderLayout.CENTER );
				break;
			}
			}
		}
	}

	/**
	 * Copies each widget into its option. A DOUBLE field that does not parse shows a message and
	 * leaves that option's value unchanged, while the other options still update.
	 */
	public void apply()
	{
		for ( int i = 0; i < options.length; i++ )
		{
			switch ( options[i].type )
			{
			case Option.BOOL:
				options[i].setValue( new Boolean( ( ( JCheckBox )components[i] ).isSelected() ) );
				break;
			case Option.CHOICE:
				options[i].setValue( new Integer( ( ( JComboBox )components[i] ).getSelectedIndex() ) );
				break;
			case Option.DOUBLE:
				try
				{
					options[i].setValue( new Double( Double.parseDouble( ( ( JTextField )components[i] ).getText() ) ) );
				}
				catch ( NumberFormatException ex )
				{
					JOptionPane.showMessageDialog( null, "Bad number format at '" + options[i].getName() + "'!",
												   "Bad number format!", JOptionPane.ERROR_MESSAGE );
				}
				break;
			case Option.STRING:
				options[i].setValue( new String( ( ( JTextField )components[i] ).getText() ) );
				break;
			}
		}
	}

	public void close()
	{
	}

	/**
	 * Reads text made of a '[name]' header followed by 'key=value;' lines. Lines before this
	 * panel's header are ignored, and the next line starting with '[' ends the section.
	 */
	public void load( String optionFile )
	{
		BufferedReader reader = new BufferedReader( new StringReader( optionFile ) );
		try
		{
			String line = reader.readLine();
			int state = 0;
			int linenum = 1;
			while ( line != null )
			{
				if ( state == 0 && line.startsWith( "[" + this.name + "]" ) )
				{
					state = 1;
				}
				else if ( state == 1 && line.startsWith( "[" ) )
				{
					break;
				}
				else if ( state == 1 )
				{
					// Lines with no tokens, such as blank lines, are skipped; the name is the text
					// before the first '=' or ';'.
					StringTokenizer stk = new StringTokenizer( line, "=;" );
					if ( stk.hasMoreTokens() )
					{
						try
						{
							String name = stk.nextToken();
							int eq = line.indexOf( '=' );
							if ( eq < 0 )
								throw new NoSuchElementException( "'=' missing" );
							String value = line.substring( eq + 1 ); // the whole value: it may hold '=' or ';'
							// One trailing ';' is removed, so 'Title=a=b;' yields the name 'Title'
							// and the value 'a=b'.
							if ( value.endsWith( ";" ) )
								value = value.substring( 0, value.length() - 1 );
							int i = 0;
							for ( i = 0; i < options.length; i++ )
							{
								if ( options[i].getName().equals( name ) )
								{
									break;
								}
							}
							// An unknown name is reported and the line is skipped.
							if ( i == options.length )
							{
								JOptionPane.showMessageDialog( null,
															   "Option not found (" + name + ")!\n",
															   "Option file error!", JOptionPane.ERROR_MESSAGE );
							}
							else
							{
								switch ( options[i].type )
								{
								case Option.STRING:
									( ( JTextField )components[i] ).setText( value );
									break;
								// A non-numeric or out-of-range index throws an
								// IllegalArgumentException, which is reported below with the line
								// number.
								case Option.CHOICE:
									( ( JComboBox )components[i] ).setSelectedIndex( Integer.parseInt( value ) );
									break;
								// Only the exact text 'yes' checks the box; anything else clears
								// it.
								case Option.BOOL:
									if ( value.equals( "yes" ) )
									{
										( ( JCheckBox )components[i] ).setSelected( true );
									}
									else
									{
										( ( JCheckBox )components[i] ).setSelected( false );
									}
									break;
								// The text is set without checking; apply parses it afterwards.
								case Option.DOUBLE:
									( ( JTextField )components[i] ).setText( value );
									break;
								}
							}
						}
						catch ( NoSuchElementException | IllegalArgumentException ex )
						{
							JOptionPane.showMessageDialog( null,
														   "Bad option file format (line " + linenum + ") in section [" + this.name +
														   "]!\n" + ex.toString(),
														   "Option file error!", JOptionPane.ERROR_MESSAGE );
						}
					}
				}
				line = reader.readLine();
				// linenum counts every line read, starting at 1 and including the header.
				linenum++;
			}
		}
		catch ( IOException ex )
		{
			JOptionPane.showMessageDialog( null,
										   "Bad option file format!\n" + ex.toString(),
										   "Option file error!", JOptionPane.ERROR_MESSAGE );
		}
		// apply runs even if the section was missing or reading failed, so the options end up
		// matching the widgets.
		apply();
	}

	/**
	 * Only the widgets change; apply must follow for the options to take the defaults.
	 */
	public void resetDefaults()
	{
		for ( int i = 0; i < options.length; i++ )
		{
			switch ( options[i].type )
			{
			case Option.STRING:
				( ( JTextField )components[i] ).setText( ( String )options[i].getDefault() );
				break;
			case Option.CHOICE:
				( ( JComboBox )components[i] ).setSelectedIndex( ( ( Integer )options[i].getDefault() ).intValue() );
				break;
			case Option.DOUBLE:
				( ( JTextField )components[i] ).setText( ( ( Double )options[i].getDefault() ).toString() );
				break;
			case Option.BOOL:
				( ( JCheckBox )components[i] ).setSelected( ( ( Boolean )options[i].getDefault() ).booleanValue() );
				break;
			}
		}
	}

	/**
	 * Writes the header, one 'name=value;' line for each option (booleans as yes/no, choices as
	 * the index) and a blank line, which is the layout load reads back.
	 */
	public void save( PrintWriter writer )
	{
		writer.println( "[" + this.name + "]" );
		for ( int i = 0; i < options.length; i++ )
		{
			writer.print( options[i].getName() + "=" );
			switch ( options[i].type )
			{
			case Option.STRING:
				writer.println( ( ( JTextField )components[i] ).getText() + ";" );
				break;
			case Option.CHOICE:
				writer.println( ( ( JComboBox )components[i] ).getSelectedIndex() + ";" );
				break;
			case Option.BOOL:
				if ( ( ( JCheckBox )components[i] ).isSelected() )
				{
					writer.println( "yes;" );
				}
				else
				{
					writer.println( "no;" );
				}
				break;
			case Option.DOUBLE:
				writer.println( ( ( JTextField )components[i] ).getText() + ";" );
				break;
			}
		}
		writer.println();
	}

	public void start()
	{
	}

}
