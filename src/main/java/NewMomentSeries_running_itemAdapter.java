/*
 * Passes every item state change, both selection and deselection, unchanged to the
 * NewMomentSeries's running_itemStateChanged handler for it to distinguish.
 */
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class NewMomentSeries_running_itemAdapter implements ItemListener
{
	NewMomentSeries adaptee;

	NewMomentSeries_running_itemAdapter( NewMomentSeries adaptee )
	{
		this.adaptee = adaptee;
	}

	public void itemStateChanged( ItemEvent e )
	{
		adaptee.running_itemStateChanged( e );
	}
}
