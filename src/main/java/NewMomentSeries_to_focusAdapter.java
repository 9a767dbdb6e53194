/*
 * Relays focus-lost events to the to_focusLost handler of the NewMomentSeries; the inherited empty
 * focusGained means gaining focus does nothing.
 */
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class NewMomentSeries_to_focusAdapter extends FocusAdapter
{
	NewMomentSeries adaptee;

	NewMomentSeries_to_focusAdapter( NewMomentSeries adaptee )
	{
		this.adaptee = adaptee;
	}

	public void focusLost( FocusEvent e )
	{
		adaptee.to_focusLost( e );
	}
}
