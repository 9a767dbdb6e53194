/*
 * Passes each action event it receives straight on to DiagramEditor.logY_actionPerformed,
 * unchanged, keeping the handler in the editor.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DiagramEditor_logY_actionAdapter implements ActionListener {
  DiagramEditor adaptee;

  DiagramEditor_logY_actionAdapter(DiagramEditor adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.logY_actionPerformed(e);
  }
}
