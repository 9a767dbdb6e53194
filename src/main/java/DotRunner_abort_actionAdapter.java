/*
 * Forwards the abort action event to the runner's abort handler, which does the actual work.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DotRunner_abort_actionAdapter implements ActionListener {
  DotRunner adaptee;

  DotRunner_abort_actionAdapter(DotRunner adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.abort_actionPerformed(e);
  }
}
