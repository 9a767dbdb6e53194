/*
 * Forwards each action event from the control it is registered on to the ok handler of the
 * NewMomentSeries given at construction.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NewMomentSeries_ok_actionAdapter implements ActionListener
{
	NewMomentSeries adaptee;

	NewMomentSeries_ok_actionAdapter( NewMomentSeries adaptee )
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed( ActionEvent e )
	{
		adaptee.ok_actionPerformed( e );
	}
}
