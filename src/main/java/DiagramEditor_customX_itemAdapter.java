/*
 * Passes each item state change straight on to DiagramEditor.customX_itemStateChanged, keeping the
 * handling in the editor class.
 */
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class DiagramEditor_customX_itemAdapter implements ItemListener {
  DiagramEditor adaptee;

  DiagramEditor_customX_itemAdapter(DiagramEditor adaptee) {
    this.adaptee = adaptee;
  }
  public void itemStateChanged(ItemEvent e) {
    adaptee.customX_itemStateChanged(e);
  }
}
