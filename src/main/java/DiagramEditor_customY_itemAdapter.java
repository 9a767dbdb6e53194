/*
 * Passes each item state change straight on to DiagramEditor.customY_itemStateChanged, keeping the
 * handling in the editor class.
 */
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class DiagramEditor_customY_itemAdapter implements ItemListener {
  DiagramEditor adaptee;

  DiagramEditor_customY_itemAdapter(DiagramEditor adaptee) {
    this.adaptee = adaptee;
  }
  public void itemStateChanged(ItemEvent e) {
    adaptee.customY_itemStateChanged(e);
  }
}
