/*
 * Forwards every action event it receives to the owning dialog's cancel handler, so it can serve
 * as a button listener.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OptionsDialog_cancel_actionAdapter implements ActionListener {
  OptionsDialog adaptee;

  OptionsDialog_cancel_actionAdapter(OptionsDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.cancel_actionPerformed(e);
  }
}
