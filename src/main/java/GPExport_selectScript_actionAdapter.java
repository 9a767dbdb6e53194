/*
 * Forwards the script Select button's action so the chooser fills the script path field.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GPExport_selectScript_actionAdapter implements ActionListener {
  GPExport adaptee;

  GPExport_selectScript_actionAdapter(GPExport adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.selectScript_actionPerformed(e);
  }
}
