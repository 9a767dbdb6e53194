/*
 * Forwards every action event it receives to the owning dialog's ok handler, so it can serve as a
 * button listener.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OptionsDialog_ok_actionAdapter implements ActionListener {
  OptionsDialog adaptee;

  OptionsDialog_ok_actionAdapter(OptionsDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.ok_actionPerformed(e);
  }
}
