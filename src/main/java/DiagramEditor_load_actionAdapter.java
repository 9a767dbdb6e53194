/*
 * Passes each action event it receives straight on to DiagramEditor.load_actionPerformed,
 * unchanged, keeping the handler in the editor.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DiagramEditor_load_actionAdapter implements ActionListener {
  DiagramEditor adaptee;

  DiagramEditor_load_actionAdapter(DiagramEditor adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.load_actionPerformed(e);
  }
}
