/*
 * Forwards each action event it receives to the held DataSeries's params_actionPerformed method,
 * so that series handles it.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DataSeries_params_actionAdapter implements ActionListener
{
    DataSeries adaptee;

    DataSeries_params_actionAdapter(DataSeries adaptee)
	{
		this.adaptee = adaptee;
	}
    public void actionPerformed(ActionEvent e)
	{
		adaptee.params_actionPerformed(e);
	}
}
