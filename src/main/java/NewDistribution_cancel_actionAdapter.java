/*
 * Relays every action event it receives to the held NewDistribution's cancel_actionPerformed
 * method, unchanged.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NewDistribution_cancel_actionAdapter implements ActionListener
{
  NewDistribution adaptee;

  NewDistribution_cancel_actionAdapter(NewDistribution adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.cancel_actionPerformed(e);
  }
}
