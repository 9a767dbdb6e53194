/*
 * Passes each action event straight on to HelpDialog.next_actionPerformed, keeping the handling in
 * the help dialog.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HelpDialog_next_actionAdapter implements ActionListener {
  HelpDialog adaptee;

  HelpDialog_next_actionAdapter(HelpDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.next_actionPerformed(e);
  }
}
