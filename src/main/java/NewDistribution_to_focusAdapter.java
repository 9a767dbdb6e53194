/*
 * Relays focus loss to adaptee.to_focusLost, while focus gain keeps FocusAdapter's empty default.
 */
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class NewDistribution_to_focusAdapter extends FocusAdapter
{
  NewDistribution adaptee;

  NewDistribution_to_focusAdapter(NewDistribution adaptee)
  {
    this.adaptee = adaptee;
  }

  public void focusLost(FocusEvent e)
  {
    adaptee.to_focusLost(e);
  }
}
