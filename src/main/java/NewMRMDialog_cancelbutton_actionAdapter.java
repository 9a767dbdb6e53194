/*
 * Relays Cancel button clicks to the owning NewMRMDialog's cancelbutton_actionPerformed, so jbInit
 * can register a listener for it.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NewMRMDialog_cancelbutton_actionAdapter implements ActionListener {
  NewMRMDialog adaptee;

  NewMRMDialog_cancelbutton_actionAdapter(NewMRMDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.cancelbutton_actionPerformed(e);
  }
}
