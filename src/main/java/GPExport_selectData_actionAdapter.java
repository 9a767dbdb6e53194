/*
 * Forwards the data Select button's action so the chooser fills the data path field.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GPExport_selectData_actionAdapter implements ActionListener {
  GPExport adaptee;

  GPExport_selectData_actionAdapter(GPExport adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.selectData_actionPerformed(e);
  }
}
