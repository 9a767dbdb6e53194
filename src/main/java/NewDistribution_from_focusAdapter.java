/*
 * Relays focus loss to adaptee.from_focusLost, while focus gain keeps FocusAdapter's empty
 * default.
 */
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class NewDistribution_from_focusAdapter extends FocusAdapter
{
  NewDistribution adaptee;

  NewDistribution_from_focusAdapter(NewDistribution adaptee)
  {
    this.adaptee = adaptee;
  }

  public void focusLost(FocusEvent e)
  {
    adaptee.from_focusLost(e);
  }
}
