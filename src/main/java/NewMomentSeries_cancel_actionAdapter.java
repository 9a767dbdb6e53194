/*
 * Forwards each action event from the control it is registered on to the cancel handler of the
 * NewMomentSeries given at construction.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NewMomentSeries_cancel_actionAdapter implements ActionListener
{
	NewMomentSeries adaptee;

	NewMomentSeries_cancel_actionAdapter( NewMomentSeries adaptee )
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed( ActionEvent e )
	{
		adaptee.cancel_actionPerformed( e );
	}
}
