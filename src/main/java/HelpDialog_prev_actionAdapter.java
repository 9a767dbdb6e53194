/*
 * Passes each action event straight on to HelpDialog.prev_actionPerformed, keeping the handling in
 * the help dialog.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HelpDialog_prev_actionAdapter implements ActionListener {
  HelpDialog adaptee;

  HelpDialog_prev_actionAdapter(HelpDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.prev_actionPerformed(e);
  }
}
