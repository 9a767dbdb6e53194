import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Hands every focus loss on to adaptee.point_focusLost and does nothing else.
 */
class NewDistribution_point_focusAdapter extends FocusAdapter
{
  NewDistribution adaptee;

  NewDistribution_point_focusAdapter(NewDistribution adaptee)
  {
    this.adaptee = adaptee;
  }

  public void focusLost(FocusEvent e)
  {
    adaptee.point_focusLost(e);
  }
}
