/*
 * Forwards every action event it receives to the owning dialog's load handler, so it can serve as
 * a button listener.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OptionsDialog_load_actionAdapter implements ActionListener {
  OptionsDialog adaptee;

  OptionsDialog_load_actionAdapter(OptionsDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.load_actionPerformed(e);
  }
}
