/*
 * Passes each action event it receives straight on to DiagramEditor.addDS_actionPerformed,
 * unchanged, keeping the handler in the editor.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DiagramEditor_addDS_actionAdapter implements ActionListener {
  DiagramEditor adaptee;

  DiagramEditor_addDS_actionAdapter(DiagramEditor adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.addDS_actionPerformed(e);
  }
}
