import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Routes the Index button's clicks to HelpDialog.index_actionPerformed, which reloads the intro
 * page.
 */
class HelpDialog_index_actionAdapter implements ActionListener {
  HelpDialog adaptee;

  HelpDialog_index_actionAdapter(HelpDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.index_actionPerformed(e);
  }
}
