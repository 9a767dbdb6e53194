/*
 * Relays every action event it receives to the held NewDistribution's ok_actionPerformed method,
 * unchanged.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NewDistribution_ok_actionAdapter implements ActionListener
{
  NewDistribution adaptee;

  NewDistribution_ok_actionAdapter(NewDistribution adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.ok_actionPerformed(e);
  }
}
