/*
 * Relays focus-lost events to the from_focusLost handler of the NewMomentSeries; the inherited
 * empty focusGained means gaining focus does nothing.
 */
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class NewMomentSeries_from_focusAdapter extends FocusAdapter
{
	NewMomentSeries adaptee;

	NewMomentSeries_from_focusAdapter( NewMomentSeries adaptee )
	{
		this.adaptee = adaptee;
	}

	public void focusLost( FocusEvent e )
	{
		adaptee.from_focusLost( e );
	}
}
